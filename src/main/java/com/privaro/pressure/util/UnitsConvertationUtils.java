/*
 * Converts pressure, temperature and level readings between raw device values, physical units and
 * percent-of-full-scale or user-defined ranges, and maps units to device codes and localized
 * labels. Raw values go through toUnits, which divides by a fixed divisor per unit. convertValue
 * moves a physical value between units through a base unit per family: bar, Celsius or
 * millimetres. scaleValue maps a value linearly from one range onto another, and the scale-unit
 * methods build those ranges from NPD, EPD, DEC and factory limits read through
 * MemoryMap.Parameters from the caller's parameters map. All arithmetic runs in BigDecimal built
 * from the float's decimal string, and every division keeps 8 fraction digits, truncated toward
 * zero.
 */
package com.privaro.pressure.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.R;
import com.privaro.pressure.types.DeviceType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class UnitsConvertationUtils {

    private static final String TAG = UnitsConvertationUtils.class.getSimpleName();

    /**
     * Scale given to every BigDecimal division here, so quotients keep 8 fraction digits.
     */
    private static final int ARITHMETIC_ACCURACY = 8;
    /**
     * ROUND_DOWN truncates toward zero, so 2 divided by 3 gives 0.66666666 and -2 divided by 3
     * gives -0.66666666.
     */
    private static final int ARITHMETIC_ROUND_MODE = BigDecimal.ROUND_DOWN;
    /**
     * Device unit codes mapped to units: pressure uses -2..6, temperature 10..13 and level 20..23,
     * and each unit appears under exactly one code. UNKNOWN has no code.
     */
    private static Map<Integer, Units> deviceUnitsMapping;

    static {
        // LinkedHashMap keeps insertion order, which is the order convertUnitToDeviceValue scans
        // the entries in.
        Map<Integer, Units> unitsMap = new LinkedHashMap<>();
        unitsMap.put(-2, Units.USER_P);
        unitsMap.put(-1, Units.PFS_P);
        unitsMap.put(0, Units.BAR);
        unitsMap.put(1, Units.MPA);
        unitsMap.put(2, Units.mWc);
        unitsMap.put(3, Units.PSI);
        unitsMap.put(4, Units.KPA);
        unitsMap.put(5, Units.mmWc);
        unitsMap.put(6, Units.inWc);

        unitsMap.put(10, Units.CELSIUS);
        unitsMap.put(11, Units.FAHRENHEIT);
        unitsMap.put(12, Units.KELVIN);
        unitsMap.put(13, Units.USER_T);

        unitsMap.put(20, Units.PFS_L);
        unitsMap.put(21, Units.MM);
        unitsMap.put(22, Units.INCHES);
        unitsMap.put(23, Units.USER_L);

        // Read-only wrapper; a code outside the table reads as null, and convertDeviceValueToUnit
        // turns that into UNKNOWN.
        deviceUnitsMapping = Collections.unmodifiableMap(unitsMap);
    }

    /**
     * Each unit carries the string resource of its label. PFS_P and PFS_L share one label and the
     * three USER units share another, so a label alone cannot tell them apart;
     * convertAppValueToUnit uses the device type for that. UNKNOWN carries 0, meaning no label.
     */
    public enum Units {
        PFS_P(R.string.unit_measure_percent_full_scale),
        USER_P(R.string.unit_measure_user_scaling),

        BAR(R.string.unit_measure_bars),
        MPA(R.string.unit_measure_mega_pascal),
        mWc(R.string.unit_measure_meters_water_gauge),
        PSI(R.string.unit_measure_pound_per_inch),
        KPA(R.string.unit_measure_kilo_pascal),
        mmWc(R.string.unit_measure_millimeters_water_gauge),
        inWc(R.string.unit_measure_inches_water_gauge),

        USER_T(R.string.unit_measure_user_scaling),
        CELSIUS(R.string.unit_measure_celsius),
        FAHRENHEIT(R.string.unit_measure_fahrenheit),
        KELVIN(R.string.unit_measure_kelvin),

        PFS_L(R.string.unit_measure_percent_full_scale),
        USER_L(R.string.unit_measure_user_scaling),

        MM(R.string.unit_measure_millimeters),
        INCHES(R.string.unit_measure_inches),

        UNKNOWN(0);

        public final int stringRes;

        Units(int stringRes) {
            this.stringRes = stringRes;
        }

        /**
         * Percent-of-full-scale and user-scaling units are mapped through ranges by the scale-unit
         * methods, not through fixed factors.
         */
        public boolean isPFS() {
            return this == PFS_P || this == PFS_L;
        }

        public boolean isUSER() {
            return this == USER_P || this == USER_T || this == USER_L;
        }

        /**
         * calcDecimalPoint picks its rule from this family; UNKNOWN falls to the default and gives
         * DeviceType.UNKNOWN.
         */
        public DeviceType getDeviceType() {
            switch (this) {
                case BAR:
                case MPA:
                case mWc:
                case PSI:
                case KPA:
                case mmWc:
                case inWc:
                case USER_P:
                case PFS_P:
                    return DeviceType.PRESSURE;
                case USER_T:
                case CELSIUS:
                case FAHRENHEIT:
                case KELVIN:
                    return DeviceType.TEMPERATURE;
                case USER_L:
                case PFS_L:
                case MM:
                case INCHES:
                    return DeviceType.LEVEL;
                default:
                    return DeviceType.UNKNOWN;
            }
        }
    }

    /**
     * Calculates position of decimal point
     *
     * @param value - value
     * @param units - old units
     * @return position
     */
    public static int calcDecimalPoint(final float value, Units units) {
        // Converts the raw value first and takes its magnitude, so negative readings get the same
        // digit count as positive ones: raw -1250000 in BAR gives -12.5, then 12.5, then 2.
        return calcDecimalPoint(Math.abs(toUnits(value, units)), units.getDeviceType());
    }

    /**
     * For non-level families the count depends only on the size of the integer part, keeping four
     * digits: 5 gives 3, 50 gives 2, 500 gives 1, and 5000 or anything larger gives 0. For LEVEL
     * it is the number of fraction digits that survive rounding to 3, 2 or 1 places, so 2.25 gives
     * 2, 3.0 gives 0, and values above 999 give 0.
     */
    public static int calcDecimalPoint(final float value, DeviceType deviceType) {
        if (deviceType != DeviceType.LEVEL) {
            if (value <= 9f) return 3;
            if (value <= 99f) return 2;
            if (value <= 999f) return 1;
            if (value <= 9999f) return 0;
        } else {
            // Float subtraction leaves noise, such as 1.1f minus 1 giving 0.100000024;
            // findFractionLength rounds it away and counts 1 digit, not 9.
            float decimal = value - (int) value;
            if (value <= 9f) return findFractionLength(decimal, 3);
            if (value <= 99f) return findFractionLength(decimal, 2);
            if (value <= 999f) return findFractionLength(decimal, 1);
        }
        return 0;
    }

    /**
     * Counts fraction digits by formatting with up to length optional digits and subtracting the
     * two characters of the "0." prefix. For example, 0.25 with length 3 gives "0.25", which is 2.
     * A fraction that rounds to 0 or 1 prints as "0" or "1", giving -1, which is clamped to 0.
     */
    private static int findFractionLength(float decimal, int length) {
        String pattern = "0.";
        for (int counter = 0; counter < length; counter++) {
            pattern += "#";
        }
        DecimalFormat format = new DecimalFormat(pattern);
        // Locale.US fixes the separator as '.', so the prefix is always two characters whatever
        // the device locale. DecimalFormat's default half-even rounding decides which digits
        // survive.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        format.setDecimalFormatSymbols(decimalFormatSymbols);
        String result = format.format(decimal);
        int fractionLength = result.length() - 2;
        return (fractionLength > 0) ? fractionLength : 0;
    }

    /**
     * Converts a raw device value into the given units.
     *
     * @param userValue - raw device value
     * @param oldUnits  - units to convert into
     * @return value in the given units
     */
    public static float toUnits(float userValue, Units oldUnits) {
        float newValue;

        // String.valueOf gives the float's shortest decimal form, so 0.1f enters as 0.1, not its
        // binary expansion. NaN or infinite input throws NumberFormatException here.
        BigDecimal bigValue = new BigDecimal(String.valueOf(userValue));
        // Each case divides by its unit's divisor, truncated to 8 places: raw 250000 gives 2.5 in
        // BAR and 250 in KPA. PFS_P, USER_P and USER_T share the BAR divisor.
        switch (oldUnits) {
            case PFS_P:
            case USER_P:
            case USER_T:
            case BAR: {
                newValue = bigValue.divide(new BigDecimal("100000"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            }
            case MPA: {
                newValue = bigValue.divide(new BigDecimal("1000000"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            }
            case mWc: {
                newValue = bigValue.divide(new BigDecimal("9806.38"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            }
            case PSI: {
                newValue = bigValue.divide(new BigDecimal("6894.76"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            }
            case KPA: {
                newValue = bigValue.divide(new BigDecimal("1000"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            }
            case mmWc: {
                newValue = bigValue.divide(new BigDecimal("9.80"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            }
            case inWc: {
                newValue = bigValue.divide(new BigDecimal("248.84"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            }
            // Temperature cases start with the same division by 100000. FAHRENHEIT then multiplies
            // by 1.8 and adds 32, so raw 2500000 gives 25 and then 77; KELVIN adds 273.15, giving
            // 298.15. Only the division is truncated.
            case CELSIUS:
                newValue = bigValue.divide(new BigDecimal("100000"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            case FAHRENHEIT:
                newValue = bigValue.divide(new BigDecimal("100000"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).multiply(new BigDecimal("1.8")).add(new BigDecimal("32")).floatValue();
                break;
            case KELVIN:
                newValue = bigValue.divide(new BigDecimal("100000"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).add(new BigDecimal("273.15")).floatValue();
                break;
            case PFS_L:
            case USER_L:
            case MM:
                // Dividing by 1 leaves the value unchanged and only sets its scale to 8; INCHES
                // divides by 25.4, so 254 becomes 10.
                newValue = bigValue.divide(new BigDecimal("1"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            case INCHES:
                newValue = bigValue.divide(new BigDecimal("25.4"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE).floatValue();
                break;
            // Only UNKNOWN reaches here; it is logged and gives 0 rather than an exception. A null
            // unit throws NullPointerException at the switch.
            default:
                Log.e(TAG, "[toUnits] unknown units: " + oldUnits.name());
                newValue = 0f;
        }

        return newValue;
    }

    /**
     * Returns the label at unitPosition in the array that MemoryMap.Parameters.getUnitsArray
     * builds for these parameters. A position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getUnit(Context context, HashMap<String, String> parametersMap, int unitPosition) {
        String[] unitsArray = MemoryMap.Parameters.getUnitsArray(context, parametersMap);
        return unitsArray[unitPosition];
    }

    /**
     * Recalculates value to requested units.
     *
     * @param oldUnits  - old units
     * @param oldValue  - oldValue
     * @param newUnits  - newUnits
     * @return newValue
     */
    @SuppressWarnings({"UnusedAssignment", "WeakerAccess"})
    public static float convertValue(Units oldUnits, float oldValue, Units newUnits) {
        // Works in two passes: the first divides out oldUnits' factor to reach the family base
        // (bar, Celsius or millimetres), and the second applies newUnits' factor. Units with no
        // case (BAR, CELSIUS, the PFS and USER units, UNKNOWN) pass through either switch
        // unchanged. For example, 29 PSI becomes 2 bar and then 200 KPA.
        BigDecimal bigValue = new BigDecimal(String.valueOf(oldValue));
        switch (oldUnits) {
            case MPA:
                bigValue = bigValue.divide(new BigDecimal("0.1"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
            case mWc:
                bigValue = bigValue.divide(new BigDecimal("10.2"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
            case PSI:
                bigValue = bigValue.divide(new BigDecimal("14.5"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
            case KPA:
                bigValue = bigValue.divide(new BigDecimal("100"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
            case mmWc:
                bigValue = bigValue.divide(new BigDecimal("10197"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
            case inWc:
                bigValue = bigValue.divide(new BigDecimal("401.865"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
            case FAHRENHEIT:
                // Fahrenheit returns to Celsius by subtracting 32 and then dividing: 77 becomes
                // 25. Kelvin needs only the subtraction, so 298.15 becomes 25.
                bigValue = bigValue.subtract(new BigDecimal("32")).divide(new BigDecimal("1.8"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
            case KELVIN:
                bigValue = bigValue.subtract(new BigDecimal("273.15"));
                break;
            case MM:
                bigValue = bigValue.divide(new BigDecimal("1"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
            case INCHES:
                bigValue = bigValue.divide(new BigDecimal("0.03937"), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE);
                break;
        }
        // This second pass only multiplies and adds, so it does not truncate: 25 Celsius becomes
        // 77 Fahrenheit, and 2 bar becomes 20.4 mWc.
        switch (newUnits) {
            case MPA:
                bigValue = bigValue.multiply(new BigDecimal("0.1"));
                break;
            case mWc:
                bigValue = bigValue.multiply(new BigDecimal("10.2"));
                break;
            case PSI:
                bigValue = bigValue.multiply(new BigDecimal("14.5"));
                break;
            case KPA:
                bigValue = bigValue.multiply(new BigDecimal("100"));
                break;
            case mmWc:
                bigValue = bigValue.multiply(new BigDecimal("10197"));
                break;
            case inWc:
                bigValue = bigValue.multiply(new BigDecimal("401.865"));
                break;
            case FAHRENHEIT:
                bigValue = bigValue.multiply(new BigDecimal("1.8")).add(new BigDecimal("32"));
                break;
            case KELVIN:
                bigValue = bigValue.add(new BigDecimal("273.15"));
                break;
            case MM:
                bigValue = bigValue.multiply(new BigDecimal("1"));
                break;
            case INCHES:
                bigValue = bigValue.multiply(new BigDecimal("0.03937"));
                break;
        }

        // floatValue rounds to the nearest float, which holds about 7 significant digits, so part
        // of the 8-place precision is lost on return.
        return bigValue.floatValue();
    }

    /**
     * Shifts the decimal point right by point places and rounds: 1.234 with 3 gives 1234. The long
     * result narrows through float to int, so magnitudes beyond int range saturate at
     * Integer.MAX_VALUE or MIN_VALUE.
     */
    public static int formatValueWithPointAnd4DigitLimit(float value, int point) {
        return (int) (float) Math.round(value * Math.pow(10, point));
    }

    /**
     * Parses, shifts and rounds as the float version does, then keeps at most the first 8
     * characters, so 123456789 becomes 12345678. Unparseable text throws NumberFormatException.
     */
    public static String formatValueWithPointAnd4DigitLimit(String value, int point) {
        String result = String.valueOf(Math.round(Float.valueOf(value) * Math.pow(10, point)));
        if (result.length() > 8) result = result.substring(0, 8);
        // %04d pads with leading zeros to at least four characters: "1.5" with point 2 gives 150,
        // then "0150", and -5 gives "-005".
        return String.format("%04d", Integer.valueOf(result));
    }

    /**
     * Adds half a unit of the last kept digit, then truncates. With point 2, pow is 100 and the
     * offset is 0.005, so 1.2345 becomes 1.2395, then 123.95, then 123, then 1.23. The int cast
     * truncates toward zero, so the rounding is half-up only for non-negative values.
     */
    public static float formatValueWithPointForOutputFast(float value, int point) {
        float pow = (int) Math.pow(10, point);
        return (int) ((value + 5f / pow / 10f) * (int) pow) / pow;
    }

    /**
     * Formats value with the given number of fraction digits
     *
     * @param value   - value
     * @param decimals - length of fraction
     * @return formatted string
     */
    public static String formatValueWithPointForOutput(float value, int decimals) {
        // Prints exactly decimals fraction digits, padding with zeros and rounding half-even
        // (DecimalFormat's default): 2.5 with 2 gives "2.50".
        String pattern = "0.";
        for (int counter = 0; counter < decimals; counter++) {
            pattern += "0";
        }
        DecimalFormat format = new DecimalFormat(pattern);
        // Locale.US fixes the separator as '.', so the output and the endsWith check below do not
        // depend on the device locale.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        format.setDecimalFormatSymbols(decimalFormatSymbols);
        String result = format.format(value);
        // With decimals 0 the pattern "0." makes DecimalFormat always print the separator, so 12.7
        // formats as "13."; this step strips it to "13". The result holds only that one '.', so
        // replace removes nothing else.
        if (result.endsWith(".")) {
            result = result.replace(".", "");
        }
        return result;
    }

    /**
     * A negative point divides and a positive one multiplies: 1234 with -2 gives 12.34, and 1.5
     * with 2 gives 150. The math runs in double and is narrowed to float.
     */
    public static float formatValueWithPoint(float value, int point) {
        return (float) ((point < 0) ? (value / Math.pow(10, -point)) : (value * Math.pow(10, point)));
    }

    public static float convertValueFromDeviceUnits(float value, Units units) {
        return UnitsConvertationUtils.toUnits(value, units);
    }

    /**
     * Recalculates unit's scale value into external scale (usually it is bars).
     *
     * @param context       - context object
     * @param parametersMap - map of parameters
     * @param units         - units of DS
     * @param parameter     - parameter holding the value
     * @param value         - decimals point
     * @return value in bars
     */
    public static float convertValueFromScaleUnitToBar(Context context, HashMap<String, String> parametersMap,
                                                       Units units, MemoryMap.Parameters parameter, int value) {
        // Reads the stored value of parameter and places its decimal point by unit: PFS_P uses one
        // decimal (1000 becomes 100.0), PFS_L none, and USER units the stored DEC. Other units
        // keep the raw number, which the overload below shifts by value. The overload then maps
        // the result onto the factory gauge.
        float convertedValue = MemoryMap.Parameters.getValueFromMap(context, parametersMap, parameter);
        if (units == Units.PFS_P) {
            convertedValue = formatValueWithPoint(convertedValue, -1);
        } else if (units == Units.PFS_L) {
            convertedValue = formatValueWithPoint(convertedValue, 0);
        } else if (units.isUSER()) {
            // With DEC 2, a stored value of 12345 becomes 123.45.
            convertedValue = formatValueWithPoint(convertedValue, -MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.DEC));
        }
        return convertValueFromScaleUnitToBar(context, parametersMap, units, parameter, value, convertedValue);
    }

    /**
     * Reads the factory unit code and the stored limit named by scaleType. It places that limit's
     * decimal point at the count calcDecimalPoint gives for MAX_PRESSURE in the factory unit, then
     * converts to newUnit. Example: factory BAR and raw MAX_PRESSURE 1000000 give 10, so 2
     * decimals; a limit of 1000 becomes 10.00 bar, and KPA gives 1000. An unrecognized code
     * becomes UNKNOWN; toUnits gives 0 for it, which means three decimals.
     */
    public static float convertFactoryValue(Context context, HashMap<String, String> parametersMap,
                                            MemoryMap.Parameters scaleType, Units newUnit) {
        Units unitFactory = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters.getValueFromMap(context, parametersMap,
                MemoryMap.Parameters.UNI_FACTORY));

        float scaleLimit = MemoryMap.Parameters.getValueFromMap(context, parametersMap, scaleType);
        float scaleLimitInDeviceUnits = UnitsConvertationUtils.formatValueWithPoint(scaleLimit, -UnitsConvertationUtils.calcDecimalPoint(
                MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.MAX_PRESSURE),
                unitFactory));
        // When newUnit is a PFS or USER unit, convertValue's second pass has no case for it, so
        // the limit stays in the family base unit.
        return UnitsConvertationUtils.convertValue(unitFactory, scaleLimitInDeviceUnits, newUnit);
    }

    /**
     * newValue carries the new value of whichever parameter scaleType names, and the other
     * two keep their stored values. value moves from the old NPD..EPD range onto the new one.
     * Example: NPD 0, EPD 1000 and DEC 1 give 0..100. EPD 2000 makes that 0..200, so 50 becomes
     * 100; DEC 2 instead makes it 0..10, so 50 becomes 5. Equal old NPD and EPD throw
     * ArithmeticException.
     */
    public static float recalculateUserScale(Context context, HashMap<String, String> parametersMap, float value,
                                             MemoryMap.Parameters scaleType, float newValue) {
        // The old range always uses the stored DEC. The new range uses newValue as its decimal
        // count only when scaleType is DEC.
        int oldDecimalPoint = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.DEC);

        float float_np = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.NPD);
        float float_ep = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.EPD);

        // the changed parameter takes the new value, the others keep the stored ones
        float newFloat_np = scaleType == MemoryMap.Parameters.NPD ? newValue : float_np;
        float newFloat_ep = scaleType == MemoryMap.Parameters.EPD ? newValue : float_ep;

        // The cast truncates, so a newValue of 2.9 for DEC becomes 2.
        int decimalPoint = (int) (scaleType == MemoryMap.Parameters.DEC ? newValue : oldDecimalPoint);

        float newNp = formatValueWithPoint(newFloat_np, -decimalPoint);
        float newEp = formatValueWithPoint(newFloat_ep, -decimalPoint);

        return scaleValue(value,
                formatValueWithPoint(float_np, -oldDecimalPoint), formatValueWithPoint(float_ep, -oldDecimalPoint),
                newNp, newEp);
    }

    /**
     * The caller supplies the new decimal count and both new endpoints as text; the old range
     * still comes from the stored NPD, EPD and DEC. Example: stored 0 and 1000 at DEC 1 give
     * 0..100, and new "0" and "500" at 2 give 0..5, so 50 becomes 2.5.
     */
    public static float recalculateUserScale(Context context, HashMap<String, String> parametersMap, float value,
                                             int decimalPoint, String newNPD, String newEPD) {
        int oldDecimalPoint = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.DEC);
        float oldFloat_np = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.NPD);
        float oldFloat_ep = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.EPD);
        // Float.valueOf throws NullPointerException for null and NumberFormatException for text
        // that is not a number.
        float newFloat_np = Float.valueOf(newNPD);
        float newFloat_ep = Float.valueOf(newEPD);

        float newNp = formatValueWithPoint(newFloat_np, -decimalPoint);
        float newEp = formatValueWithPoint(newFloat_ep, -decimalPoint);

        return scaleValue(value,
                formatValueWithPoint(oldFloat_np, -oldDecimalPoint), formatValueWithPoint(oldFloat_ep, -oldDecimalPoint),
                newNp, newEp);
    }

    /**
     * For scale units, maps valueNewDecimalPoint from the unit's range onto the factory gauge
     * limits: 0..100 for PFS, or stored NPD..EPD at DEC for USER. Because convertFactoryValue gets
     * a scale unit here, the limits come out in the family base unit, so PFS_P 50 on a 0..10 bar
     * gauge gives 5. For other units, value is a decimal count: 1234 with 2 gives 12.34.
     */
    public static float convertValueFromScaleUnitToBar(Context context, HashMap<String, String> parametersMap,
                                                       Units units, MemoryMap.Parameters parameter, int value, float valueNewDecimalPoint) {
        if (units.isUSER() || units.isPFS()) {
            float minBar;
            float maxBar;
            switch (units) {
                case PFS_P:
                case PFS_L:
                    minBar = 0;
                    maxBar = 100;
                    break;
                case USER_P:
                case USER_T:
                case USER_L:
                    int decimalPoint = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.DEC);
                    float float_np = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.NPD);

                    minBar = formatValueWithPoint(float_np, -decimalPoint);
                    maxBar = formatValueWithPoint(MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.EPD), -decimalPoint);
                    break;
                default:
                    throw new IllegalArgumentException("[convertValueFromScaleUnitToBar] unknown calculations units: " + units.name());
            }

            // value conversion
            // min value of NP and EP Bar sensor
            float minOfGauge = convertFactoryValue(context, parametersMap, MemoryMap.Parameters.V_NP_FACTORY, units);
            // max value of NP and EP Bar sensor
            float maxOfGauge = convertFactoryValue(context, parametersMap, MemoryMap.Parameters.V_EP_FACTORY, units);

            return scaleValue(valueNewDecimalPoint,
                    minBar, maxBar,
                    minOfGauge, maxOfGauge);

        } else {
            // old calculations
            return formatValueWithPoint(valueNewDecimalPoint, -value);
        }
    }

    /**
     * Inverse of convertValueFromScaleUnitToBar for a reading that has no decimal point yet and is
     * in BAR.
     */
    public static float convertValueFromBarToScaleUnit(Context context, HashMap<String, String> parametersMap,
                                                       Units units, int value, float bar) {
        return convertValueToScaleUnit(context, parametersMap, units, value, bar, Units.BAR);
    }

    /**
     * Recalculates a value in the given old units into the scale of the units.
     *
     * @param context       - context object
     * @param parametersMap - map of parameters
     * @param units         - units of DS
     * @param value         - decimals point
     * @param bar           - value in old units
     * @param oldUnits      - units of the incoming value
     * @return value in new units
     */
    public static float convertValueToScaleUnit(Context context, HashMap<String, String> parametersMap,
                                                Units units, int value, float bar, Units oldUnits) {
        // Maps bar, a reading in oldUnits without its decimal point, onto the units scale range.
        // The source range and decimal count depend on oldUnits: PFS uses a fixed count over
        // 0..100, USER uses the stored DEC and NPD..EPD, and physical units use the factory limits
        // in oldUnits with the caller's value. Example: oldUnits BAR, a gauge of 0..10, units
        // PFS_P, value 2 and bar 500 give 5.00, and then 50. Non-scale target units get only the
        // decimal shift.
        if (units.isUSER() || units.isPFS()) {
            float minBar;
            float maxBar;
            switch (units) {
                case PFS_P:
                case PFS_L:
                    minBar = 0;
                    maxBar = 100;
                    break;
                case USER_P:
                case USER_T:
                case USER_L:
                    int decimalPoint = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.DEC);
                    float float_np = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.NPD);

                    minBar = formatValueWithPoint(float_np, -decimalPoint);
                    maxBar = formatValueWithPoint(MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.EPD), -decimalPoint);
                    break;
                default:
                    throw new IllegalArgumentException("[convertValueFromScaleUnitToBar] unknown old calculations type: " + units.name());
            }

            // min value of NP and EP Bar sensor
            float minOfGauge = 0;
            // max value of NP and EP Bar sensor
            float maxOfGauge = 100;
            // Overwrites the caller's value for scale oldUnits, so the caller's decimal count
            // applies only to physical oldUnits. The fixed 1 and 0 match getDecimalPoint.
            switch (oldUnits) {
                case PFS_P:
                    value = 1;
                    break;
                case PFS_L:
                    value = 0;
                    break;
                case USER_P:
                case USER_T:
                case USER_L:
                    value = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.DEC);
                    float float_np = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.NPD);

                    minOfGauge = formatValueWithPoint(float_np, -value);
                    maxOfGauge = formatValueWithPoint(MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.EPD), -value);
                    break;
                default:
                    minOfGauge = convertFactoryValue(context, parametersMap, MemoryMap.Parameters.V_NP_FACTORY, oldUnits);
                    maxOfGauge = convertFactoryValue(context, parametersMap, MemoryMap.Parameters.V_EP_FACTORY, oldUnits);
                    break;
            }

            // value conversion
            bar = formatValueWithPoint(bar, -value);
            return scaleValue(bar,
                    minOfGauge, maxOfGauge,
                    minBar, maxBar);

        } else {
            return formatValueWithPoint(bar, -value);
        }
    }

    /**
     * The target endpoints come from newParameters under the names NPD and EPD, shifted by the
     * stored DEC, not by any new one. On the source side only the PFS units get a fixed range;
     * every other oldUnits, USER included, uses the factory limits. A missing key makes
     * Float.parseFloat receive null, which throws NullPointerException.
     */
    public static float convertValueToScaleUnit(Context context, HashMap<String, String> parametersMap,
                                                HashMap<String, String> newParameters, int value, float bar, Units oldUnits) {

        int confDecimalPoint = MemoryMap.Parameters.getValueFromMap(context, parametersMap, MemoryMap.Parameters.DEC);
        float float_np = Float.parseFloat(newParameters.get(MemoryMap.Parameters.NPD.name()));
        float float_ep = Float.parseFloat(newParameters.get(MemoryMap.Parameters.EPD.name()));

        float_np = formatValueWithPoint(float_np, -confDecimalPoint);
        float_ep = formatValueWithPoint(float_ep, -confDecimalPoint);

        // min value of NP and EP Bar sensor
        float minOfGauge;
        // max value of NP and EP Bar sensor
        float maxOfGauge;
        switch (oldUnits) {
            case PFS_P:
                value = 1;
                minOfGauge = 0f;
                maxOfGauge = 100f;
                break;
            case PFS_L:
                value = 0;
                minOfGauge = 0f;
                maxOfGauge = 100f;
                break;
            default:
                minOfGauge = convertFactoryValue(context, parametersMap, MemoryMap.Parameters.V_NP_FACTORY, oldUnits);
                maxOfGauge = convertFactoryValue(context, parametersMap, MemoryMap.Parameters.V_EP_FACTORY, oldUnits);
                break;
        }

        bar = formatValueWithPoint(bar, -value);

        return scaleValue(bar,
                minOfGauge, maxOfGauge,
                float_np, float_ep);
    }

    /**
     * PFS_P always uses 1 decimal and PFS_L 0, matching the fixed counts in the conversions above.
     * USER units take newDecimalPoint, and physical units keep oldDecimalPoint.
     */
    public static int getDecimalPoint(Units units, int oldDecimalPoint, int newDecimalPoint) {
        int decimalPoint;
        switch (units) {
            case PFS_P:
                decimalPoint = 1;
                break;
            case PFS_L:
                decimalPoint = 0;
                break;
            case USER_T:
            case USER_L:
            case USER_P:
                decimalPoint = newDecimalPoint;
                break;
            default:
                decimalPoint = oldDecimalPoint;
        }
        return decimalPoint;
    }

    /**
     * Linear map: (value − minOfGauge) × (maxRange − minRange) ÷ (maxOfGauge − minOfGauge) +
     * minRange. It multiplies before dividing, so only one truncation to 8 places happens. For
     * example, 5 on 0..10 gives 50 on 0..100, and 2.5 on 0..10 gives 8 on 4..20. Values outside
     * the gauge extrapolate, and equal gauge endpoints throw ArithmeticException.
     */
    private static float scaleValue(float value, float minOfGauge, float maxOfGauge, float minRange, float maxRange) {
        BigDecimal bigValue = new BigDecimal(String.valueOf(value));
        BigDecimal bigMinOfGauge = new BigDecimal(String.valueOf(minOfGauge));
        BigDecimal bigMaxOfGauge = new BigDecimal(String.valueOf(maxOfGauge));
        BigDecimal bigMinRange = new BigDecimal(String.valueOf(minRange));
        BigDecimal bigMaxRange = new BigDecimal(String.valueOf(maxRange));

        return bigValue.subtract(bigMinOfGauge)
                .multiply(bigMaxRange.subtract(bigMinRange))
                .divide(bigMaxOfGauge.subtract(bigMinOfGauge), ARITHMETIC_ACCURACY, ARITHMETIC_ROUND_MODE)
                .add(bigMinRange).floatValue();
    }

    /**
     * @param units old units
     * @return new UNIS
     */
    public static int convertUnitToDeviceValue(Units units, int deviceType) {
        // Returns the code of units, skipping codes that do not apply to deviceType: LEVEL rejects
        // the negative codes and 13, and TEMPERATURE rejects -2. Each unit has one code, so a
        // skipped or absent unit, UNKNOWN included, ends in the log and 0, which is also BAR's
        // code. For example, USER_T gives 13 for TEMPERATURE but 0 for LEVEL.
        for (Map.Entry<Integer, Units> entry : deviceUnitsMapping.entrySet()) {
            if (entry.getValue() == units) {
                DeviceType currentDeviceType = DeviceType.valueOf(deviceType);
                //filter free-scale units
                if ((currentDeviceType == DeviceType.LEVEL && (entry.getKey() < 0 || entry.getKey() == 13))
                        || (currentDeviceType == DeviceType.TEMPERATURE && entry.getKey() == -2)) {
                    continue;
                }
                return entry.getKey();
            }
        }

        Log.e(TAG, "[convertUnitToDeviceValue] can find unit's position for the following unit: " + units.name());
        return 0;
    }

    /**
     * Codes outside the table, such as 7 or 14, give UNKNOWN.
     */
    public static Units convertDeviceValueToUnit(int value) {
        Units units = deviceUnitsMapping.get(value);
        return (units == null) ? Units.UNKNOWN : units;
    }

    /**
     * Returns the first index whose entry matches value, with TextUtils.equals treating two nulls
     * as equal. No match logs and returns 0, the same result as a match at index 0.
     */
    public static int convertAppValueToAppUnitsPosition(String[] appUnits, String value) {
        for (int counter = 0; counter < appUnits.length; counter++) {
            if (TextUtils.equals(appUnits[counter], value)) {
                return counter;
            }
        }
        Log.e(TAG, "[convertAppValueToAppUnitsPosition] can find unit's position for the following unit: " + value);
        return 0;
    }

    public static String convertUnitToAppValue(Context context, Units value) {
        // Both null and UNKNOWN, whose stringRes is 0, give an empty string instead of a resource
        // lookup.
        if (value == null || value.stringRes == 0) {
            Log.e(TAG, "[convertUnitToAppValue] can find unit's position for the following unit: " + value);
            return "";
        }

        return context.getString(value.stringRes);
    }

    /**
     * Compares localized labels in enum declaration order, so where labels are shared the first
     * unit that is not skipped wins. For pressure, the percent and user labels resolve to PFS_P
     * and USER_P. The LEVEL skips make them resolve to PFS_L and USER_L, and the TEMPERATURE skips
     * make the user label resolve to USER_T. A null or unmatched value gives UNKNOWN.
     */
    public static Units convertAppValueToUnit(Context context, String value, int deviceType) {
        DeviceType currentDeviceType = DeviceType.valueOf(deviceType);
        for (Units units : Units.values()) {
            if ((currentDeviceType == DeviceType.LEVEL && (units == Units.PFS_P || units == Units.USER_P || units == Units.USER_T))
                    || (currentDeviceType == DeviceType.TEMPERATURE && (units == Units.PFS_P || units == Units.USER_P))) {
                continue;
            }
            // units without a string resource cannot match
            if (units.stringRes == 0) {
                continue;
            }
            if (context.getString(units.stringRes).equals(value)) {
                return units;
            }
        }
        return Units.UNKNOWN;
    }
}
