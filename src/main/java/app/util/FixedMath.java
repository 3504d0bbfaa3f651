package app.util;

public abstract class FixedMath {


    private static int fracBits = 12;
    private static int one = (1 << fracBits);
    private static int fracMask = one - 1;


    private static int zero = 0;

    // pi in fixed point (12868 / 4096 = 3.1416)
    private static int piFixed = 12868;

    /**
     * Rounds half away from zero. For example 6144 (1.5) gives 2 and -6144 gives -2. Negatives are
     * rounded on their magnitude so the shift does not floor them.
     */
    public static int toInt(int x) {
        return x >= 0 ? roundFixed(x, (int) 0) >> fracBits :
                -(roundFixed(-x, (int) 0) >> fracBits);
    }

    public static int toFixed(int i) {
        return i << fracBits;
    }

    private static int max(int a, int b) {
        return a >= b ? a : b;
    }

    /**
     * Adds one half (2048) to the magnitude so the callers' shift rounds to nearest. The scale
     * argument is ignored.
     */
    private static int roundFixed(int fp, int scale) {
        // one half in fixed point
        int round = div(5 << fracBits, 10 << fracBits);
        // modify according fp's sign to round up/down
        round = fp < 0 ? -round : round;
        fp += round;
        return fp;
    }

    /**
     * Multiplies two 12-bit fixed-point values. If either value has no fraction bits, the result
     * is its integer part times the other. Otherwise both magnitudes are shifted right until they
     * fit below 2^(31-s), which trades precision for range.
     */
    public static int mul(int a, int b) {
        boolean negative = false;
        int s = fracBits;
        int mask = fracMask;
        int result = 0;

        int a_int = a & mask;
        if (a_int == 0)
            return (a >> s) * b;

        int b_int = b & mask;
        if (b_int == 0)
            return (b >> s) * a;


        if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
            negative = true;
        }
        if (a < 0)
            a = -a;
        if (b < 0)
            b = -b;

        // Each halving drops one fraction bit from both operands. The final left shift by the bits
        // dropped restores the scale.
        while (max(a, b) >= (1 << (31 - s))) {
            a >>= 1;
            b >>= 1;
            s--;
            mask >>= 1;
        }

        int a_hi = a >> s;
        int b_hi = b >> s;
        a_int = a & mask;
        b_int = b & mask;
        int r_loloterm = (a_int * b_int) >> s;
        int r_loterm = (a_int * (b & ~mask) >> s);
        r_loterm += (a & ~mask) * b_int >> s;
        int r_hiterm = (a_hi * b_hi) << s;

        result = r_hiterm + r_loterm + r_loloterm;
        result = result << (fracBits - s);

        // A negative magnitude here means the sum wrapped past int range.
        if (result < 0) {
            throw new ArithmeticException("Overflow");
        }
        return negative ? -result : result;
    }

    /**
     * Divides fixed-point n by d. Exceptions such as division by zero are printed, not thrown, and
     * the result then comes back as 0.
     */
    public static int div(int n, int d) {
        boolean negative = false;
        int result = 0;
        try {
            int s = fracBits;
            if (d == one)
                return n;

            int d_int = d & fracMask;
            // A whole-number divisor divides n directly by its integer part. For example 8192
            // (2.0) divides n by 2.
            if (d_int == 0)
                return n / (d >> s);


            if ((n < 0 && d > 0) || (n > 0 && d < 0)) {
                negative = true;
            }
            if (n < 0)
                n = -n;
            if (d < 0)
                d = -d;

            // Shifts both values down so that n << s cannot exceed int range. Precision is lost in
            // the process.
            while (max(n, d) >= (1 << (31 - s))) {
                n >>= 1;
                d >>= 1;
                s--;
            }

            result = n << s;
            result /= d;
            result <<= (fracBits - s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return negative ? -result : result;
    }

    public static int sub(int x, int y) {
        return x - y;
    }

    private static int[] sinTable = {
            one, 11134, 30266, 82270, 223636
    };

    /**
     * Newton iteration in fixed point, starting from (x+1)/2 and running a fixed 16 steps. Inputs
     * below zero throw an exception.
     */
    public static int sqrt(int x) {
        int localX = x;
        if (localX < 0) throw new ArithmeticException("Bad Input");
        if (localX == 0) return 0;
        int math = (localX + one) >> 1;
        for (int i = 0; i < 16; i++) {
            math = (math + div(localX, math)) >> 1;
        }
        if (math < 0) throw new ArithmeticException("Overflow");
        return math;
    }

    // polynomial approximation; k is the angle as a fixed-point fraction of a quarter turn
    public static int sin(int angle) {
        // Converts radians to degrees by multiplying by 180/pi in fixed point.
        int rad = FixedMath.mul(angle, FixedMath.div(180 << FixedMath.fracBits, piFixed));
        int degree = rad % (360 << FixedMath.fracBits);
        degree = degree < 0 ? degree + (360 << FixedMath.fracBits) : degree;
        // The second and third quadrants are folded onto -90..90 degrees through 180-d. The fourth
        // quadrant is shifted down by 360 degrees.
        if (degree >= 90 << FixedMath.fracBits && degree < 270 << FixedMath.fracBits) {
            degree = (180 << FixedMath.fracBits) - degree;
            int k = degree / 90;
            int kx2 = FixedMath.mul(k, k);
            return (FixedMath.mul(FixedMath.mul(FixedMath.mul(FixedMath.mul(-18, kx2) + 326, kx2) - 2646, kx2) + 6434, k));
        } else {
            degree = degree >= 270 << FixedMath.fracBits && degree < 360 << FixedMath.fracBits ? -((360 << FixedMath.fracBits) - degree) : degree;
            int k = degree / 90;
            int kx2 = FixedMath.mul(k, k);
            return (FixedMath.mul(FixedMath.mul(FixedMath.mul(FixedMath.mul(-18, kx2) + 326, kx2) - 2646, kx2) + 6434, k));
        }
    }

    public static int cos(int angle) {
        return sin((piFixed / 2) - angle);
    }

    /**
     * Integer square root using bit-by-bit digit extraction. For example, 10 gives 3.
     */
    public static long sqrtLong(long n) {
        long t, b, c;
        c = 0;
        b = 1;

        b <<= (62);

        while (b > 0) {
            t = c + b;
            if (n >= t) {
                n -= t;
                c = (c >> 1) + b;
            } else {
                c >>= (1);
            }
            b >>= 2;
        }
        return (c);
    }



}
