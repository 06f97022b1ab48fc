/*
 * Pins MeasuredValueUtils.calculatePhysicalData: the low 14 bits of a raw sample scale linearly
 * from the third argument at 0 to the second at 0x3FFF, and the top two bits are ignored.
 */
package com.privaro.pressure.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rules under the logger screens that the app tests leave open (their tag has V_NP 0).
 */
public class LogRulesTest {

    @Test
    public void rawSampleRunsLinearlyFromNullPointToEndPointWithoutTheSwitchBits() {
        assertEquals(200, (int) MeasuredValueUtils.calculatePhysicalData(0x0000, 1000, 200));
        // 0x2000 is half the span, so 200 + 800 / 2 gives 600.
        assertEquals(600, (int) MeasuredValueUtils.calculatePhysicalData(0x2000, 1000, 200));
        assertEquals(1000, (int) MeasuredValueUtils.calculatePhysicalData(0x3FFF, 1000, 200));
        assertEquals(1000, (int) MeasuredValueUtils.calculatePhysicalData(0xFFFF, 1000, 200));
        assertEquals(-100, (int) MeasuredValueUtils.calculatePhysicalData(0xC000, 100, -100));
    }
}
