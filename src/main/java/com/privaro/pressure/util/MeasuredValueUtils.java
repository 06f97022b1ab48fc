/*
 * Converts a raw 16-bit logger sample into a measured value that lies between the two end values
 * passed in.
 */
package com.privaro.pressure.util;

/**
 * Turns raw logger samples into measured values.
 */
public class MeasuredValueUtils {
    /**
     * Bits 14 and 15 carry the switch point states; the reading is the lower 14 bits.
     */
    private static final int SAMPLE_MASK = 0x3FFF;

    /**
     * Maps the raw reading 0..0x3FFF linearly onto V_NP..V_EP, in the scaled units of those two
     * values, rounded to the nearest unit.
     */
    public static Integer calculatePhysicalData(int sample, int vep, int vnp) {
        int raw = sample & SAMPLE_MASK;
        // Example: raw 0x2000 (8192) with vnp 0 and vep 1000 gives 8192 * 1000 / 16383 = 500.03,
        // rounded to 500. The double arithmetic keeps the product from overflowing an int.
        return (int) Math.round(vnp + (double) raw * (vep - vnp) / SAMPLE_MASK);
    }
}
