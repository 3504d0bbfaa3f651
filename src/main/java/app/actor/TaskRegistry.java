package app.actor;

import java.util.Vector;

/**
 * Static registry of Actor objects that are updated each pass and unloaded together.
 */
public final class TaskRegistry {
	private static TaskRegistry instance = null;
	public static Vector tasks;
    public static Actor current = null;
	
	private TaskRegistry() {
		tasks = new Vector();
	}
	
	public static TaskRegistry getInstance() {
		if (instance == null) {
			instance = new TaskRegistry();
		}//ed if
		return instance;
	}
	
	/**
	 * The count is read before the loop, so tasks added during an update wait for the next pass.
	 * An exception from one task stops the rest of the pass and is only printed.
	 */
	public static void updateAll() {
		try {
			int taskCt = tasks.size();
		    for (int I = 0; I < taskCt; I++) {
		      Actor task = (Actor)tasks.elementAt(I);
		      task.update();
		    }//ed for
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }//ed try-catch
	}//ed method
	
	/**
	 * The getInstance() call makes sure the tasks vector exists before it is used. A task already
	 * present, found with contains(), is not added twice.
	 */
	public static void addTask(Actor task) {
		TaskRegistry.getInstance();
		Actor entry = task;
		if (tasks.contains(entry)) return;
		tasks.addElement(entry);
	}//ed method

	/**
	 * A null argument keeps the previous current task. Note that flushAll() does not clear
	 * current.
	 */
	public static void setCurrent(Actor task) {
		if (task == null) return;
	    current = task;
	}//ed method
	  
	/**
	 * Unloads every task, then empties the list. It always returns true.
	 */
	public static boolean flushAll() {
		if (!tasks.isEmpty()) {
			int taskCount = tasks.size();
		    for (int I = 0; I < taskCount; I++) {
		      Actor task = (Actor)tasks.elementAt(I);
		      task.unload();
		    }//ed for
		    tasks.removeAllElements();
		}//ed if
		return true;
	}//ed method
}
