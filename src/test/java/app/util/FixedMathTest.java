package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed-point rules an actor's walk toward a point rests on (Actor's step vector). */
public class FixedMathTest {

    private static final double ONE = 4096.0;

    @Test
    public void stepTowardAPointIsTwoPixelsAlongTheLine() {
        int dx = FixedMath.sub(FixedMath.toFixed(130), FixedMath.toFixed(100));
        int dy = FixedMath.sub(FixedMath.toFixed(240), FixedMath.toFixed(200));
        int dist = FixedMath.sqrt(Math.abs(FixedMath.mul(dx, dx)) + Math.abs(FixedMath.mul(dy, dy)));
        assertEquals(50.0, dist / ONE, 0.01);
        int two = FixedMath.div(FixedMath.toFixed(2), FixedMath.toFixed(1));
        int stepX = FixedMath.mul(FixedMath.div(dx, dist), two);
        int stepY = FixedMath.mul(FixedMath.div(dy, dist), two);
        assertEquals(1.2, stepX / ONE, 0.01);
        assertEquals(1.6, stepY / ONE, 0.01);
        assertEquals(-1.2, FixedMath.mul(FixedMath.div(-dx, dist), two) / ONE, 0.01);
    }

    @Test
    public void toIntRoundsHalfAwayFromZero() {
        assertEquals(2, FixedMath.toInt(6144));
        assertEquals(-2, FixedMath.toInt(-6144));
        assertEquals(1, FixedMath.toInt(5000));
        assertEquals(-1, FixedMath.toInt(-5000));
    }
}
