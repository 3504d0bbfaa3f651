package app.util;

import java.util.Vector;

/**
 * A FIFO built on Vector. Elements are appended with the inherited methods and taken from index 0.
 */
public final class Queue extends Vector {

    public final Object pop() {
        // An empty queue returns null, so stored nulls cannot be told apart from empty.
        if (isEmpty()) return null;
        Object obj = super.elementAt(0);
        removeElementAt(0);
        return obj;
    }

    public final void clear() {
        removeAllElements();
    }

}
