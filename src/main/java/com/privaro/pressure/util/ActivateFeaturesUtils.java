/*
 * Reads a feature bit mask. getMapping ties each feature's localized name to a bit position, and
 * each isXActive helper looks up its feature's position there and passes it to isEnabled.
 * toggleBit flips one bit to build a new mask. The map is rebuilt on every call, so each check
 * reads six string resources.
 */
package com.privaro.pressure.util;

import android.content.Context;

import com.privaro.pressure.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivateFeaturesUtils {

    /**
     * Returns an unmodifiable map from label text to bit index. Because the keys are localized
     * strings, two labels resolving to the same text would let the later put replace the earlier
     * entry. A lookup of the lost name would then return null and fail when unboxed.
     */
    public static Map<String, Integer> getMapping(Context context) {
        Map<String, Integer> map = new HashMap<>();
        map.put(context.getResources().getString(R.string.activate_features_np_rangeable), 1);
        map.put(context.getResources().getString(R.string.activate_features_zero_settings), 2);
        map.put(context.getResources().getString(R.string.activate_features_adjust_analogue_output), 3);
        map.put(context.getResources().getString(R.string.activate_features_user_scaling), 4);
        map.put(context.getResources().getString(R.string.activate_features_t_switch), 5);
        // 0xF is 15, so copy features is bit 15, with mask value 32768, far above bits 1 to 5 used
        // by the others.
        map.put(context.getResources().getString(R.string.activate_features_copy_features), 0xF);
        return Collections.unmodifiableMap(map);
    }

    public static boolean isNpRangeableActive(Context context, int hardwareValue) {
        // Example: hardwareValue 38 is binary 100110, so bits 1, 2 and 5 are set. This method,
        // isZeroSettingsActive and isTSwitchActive return true, and the other three return false.
        return isEnabled(hardwareValue, getMapping(context).get(context.getString(R.string.activate_features_np_rangeable)));

    }

    public static boolean isZeroSettingsActive(Context context, int hardwareValue) {
        return isEnabled(hardwareValue, getMapping(context).get(context.getString(R.string.activate_features_zero_settings)));
    }

    public static boolean isAdjustAnalogOutputActive(Context context, int hardwareValue) {
        return isEnabled(hardwareValue, getMapping(context).get(context.getString(R.string.activate_features_adjust_analogue_output)));

    }

    public static boolean isUserScaleActive(Context context, int hardwareValue) {
        return isEnabled(hardwareValue, getMapping(context).get(context.getString(R.string.activate_features_user_scaling)));
    }

    public static boolean isCopyFeaturesActive(Context context, int hardwareValue) {
        return isEnabled(hardwareValue, getMapping(context).get(context.getString(R.string.activate_features_copy_features)));
    }

    public static boolean isTSwitchActive(Context context, int hardwareValue) {
        return isEnabled(hardwareValue, getMapping(context).get(context.getString(R.string.activate_features_t_switch)));
    }

    /**
     * Tests a single bit. Java uses only the low five bits of an int shift count, so shift 32
     * tests bit 0 and shift 31 tests the sign bit.
     */
    public static boolean isEnabled(int number, int shift) {
        return (number & (1 << shift)) != 0;
    }

    public static int toggleBit(int number, int shift) {
        // The compound assignment changes only the local parameter, and the caller gets the
        // flipped mask as the return value; for example toggleBit(38, 2) returns 34, and
        // toggleBit(34, 2) returns 38 again.
        return number ^= (1 << shift);
    }
}
