package net.dorlevik.etrip.utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for money.
 */
public class MathExtend {

    /**
     * a × b rounded half up to a whole number, e.g. 30.01 × 100 = 3001.
     */
    public static int multiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }
}
