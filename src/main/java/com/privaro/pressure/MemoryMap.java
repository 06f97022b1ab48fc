/*
 * Maps device parameters onto half-word slots of a memory image, then validates entered values,
 * formats stored values for display and builds unit and choice lists for them. Each Parameters
 * constant carries one word address per block, a LO or HI half, a display-name string resource, a
 * sign type, a unit category and a sector, and getPositionInByteArray turns address and half into
 * a byte offset. Values travel as strings in HashMaps keyed by localized display name, or by enum
 * name when no resource is set, and getValueFromMap is the one reader that every check and
 * formatter goes through. The static getKeyByName methods map a display name or enum name back to
 * a constant, and the static wrappers resolve that constant before calling the instance methods.
 * Several wrappers copy extraParameters into the caller's parameters map, so that map is changed
 * in place.
 */
package com.privaro.pressure;

import android.content.Context;
import android.content.res.Resources;

import com.privaro.pressure.adjustment.interfaces.ChoiceItem;
import com.privaro.pressure.types.AnalogOutputModes;
import com.privaro.pressure.types.DeviceType;
import com.privaro.pressure.types.DisplayOrientation;
import com.privaro.pressure.types.DisplayType;
import com.privaro.pressure.types.DisplayUpdateRate;
import com.privaro.pressure.types.OutType;
import com.privaro.pressure.types.TempSwitch;
import com.privaro.pressure.util.ActivateFeaturesUtils;
import com.privaro.pressure.util.DateUtils;
import com.privaro.pressure.util.UnitsConvertationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import static com.privaro.pressure.util.UnitsConvertationUtils.calcDecimalPoint;
import static com.privaro.pressure.util.UnitsConvertationUtils.convertDeviceValueToUnit;
import static com.privaro.pressure.util.UnitsConvertationUtils.convertFactoryValue;
import static com.privaro.pressure.util.UnitsConvertationUtils.convertUnitToAppValue;
import static com.privaro.pressure.util.UnitsConvertationUtils.convertValue;
import static com.privaro.pressure.util.UnitsConvertationUtils.convertValueFromDeviceUnits;
import static com.privaro.pressure.util.UnitsConvertationUtils.convertValueFromScaleUnitToBar;
import static com.privaro.pressure.util.UnitsConvertationUtils.formatValueWithPoint;
import static com.privaro.pressure.util.UnitsConvertationUtils.formatValueWithPointForOutput;

/**
 * Holds block and address constants, the nested Parameters table and the name lookups; all of its
 * fields and methods are static.
 */
public class MemoryMap {
    /**
     * Values 0 and 1 match the block numbers taken by getPositionInByteArray and getParamAddress,
     * where 1 selects the second address, such as 101 for DS1.
     */
    public static final int BLOCK_0 = 0;
    public static final int BLOCK_FACTORY = 1;
    /**
     * Word bounds 0 to 128; every block-0 and block-1 address in the table lies between 0 and 113,
     * inside this range.
     */
    public static final int BLOCK_PARAMS_START = 0;
    public static final int BLOCK_PARAMS_END = 128;
    /**
     * Equal to the address of START_64; this sector runs from word 2016 up to END_64 at 2048, with
     * the identity words at 2040 to 2047.
     */
    public static final int BLOCK_64_START = 2016;
    private static final String TAG = "MemoryMap";

    /**
     * The ordinal becomes the lowest bit of the half-word index in getPositionInByteArray, so LO
     * must stay declared before HI.
     */
    public enum Parameter16BitsPosition {
        LO,
        HI,
    }

    /**
     * Per-parameter sign type; MIN_PRESSURE and MAX_PRESSURE are the only FLOAT entries, and
     * DOWNLOADED has none.
     */
    public enum SignType {
        SIGNED,
        UNSIGNED,
        FLOAT
    }

    /**
     * Sector tag per parameter; END_2, START_64, END_64, ROL, SAMPLE and DOWNLOADED all carry
     * UNKNOWN.
     */
    public enum SectorNum {
        SECTOR_1,
        SECTOR_2,
        SECTOR_4,
        SECTOR_64,
        UNKNOWN
    }

    /**
     * Unit category per parameter; getMeasureString chooses its suffix by switching on the
     * constant itself, not on this field.
     */
    public enum UnitType {
        NONE,
        TIME,
        MEASURING_VALUE,
        ELECTRIC
    }

    /**
     * One constant per stored value: two constants usually share a word, one in its LO half and
     * one in its HI half, and most sector 1 and 2 entries carry a second address for block 1, 101
     * to 113 or 96 to 98.
     */
    public enum Parameters {
        //t1
        NPI(new int[] {0,101}, Parameter16BitsPosition.LO, R.string.param_ext_NPI, SignType.SIGNED, UnitType.ELECTRIC, SectorNum.SECTOR_1),
        /**
         * DS1 shares words 0 and 101 with NPI; with HI, its byte offset in block 0 is (0<<1|1)<<1
         * = 2.
         */
        DS1(new int[] {0,101}, Parameter16BitsPosition.HI, R.string.param_ext_ds_1, SignType.SIGNED, UnitType.TIME, SectorNum.SECTOR_1),
        /**
         * In block 1 DR1 sits at (102<<1|0)<<1 = 408 bytes.
         */
        DR1(new int[] {1,102}, Parameter16BitsPosition.LO, R.string.param_ext_dr_1, SignType.SIGNED, UnitType.TIME, SectorNum.SECTOR_1),
        DS2(new int[] {1,102}, Parameter16BitsPosition.HI, R.string.param_ext_ds_2, SignType.SIGNED, UnitType.TIME, SectorNum.SECTOR_1),
        DR2(new int[] {2,103}, Parameter16BitsPosition.LO, R.string.param_ext_dr_2, SignType.SIGNED, UnitType.TIME, SectorNum.SECTOR_1),
        OU1(new int[] {2,103}, Parameter16BitsPosition.HI, R.string.param_ext_ou_1, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        OU2(new int[] {3,104}, Parameter16BitsPosition.LO, R.string.param_ext_ou_2, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        UNI(new int[] {3,104}, Parameter16BitsPosition.HI, R.string.param_ext_uni, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        /**
         * TCOR has no display resource (-1), so getValueFromMap looks it up under its enum name
         * "TCOR".
         */
        TCOR(new int[] {4,105}, Parameter16BitsPosition.LO, -1, SignType.UNSIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        T_SWITCH(new int[] {4,105}, Parameter16BitsPosition.HI, R.string.param_ext_t_switch, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        /**
         * DEC and CHECKSUM_BLOCK_1 hold one address only, so block number 1 is out of range for
         * them.
         */
        DEC(new int[] {5}, Parameter16BitsPosition.LO, R.string.param_ext_DEC, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        OANA(new int[] {5,106}, Parameter16BitsPosition.HI, R.string.param_ext_oAnA, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        V_NP(new int[] {6, 107}, Parameter16BitsPosition.LO, R.string.param_ext_V_NP, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_1),
        V_EP(new int[] {6, 107}, Parameter16BitsPosition.HI, R.string.param_ext_V_EP, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_1),
        DAA(new int[] {7,108}, Parameter16BitsPosition.LO, R.string.param_ext_daa, SignType.SIGNED, UnitType.TIME, SectorNum.SECTOR_1),
        DISR(new int[] {7,108}, Parameter16BitsPosition.HI, R.string.param_ext_DISrD, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        DIS(new int[] {8,109}, Parameter16BitsPosition.LO, R.string.param_ext_DIS, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        DUPD(new int[] {8, 109}, Parameter16BitsPosition.HI, R.string.param_ext_DupD, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        EPI(new int[] {9, 110}, Parameter16BitsPosition.LO, R.string.param_ext_EPI, SignType.SIGNED, UnitType.ELECTRIC, SectorNum.SECTOR_1),
        STIM(new int[] {9, 110}, Parameter16BitsPosition.HI, R.string.param_sample_rate, SignType.SIGNED, UnitType.TIME, SectorNum.SECTOR_1),
        CODE(new int[] {10, 111}, Parameter16BitsPosition.LO, R.string.param_access_code, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        NPV(new int[] {10, 111}, Parameter16BitsPosition.HI, R.string.param_ext_NPV, SignType.SIGNED, UnitType.ELECTRIC, SectorNum.SECTOR_1),
        EPV(new int[] {11, 112}, Parameter16BitsPosition.LO, R.string.param_ext_EPV, SignType.SIGNED, UnitType.ELECTRIC, SectorNum.SECTOR_1),
        NPD(new int[] {11, 112}, Parameter16BitsPosition.HI, R.string.param_ext_NPD, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        EPD(new int[] {12, 113}, Parameter16BitsPosition.LO, R.string.param_ext_EPD, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        /**
         * This checksum and the service words PVALDIA, CMDNFC and LAST_ERROR are the entries
         * returned by excludeCrcCalcValues.
         */
        CHECKSUM_BLOCK_1(new int[] {12}, Parameter16BitsPosition.HI, -1, SignType.UNSIGNED, UnitType.NONE, SectorNum.SECTOR_1),
        //t2
        SP1(new int[] {32, 96}, Parameter16BitsPosition.LO, R.string.param_sp_1, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_2),
        RP1(new int[] {32, 96}, Parameter16BitsPosition.HI, R.string.param_rp_1, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_2),
        SP2(new int[] {33, 97}, Parameter16BitsPosition.LO, R.string.param_sp_2, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_2),
        RP2(new int[] {33, 97}, Parameter16BitsPosition.HI, R.string.param_rp_2, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_2),
        LO(new int[] {34, 98}, Parameter16BitsPosition.LO, R.string.param_lo, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_2),
        HI(new int[] {34, 98}, Parameter16BitsPosition.HI, R.string.param_hi, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_2),
        CHECKSUM_BLOCK_2(new int[] {35}, Parameter16BitsPosition.LO, -1, SignType.UNSIGNED, UnitType.NONE, SectorNum.SECTOR_2),
        LAST_ERROR(new int[] {35}, Parameter16BitsPosition.HI, -1, SignType.UNSIGNED, UnitType.NONE, SectorNum.SECTOR_2),
        CMDNFC(new int[] {36}, Parameter16BitsPosition.LO, R.string.param_cmdnfc, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_2),
        PVALDIA(new int[] {36}, Parameter16BitsPosition.HI, -1, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_2),
        /**
         * Marks word 37, just past the last sector-2 word at 36.
         */
        END_2(new int[] {37}, Parameter16BitsPosition.LO, -1, SignType.UNSIGNED, UnitType.NONE, SectorNum.UNKNOWN),

        /**
         * UNI_FACTORY names the same half-word as the block-1 entry of UNI (word 104, HI), and the
         * two V_*_FACTORY entries share word 107 with the block-1 entries of V_NP and V_EP.
         */
        UNI_FACTORY(new int[] {104}, Parameter16BitsPosition.HI, R.string.param_ext_uni_factory, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_4),
        V_NP_FACTORY(new int[] {107}, Parameter16BitsPosition.LO, R.string.param_ext_V_NP_factory, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_4),
        V_EP_FACTORY(new int[] {107}, Parameter16BitsPosition.HI, R.string.param_ext_V_EP_factory, SignType.SIGNED, UnitType.MEASURING_VALUE, SectorNum.SECTOR_4),


        //t64
        START_64(new int[] {2016}, Parameter16BitsPosition.LO, -1, SignType.SIGNED, UnitType.NONE, SectorNum.UNKNOWN),
        /**
         * HARDWARE_TYPE feeds DeviceType.valueOf in getUnitsArray, getChoices and
         * isTSwitchSupported.
         */
        HARDWARE_TYPE(new int[] {2040}, Parameter16BitsPosition.LO, R.string.param_hardware_type, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        DEVICE_TYPE(new int[] {2040}, Parameter16BitsPosition.HI, R.string.param_device_type, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        FIRMWARE_VERSION(new int[] {2041}, Parameter16BitsPosition.LO, R.string.param_firmware, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        TX_ASIC_SERIAL1_2(new int[] {2041}, Parameter16BitsPosition.HI, R.string.param_serial_asic, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        SERIAL0_SILICONID(new int[] {2042}, Parameter16BitsPosition.LO, R.string.param_serial, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        UNKNOWN_SERIAL(new int[] {2042}, Parameter16BitsPosition.HI, -1, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        /**
         * Resource id 0 fails the positive test in getValueFromMap, so MIN_PRESSURE and
         * MAX_PRESSURE are read under their enum names.
         */
        MIN_PRESSURE(new int[] {2043}, Parameter16BitsPosition.LO, 0, SignType.FLOAT, UnitType.NONE, SectorNum.SECTOR_64),
        UNKNOWN_MIN(new int[] {2043}, Parameter16BitsPosition.HI, -1, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        MAX_PRESSURE(new int[] {2044}, Parameter16BitsPosition.LO, 0, SignType.FLOAT, UnitType.NONE, SectorNum.SECTOR_64),
        UNKNOWN_MAX(new int[] {2044}, Parameter16BitsPosition.HI, -1, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        FEATURE(new int[] {2045}, Parameter16BitsPosition.LO, R.string.param_feature, SignType.UNSIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        RESERVED(new int[] {2045}, Parameter16BitsPosition.HI, -1, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        EEPROM(new int[] {2046}, Parameter16BitsPosition.LO, R.string.info_serial_number, SignType.UNSIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        OFCO(new int[] {2047}, Parameter16BitsPosition.LO, R.string.param_ofco, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        CHECKSUM_BLOCK_64(new int[] {2047}, Parameter16BitsPosition.HI, -1, SignType.SIGNED, UnitType.NONE, SectorNum.SECTOR_64),
        /**
         * Word 2048, one past the last word 2047 that holds OFCO and CHECKSUM_BLOCK_64.
         */
        END_64(new int[] {2048}, Parameter16BitsPosition.LO, -1, SignType.SIGNED, UnitType.NONE, SectorNum.UNKNOWN),

        /**
         * ROL and SAMPLE share word 256, outside both parameter blocks and the 64 sector.
         */
        ROL(new int[] {256}, Parameter16BitsPosition.LO, -1, SignType.SIGNED, UnitType.NONE, SectorNum.UNKNOWN),
        SAMPLE(new int[]{256}, Parameter16BitsPosition.HI, R.string.param_data, SignType.UNSIGNED, UnitType.MEASURING_VALUE, SectorNum.UNKNOWN),

        /**
         * Has no address, position or sign type, so the address and position getters cannot serve
         * it; formatParameterValue returns its stored string unchanged.
         */
        DOWNLOADED(new int[0], null , R.string.param_downloaded, null, UnitType.NONE, SectorNum.UNKNOWN);

        /**
         * Word address per block, indexed by block number from 0.
         */
        private final int[] paramAddress;
        private final Parameter16BitsPosition position;
        /**
         * String resource id of the display name, also used as map key; -1 or 0 mean none, and the
         * enum name is the key instead.
         */
        private final int name;
        private final SignType type;
        private final UnitType units;
        private final SectorNum sector;

        Parameters(int[] paramAddress, Parameter16BitsPosition position, int name, SignType type, UnitType units, SectorNum sector) {
            this.paramAddress = paramAddress;
            this.position = position;
            this.name = name;
            this.type = type;
            this.units = units;
            this.sector = sector;
        }

        /**
         * Firmware numbers in the stored form, where 314 is shown as "3.14" by
         * formatParameterValue.
         */
        private static final int T_SWITCH_FIRMWARE_VERSION = 500;
        private static final int NEW_FIRMWARE_VERSION = 314;

        /**
         * True from 314 up; 313 gives false.
         */
        public static boolean isNewFirmware(int firmwareVersion) {
            return firmwareVersion >= NEW_FIRMWARE_VERSION;
        }

        /**
         * Strict comparison: 500 gives false, 501 gives true.
         */
        public static boolean isTSwitchSupportByFirmware(int firmwareVersion) {
            return firmwareVersion > T_SWITCH_FIRMWARE_VERSION;
        }

        /**
         * Each address names a 32-bit word of two 16-bit halves: the address is doubled, the
         * half's ordinal added, and the result doubled again to give a byte offset. Example:
         * HARDWARE_TYPE (2040, LO) gives (4080|0)<<1 = 8160 and DEVICE_TYPE (2040, HI) gives 8162.
         * i must be below getParamAddressBlocksCount.
         */
        public int getPositionInByteArray(int i /* param block num starts from 0 */) {
            return (this.paramAddress[i] << 1 | this.position.ordinal()) << 1;
        }

        public int getParamName() {
            return this.name;
        }

        public SectorNum getSectorNum() {
            return this.sector;
        }

        public SignType getSignType() {
            return this.type;
        }

        /**
         * Raw word address for block i, before the half and byte scaling of
         * getPositionInByteArray.
         */
        public int getParamAddress(int i) {
            return this.paramAddress[i];
        }

        /**
         * 2 for most sector 1 and 2 parameters, 1 for single-address entries, 0 for DOWNLOADED.
         */
        public int getParamAddressBlocksCount() {
            return this.paramAddress.length;
        }

        public Parameter16BitsPosition getPosition() {
            return this.position;
        }

        public UnitType getUnits() {
            return units;
        }

        /**
         * Checks an entered value against limits that depend on this parameter, the feature bits
         * and other stored values, all read through getValueFromMap. A string that does not parse
         * as a float is rejected. The NP-range check for V_NP and the analog-output checks run
         * first and return early; only the remaining cases reach the general switch.
         */
        public boolean isValidValue(Context context, String newValueString, HashMap<String, String> extraParameters) {
            float newValue;
            try {
                newValue = Float.valueOf(newValueString);
            }
            catch (NumberFormatException ex) {
                return false;
            }
            boolean isValid = true;
            // A missing or unparsable entry comes back as Integer.MIN_VALUE and is passed on as is
            // to the feature and unit helpers.
            int features = getValueFromMap(context, extraParameters, Parameters.FEATURE);
            UnitsConvertationUtils.Units deviceUnit = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters.getValueFromMap(context, extraParameters, Parameters.UNI));
            // With the NP-range feature, V_NP must lie from its factory low point up to, but not
            // including, V_EP minus half the factory span. Example: factory 0 to 10 and V_EP 10
            // allow 0 up to below 5.
            if (ActivateFeaturesUtils.isNpRangeableActive(context, features) && this.equals(Parameters.V_NP)) {
                int maxPressure = getValueFromMap(context, extraParameters, Parameters.MAX_PRESSURE);
                int decPlaces = calcDecimalPoint(maxPressure, deviceUnit);
                // Only this call is given newValue; the V_EP call beside it is not.
                float npPressure = convertValueFromScaleUnitToBar(context, extraParameters, deviceUnit, this, 0, newValue);
                float epPressure = convertValueFromScaleUnitToBar(context, extraParameters, deviceUnit, V_EP, decPlaces);
                float npFactPressure = convertFactoryValue(context, extraParameters, V_NP_FACTORY, deviceUnit);
                float epFactPressure = convertFactoryValue(context, extraParameters, V_EP_FACTORY, deviceUnit);
                if (npFactPressure <= npPressure && npPressure < epPressure - (epFactPressure - npFactPressure) / 2)
                    return true;
                else
                    return false;
            } else if (ActivateFeaturesUtils.isAdjustAnalogOutputActive(context, features)) {

                switch (this) {
                    case NPI:
                        // EPI is rescaled by formatValueWithPoint with -2 before the comparison,
                        // and NPI must stay at least 8 below it. Example: if EPI rescales to 20.0,
                        // NPI may range from 3.90 to 12.0.
                        float epi = getValueFromMap(context, extraParameters, Parameters.EPI);
                        if (3.90d <= newValue && newValue <= formatValueWithPoint(epi, -2) - 8)
                            return true;
                        else
                            return false;
                    case EPI:
                        int npi = getValueFromMap(context, extraParameters, Parameters.NPI);
                        // Mirror of the NPI rule: EPI runs from the rescaled NPI plus 8 up to
                        // 20.1, so an NPI of 4.0 allows 12.0 to 20.1.
                        if (formatValueWithPoint(npi, -2) + 8 <= newValue && newValue <= 20.1f)
                            return true;
                        else
                            return false;
                    case NPV:
                        // NPV is fixed at 0 to 2, both ends included.
                        if (0.0f <= newValue && newValue <= 2.0f)
                            return true;
                        else
                            return false;
                    case EPV:
                        int npv = getValueFromMap(context, extraParameters, Parameters.NPV);
                        // EPV needs a gap of 4 above the rescaled NPV and stays below 10.5, so an
                        // NPV of 0 allows 4.0 up to, not including, 10.5.
                        if (formatValueWithPoint(npv, -2) + 4 <= newValue && newValue < 10.5f)
                            return true;
                        else
                            return false;
                }
            }
            // General limits for every parameter not returned above, including NPI to EPV while
            // the analog-output feature is off; those four end in the default case and pass.
            switch (this) {
                case NPD:
                    int epd = getValueFromMap(context, extraParameters, Parameters.EPD);
                    int dec = getValueFromMap(context, extraParameters, Parameters.DEC);
                    // NPD must be below EPD rescaled by DEC places; the lower bound only rules out
                    // values at the very bottom of the int range.
                    if (newValue < formatValueWithPoint(epd, -dec) && newValue > Integer.MIN_VALUE + 1) {
                        return true;
                    } else {
                        return false;
                    }
                case EPD:
                    int npd = getValueFromMap(context, extraParameters, Parameters.NPD);
                    int dec_ep = getValueFromMap(context, extraParameters, Parameters.DEC);
                    // EPD must be above NPD, rescaled the same way, and below Integer.MAX_VALUE.
                    if (newValue > formatValueWithPoint(npd, -dec_ep) && newValue < Integer.MAX_VALUE) {
                        return true;
                    } else {
                        return false;
                    }
                case DS1:
                case DR1:
                case DS2:
                case DR2:
                    // Switch delays accept 0 up to, not including, 100: 99.99 passes and 100
                    // fails.
                    if (0.0f <= newValue && newValue < 100.0f) {
                        return true;
                    } else {
                        return false;
                    }
                case DAA:
                    // DAA includes both ends, 0 and 3.
                    if (0.0f <= newValue && newValue <= 3.0f) {
                        return true;
                    } else {
                        return false;
                    }
                case DEC:
                    // valid when the value is one of 0..3
                    boolean contains = false;
                    // Once set, contains stays true through the later passes; a fractional value
                    // such as 2.5, or 4, never matches.
                    for (int i = 0; i < 4; ++i) {
                        if (!contains && (newValue != i)) {
                            contains = false;
                        } else {
                            contains = true;
                        }
                    }
                    return contains;
                case CODE:
                case HI:
                case LO:
                    // CODE, HI and LO share the inclusive range 0 to 9999.
                    if (0.0f <= newValue && newValue <= 9999.0f) {
                        return true;
                    } else {
                        return false;
                    }
                case STIM:
                    // STIM accepts 0 up to, not including, 1000.
                    if (0.0f <= newValue && newValue < 1000.0f) {
                        return true;
                    } else {
                        return false;
                    }
                case SP1:
                case RP1:
                case SP2:
                case RP2:
                case V_EP:
                case V_NP:
                case SAMPLE:
                    // When the temperature switch is available and assigned to this switch point,
                    // SP1/RP1 or SP2/RP2 take a fixed range of -25 to 120 in place of the pressure
                    // checks.
                    if (MemoryMap.isTSwitchSupported(context, extraParameters)) {
                        if (((this == MemoryMap.Parameters.SP1) || (this == MemoryMap.Parameters.RP1)) && (TempSwitch.SP1.getValue() == MemoryMap.Parameters.getValueFromMap(context, extraParameters, T_SWITCH)))
                            return (newValue <= 120.0f) && (newValue >= -25.0f);
                        if (((this == MemoryMap.Parameters.SP2) || (this == MemoryMap.Parameters.RP2)) && (TempSwitch.SP2.getValue() == MemoryMap.Parameters.getValueFromMap(context, extraParameters, T_SWITCH)))
                            return (newValue <= 120.0f) && (newValue >= -25.0f);
                    }

                    // Pressure path: the new value and the stored V_NP and V_EP are converted
                    // using decimal places derived from MAX_PRESSURE and the device unit.
                    float maxPressure = getValueFromMap(context, extraParameters, Parameters.MAX_PRESSURE);
                    int decPlaces = UnitsConvertationUtils.calcDecimalPoint(maxPressure, deviceUnit);
                    float npPressure1 = convertValueFromScaleUnitToBar(context, extraParameters, deviceUnit, V_NP, decPlaces);
                    float pressure = convertValueFromScaleUnitToBar(context, extraParameters, deviceUnit, this, 0, newValue);
                    // Base rule shared by all these parameters: the value must lie between
                    // convertValue(Units.BAR, -1.0f, deviceUnit) and 9999.
                    isValid = convertValue(UnitsConvertationUtils.Units.BAR, -1.0f, deviceUnit) <= pressure && pressure <= 9999.f;
                    // Switch points are checked against the stored range and do not use isValid:
                    // SP runs from NP plus 1% of EP up to EP, RP from NP up to 99% of EP. Example:
                    // NP 0 and EP 10 give SP 0.1 to 10 and RP 0 to 9.9. SAMPLE returns the base
                    // rule alone.
                    if (((this != V_NP) && (this != V_EP))) {
                        float epPressure = convertValueFromScaleUnitToBar(context, extraParameters, deviceUnit, V_EP, decPlaces);
                        float npPressure = convertValueFromScaleUnitToBar(context, extraParameters, deviceUnit, V_NP, decPlaces);
                        if (this == SP1 || this == SP2) {
                            return (npPressure + 0.01 * epPressure <= pressure && pressure <= epPressure);
                        } else if (this == RP1 || this == RP2) {
                            return (npPressure <= pressure && pressure <= 0.99 * epPressure);
                        }
                        return isValid;
                    }
                    if (this == Parameters.V_EP) {
                        // The maximum is converted from device units so it can be compared with
                        // the converted pressure.
                        float maxRangePressure = convertValueFromDeviceUnits(maxPressure, deviceUnit);
                       // V_EP must sit in the upper half between V_NP and the maximum: with NP 0
                       // and a maximum of 16, values from 8 to 16 pass.
                       if (isValid)
                           return (npPressure1 + 0.5 * (maxRangePressure - npPressure1) <= pressure &&
                                   pressure <= maxRangePressure); // 50% min
                       return false;
                    } else {
                        return isValid;
                    }
                case DISR:
                case DIS:
                case T_SWITCH:
                case DUPD:
                case DEVICE_TYPE:
                // Every parameter not listed in an earlier case returns true.
                default:
                    return true;
            }
        }

        /**
         * Picks the title of a switch point: SP1/RP1 follow OU1 and SP2/RP2 follow OU2. Output
         * type 2 or 3 selects the alternate string (for example OU1 = 3 gives param_sp_1_2), while
         * 0, 1 or any other value keep the plain one. extraParameters are copied into parameters
         * first, which changes the caller's map. adaptText must resolve through getKeyByName,
         * because a null result cannot be switched on; any other parameter returns title
         * unchanged.
         */
        public static String formatSwitchPointText(Context context, String adaptText, String title, HashMap<String, String> parameters, HashMap<String, String> extraParameters) {
            if (extraParameters != null) {
                parameters.putAll(extraParameters);
            }
            Parameters adaptedParam = getKeyByName(context, adaptText);
            int firstSwitchOutType = getValueFromMap(context, parameters, Parameters.OU1);
            int secondSwitchOutType = getValueFromMap(context, parameters, Parameters.OU2);
            switch (adaptedParam) {
                case SP1:
                    switch (firstSwitchOutType) {
                        case 0:
                        case 1:
                            title = context.getString(R.string.param_sp_1);
                            break;
                        case 2:
                        case 3:
                            title = context.getString(R.string.param_sp_1_2);
                            break;
                        default:
                            title = context.getString(R.string.param_sp_1);
                    }
                    break;
                case RP1:
                    switch (firstSwitchOutType) {
                        case 0:
                        case 1:
                            title = context.getString(R.string.param_rp_1);
                            break;
                        case 2:
                        case 3:
                            title = context.getString(R.string.param_rp_1_2);
                            break;
                        default:
                            title = context.getString(R.string.param_rp_1);
                    }
                    break;
                case SP2:
                    switch (secondSwitchOutType) {
                        case 0:
                        case 1:
                            title = context.getString(R.string.param_sp_2);
                            break;
                        case 2:
                        case 3:
                            title = context.getString(R.string.param_sp_2_2);
                            break;
                        default:
                            title = context.getString(R.string.param_sp_2);
                    }
                    break;
                case RP2:
                    switch (secondSwitchOutType) {
                        case 0:
                        case 1:
                            title = context.getString(R.string.param_rp_2);
                            break;
                        case 2:
                        case 3:
                            title = context.getString(R.string.param_rp_2_2);
                            break;
                        default:
                            title = context.getString(R.string.param_rp_2);
                    }
                    break;
                default:
                    break;
            }
            return title;
        }

        /**
         * Returns the unit suffix: seconds for delays and STIM, the UNI device unit for pressure
         * values, Celsius for a switch point bound to the temperature switch, mA or V for OANA 0
         * or 1 on analog values, and an empty string otherwise, including OANA values other than 0
         * and 1.
         */
        private String getMeasureString(Context context, HashMap<String, String> extraParameters) {
            String resultMeasureString = "";
            switch (this) {
                case STIM:
                case DS1:
                case DS2:
                case DR1:
                case DR2:
                case DAA:
                    resultMeasureString = context.getString(R.string.unit_measure_seconds);
                    break;
                case V_NP:
                case V_EP:
                case SAMPLE:
                case HI:
                case LO:
                    UnitsConvertationUtils.Units deviceUnit = UnitsConvertationUtils.convertDeviceValueToUnit(Parameters.getValueFromMap(context, extraParameters, Parameters.UNI));
                    resultMeasureString = convertUnitToAppValue(context, deviceUnit);
                    break;
                case SP1:
                case RP1:
                    // Unlike formatParameterValue, these switch-point branches compare T_SWITCH
                    // without asking isTSwitchSupported.
                    if (TempSwitch.SP1.getValue() == Parameters.getValueFromMap(context, extraParameters, Parameters.T_SWITCH)) {
                        resultMeasureString = convertUnitToAppValue(context, UnitsConvertationUtils.Units.CELSIUS);
                    } else {
                        deviceUnit = UnitsConvertationUtils.convertDeviceValueToUnit(Parameters.getValueFromMap(context, extraParameters, Parameters.UNI).intValue());
                        resultMeasureString = convertUnitToAppValue(context, deviceUnit);
                    }
                    break;
                case SP2:
                case RP2:
                    if (TempSwitch.SP2.getValue() == Parameters.getValueFromMap(context, extraParameters, Parameters.T_SWITCH)) {
                        resultMeasureString = convertUnitToAppValue(context, UnitsConvertationUtils.Units.CELSIUS);
                    } else {
                        deviceUnit = UnitsConvertationUtils.convertDeviceValueToUnit(Parameters.getValueFromMap(context, extraParameters, Parameters.UNI).intValue());
                        resultMeasureString = convertUnitToAppValue(context, deviceUnit);
                    }
                    break;
                case NPI:
                case EPI:
                case NPV:
                case EPV:
                    int oAnAType = Parameters.getValueFromMap(context, extraParameters, Parameters.OANA);
                    if (oAnAType == 0) {
                        resultMeasureString = context.getString(R.string.unit_measure_milliamps);
                    } else if (oAnAType == 1) {
                        resultMeasureString = context.getString(R.string.unit_measure_volts);
                    }
                    break;
            }
            return resultMeasureString;
        }

        /**
         * Turns the stored string under formatParameterName into display text. The measuring-range
         * name is handled first and built from MIN_PRESSURE, MAX_PRESSURE, UNI and DEC instead of
         * from a stored entry. Otherwise a missing entry shows "-", DOWNLOADED shows raw, EEPROM
         * is split, and every other value must parse as int before the per-parameter switch.
         */
        private String formatParameterValue(Context context, String formatParameterName, HashMap<String, String> extraParameters) {
            String result;
            if (formatParameterName.equals(context.getString(R.string.params_measuring_range))) {
                UnitsConvertationUtils.Units unit = UnitsConvertationUtils.convertDeviceValueToUnit(Parameters.getValueFromMap(context, extraParameters, Parameters.UNI));
                float maxPressure = Parameters.getValueFromMap(context, extraParameters, Parameters.MAX_PRESSURE);
                int decInt = UnitsConvertationUtils.calcDecimalPoint(maxPressure, unit);

                // The places derived from MAX_PRESSURE are reduced by the DEC display setting, so
                // both ends of the range use the same count.
                int decFiltered = UnitsConvertationUtils.getDecimalPoint(unit, decInt, Parameters.getValueFromMap(context, extraParameters, Parameters.DEC));

                int minPressure = Parameters.getValueFromMap(context, extraParameters, Parameters.MIN_PRESSURE);

                float maxPressureValue = UnitsConvertationUtils.convertValueFromDeviceUnits(maxPressure, unit);
                float minPressureValue = UnitsConvertationUtils.convertValueFromDeviceUnits(minPressure, unit);

                // Both ends go through the same scale conversion, so under a user scale the range
                // shows in scaled units.
                float maxRangePressure = UnitsConvertationUtils.convertValueFromBarToScaleUnit(context, extraParameters, unit, 0, maxPressureValue);
                float minRangePressure = UnitsConvertationUtils.convertValueFromBarToScaleUnit(context, extraParameters, unit, 0, minPressureValue);

                String maxPressureString = formatValueWithPointForOutput(maxRangePressure, decFiltered);
                String minPressureString = formatValueWithPointForOutput(minRangePressure, decFiltered);

                // Joins the two ends with three dots; a minimum "0" and a maximum "16" give
                // "0...16".
                result = minPressureString + "..." + maxPressureString;
                return result;
            }

            result = "";
            if (extraParameters == null) {
                return "";
            }
            String initialValueString = extraParameters.get(formatParameterName);
            if (initialValueString == null) {
                initialValueString = "-";
            }
            // A missing value and DOWNLOADED are returned unchanged, before any int parsing.
            if ((this == DOWNLOADED) || "-".equals(initialValueString)) {
                return initialValueString;
            }
            boolean isFallbackValueToBeUsed;
            // Inserts a dash before the last three characters: "1234567" becomes "1234-567"; a
            // string of three characters or fewer stays as it is.
            if (this == EEPROM) {
                if(initialValueString.length() > 3)
                    return initialValueString.substring(0, initialValueString.length()-3) + "-" + initialValueString.substring(initialValueString.length()-3);
                else {
                    return initialValueString;
                }
            }
            // Integer.valueOf throws for a string that is not a whole number, and nothing here
            // catches it, so stored values that reach this point must be integers.
            int value = Integer.valueOf(initialValueString);
            switch (this) {
                case NPI:
                case EPI:
                case NPV:
                case EPV:
                case DAA:
                case DS1:
                case DR1:
                case DS2:
                case DR2:
                    // Analog and delay values are shifted by two places and shown with two
                    // decimals.
                    result = formatValueWithPointForOutput(formatValueWithPoint(value, -2), 2);
                    break;
                case SP1:
                case RP1:
                    // A switch point bound to the temperature switch uses the places
                    // getDecimalPoint gives for Celsius; otherwise the pressure rules below apply.
                    if (isTSwitchSupported(context, extraParameters) &&
                            (TempSwitch.SP1.getValue() ==  Parameters.getValueFromMap(context, extraParameters, T_SWITCH))) {
                        int decPlaces = UnitsConvertationUtils.getDecimalPoint(UnitsConvertationUtils.Units.CELSIUS, 0, 0);
                        result = formatValueWithPointForOutput(
                                formatValueWithPoint(value, -decPlaces), decPlaces);
                    } else {
                        UnitsConvertationUtils.Units unit = UnitsConvertationUtils.convertDeviceValueToUnit(Parameters.getValueFromMap(context, extraParameters, UNI));
                        int maxPressure = Parameters.getValueFromMap(context, extraParameters, MAX_PRESSURE);
                        // get the number of decimal places to be shown based on max pressure
                        int decPlaces = UnitsConvertationUtils.calcDecimalPoint(maxPressure, unit);
                        // ... and then adjust the number of decimal places using the
                        // display format setting (ex from the "2.596" display the "2.6")
                        decPlaces = UnitsConvertationUtils.getDecimalPoint(unit, decPlaces, Parameters.getValueFromMap(context, extraParameters, DEC));
                        result = formatValueWithPointForOutput(
                                formatValueWithPoint(value, -decPlaces), decPlaces);
                    }
                    break;
                case SP2:
                case RP2:
                    if (isTSwitchSupported(context, extraParameters) &&
                            (TempSwitch.SP2.getValue() ==  Parameters.getValueFromMap(context, extraParameters, T_SWITCH))) {
                        int decPlaces = UnitsConvertationUtils.getDecimalPoint(UnitsConvertationUtils.Units.CELSIUS, 0, 0);
                        result = formatValueWithPointForOutput(
                                formatValueWithPoint(value, -decPlaces), decPlaces);
                    } else {
                        UnitsConvertationUtils.Units unit = UnitsConvertationUtils.convertDeviceValueToUnit(Parameters.getValueFromMap(context, extraParameters, UNI));
                        int maxPressure = Parameters.getValueFromMap(context, extraParameters, MAX_PRESSURE);
                        // get the number of decimal places to be shown based on max pressure
                        int decPlaces = UnitsConvertationUtils.calcDecimalPoint(maxPressure, unit);
                        // ... and then adjust the number of decimal places using the
                        // display format setting (ex from the "2.596" display the "2.6")
                        decPlaces = UnitsConvertationUtils.getDecimalPoint(unit, decPlaces, Parameters.getValueFromMap(context, extraParameters, DEC));
                        result = formatValueWithPointForOutput(
                                formatValueWithPoint(value, -decPlaces), decPlaces);
                    }
                    break;
                case EPD:
                case NPD:
                case V_NP:
                case V_EP:
                case SAMPLE:
                case HI:
                case LO:
                    // Pressure-type values share one rule: places from MAX_PRESSURE and the unit,
                    // reduced by DEC, then the raw integer shifted by that many places.
                    UnitsConvertationUtils.Units unit = UnitsConvertationUtils.convertDeviceValueToUnit(Parameters.getValueFromMap(context, extraParameters, UNI));
                    int maxPressure = Parameters.getValueFromMap(context, extraParameters, MAX_PRESSURE);
                    // get the number of decimal places to be shown based on max pressure
                    int decPlaces = UnitsConvertationUtils.calcDecimalPoint(maxPressure, unit);
                    // ... and then adjust the number of decimal places using the
                    // display format setting (ex from the "2.596" display the "2.6")
                    decPlaces = UnitsConvertationUtils.getDecimalPoint(unit, decPlaces, Parameters.getValueFromMap(context, extraParameters, DEC));
                    result = formatValueWithPointForOutput(
                            formatValueWithPoint(value, -decPlaces), decPlaces);
                    break;

                // Any positive access code is masked; zero or a negative value shows "0000".
                case CODE:
                    if (value > 0) {
                        result = "****";
                    } else {
                        result = "0000";
                    }
                    break;

                case TX_ASIC_SERIAL1_2:
                    // One decimal place with a "V" prefix.
                    result = "V" + formatValueWithPointForOutput(formatValueWithPoint(value, -1), 1);
                    break;
                case STIM:
                    result = formatValueWithPointForOutput(formatValueWithPoint(value, -1), 1);
                    break;
                case FIRMWARE_VERSION:
                    // Inserts a dot before the last two digits, so "314" becomes "3.14"; shorter
                    // strings go through formatValueWithPointForOutput with 2 places.
                    if(initialValueString.length() > 2) {
                        result = initialValueString.substring(0, initialValueString.length() - 2) + "." + initialValueString.substring(initialValueString.length() - 2, initialValueString.length());
                    } else {
                        result = formatValueWithPointForOutput(value, 2);
                    }
                    break;
                case OU1:
                case OU2:
                    // An index outside the string array falls back to entry 0, so an unknown code
                    // still shows a label; the cases below do the same.
                    String[] ou1_ou2_abr = context.getResources().getStringArray(R.array.ou1_ou2_abr);
                    isFallbackValueToBeUsed = (value < 0) || (value >= ou1_ou2_abr.length); //out of the array borders
                    result = ou1_ou2_abr[isFallbackValueToBeUsed ? 0 : value];
                    break;
                case UNI:
                    // Shows the localized unit name for the raw unit code.
                    UnitsConvertationUtils.Units deviceUnits = UnitsConvertationUtils.convertDeviceValueToUnit(value);
                    result = convertUnitToAppValue(context, deviceUnits);
                    break;
                case OANA:
                    String[] oana = context.getResources().getStringArray(R.array.oana);
                    isFallbackValueToBeUsed = (value < 0) || (value >= oana.length); //out of the array borders
                    result = oana[isFallbackValueToBeUsed ? 0 : value];
                    break;
                case DISR:
                    String[] displayOrientation = context.getResources().getStringArray(R.array.disr);
                    isFallbackValueToBeUsed = (value < 0) || (value >= displayOrientation.length); //out of the array borders
                    result = displayOrientation[isFallbackValueToBeUsed ? 0 : value];
                    break;
                case DIS:
                    String[] disArray = context.getResources().getStringArray(R.array.dis_abr);
                    isFallbackValueToBeUsed = (value < 0) || (value >= disArray.length); //out of the array borders
                    result = disArray[isFallbackValueToBeUsed ? 0 : value];
                    break;
                case T_SWITCH:
                    // T_SWITCH indexes TempSwitch by ordinal, with the same fallback to the first
                    // constant.
                    TempSwitch[] tempSwitch = TempSwitch.values();
                    isFallbackValueToBeUsed = (value < 0) || (value >= tempSwitch.length); //out of the array borders
                    result = tempSwitch[isFallbackValueToBeUsed ? 0 : value].getShortName(context);
                    break;
                case DUPD:
                    String[] dupdArray = context.getResources().getStringArray(R.array.dupd);
                    isFallbackValueToBeUsed = (value < 0) || (value >= dupdArray.length); //out of the array borders
                    result = dupdArray[isFallbackValueToBeUsed ? 0 : value];
                    break;
                case DEVICE_TYPE:
                    // Only the 838 and 818 prefixes get a short family name; any other type leaves
                    // result empty and falls back to the raw string below.
                    if(initialValueString.startsWith("838")) {
                        result = "838x";
                    } else if(initialValueString.startsWith("818")) {
                        result = "818x";
                    }
                    break;
                default:
                    // Remaining parameters show the parsed integer, so a value such as "007" is
                    // shown as "7".
                    result = Integer.toString(value);
                    break;
            }
            // Catches DEVICE_TYPE with other prefixes and any formatter that returned an empty
            // string.
            if (result.isEmpty()) {
                result = initialValueString; // fall back to the raw value
            }
            return result;
        }

        /**
         * Fixed list in this order, built as a new array on each call, so callers may change it.
         */
        public static Parameters[] logValues() {
            return new Parameters[] {
                    ROL,
                    EPI,
                    Parameters.UNI,
                    DEC,
                    Parameters.MAX_PRESSURE,
                    Parameters.HI,
                    Parameters.LO,
                    Parameters.V_EP,
                    Parameters.V_NP,
                    FIRMWARE_VERSION,
                    SERIAL0_SILICONID,
                    TX_ASIC_SERIAL1_2,
                    DEVICE_TYPE,
                    EEPROM,
                    HARDWARE_TYPE,
                    STIM,
                    UNI_FACTORY,
                    V_NP_FACTORY,
                    V_EP_FACTORY,
                    SAMPLE
            };
        }

        /**
         * Fixed list built as a new array on each call; it overlaps logValues in HI, LO, DEC, EPI,
         * FIRMWARE_VERSION and others.
         */
        public static Parameters[] excludeValues() {
            return new Parameters[]{
                    NPI,
                    NPV,
                    EPI,
                    EPV,
                    HI,
                    LO,
                    FIRMWARE_VERSION,
                    TX_ASIC_SERIAL1_2,
                    HARDWARE_TYPE,
                    PVALDIA,
                    CMDNFC,
                    ROL,
                    SAMPLE,
                    LAST_ERROR,
                    DEC
            };
        }

        /**
         * Checksum words and three service words; Arrays.asList gives a fixed-size list, so add
         * and remove throw UnsupportedOperationException.
         */
        public static List<Parameters> excludeCrcCalcValues() {
            return Arrays.asList(CHECKSUM_BLOCK_1, CHECKSUM_BLOCK_2, PVALDIA, CMDNFC, LAST_ERROR);
        }

        /**
         * Compares against each enum constant name exactly and case-sensitively; unlike valueOf,
         * it returns false instead of throwing.
         */
        public static boolean contains(String parameter) {
            for (Parameters param : Parameters.values()) {
                if (param.name().equals(parameter)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Shared reader for every lookup: the key is the localized display name when the resource
         * id is positive, otherwise the enum name, so MAX_PRESSURE is read under "MAX_PRESSURE". A
         * null map, a missing key and an unparsable string all give Integer.MIN_VALUE, and the
         * result is never null, so callers unbox it directly.
         */
        public static Integer getValueFromMap(Context context, HashMap<String, String> extraParameters, Parameters param) {
            if (extraParameters == null) {
                return Integer.MIN_VALUE;
            }
            String stringValue = null;
            if (param.getParamName() > 0) {
                stringValue= extraParameters.get(context.getString(param.getParamName()));
            } else {
                stringValue = extraParameters.get(param.name());
            }
            Integer value;
            if (stringValue != null) {
                try {
                    value = Integer.valueOf(stringValue);
                } catch (NumberFormatException e) {
                    // The parse error is printed and replaced by the sentinel rather than passed
                    // on.
                    e.printStackTrace();
                    value = Integer.MIN_VALUE;
                }
            } else {
                value = Integer.MIN_VALUE;
            }
            return value;
        }

        /**
         * Builds the unit names: the device-type defaults, minus the inWc entry for pressure
         * devices whose factory V_EP in bar is at least 24.8, plus percent of full scale for
         * pressure firmware 314 or newer and for level devices, plus user scaling when that
         * feature is on. The extra entries are appended in that order, so a level device with user
         * scaling ends with percent then user scaling.
         */
        public static String[] getUnitsArray(Context context, HashMap<String, String> parameters) {
            int firmwareVersion = getValueFromMap(context, parameters, FIRMWARE_VERSION);
            int features = getValueFromMap(context, parameters, MemoryMap.Parameters.FEATURE);
            int hardwareType = getValueFromMap(context, parameters, Parameters.HARDWARE_TYPE);
            boolean isUserScaleActive = ActivateFeaturesUtils.isUserScaleActive(context, features);
            DeviceType deviceType = DeviceType.valueOf(hardwareType);
            String[] unitsArray = getDefaultUnits(context, deviceType);

            // Converted to bar whatever the current UNI, so the 24.8 threshold is compared in one
            // fixed unit.
            float maxFactoryPressure = UnitsConvertationUtils.convertFactoryValue(context, parameters, Parameters.V_EP_FACTORY, UnitsConvertationUtils.Units.BAR);

            if (deviceType == DeviceType.PRESSURE && maxFactoryPressure >= 24.8) {
                // inWCUnitIndex must be a valid index into unitsArray, because the copy is one
                // entry shorter and receives every other entry.
                int inWCUnitIndex = UnitsConvertationUtils.convertUnitToDeviceValue(UnitsConvertationUtils.Units.inWc, hardwareType);
                String[] unitsArrayCopy = new String[unitsArray.length - 1];
                int j = 0;
                for (int index = 0; index < unitsArray.length; ++index) {
                    if (index != inWCUnitIndex) {
                        unitsArrayCopy[j++] = unitsArray[index];
                    }
                }
                unitsArray = unitsArrayCopy;
            }

            // percentage fullscale" unit
            if ((deviceType == DeviceType.PRESSURE && isNewFirmware(firmwareVersion)) || deviceType == DeviceType.LEVEL) {
                // Percent of full scale is added after any inWc removal, so its position depends
                // on the length left by that step.
                unitsArray = adjustArray(unitsArray, context.getResources().getString(R.string.unit_measure_percent_full_scale));
            }
            if (isUserScaleActive) {
                unitsArray = adjustArray(unitsArray, context.getResources().getString(R.string.unit_measure_user_scaling));
            }
            return unitsArray;
        }

        /**
         * Returns a new array with units appended after the existing entries; currentArray itself
         * is not modified.
         */
        private static String[] adjustArray(String[] currentArray, String... units) {
            int newArrayLength = currentArray.length + units.length;
            String[] newArray = Arrays.copyOf(currentArray, newArrayLength);
            for (int i=0; i < units.length; ++i) {
                newArray[currentArray.length+i] = units[i];
            }
            return newArray;
        }

        /**
         * String arrays by device type; any other type gives an empty array, to which
         * getUnitsArray only appends its extra entries.
         */
        public static String[] getDefaultUnits(Context context, DeviceType deviceType) {
            Resources resources = context.getResources();
            switch (deviceType) {
                case PRESSURE:
                    return resources.getStringArray(R.array.pressure_uni);
                case LEVEL:
                    return resources.getStringArray(R.array.level_uni);
                case TEMPERATURE:
                    return resources.getStringArray(R.array.temperature_uni);
                default:
                    return new String[0];
            }
        }

        /**
         * Returns the options for choice-type parameters, or null for all others. For DIS the
         * DisplayType list is reduced by the available decimal places and by T-switch support.
         */
        public ChoiceItem[] getChoices(Context context, HashMap<String, String> extraParameters) {
            ChoiceItem[] choiceItems = null;
            List<DisplayType> disChoices;
            switch(this) {
                case DISR:
                    choiceItems = DisplayOrientation.values();
                    break;
                case DIS:
                    disChoices = new ArrayList<>(Arrays.asList(DisplayType.values()));
                    boolean isTSwitchSupport = MemoryMap.isTSwitchSupported(context, extraParameters);
                    int dec;
                    DeviceType deviceType = DeviceType.valueOf(getValueFromMap(context, extraParameters, Parameters.HARDWARE_TYPE).intValue());
                    // Level devices take one place for the PFS_L unit, otherwise the places
                    // derived from MAX_PRESSURE; other devices use the stored DEC.
                    if(deviceType == DeviceType.LEVEL) {
                        if(convertDeviceValueToUnit(getValueFromMap(context, extraParameters, Parameters.UNI)) == UnitsConvertationUtils.Units.PFS_L) {
                            dec = 1;
                        } else {
                            dec = UnitsConvertationUtils.calcDecimalPoint(getValueFromMap(context, extraParameters, Parameters.MAX_PRESSURE).intValue(),
                                    convertDeviceValueToUnit(getValueFromMap(context, extraParameters, Parameters.UNI).intValue()));
                        }
                    } else {
                        dec = getValueFromMap(context, extraParameters, Parameters.DEC);
                    }
                    // Each place count keeps the matching reduced-decimal options: 1 keeps only
                    // DEC1LESS, 2 keeps DEC1LESS and DEC2LESS, 3 keeps all three, and 0, a missing
                    // DEC (Integer.MIN_VALUE) or any other value keeps none.
                    switch(dec) {
                        case 1:
                            disChoices.remove(DisplayType.DEC2LESS);
                            disChoices.remove(DisplayType.DEC3LESS);
                            break;
                        case 2:
                            disChoices.remove(DisplayType.DEC3LESS);
                            break;
                        case 3:
                            break;
                        default:
                            disChoices.remove(DisplayType.DEC1LESS);
                            disChoices.remove(DisplayType.DEC2LESS);
                            disChoices.remove(DisplayType.DEC3LESS);
                    }
                    // TEMP is offered only while isTSwitchSupported holds.
                    if(!isTSwitchSupport) {
                        disChoices.remove(DisplayType.TEMP);
                    }
                    // Copies the pruned list into a new array, so the removals do not touch
                    // DisplayType.values().
                    choiceItems = disChoices.toArray(new DisplayType[0]);
                    break;
                case OU1:
                case OU2:
                    choiceItems = OutType.values();
                    break;
                case OANA:
                    choiceItems = AnalogOutputModes.values();
                    break;
                case T_SWITCH:
                    choiceItems = TempSwitch.values();
                    break;
                case DUPD:
                    choiceItems = DisplayUpdateRate.values();
                    break;
                default:
            }
            return choiceItems;
        }
    }

    /**
     * Loose lookup by display name, with the EP and NP pattern matches allowed.
     */
    public static Parameters getKeyByName(Context context, String name) {
        return getKeyByName(context, name, false);
    }

    /**
     * Scans constants in declaration order and returns the first one with a display resource that
     * matches, or null. Because the pattern tests are loose, an earlier constant can win over the
     * one the name was taken from; the measuring-range name always yields the first such constant,
     * NPI.
     */
    public static Parameters getKeyByName(Context context, String name, boolean isFull) {
        // Matches a literal {X} or a run of digits, commas and spaces bounded by whitespace, such
        // as " 1 " in a numbered title.
        Pattern pattern = Pattern.compile("(\\{X\\})|(\\s[, 0-9]+\\s)");
        Pattern datePattern = Pattern.compile(DateUtils.getDateRegExp());
        // The EP and NP resource texts are compiled as regular expressions, so any regex
        // characters in them act as such.
        Pattern epPattern = Pattern.compile(context.getString(R.string.param_ext_EP));
        Pattern npPattern = Pattern.compile(context.getString(R.string.param_ext_NP));
        for (Parameters param : Parameters.values()) {
            int resId = param.getParamName();
            String dateString = "";
            try {
                // A name that parses as a long is formatted as a date; any other name leaves
                // dateString empty and the exception is ignored. This repeats for each constant.
                dateString = DateUtils.getDateFormat().format(Long.valueOf(name));
            } catch (NumberFormatException e) {}
            // A constant matches on equal text; when both the name and its resource string contain
            // the placeholder pattern; when the formatted date fits the date pattern and the
            // resource has the placeholder; when, with isFull false, both contain the EP or NP
            // text; or when the name is the measuring-range string.
            if (resId > 0 && (
                            name.equals(context.getString(resId)) ||
                            (pattern.matcher(name).find() && pattern.matcher(context.getString(resId)).find()) ||
                            (datePattern.matcher(dateString).find() && pattern.matcher(context.getString(resId)).find()) ||
                            (!isFull && epPattern.matcher(name).find() && epPattern.matcher(context.getString(resId)).find()) ||
                            (!isFull && npPattern.matcher(name).find() && npPattern.matcher(context.getString(resId)).find()) ||
                            context.getString(R.string.params_measuring_range).equals(name))
                ) {
                return param;
            }
        }
        return null;
    }

    /**
     * Exact match on the enum name; returns null for an unknown name instead of throwing.
     */
    public static Parameters getKeyByName(String name) {
        for (Parameters param : Parameters.values()) {
            if (param.name().equals(name)) {
                return param;
            }
        }
        return null;
    }

    /**
     * parameterName must resolve through getKeyByName, because its result is dereferenced
     * directly.
     */
    public static String getMeasureString(Context context, String parameterName, HashMap<String, String> extraParameters) {
        return getKeyByName(context, parameterName).getMeasureString(context, extraParameters);
    }

    /**
     * The same name both selects the constant and serves as the map key for its value.
     */
    public static String formatParameterValue(Context context, String name, HashMap<String, String> parameters) {
        return getKeyByName(context, name).formatParameterValue(context, name, parameters);
    }

    /**
     * Copies extraParameters into parameters before formatting, changing the caller's map; on
     * equal keys the extra value replaces the existing one.
     */
    public static String formatParameterValue(Context context, String name, HashMap<String, String> parameters, HashMap<String, String> extraParameters) {
        if (extraParameters != null) {
            parameters.putAll(extraParameters);
        }
        return formatParameterValue(context, name, parameters);
    }

    /**
     * All three must hold: pressure hardware, the T-switch feature bit and firmware above 500. A
     * missing firmware entry reads as Integer.MIN_VALUE and fails the last test, so the result is
     * then false.
     */
    public static boolean isTSwitchSupported(Context context, HashMap<String, String> parameterMap) {
        int rawHardwareId = MemoryMap.Parameters.getValueFromMap(context, parameterMap, Parameters.HARDWARE_TYPE);
        DeviceType deviceType = DeviceType.valueOf(rawHardwareId);
        return (DeviceType.PRESSURE == deviceType &&
                ActivateFeaturesUtils.isTSwitchActive(context, Parameters.getValueFromMap(context, parameterMap, MemoryMap.Parameters.FEATURE)) &&
                MemoryMap.Parameters.isTSwitchSupportByFirmware(Parameters.getValueFromMap(context, parameterMap, MemoryMap.Parameters.FIRMWARE_VERSION)));
    }
}
