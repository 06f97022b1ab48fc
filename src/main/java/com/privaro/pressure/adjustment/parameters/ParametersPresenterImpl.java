/*
 * Drives the parameter screen for a device parameter set that is read from and written to a device
 * over NFC. bind asks the interactor to load the set, and onCsvDataLoadSucceed fills three maps
 * keyed by parameter display name: the original values, a working copy for the view in which the
 * analog end and zero points appear under EP/NP for the current output mode, and the last changed
 * values. changeValue checks an edited value, works out every value that depends on it (paired
 * switch and reset points, measuring values after a unit or decimal change) and sends them through
 * changeDataValues, and onCSVDataUploadSucceed merges the result back into the maps. uploadData
 * starts a chain of single-value device reads in onReadSingleBlockCompleted; each callback starts
 * the next read until the checks and the access code pass and writeToDevice runs. Nothing that
 * reads the maps can run before the first load callback, because until then they are null.
 */
package com.privaro.pressure.adjustment.parameters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;

import com.privaro.pressure.Config;
import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.TwoLevelMenuAdapter;
import com.privaro.pressure.adjustment.BaseAdjustmentPresenter;
import com.privaro.pressure.adjustment.function.FunctionsFragment;
import com.privaro.pressure.adjustment.interfaces.AdjustmentInteractor;
import com.privaro.pressure.adjustment.interfaces.AdjustmentView;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;
import com.privaro.pressure.adjustment.interfaces.ParametersPresenter;
import com.privaro.pressure.csv.read.CSVDataLoadListener;
import com.privaro.pressure.csv.write.CSVDataUploadListener;
import com.privaro.pressure.settings.SettingsInteractorImpl;
import com.privaro.pressure.settings.interfaces.SettingsInteractor;
import com.privaro.pressure.types.DeviceType;
import com.privaro.pressure.types.DisplayType;
import com.privaro.pressure.types.TempSwitch;
import com.privaro.pressure.util.ActivateFeaturesUtils;
import com.privaro.pressure.util.FileUtils;
import com.privaro.pressure.util.UnitsConvertationUtils;
import com.privaro.pressure.util.tasks.FileOperationsListenerAdapter;
import com.privaro.pressure.util.tasks.FileOperationsTasks;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The presenter registers itself as the listener for every interactor call, so load results come
 * back through onCsvDataLoadSucceed, change results through onCSVDataUploadSucceed and device
 * reads through onReadSingleBlockCompleted. mView and mInteractor are inherited fields, and
 * mInteractor is cast to AdjustmentInteractor wherever set-specific calls are needed.
 */
final class ParametersPresenterImpl extends BaseAdjustmentPresenter implements ParametersPresenter, CSVDataUploadListener, CSVDataLoadListener {
    /**
     * Sentinel that recalculateDec returns when the edited parameter is not NPD or EPD, or when no
     * decimal count suits both points; changeValue compares against it before using the result as
     * a decimal count.
     */
    private static final int DEC_CALCULATION_ERROR = -1;
    /**
     * These select the end or zero point of a pair.
     */
    private static final int END_POINT = 0;
    /**
     * getPointAnalogValue and getPointAnalogKey test only for END_POINT, so any other pointType
     * value selects the zero point.
     */
    private static final int ZERO_POINT = 1;
    /**
     * getMode decides in initView whether every group title is shown or only the first two.
     */
    private SettingsInteractor mSettingsInteractor;

    /**
     * Holds the loaded set exactly as the load callback delivers it, keyed by the string resource
     * of each parameter name. It is replaced on each load, partly rewritten on load (EPD, DEC),
     * and merged with changed values after each successful change.
     */
    private HashMap<String, String> mOriginalDataValues;
    /**
     * Copy of the original map used only for display: the four raw analog point keys are removed
     * and EP/NP carry the values that belong to the current analog output mode, or "-".
     */
    private HashMap<String, String> mWorkingDataValues;
    /**
     * Last set of changed values reported by the interactor; set to null on load and on save, and
     * isSetChanged reads it.
     */
    private HashMap<String, String> mChangedDataValues;

    /**
     * Template path as passed in; when it is null initView builds the hard-coded layout and the
     * template-folder check is skipped.
     */
    private String mOriginalTemplate;
    /**
     * Path given to every interactor file call; bind replaces a null value with the saved main
     * file name.
     */
    private String mTemplate;
    /**
     * Selects the customized path: uploadData then starts with the range-check read chain and
     * writeToDevice writes a filtered block instead of the template file.
     */
    private boolean mIsCustomized;

    /**
     * The five values below hold device readings collected one by one during the customized upload
     * chain; destroyTempValues resets all of them whenever the chain ends or fails.
     */
    private Integer mVnpOrigin = null;
    private Integer mSp1Origin = null;
    private Integer mSp2Origin = null;
    private Integer mRp1Origin = null;
    private Integer mRp2Origin = null;

    /**
     * Only stores the arguments and creates the settings interactor; no data is read until bind.
     */
    ParametersPresenterImpl(final AdjustmentView view, final String template, boolean isCustomized) {
        super(view);
        mOriginalTemplate = template;
        mTemplate = mOriginalTemplate;
        mIsCustomized = isCustomized;
        mSettingsInteractor = new SettingsInteractorImpl();
    }

    @Override
    public void bind(Context context) {
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;
        // The default name only sets mTemplate. mOriginalTemplate stays null, so initView still
        // uses the hard-coded layout.
        if(mTemplate == null) {
            mTemplate = Config.SAVED_MAIN_CSV_FILE_NAME;
        }
        // Asynchronous load; the set arrives in onCsvDataLoadSucceed, which builds the menus, so
        // the view stays empty until then.
        interactor.fetchSetData(mView.getContext(), mTemplate, this);
    }

    /**
     * Builds the group titles and their child item lists from resource arrays and passes both to
     * the view. isLevel selects the device-info list without the ASIC entries, and a set loaded
     * from a file uses the second device-info list instead. The child arrays must follow the same
     * order as the group titles, because each child list is stored under groups.get(i).
     */
    private void initView(Context context, boolean isLevel) {
        // Decides whether the temperature-switch group appears; with it there are eight child
        // lists and the full group title array, without it seven lists and the shorter title
        // array.
        boolean isTSwitch = MemoryMap.isTSwitchSupported(context, mOriginalDataValues);

        String[] deviceInfoArray = context.getResources().getStringArray(isLevel ? R.array.params_device_info_no_asic : R.array.params_device_info);
        String[] deviceInfoArray2 = context.getResources().getStringArray(R.array.params_device_info_2);
        String[] switchingPointsArray = context.getResources().getStringArray(R.array.params_switching_points);
        String[] tempSwitchArray = context.getResources().getStringArray(R.array.params_temp_switch);
        String[] switchingDelayArray = context.getResources().getStringArray(R.array.params_switching_delay);
        String[] outFuncArray = context.getResources().getStringArray(R.array.params_out_func);
        String[] displayArray = context.getResources().getStringArray(R.array.params_display);
        String[] accessCodeArray = context.getResources().getStringArray(R.array.params_access_code);
        String[] measuringRangeArray = context.getResources().getStringArray(R.array.params_measuring_range);

        List<String> groups;
        String[][] childrenArrays;
        boolean isTemplate;

        boolean hardCoded = mOriginalTemplate == null;
        if(hardCoded) {
            isTemplate = false;
            if(isTSwitch) {
                childrenArrays = new String[][] {
                        deviceInfoArray,
                        switchingPointsArray,
                        tempSwitchArray,
                        switchingDelayArray,
                        outFuncArray,
                        displayArray,
                        accessCodeArray,
                        measuringRangeArray
                };
                groups = Arrays.asList(context.getResources().getStringArray(R.array.adjustment_parameters));
            } else {
                childrenArrays = new String[][] {
                        deviceInfoArray,
                        switchingPointsArray,
                        switchingDelayArray,
                        outFuncArray,
                        displayArray,
                        accessCodeArray,
                        measuringRangeArray
                };
                groups = Arrays.asList(context.getResources().getStringArray(R.array.adjustment_parameters_no_tswitch));
            }
        } else {
            // A set counts as a template when its path contains the templates subfolder name with
            // its slashes removed; the view gets this flag in showGroups.
            isTemplate = mOriginalTemplate.contains(Config.TEMPLATES_SUBFOLDER_NAME.replaceAll("/", ""));
            if(isTSwitch) {
                childrenArrays = new String[][] {
                        deviceInfoArray2,
                        switchingPointsArray,
                        tempSwitchArray,
                        switchingDelayArray,
                        outFuncArray,
                        displayArray,
                        accessCodeArray,
                        measuringRangeArray
                };
                groups = Arrays.asList(context.getResources().getStringArray(R.array.adjustment_parameters));
            } else {
                childrenArrays = new String[][] {
                        deviceInfoArray2,
                        switchingPointsArray,
                        switchingDelayArray,
                        outFuncArray,
                        displayArray,
                        accessCodeArray,
                        measuringRangeArray
                };
                groups = Arrays.asList(context.getResources().getStringArray(R.array.adjustment_parameters_no_tswitch));
            }
        }

        // When getMode is false only the first two group titles are shown, yet the loop below
        // still fills items for every group, so the child lists stay complete.
        if(mSettingsInteractor.getMode(context)) {
            mView.showGroups(groups, isTemplate, getUnmodifiableKeysForFactory(context));
        } else {
            mView.showGroups(Arrays.asList(groups.get(0), groups.get(1)), isTemplate, getUnmodifiableKeysForFactory(context));
        }

        // Keys are the group titles themselves, so two groups with the same title would share one
        // entry and the later child list would win.
        HashMap<String, List<String>> items = new HashMap<>();
        for(int i = 0; i < childrenArrays.length; i ++) {
            items.put(groups.get(i), Arrays.asList(childrenArrays[i]));
        }

        mView.showGroupItems(items);
    }

    /**
     * Lists the parameters handed to the view as not editable. Eleven fixed keys are always
     * included. The FEATURE value of the loaded set adds V_NP when the zero-point range feature is
     * off and the four analog point parameters when analog output adjustment is off, so the method
     * must run only after mOriginalDataValues is loaded.
     */
    private List<MemoryMap.Parameters> getUnmodifiableKeysForFactory(Context context) {
        List<MemoryMap.Parameters> unmodifiableKeys = new ArrayList<>();

        unmodifiableKeys.add(MemoryMap.Parameters.HI);
        unmodifiableKeys.add(MemoryMap.Parameters.LO);
        unmodifiableKeys.add(MemoryMap.Parameters.DEC);
        unmodifiableKeys.add(MemoryMap.Parameters.FIRMWARE_VERSION);
        unmodifiableKeys.add(MemoryMap.Parameters.EEPROM);
        unmodifiableKeys.add(MemoryMap.Parameters.SERIAL0_SILICONID);
        unmodifiableKeys.add(MemoryMap.Parameters.TX_ASIC_SERIAL1_2);
        unmodifiableKeys.add(MemoryMap.Parameters.DOWNLOADED);
        unmodifiableKeys.add(MemoryMap.Parameters.SAMPLE);
        unmodifiableKeys.add(MemoryMap.Parameters.DEVICE_TYPE);
        unmodifiableKeys.add(MemoryMap.Parameters.HARDWARE_TYPE);

        int feature = MemoryMap.Parameters.getValueFromMap(context, mOriginalDataValues, MemoryMap.Parameters.FEATURE);
        if(!ActivateFeaturesUtils.isNpRangeableActive(context, feature)) {
            unmodifiableKeys.add(MemoryMap.Parameters.V_NP);
        }
        if(!ActivateFeaturesUtils.isAdjustAnalogOutputActive(context, feature)) {
            unmodifiableKeys.add(MemoryMap.Parameters.EPI);
            unmodifiableKeys.add(MemoryMap.Parameters.EPV);
            unmodifiableKeys.add(MemoryMap.Parameters.NPI);
            unmodifiableKeys.add(MemoryMap.Parameters.NPV);
        }

        return unmodifiableKeys;
    }

    @Override
    public boolean groupItemClick(TwoLevelMenuAdapter adapter, int groupPosition, int childPosition) {
        boolean isTemplate = mTemplate.contains(Config.TEMPLATES_SUBFOLDER_NAME.replaceAll("/", ""));
        if (!isTemplate) {
            Pair<String, String> keyValue = adapter.getChildrenKeyValue(groupPosition,
                    childPosition);

            if (keyValue == null)
                return false;

            // EP and NP are display aliases; they are swapped for the real key of the current
            // analog output mode, so with oAnA 1 a tap on EP edits EPV and with oAnA 0 it edits
            // EPI. Integer.valueOf throws NumberFormatException when oAnA is missing from the
            // working map.
            int oAnA;
            if(keyValue.first.equals(mView.getContext().getString(R.string.param_ext_EP))) {
                oAnA = Integer.valueOf(mWorkingDataValues.get(mView.getContext().getString(R.string.param_ext_oAnA)));
                keyValue = new Pair<>(getPointAnalogKey(oAnA, END_POINT), keyValue.second);
            } else if(keyValue.first.equals(mView.getContext().getString(R.string.param_ext_NP))) {
                oAnA = Integer.valueOf(mWorkingDataValues.get(mView.getContext().getString(R.string.param_ext_oAnA)));
                keyValue = new Pair<>(getPointAnalogKey(oAnA, ZERO_POINT), keyValue.second);
            }

            MemoryMap.Parameters key = MemoryMap.getKeyByName(mView.getContext(), keyValue.first);

            // DEC, DOWNLOADED and SAMPLE are in the view's unmodifiable list but not in this list;
            // DEC gets its own dialog further down.
            if(key == MemoryMap.Parameters.HI
                    || key == MemoryMap.Parameters.LO
                    || key == MemoryMap.Parameters.FIRMWARE_VERSION
                    || key == MemoryMap.Parameters.EEPROM
                    || key == MemoryMap.Parameters.SERIAL0_SILICONID
                    || key == MemoryMap.Parameters.TX_ASIC_SERIAL1_2
                    || key == MemoryMap.Parameters.DEVICE_TYPE
                    || key == MemoryMap.Parameters.HARDWARE_TYPE) {

                return false;
            }

            AdjustmentView view = (AdjustmentView) mView;

            // The stored value is the device unit code, so it is turned into a unit and then into
            // its position in the units array so that the dialog can preselect the current unit.
            // When the array is null, execution goes on to the numeric dialog at the end.
            if(key == MemoryMap.Parameters.UNI) {
                String[] units = MemoryMap.Parameters.getUnitsArray(mView.getContext(), mOriginalDataValues);
                UnitsConvertationUtils.Units appUnit =
                        UnitsConvertationUtils.convertDeviceValueToUnit(Integer.valueOf(keyValue.second));
                int unitValue =
                        UnitsConvertationUtils.convertAppValueToAppUnitsPosition(units,
                                UnitsConvertationUtils.convertUnitToAppValue(mView.getContext(), appUnit));
                keyValue = new Pair<>(keyValue.first, String.valueOf(unitValue));
                if (units != null) {
                    view.showChangeItemValueDialog(keyValue.first, keyValue.second, units);
                    return true;
                }
            } else {
                // Any parameter that has a choice list takes this path and returns, so the DEC,
                // CODE and numeric branches below are reached only by parameters without choices.
                ChoiceItem[] choices = key.getChoices(mView.getContext(), mOriginalDataValues);
                if(choices != null) {
                    view.showChangeItemValueDialog(keyValue.first,
                            keyValue.second,
                            choices);
                    return true;
                }
            }

            // DEC offers only the counts 0 to 3; changeValue later feeds the chosen count into
            // recalculateMeasuringValues.
            if(key == MemoryMap.Parameters.DEC) {
                view.showChangeItemValueDialog(keyValue.first,
                        keyValue.second,
                        new String[] {
                                "0",
                                "1",
                                "2",
                                "3"
                        });
            } else if(key == MemoryMap.Parameters.CODE) {
                view.showChangeAccessCodeDialog(keyValue.first);
            } else {
                // For a switch or reset point whose pair is currently bound to temperature by
                // T_SWITCH, both boolean flags of the numeric dialog are inverted. The value shown
                // comes from formatParameterValue on the original map, not from the raw text in
                // keyValue.second.
                boolean enableSP1 = false, enableSP2 = false;

                if (key == MemoryMap.Parameters.SP1
                        || key == MemoryMap.Parameters.RP1) {
                    enableSP1 = TempSwitch.SP1.getValue() == MemoryMap.Parameters.getValueFromMap(mView
                            .getContext(), mOriginalDataValues, MemoryMap.Parameters.T_SWITCH);
                } else if (key == MemoryMap.Parameters.SP2
                        || key == MemoryMap.Parameters.RP2) {
                    enableSP2 = TempSwitch.SP2.getValue() == MemoryMap.Parameters.getValueFromMap(mView
                            .getContext(), mOriginalDataValues, MemoryMap.Parameters.T_SWITCH);
                }

                view.showChangeItemValueDialog(keyValue.first,
                        MemoryMap.formatParameterValue(mView.getContext(), keyValue.first, mOriginalDataValues),
                        !(enableSP1 || enableSP2),
                        enableSP1 || enableSP2);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onTransferSucceed() {
        super.onTransferSucceed();
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;
        interactor.fetchSetData(mView.getContext(), mTemplate, this);
        interactor.changeDataValue(mView.getContext(), mTemplate, null, null, this);
    }

    /**
     * Called on every exit from the V_EP step and right after the final CODE read is requested, so
     * that a later upload never compares against readings from an earlier one.
     */
    private void destroyTempValues() {
        mVnpOrigin = null;
        mSp1Origin = null;
        mSp2Origin = null;
        mRp1Origin = null;
        mRp2Origin = null;
    }

    @Override
    public void onReadSingleBlockCompleted(MemoryMap.Parameters key, Integer result) {
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;

        if(MemoryMap.Parameters.SERIAL0_SILICONID == key) {
            String serialStr = mOriginalDataValues.get(mView.getContext().getString(key.getParamName()));

            // The device's silicon id must equal the serial stored in the set, or the upload stops
            // with the invalid-device message. A missing serial also stops it, and a serial that
            // is not a number makes Integer.valueOf throw.
            if(serialStr == null || !Integer.valueOf(serialStr).equals(result)) {
                mView.hideProgressDialog();
                mView.setButtonsEnabled(true);

                mView.showMessage(mView.getContext().getString(R.string.message_invalid_device));
            } else {
                interactor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(), MemoryMap.Parameters.CODE, MemoryMap.BLOCK_0, this);
            }
        } else if(MemoryMap.Parameters.CODE == key) {
            if (result > 0) {
                mView.showAccessCodeDialog(result);
            } else {
                writeToDevice(interactor);
            }
        } else if(MemoryMap.Parameters.V_NP == key) {
            mVnpOrigin = result;
            interactor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(), MemoryMap.Parameters.SP1, MemoryMap.BLOCK_0, this);
        } else if(MemoryMap.Parameters.SP1 == key) {
            mSp1Origin = result;
            interactor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(), MemoryMap.Parameters.SP2, MemoryMap.BLOCK_0, this);
        } else if(MemoryMap.Parameters.SP2 == key) {
            mSp2Origin = result;
            interactor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(), MemoryMap.Parameters.RP1, MemoryMap.BLOCK_0, this);
        } else if(MemoryMap.Parameters.RP1 == key) {
            mRp1Origin = result;
            interactor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(), MemoryMap.Parameters.RP2, MemoryMap.BLOCK_0, this);
        } else if(MemoryMap.Parameters.RP2 == key) {
            mRp2Origin = result;
            interactor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(), MemoryMap.Parameters.V_EP, MemoryMap.BLOCK_0, this);
        } else if(MemoryMap.Parameters.V_EP == key) {
            // result here is the device end point. Every failure below restores the buttons, hides
            // the progress dialog and clears the readings before the message is shown.
            if(mVnpOrigin == null || result == null) {
                destroyTempValues();
                mView.hideProgressDialog();
                mView.setButtonsEnabled(true);

                mView.showMessage(mView.getContext().getString(R.string.message_invalid_range));
                return;
            }

            String vnpStr = mOriginalDataValues.get(mView.getContext().getString(MemoryMap.Parameters.V_NP.getParamName()));
            String vepStr = mOriginalDataValues.get(mView.getContext().getString(MemoryMap.Parameters.V_EP.getParamName()));

            // The set's own zero and end points are needed as text; an absent or empty entry ends
            // the chain with the invalid-range message.
            if(vnpStr == null || vepStr == null || vnpStr.isEmpty() || vepStr.isEmpty()) {
                destroyTempValues();
                mView.hideProgressDialog();
                mView.setButtonsEnabled(true);

                mView.showMessage(mView.getContext().getString(R.string.message_invalid_range));
                return;
            }

            int vep = Integer.valueOf(vepStr);
            int vnp = Integer.valueOf(vnpStr);

            // the end point must lie within the device end point and above its half, the zero point must match
            if(vep > result || vep <= 0.5 * result || mVnpOrigin != vnp) {
                destroyTempValues();
                mView.hideProgressDialog();
                mView.setButtonsEnabled(true);

                mView.showMessage(mView.getContext().getString(R.string.message_invalid_range));
                return;
            }

            // The set's end point may not lie below either switch point read from the device; with
            // vep 800 and a device SP1 of 900 the upload stops with the invalid-target message.
            if(vep < mSp1Origin || vep < mSp2Origin) {
                destroyTempValues();
                mView.hideProgressDialog();
                mView.setButtonsEnabled(true);

                mView.showMessage(mView.getContext().getString(R.string.message_invalid_target));
                return;
            }

            // The set's zero point may not lie above either reset point read from the device, for
            // the same reason in the opposite direction.
            if(vnp > mRp1Origin || vnp > mRp2Origin) {
                destroyTempValues();
                mView.hideProgressDialog();
                mView.setButtonsEnabled(true);

                mView.showMessage(mView.getContext().getString(R.string.message_invalid_target));
                return;
            }

            // The readings are cleared only after the CODE read has been requested; the CODE
            // branch does not use them.
            interactor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(), MemoryMap.Parameters.CODE, MemoryMap.BLOCK_0, this);
            destroyTempValues();
        }
    }

    /**
     * The write once the checks and any access code have passed.
     */
    private void writeToDevice(AdjustmentInteractor interactor) {
        // Both the zero-code path and a correctly entered code end here. A customized set writes
        // only the filtered original values, keyed by enum name; any other set hands the template
        // path to writeNfcData.
        if (mIsCustomized) {
            HashMap<String, String> filteredMap = getValuesToWrite(mOriginalDataValues);
            interactor.writeBlockToDevice(((NfcDeviceHolder) mView.getContext().getApplicationContext()), filteredMap, this);
        } else {
            interactor.writeNfcData(mTemplate, ((NfcDeviceHolder) mView
                    .getContext().getApplicationContext()), this);
        }
    }

    /**
     * Converts display-name keys to enum names for the block write. Names that getKeyByName cannot
     * resolve and parameters of SECTOR_64 are left out, so the write never contains an unresolved
     * key.
     */
    private HashMap<String, String> getValuesToWrite(HashMap<String, String> original) {
        HashMap<String, String> filteredData = new HashMap<>();
        for(Map.Entry<String, String> entry : original.entrySet()) {
            MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(),
                    entry.getKey());
            if(parameter != null && parameter.getSectorNum() != MemoryMap.SectorNum.SECTOR_64) {
                filteredData.put(parameter.name(), entry.getValue());
            }
        }

        return filteredData;
    }

    // Default switch point (75%) and reset point (25%) of the measuring range
    private Pair<String, String> getSPRPValues(int decIndex, UnitsConvertationUtils.Units appUnits) {
        // Both points are converted to bar first so the percentages apply to the physical range.
        // Example: zero point 0 bar and end point 10 bar give step 10, switch point 7.5 bar and
        // reset point 2.5 bar, and both are converted back to the scale unit with -decIndex before
        // formatting.
        float vepValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                mOriginalDataValues, appUnits, MemoryMap.Parameters.V_EP, decIndex);
        float vnpValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                mOriginalDataValues, appUnits, MemoryMap.Parameters.V_NP, decIndex);
        double step = (vepValue - vnpValue) * 1.0; // 100.0%
        double sp = 0.75 * step + vnpValue;//75.0%
        double rp = 0.25 * step + vnpValue;//25.0%

        return new Pair<>(UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                String.valueOf(UnitsConvertationUtils.convertValueFromBarToScaleUnit(mView.getContext(),
                        mOriginalDataValues, appUnits, -decIndex, (float) sp)), 0),
                UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                        String.valueOf(UnitsConvertationUtils.convertValueFromBarToScaleUnit(mView.getContext(),
                                mOriginalDataValues, appUnits, -decIndex, (float) rp)), 0));
    }

    @Override
    public boolean changeValue(String parameterName, String newValueString) {
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;
        final MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(), parameterName, true);

        // parameter is null when the name cannot be resolved; isValidValue checks against the
        // original map, not the working map.
        if(parameter == null || !parameter.isValidValue(mView.getContext(), newValueString, mOriginalDataValues)) {
            String message = mView.getContext().getString(R.string.message_invalid_parameter);

            mView.showMessage(message);
            return false;
        }

        // Two decimal counts are derived from the maximum pressure: one for the current unit and
        // one for the factory unit. getDecimalPoint picks between them later according to the unit
        // in use.
        int maxPressure = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.MAX_PRESSURE);
        UnitsConvertationUtils.Units unitsMap;
        unitsMap = UnitsConvertationUtils.convertDeviceValueToUnit(
                MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues,
                        MemoryMap.Parameters.UNI));
        int decIndexMap = UnitsConvertationUtils
                .calcDecimalPoint(maxPressure, unitsMap);
        int decIndexMapFactory =
                UnitsConvertationUtils
                        .calcDecimalPoint(maxPressure,
                                UnitsConvertationUtils
                                        .convertDeviceValueToUnit(MemoryMap.Parameters
                                                .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.UNI_FACTORY)));

        // V_EP, V_NP and the four analog point parameters skip this branch and go to the range
        // branch at the end, which resets all four switch and reset points.
        if(!MemoryMap.Parameters.V_EP.equals(parameter) &&
                !MemoryMap.Parameters.V_NP.equals(parameter) &&
                !MemoryMap.Parameters.NPI.equals(parameter) &&
                !MemoryMap.Parameters.EPI.equals(parameter) &&
                !MemoryMap.Parameters.NPV.equals(parameter) &&
                !MemoryMap.Parameters.EPV.equals(parameter)) {

            // Entered for measuring values, except a switch or reset point whose pair is bound to
            // temperature on a device that supports the temperature switch. Those, and every
            // non-measuring parameter, go on to the type-specific branches below. Unlike most
            // checks here, this one reads T_SWITCH from the working map.
            if (parameter.getUnits() == MemoryMap.UnitType.MEASURING_VALUE
                    && !(MemoryMap.isTSwitchSupported(mView.getContext(), mWorkingDataValues)
                    && ((((parameter.equals(MemoryMap.Parameters.SP1) ||
                    parameter.equals(MemoryMap.Parameters.RP1))
                    &&
                    TempSwitch.SP1.getValue() == MemoryMap.Parameters
                    .getValueFromMap(mView.getContext(), mWorkingDataValues, MemoryMap.Parameters.T_SWITCH))) ||
                    (((parameter.equals(MemoryMap.Parameters.SP2) ||
                            parameter.equals(MemoryMap.Parameters.RP2))
                            &&
                            TempSwitch.SP2.getValue() == MemoryMap.Parameters
                                    .getValueFromMap(mView.getContext(), mWorkingDataValues, MemoryMap.Parameters.T_SWITCH)))))) {

                int decIndex = UnitsConvertationUtils.getDecimalPoint(unitsMap, decIndexMap, decIndexMapFactory);
                String spStr = String.valueOf(UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                        mOriginalDataValues, unitsMap, parameter, 0, Float.valueOf(newValueString)));

                float vepValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                        mOriginalDataValues, unitsMap, MemoryMap.Parameters.V_EP, decIndex);
                float vnpValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                        mOriginalDataValues, unitsMap, MemoryMap.Parameters.V_NP, decIndex);

                // One percent of the range, computed from the decimal string so that movePointLeft
                // does not spread binary float error. Example: end point 10 bar and zero point 0
                // bar give "10.0" moved to 0.100, a step of 0.1 bar.
                BigDecimal bgStep = new BigDecimal(String.valueOf(vepValue - vnpValue)).movePointLeft(2);
                float step = bgStep.floatValue();// 1%

                // The newly entered value converted to bar with decimal index 0, for comparison
                // with the stored values below.
                float sp = Float.valueOf(spStr);

                Map<String, String> extraEntries = new HashMap<>();
                String pairedStr = null;
                boolean isSP1 = MemoryMap.Parameters.SP1.equals(parameter);
                MemoryMap.Parameters pairedParameter;
                // Links each switch point to its reset point and back. For any other measuring
                // value pairedParameter is null, neither adjustment branch below runs and only the
                // edited value is written.
                if(isSP1) {
                    pairedParameter = MemoryMap.Parameters.RP1;
                } else if(MemoryMap.Parameters.SP2.equals(parameter)) {
                    pairedParameter = MemoryMap.Parameters.RP2;
                } else if(MemoryMap.Parameters.RP1.equals(parameter)){
                    pairedParameter = MemoryMap.Parameters.SP1;
                } else if(MemoryMap.Parameters.RP2.equals(parameter)) {
                    pairedParameter = MemoryMap.Parameters.SP2;
                } else {
                    pairedParameter = null;
                }
                float pairedValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                        mOriginalDataValues, unitsMap, pairedParameter, decIndex);

                // When a reset point is edited, its switch point is moved to one step above it if
                // the reset point is below the zero point or less than one step under the switch
                // point. Example: step 0.1, SP1 at 5.0 and a new RP1 of 4.95 give 4.95 > 4.9, so
                // SP1 becomes 5.05.
                if(MemoryMap.Parameters.SP1.equals(pairedParameter) || MemoryMap.Parameters.SP2.equals(pairedParameter)) {
                    if(vnpValue > sp || sp > pairedValue - step) {
                        pairedStr = String.valueOf(step + sp);
                    }
                } else if(MemoryMap.Parameters.RP1.equals(pairedParameter) || MemoryMap.Parameters.RP2.equals(pairedParameter)) {
                    if(pairedValue + step > sp || sp > vepValue) {
                        pairedStr = String.valueOf(sp - step);
                    }
                }

                // Both values go back from bar to the scale unit with -decIndex and are keyed by
                // enum name, so the pair is stored in one changeDataValues call.
                String newValueStringInternal = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                        String.valueOf(UnitsConvertationUtils.convertValueFromBarToScaleUnit(mView.getContext(),
                                mOriginalDataValues, unitsMap, -decIndex, sp)), 0);
                extraEntries.put(parameter.name(), newValueStringInternal);
                if(pairedStr != null) {
                    newValueStringInternal = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                            String.valueOf(UnitsConvertationUtils.convertValueFromBarToScaleUnit(mView.getContext(),
                                    mOriginalDataValues, unitsMap, -decIndex, Float.valueOf(pairedStr))), 0);

                    extraEntries.put(pairedParameter.name(), newValueStringInternal);
                }

                interactor.changeDataValues(mView.getContext(), mTemplate, extraEntries, this);
                return true;
            }

            // Time values are stored as hundredths: "1.5" becomes 150, and intValue drops any
            // further digits, so "1.234" becomes 123.
            if(parameter.getUnits() == MemoryMap.UnitType.TIME) {
                int newValue = new BigDecimal(newValueString).movePointRight(2).intValue();
                newValueString = newValue + "";
            } else if(MemoryMap.Parameters.UNI.equals(parameter)) {
                String unitsStr = UnitsConvertationUtils.getUnit(mView.getContext(), mOriginalDataValues, Integer.valueOf(newValueString));
                int hardwareType =  MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.HARDWARE_TYPE);
                UnitsConvertationUtils.Units units = UnitsConvertationUtils
                        .convertAppValueToUnit(mView.getContext(), unitsStr, hardwareType);
                UnitsConvertationUtils.Units currentUnits =
                        UnitsConvertationUtils.convertDeviceValueToUnit(Integer
                                .valueOf(mOriginalDataValues.get(parameterName)));

                if(!currentUnits.isUSER() && units.isUSER()) {
                    HashMap<String, String> factoryValues = recalculateValuesWithUnitUserNew(currentUnits, units);

                    return recalculateMeasuringValuesWithUnitUserNew(newValueString, parameter,
                            maxPressure, factoryValues, units, currentUnits);
                }
                return recalculateMeasuringValues(newValueString, parameter, maxPressure,
                        decIndexMap, units, currentUnits);
            } else if(MemoryMap.Parameters.EPD.equals(parameter) || MemoryMap.Parameters.NPD.equals(parameter)) {
                // Under a user unit, a new zero or end point can change the decimal count.
                // recalculateDec fills factoryValues with DEC, NPD and EPD, and those entries
                // travel with the rescaled measuring values in one request.
                if (unitsMap.isUSER()) {
                    HashMap<String, String> factoryValues = new HashMap<>();
                    int newDec = recalculateDec(newValueString, parameter, factoryValues);

                    if(newDec == DEC_CALCULATION_ERROR) {
                        String message = mView.getContext().getString(R.string.message_invalid_parameter);
                        mView.showMessage(message);

                        return false;
                    }

                    newValueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                            newValueString, UnitsConvertationUtils.getDecimalPoint(unitsMap, decIndexMap, newDec));

                    return recalculateMeasuringValuesWithDecNew(newValueString, parameter, maxPressure, factoryValues, unitsMap, unitsMap, newDec);
                } else {
                    newValueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                            newValueString, UnitsConvertationUtils
                                    .getDecimalPoint(unitsMap, decIndexMap, decIndexMapFactory));

                    return recalculateMeasuringValues(newValueString, parameter, maxPressure, decIndexMap,
                            unitsMap, unitsMap);
                }
            } else if(parameter == MemoryMap.Parameters.DEC) {
                return recalculateMeasuringValues(newValueString, parameter, maxPressure, decIndexMap, unitsMap, unitsMap);
            } else if(MemoryMap.Parameters.OANA == parameter) {
                Map<String, String> extraValues = new HashMap<>();
                extraValues.put(parameter.name(), newValueString);
                interactor.changeDataValues(mView.getContext(), mTemplate, extraValues, this);
                return true;
            } else if(parameter == MemoryMap.Parameters.T_SWITCH) {
                Map<String, String> extraValues = new HashMap<>();
                extraValues.put(parameter.name(), newValueString);
                Pair<String, String> spRp =  getSPRPValues(UnitsConvertationUtils
                        .getDecimalPoint(unitsMap, decIndexMap, decIndexMapFactory), unitsMap);
                String apSpValue = spRp.first;
                String apRpValue = spRp.second;

                int tswitch = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.T_SWITCH);
                if(TempSwitch.SP1.getValue() == Integer.parseInt(newValueString)){
                    extraValues.put(MemoryMap.Parameters.SP1.toString(), "50");
                    extraValues.put(MemoryMap.Parameters.RP1.toString(), "5");
                    if(tswitch == TempSwitch.SP2.getValue()) {
                        extraValues.put(MemoryMap.Parameters.SP2.toString(), apSpValue);
                        extraValues.put(MemoryMap.Parameters.RP2.toString(), apRpValue);
                    }
                } else if(TempSwitch.SP2.getValue() == Integer.parseInt(newValueString)){
                    extraValues.put(MemoryMap.Parameters.SP2.toString(), "50");
                    extraValues.put(MemoryMap.Parameters.RP2.toString(), "5");
                    if(tswitch == TempSwitch.SP1.getValue()) {
                        extraValues.put(MemoryMap.Parameters.SP1.toString(), apSpValue);
                        extraValues.put(MemoryMap.Parameters.RP1.toString(), apRpValue);
                    }
                } else {
                    if(tswitch == TempSwitch.SP2.getValue()) {
                        extraValues.put(MemoryMap.Parameters.SP2.toString(), apSpValue);
                        extraValues.put(MemoryMap.Parameters.RP2.toString(), apRpValue);
                    }
                    if(tswitch == TempSwitch.SP1.getValue()) {
                        extraValues.put(MemoryMap.Parameters.SP1.toString(), apSpValue);
                        extraValues.put(MemoryMap.Parameters.RP1.toString(), apRpValue);
                    }
                }

                interactor.changeDataValues(mView.getContext(), mTemplate, extraValues, this);
                return  true;
            } else {
                // Any other parameter is parsed as a double and truncated: "12.7" becomes "12" and
                // "-3.9" becomes "-3". Unlike the other branches, this single change is sent under
                // the display name.
                newValueString = Integer.toString(Double.valueOf(newValueString).intValue());

            }
            interactor.changeDataValue(mView.getContext(), mTemplate, parameterName, newValueString, this);
        } else {
            // Range branch for V_EP, V_NP and the analog points. The edited value is formatted and
            // stored, then all four switch and reset points are reset to 75 % and 25 % of the
            // range, so any earlier switch settings are replaced.
            Map<String, String> extraValues = new HashMap<>();
            float apEpValue;
            float apNpValue;
            int decIndex;

            if(MemoryMap.Parameters.NPI.equals(parameter)
                    || MemoryMap.Parameters.EPI.equals(parameter)
                    || MemoryMap.Parameters.NPV.equals(parameter)
                    || MemoryMap.Parameters.EPV.equals(parameter)) {

                // Analog points always keep two decimals, and 2 also stands in for the map decimal
                // index when the decimal count is chosen.
                newValueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(newValueString, 2);
                decIndex = UnitsConvertationUtils.getDecimalPoint(unitsMap, 2, decIndexMapFactory);

                extraValues.put(parameter.name(), newValueString);

            } else {
                decIndex = UnitsConvertationUtils.getDecimalPoint(unitsMap, decIndexMap, decIndexMapFactory);
                extraValues.put(parameter.name(), UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(newValueString, decIndex));
            }

            // The edited end or zero point uses the value just entered (decimal index 0); the
            // other point comes from the stored set. For analog point edits both come from the
            // stored set, so the defaults follow the unchanged range.
            if(MemoryMap.Parameters.V_EP.equals(parameter)) {
                apEpValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                        mOriginalDataValues, unitsMap, parameter, 0, Float.valueOf(newValueString));
            } else {
                apEpValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                        mOriginalDataValues, unitsMap, MemoryMap.Parameters.V_EP, decIndex);
            }

            if(MemoryMap.Parameters.V_NP.equals(parameter)) {
                apNpValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                        mOriginalDataValues, unitsMap, parameter, 0, Float.valueOf(newValueString));
            } else {
                apNpValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                        mOriginalDataValues, unitsMap, MemoryMap.Parameters.V_NP, decIndex);
            }

            // Example: zero point 0 and a new end point of 16 in bar give switch points 12 and
            // reset points 4 before conversion back to the scale unit.
            double step = 1.0 * (apEpValue - apNpValue); // 100.0%
            double steadyStateSP = 0.75 * step + apNpValue; //75.0%
            double steadyStateRP = 0.25 * step + apNpValue; //25.0%

            String apSpValue = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                    String.valueOf(UnitsConvertationUtils.convertValueFromBarToScaleUnit(mView.getContext(),
                            mOriginalDataValues, unitsMap, -decIndex, (float) steadyStateSP)), 0);
            String apRpValue = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                    String.valueOf(UnitsConvertationUtils.convertValueFromBarToScaleUnit(mView.getContext(),
                            mOriginalDataValues, unitsMap, -decIndex, (float) steadyStateRP)), 0);

            extraValues.put(MemoryMap.Parameters.SP1.name(), apSpValue);
            extraValues.put(MemoryMap.Parameters.SP2.name(), apSpValue);
            extraValues.put(MemoryMap.Parameters.RP1.name(), apRpValue);
            extraValues.put(MemoryMap.Parameters.RP2.name(), apRpValue);

            interactor.changeDataValues(mView.getContext(), mTemplate, extraValues, this);
        }
        return true;
    }

    /**
     * Rescales every user-editable measuring value after a unit or decimal change, checks the
     * whole candidate set and sends it in one request, or shows a message and returns false
     * without sending anything. Factory parameters (SECTOR_4) and a switch or reset pair bound to
     * temperature are not rescaled.
     */
    private boolean recalculateMeasuringValues(String newValueString, MemoryMap.Parameters key, int maxPressure,
                                               int decIndexMap, UnitsConvertationUtils.Units newUnits, UnitsConvertationUtils.Units oldUnits) {
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;
        HashMap<String, String> parameters = new HashMap<>();
        float newMeasurementRangeVal = UnitsConvertationUtils.convertValueFromDeviceUnits(maxPressure, newUnits);

        // The maximum pressure expressed in the new unit must lie between 0 and 9999 inclusive; a
        // conversion that gives 10000 rejects the unit.
        if(0 > newMeasurementRangeVal || newMeasurementRangeVal > 9999) {
            String message = mView.getContext().getString(R.string.message_invalid_parameter);
            mView.showMessage(message);
            return false;
        } else {
            int hardwareType = MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                    mOriginalDataValues, MemoryMap.Parameters.HARDWARE_TYPE);
            // Decimal count that the new range needs on this hardware type; the ordinary
            // unit-to-unit branches format with it.
            int decIndexMapNew = UnitsConvertationUtils.calcDecimalPoint(
                    newMeasurementRangeVal, DeviceType.valueOf(hardwareType));

            for(Map.Entry<String, String> entry : mOriginalDataValues.entrySet()) {
                MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(), entry.getKey());
                boolean isFactoryParameter = parameter != null && parameter.getSectorNum() == MemoryMap.SectorNum.SECTOR_4;

                if(parameter != null && MemoryMap.UnitType.MEASURING_VALUE == parameter.getUnits()
                        && !isFactoryParameter
                        && !((parameter.equals(MemoryMap.Parameters.SP1) || parameter.equals(MemoryMap.Parameters.RP1))
                        && TempSwitch.SP1.getValue() == MemoryMap.Parameters
                        .getValueFromMap(mView.getContext(),  mOriginalDataValues, MemoryMap.Parameters.T_SWITCH))
                        && !((parameter.equals(MemoryMap.Parameters.SP2) || parameter.equals(MemoryMap.Parameters.RP2))
                        && TempSwitch.SP2.getValue() == MemoryMap.Parameters
                        .getValueFromMap(mView.getContext(),  mOriginalDataValues, MemoryMap.Parameters.T_SWITCH))) {


                    String valueString = "";

                    // Between two percent-of-full-scale units the value is stored as an empty
                    // string.
                    if(newUnits.isPFS() && oldUnits.isPFS()){
                        valueString = "";
                    } else if(newUnits.isUSER() && oldUnits.isUSER()) {
                        int decIndexUser = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DEC);
                        float currentValue = UnitsConvertationUtils.formatValueWithPoint(Float.valueOf(entry.getValue()), -decIndexUser);
                        float newValue = UnitsConvertationUtils
                                .recalculateUserScale(mView.getContext(), mOriginalDataValues, currentValue, key, Float.valueOf(newValueString));
                        int decIndex = decIndexUser;
                        if(key == MemoryMap.Parameters.DEC) {
                            decIndex = Integer.valueOf(newValueString);
                        }
                        valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                                String.valueOf(newValue), decIndex);
                    } else if (newUnits.isPFS() || newUnits.isUSER()
                            || oldUnits.isPFS() || oldUnits.isUSER()) {
                        if(newUnits.isPFS()) {
                            valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                                    String.valueOf(UnitsConvertationUtils.convertValueToScaleUnit(mView.getContext(),
                                            mOriginalDataValues, newUnits, decIndexMap, Float.valueOf(entry.getValue()), oldUnits)),
                                    UnitsConvertationUtils.getDecimalPoint(newUnits, 1, 1));
                        } else if (newUnits.isUSER()) {
                            int decIndexUser = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DEC);
                            valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                                    String.valueOf(UnitsConvertationUtils.convertValueToScaleUnit(mView.getContext(),
                                            mOriginalDataValues, newUnits, decIndexMap, Float.valueOf(entry.getValue()), oldUnits)),
                                    decIndexUser);
                        } else if (oldUnits.isPFS()) {
                            float oldValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                                    mOriginalDataValues, oldUnits, parameter, decIndexMap);
                            int rawValue = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, parameter);
                            UnitsConvertationUtils.convertValueToScaleUnit(mView.getContext(),
                                    mOriginalDataValues, newUnits, decIndexMap, rawValue, oldUnits);

                            valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                                    String.valueOf(UnitsConvertationUtils.convertValue(oldUnits, oldValue, newUnits)), decIndexMapNew);
                        } else if (oldUnits.isUSER()) {
                            valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                                    String.valueOf(UnitsConvertationUtils.convertValue(oldUnits,
                                            UnitsConvertationUtils.convertValueFromScaleUnitToBar(mView.getContext(),
                                                    mOriginalDataValues, oldUnits, parameter, decIndexMap), newUnits)), decIndexMapNew);
                        }
                    } else {
                        // Plain unit change, for example raw "1234" with decimal index 2 read as
                        // 12.34 in the old unit, converted to the new unit and formatted with
                        // decIndexMapNew.
                        valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                                Float.valueOf(UnitsConvertationUtils.convertValue(oldUnits,
                                        Float.valueOf(UnitsConvertationUtils.formatValueWithPoint(
                                                Float.valueOf(entry.getValue()), -decIndexMap))
                                        , newUnits)).toString(), decIndexMapNew);
                    }
                    parameters.put(parameter.name(), valueString);
                }
            }
            // Each candidate is validated against the candidate map rather than the original one,
            // so cross-checks between values see the new numbers.
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(), entry.getKey());

                if(parameter != null && !parameter.isValidValue(mView.getContext(), entry.getValue(), parameters)) {
                    String message = mView.getContext().getString(R.string.message_invalid_parameter);

                    mView.showMessage(message);
                    return false;
                }
            }
            String newValueStringInternal = newValueString;
            // The unit is stored as the device code for this hardware type. On level hardware a
            // positive DIS is reset to 0, and DEC is reduced to what the new unit allows, taking
            // an already changed DEC before the original one.
            if(key == MemoryMap.Parameters.UNI) {
                newValueStringInternal = String.valueOf(UnitsConvertationUtils
                        .convertUnitToDeviceValue(newUnits, hardwareType));

                if(DeviceType.valueOf(hardwareType) == DeviceType.LEVEL) {
                    int dis = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DIS);
                    if(dis > 0) {
                        parameters.put(MemoryMap.Parameters.DIS.name(), "0");
                    }
                }

                DeviceType deviceType = DeviceType.valueOf(MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.HARDWARE_TYPE));
                int decInt;
                if (mChangedDataValues != null
                        && mChangedDataValues.containsKey(mView.getContext().getString(MemoryMap.Parameters.DEC.getParamName())))
                    decInt = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mChangedDataValues, MemoryMap.Parameters.DEC);
                else
                    decInt = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DEC);

                Integer newDec = reduceDec(newUnits, deviceType, decInt);
                if (newDec != decInt) {
                    parameters.put(MemoryMap.Parameters.DEC.name(), newDec.toString());
                    Log.i(getClass().getName(), "Reduce DEC to " + newDec);
                }
            }
            // The edited key is put last, so its own value replaces any recomputed entry of the
            // same name.
            parameters.put(key.name(), newValueStringInternal);
            interactor.changeDataValues(mView.getContext(), mTemplate, parameters, this);
        }
        return true;
    }

    /**
     * Rescales the values after a user-unit zero or end point changes the decimal count.
     * parameters is the same map as factoryValues, so the DEC, NPD and EPD entries from
     * recalculateDec are extended rather than replaced. Validation and sending follow the same
     * pattern as recalculateMeasuringValues.
     */
    private boolean recalculateMeasuringValuesWithDecNew(String newValueString, MemoryMap.Parameters key, int maxPressure, HashMap<String, String> factoryValues,
                                                         UnitsConvertationUtils.Units newUnits, UnitsConvertationUtils.Units oldUnits, int newDec) {
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;
        HashMap<String, String> parameters = factoryValues;
        String valueString;
        float newMeasurementRangeVal = UnitsConvertationUtils.convertValueFromDeviceUnits(maxPressure, newUnits);

        if(0 > newMeasurementRangeVal || newMeasurementRangeVal > 9999) {
            String message = mView.getContext().getString(R.string.message_invalid_parameter);
            mView.showMessage(message);
            return false;
        } else {

            for(Map.Entry<String, String> entry : mOriginalDataValues.entrySet()) {
                MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(), entry.getKey());
                boolean isFactoryParameter = parameter != null && parameter.getSectorNum() == MemoryMap.SectorNum.SECTOR_4;

                if(parameter != null && MemoryMap.UnitType.MEASURING_VALUE == parameter.getUnits()
                        && !isFactoryParameter) {
                    // Each measuring value is shifted by the old DEC, rescaled against the new NPD
                    // and EPD from factoryValues, and formatted with newDec.
                    if(newUnits.isUSER() && oldUnits.isUSER()) {
                        int decIndexUser = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DEC);
                        float currentValue = UnitsConvertationUtils.formatValueWithPoint(Float.valueOf(entry.getValue()), -decIndexUser);
                        float newValue = UnitsConvertationUtils.recalculateUserScale(
                                mView.getContext(), mOriginalDataValues, currentValue, newDec, factoryValues.get(MemoryMap.Parameters.NPD.name()), factoryValues.get(MemoryMap.Parameters.EPD.name()));

                        valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                                String.valueOf(newValue), newDec);
                        parameters.put(parameter.name(), valueString);
                    }
                } else if((MemoryMap.Parameters.NPD.equals(parameter) && MemoryMap.Parameters.EPD.equals(key))
                        || MemoryMap.Parameters.EPD.equals(parameter) && MemoryMap.Parameters.NPD.equals(key)) {
                    if (newUnits.isUSER() && oldUnits.isUSER()) {
                        int decIndexUser = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DEC);
                        float currentValue = UnitsConvertationUtils.formatValueWithPoint(Float.valueOf(entry.getValue()), -decIndexUser);
                        float newValue = UnitsConvertationUtils
                                .recalculateUserScale(mView.getContext(), mOriginalDataValues, currentValue, key, Float.valueOf(newValueString));

                        valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(
                                String.valueOf(newValue), newDec);
                        parameters.put(parameter.name(), valueString);
                    }
                }
            }
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(), entry.getKey());

                if(parameter != null && !parameter.isValidValue(mView.getContext(), entry.getValue(), parameters)) {
                    String message = mView.getContext().getString(R.string.message_invalid_parameter);

                    mView.showMessage(message);
                    return false;
                }
            }
            String newValueStringInternal = newValueString;
            if(key == MemoryMap.Parameters.UNI) {
                newValueStringInternal = String.valueOf(UnitsConvertationUtils
                        .convertUnitToDeviceValue(newUnits, MemoryMap.Parameters
                                .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.HARDWARE_TYPE)));
            }
            // The edited point's own formatted value overrides the entry that recalculateDec put
            // for it.
            parameters.put(key.name(), newValueStringInternal);
            interactor.changeDataValues(mView.getContext(), mTemplate, parameters, this);
        }
        return true;
    }

    /**
     * Seeds the user zero and end points from the factory end-point values when switching into a
     * user unit; in every other case the map stays empty. An absent factory entry is stored as
     * null.
     */
    private HashMap<String, String> recalculateValuesWithUnitUserNew(UnitsConvertationUtils.Units currentUnits, UnitsConvertationUtils.Units selectedUnits) {
        HashMap<String, String> parameters = new HashMap<>();
        if(!currentUnits.isUSER() && selectedUnits.isUSER()) {
            // Here currentUnits is the factory unit and selectedUnits is the user unit. So the user zero
            // and end points are seeded from the factory V_NP/V_EP values.
            parameters.put(MemoryMap.Parameters.NPD.name(), mOriginalDataValues.get(mView.getContext().getResources().getString(MemoryMap.Parameters.V_NP_FACTORY.getParamName())));
            parameters.put(MemoryMap.Parameters.EPD.name(), mOriginalDataValues.get(mView.getContext().getResources().getString(MemoryMap.Parameters.V_EP_FACTORY.getParamName())));
        }
        return parameters;

    }

    /**
     * Decimal count that the factory unit needs for the maximum pressure; switching into a user
     * unit restores it.
     */
    private Integer getFactoryDec() {
        UnitsConvertationUtils.Units unitFactory =
                UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters
                        .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.UNI_FACTORY));
        return UnitsConvertationUtils.calcDecimalPoint(MemoryMap.Parameters
                .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.MAX_PRESSURE), unitFactory);
    }

    /**
     * Switch from a non-user unit to a user unit. factoryValues already holds NPD and EPD and
     * collects all other results. A differing DEC is replaced by the factory count, both in the
     * request and directly in mOriginalDataValues, so later reads of DEC in this call see the
     * factory count. There is no DEC reduction on this path.
     */
    private boolean recalculateMeasuringValuesWithUnitUserNew(final String newValueString, final MemoryMap.Parameters key, int maxPressure, HashMap<String, String> factoryValues,
                                                              UnitsConvertationUtils.Units newUnits, UnitsConvertationUtils.Units oldUnits) {
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;
        HashMap<String, String> parameters = factoryValues;
        String valueString;
        float newMeasurementRangeVal = UnitsConvertationUtils.convertValueFromDeviceUnits(maxPressure, newUnits);

        if(0 > newMeasurementRangeVal || newMeasurementRangeVal > 9999) {
            String message = mView.getContext().getString(R.string.message_invalid_parameter);
            mView.showMessage(message);
            return false;
        } else {
            Integer currentDec = MemoryMap.Parameters.getValueFromMap(mView.getContext(),  mOriginalDataValues, MemoryMap.Parameters.DEC);
            Integer factoryDec = getFactoryDec();
            if(newUnits.isUSER() && currentDec != factoryDec) {
                mOriginalDataValues.put(mView.getContext().getResources().getString(MemoryMap.Parameters.DEC.getParamName()), factoryDec.toString());
                parameters.put(MemoryMap.Parameters.DEC.name(), factoryDec.toString());
            } else {
                factoryDec = currentDec;
            }
            for(Map.Entry<String, String> entry : mOriginalDataValues.entrySet()) {
                MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(), entry.getKey());
                boolean isFactoryParameter = parameter != null && parameter.getSectorNum() == MemoryMap.SectorNum.SECTOR_4;

                if(parameter != null && MemoryMap.UnitType.MEASURING_VALUE == parameter.getUnits()
                        && !isFactoryParameter) {
                    if(!oldUnits.isUSER() && newUnits.isUSER()) {
                        UnitsConvertationUtils.Units units = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters
                                .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.UNI));
                        int decIndexMapFactory =  UnitsConvertationUtils.getDecimalPoint(
                                units, UnitsConvertationUtils
                                        .calcDecimalPoint(maxPressure, units), factoryDec);
                        // This conversion is given the candidate map, which holds the seeded NPD
                        // and EPD, so each value is expressed on the new user scale and formatted
                        // with the factory decimal count.
                        float valueMapToFactory =
                                UnitsConvertationUtils.convertValueToScaleUnit(mView.getContext(),
                                        mOriginalDataValues, parameters, decIndexMapFactory, Float.valueOf(entry.getValue()), oldUnits);
                        valueString = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(String.valueOf(valueMapToFactory), factoryDec);
                        parameters.put(parameter.name(), valueString);
                    }
                }
            }
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(), entry.getKey());

                if(parameter != null && !parameter.isValidValue(mView.getContext(), entry.getValue(), parameters)) {
                    String message = mView.getContext().getString(R.string.message_invalid_parameter);

                    mView.showMessage(message);
                    return false;
                }
            }
            String newValueStringInternal = newValueString;
            // As in the plain unit path, the unit goes out as a device code and a positive DIS on
            // level hardware is reset to 0.
            if(key == MemoryMap.Parameters.UNI) {
                newValueStringInternal = String.valueOf(UnitsConvertationUtils
                        .convertUnitToDeviceValue(newUnits, MemoryMap.Parameters
                                .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.HARDWARE_TYPE)));

                DeviceType deviceType = DeviceType.valueOf(MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.HARDWARE_TYPE));
                if(deviceType == DeviceType.LEVEL) {
                    int dis = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DIS);
                    if(dis > 0) {
                        parameters.put(MemoryMap.Parameters.DIS.name(), "0");
                    }
                }


            }
            parameters.put(key.name(), newValueStringInternal);
            interactor.changeDataValues(mView.getContext(), mTemplate, parameters, this);
        }
        return true;
    }

    /**
     * Temperature hardware always gets 1 decimal; level hardware gets 2 for inches and 0 for
     * millimetres; every other combination keeps decInt. Example: a level device switched to
     * millimetres with DEC 2 gets DEC 0.
     */
    private int reduceDec(UnitsConvertationUtils.Units newUnits, DeviceType deviceType, int decInt) {
        int newDec = decInt;
        if (DeviceType.TEMPERATURE.equals(deviceType)) {
            newDec = 1;
        } else if(DeviceType.LEVEL.equals(deviceType)) {
            if(UnitsConvertationUtils.Units.INCHES.equals(newUnits))
                newDec = 2;
            else if(UnitsConvertationUtils.Units.MM.equals(newUnits))
                newDec = 0;
        }
        return newDec;
    }

    /**
     * Chooses a decimal count that both user points can show, from each point's own decimals up to
     * the most its size allows on this hardware, and returns the largest count in both ranges. It
     * also writes NPD, EPD and a changed DEC into factoryValues. The point not being edited is
     * read from the original map and shifted by the current DEC.
     */
    private int recalculateDec(String newValueString, MemoryMap.Parameters parameter, HashMap<String, String> factoryValues) {

        if(!MemoryMap.Parameters.NPD.equals(parameter) && !MemoryMap.Parameters.EPD.equals(parameter))
            return DEC_CALCULATION_ERROR;

        int decTmp = MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                mOriginalDataValues,
                MemoryMap.Parameters.DEC);
        BigDecimal vnpBigDecimal;
        BigDecimal vepBigDecimal;

        if(MemoryMap.Parameters.NPD.equals(parameter)) {
            vnpBigDecimal = new BigDecimal(removeTrailingZeros(newValueString));
            String epdStr = String.valueOf(UnitsConvertationUtils.
                    formatValueWithPoint(MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                            mOriginalDataValues,
                            MemoryMap.Parameters.EPD), -decTmp));
            vepBigDecimal = new BigDecimal(removeTrailingZeros(epdStr));
        } else {
            String npdStr = String.valueOf(UnitsConvertationUtils.
                    formatValueWithPoint(MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                            mOriginalDataValues,
                            MemoryMap.Parameters.NPD), -decTmp));
            vnpBigDecimal = new BigDecimal(removeTrailingZeros(npdStr));
            vepBigDecimal = new BigDecimal(removeTrailingZeros(newValueString));
        }

        // Scales come from text with trailing zeros stripped, so "100.00" counts as 0 decimals and
        // "1.50" as 1.
        int scaleVnp = vnpBigDecimal.scale();
        int scaleVep = vepBigDecimal.scale();

        DeviceType deviceType = DeviceType.valueOf(MemoryMap.Parameters
                .getValueFromMap(mView.getContext(),  mOriginalDataValues, MemoryMap.Parameters.HARDWARE_TYPE));
        int decByValueVnp = UnitsConvertationUtils
                .calcDecimalPoint(vnpBigDecimal.floatValue(), deviceType);
        int decByValueVep = UnitsConvertationUtils
                .calcDecimalPoint(vepBigDecimal.floatValue(), deviceType);

        // A negative value gives up one allowed decimal for the sign, as long as at least one
        // remains.
        if (vnpBigDecimal.floatValue() < 0 && decByValueVnp > 0)
            decByValueVnp--;

        if (vepBigDecimal.floatValue() < 0 && decByValueVep > 0)
            decByValueVep--;

        // Each scale is capped at its own limit, so each set below has at least one entry.
        if(scaleVnp > decByValueVnp)
            scaleVnp = decByValueVnp;

        if(scaleVep > decByValueVep)
            scaleVep = decByValueVep;

        Set<Integer> setVnp = new HashSet<>();
        for(int i = scaleVnp; i <= decByValueVnp; i++) {
            setVnp.add(i);
        }

        Set<Integer> setVep = new HashSet<>();
        for(int i = scaleVep; i <= decByValueVep; i++) {
            setVep.add(i);
        }

        // Example: an NPD of "-1.5" has scale 1; if calcDecimalPoint gave 2, the sign lowers the
        // cap to 1 and the set is {1}. An EPD of "100" with cap 2 gives {0, 1, 2}. The
        // intersection is {1}, so newDec is 1. Sets {3} and {0, 1} do not meet and return the
        // error value.
        Set<Integer> resultSet = new HashSet<>(setVnp);
        resultSet.retainAll(setVep);

        if(resultSet.isEmpty()) {
            return DEC_CALCULATION_ERROR;
        }

        int newDec = Collections.max(resultSet);
        String newDecStr = String.valueOf(newDec);

        // DEC is sent only when it changes, while both points are always reformatted with the
        // chosen count.
        if(newDec != decTmp ) {
            factoryValues.put(MemoryMap.Parameters.DEC.name(), newDecStr);
        }

        factoryValues.put(MemoryMap.Parameters.NPD.name(), String.valueOf(UnitsConvertationUtils
                .formatValueWithPointAnd4DigitLimit(String.valueOf(vnpBigDecimal.floatValue()), newDec)));
        factoryValues.put(MemoryMap.Parameters.EPD.name(), String.valueOf(UnitsConvertationUtils
                .formatValueWithPointAnd4DigitLimit(String.valueOf(vepBigDecimal.floatValue()), newDec)));

        return Integer.valueOf(newDecStr);
    }

    /**
     * Normalises a number for BigDecimal scale counting: at most four decimals, no trailing zeros,
     * always a dot as the separator whatever the locale. "12.500" gives "12.5" and "3.0" gives
     * "3". The value passes through a float first, and unparsable text throws
     * NumberFormatException.
     */
    private String removeTrailingZeros(String str){
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator('.');
        return new DecimalFormat("#.####", symbols).format(Float.parseFloat(str));
    }

    /**
     * Replaces only the items of the display group. A temperature display type takes precedence
     * over a user unit; a null display type falls back to the unit-based choice.
     */
    private void updateDisplaySection(UnitsConvertationUtils.Units appUnit, DisplayType appDisplayType) {
        String[] displayArray;

        if(DisplayType.TEMP.equals(appDisplayType)) {
            displayArray = mView.getContext().getResources().getStringArray(R.array.params_display_temperature);
        } else  if(appUnit.isUSER()){
            displayArray = mView.getContext().getResources().getStringArray(R.array.params_display_user_scaling);
        } else{
            displayArray = mView.getContext().getResources().getStringArray(R.array.params_display);
        }

        if(displayArray != null) {
            HashMap<String, List<String>> item = new HashMap<>();
            item.put(mView.getContext().getResources().getString(R.string.params_display), Arrays.asList(displayArray));
            mView.showGroupItems(item);
        }
    }

    @Override
    public void uploadData() {
        mView.setButtonsEnabled(false);
        mView.showProgressDialog();

        if(mIsCustomized) {
            mInteractor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(),
                    MemoryMap.Parameters.V_NP, MemoryMap.BLOCK_FACTORY, this);
        } else {
            mInteractor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(),
                    MemoryMap.Parameters.SERIAL0_SILICONID, MemoryMap.BLOCK_0, this);
        }
    }

    @Override
    public void uploadData(int enteredCode, int originalCode) {
        if(enteredCode == originalCode) {
            writeToDevice((AdjustmentInteractor) mInteractor);
        } else {
            mView.hideProgressDialog();
            mView.setButtonsEnabled(true);

            String message = mView.getContext().getString(R.string.message_invalid_access_code);
            mView.showMessage(message);
        }
    }

    @Override
    public void createFunctionMenu() {
        // The arguments are cloned, so adding the title does not change this screen's own bundle.
        Bundle bundle = (Bundle) ((Fragment)mView).getArguments().clone();
        String title = mView.getContext().getString(R.string.function_menu);
        FunctionsFragment fragment = new FunctionsFragment();

        bundle.putString("title", title);

        fragment.setArguments(bundle);
        mView.openNextScreen(fragment);
    }

    @Override
    public void onCSVDataUploadSucceed(HashMap<String, String> changedDataValues) {
        mChangedDataValues = new HashMap<>(changedDataValues);

        UnitsConvertationUtils.Units originalUnits = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters
                .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.UNI));
        UnitsConvertationUtils.Units newUnits;

        if(mChangedDataValues.containsKey(mView.getContext().getString(R.string.param_ext_uni))) {
            newUnits = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters
                    .getValueFromMap(mView.getContext(), mChangedDataValues, MemoryMap.Parameters.UNI));
        } else {
            newUnits = originalUnits;
        }

        DisplayType originalDisplayType;
        // A set without a display value ends the update here. An unknown display type shows the
        // display section as for any type but the temperature.
        try {
            originalDisplayType = DisplayType.valueOf(MemoryMap.Parameters
                    .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DIS));

            if(mChangedDataValues.containsKey(mView.getContext().getString(MemoryMap.Parameters.DIS.getParamName()))) {
                originalDisplayType = DisplayType.valueOf(MemoryMap.Parameters
                        .getValueFromMap(mView.getContext(), mChangedDataValues, MemoryMap.Parameters.DIS));
            }

            updateDisplaySection(newUnits, originalDisplayType);
        } catch (InvalidParameterException e) {
            // The absent-value marker means the set has no display value; the method then returns
            // before highlighting and merging the changes.
            if (MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DIS) == Integer.MIN_VALUE) {
                return;
            }
            updateDisplaySection(newUnits, null);
        }

        int format;
        String keyAnaOutMode = mView.getContext().getString(R.string.param_ext_oAnA);

        // A new output mode refreshes EP/NP from the original map, which has not been merged yet,
        // so unchanged point values of the new mode show. Changed EPI/NPI (mode 0) or EPV/NPV
        // (mode 1) are then copied to the aliases, so the view highlights the EP/NP items too.
        if(changedDataValues.containsKey(keyAnaOutMode)) {
            format = Integer.valueOf(changedDataValues.get(keyAnaOutMode));

            mWorkingDataValues.put(mView.getContext().getString(R.string.param_ext_EP), getPointAnalogValue(format, END_POINT));
            mWorkingDataValues.put(mView.getContext().getString(R.string.param_ext_NP), getPointAnalogValue(format, ZERO_POINT));
        } else {
            format =  Integer.valueOf(mWorkingDataValues.get(keyAnaOutMode));
        }

        if(format == 0) {
            if(changedDataValues.containsKey(mView.getContext().getString(R.string.param_ext_EPI))) {
                changedDataValues.put(mView.getContext().getString(R.string.param_ext_EP), changedDataValues.get(mView.getContext().getString(R.string.param_ext_EPI)));
            }
            if(changedDataValues.containsKey(mView.getContext().getString(R.string.param_ext_NPI))) {
                changedDataValues.put(mView.getContext().getString(R.string.param_ext_NP), changedDataValues.get(mView.getContext().getString(R.string.param_ext_NPI)));
            }
        } else if(format == 1) {
            if(changedDataValues.containsKey(mView.getContext().getString(R.string.param_ext_EPV))) {
                changedDataValues.put(mView.getContext().getString(R.string.param_ext_EP), changedDataValues.get(mView.getContext().getString(R.string.param_ext_EPV)));
            }
            if(changedDataValues.containsKey(mView.getContext().getString(R.string.param_ext_NPV))) {
                changedDataValues.put(mView.getContext().getString(R.string.param_ext_NP), changedDataValues.get(mView.getContext().getString(R.string.param_ext_NPV)));
            }
        }

        ((AdjustmentView) mView).highlightChangedItems(changedDataValues);
        // Merge order matters: the working map takes the aliased copy, and the original map takes
        // the plain copy, so later getPointAnalogValue calls read the new point values.
        mWorkingDataValues.putAll(changedDataValues);
        mOriginalDataValues.putAll(mChangedDataValues);
    }

    @Override
    public void onCSVDataUploadFailed() {
        Log.e(getClass().getName(), "Failed to upload CSV data");
    }

    @Override
    public void onCsvDataLoadSucceed(HashMap<String, String> data) {
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;

        mOriginalDataValues = data;
        initView(mView.getContext(),
                DeviceType.valueOf(MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                        mOriginalDataValues, MemoryMap.Parameters.HARDWARE_TYPE)) == DeviceType.LEVEL
        );
        int epd = MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.EPD);
        // An EPD of zero, or Integer.MIN_VALUE (the marker this code checks for a missing value),
        // is replaced by "1000" in memory and in the stored set.
        if(epd == 0 || epd == Integer.MIN_VALUE) {
            mOriginalDataValues.put(mView.getContext().getResources().getString(MemoryMap.Parameters.EPD.getParamName()), "1000");
            Map<String, String> extraValues = new HashMap<>();
            extraValues.put(MemoryMap.Parameters.EPD.name(), "1000");
            interactor.changeDataValues(mView.getContext(), mTemplate, extraValues, this);
        }

        UnitsConvertationUtils.Units units = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters
                .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.UNI));

        try {
            DisplayType originalDisplayType = DisplayType.valueOf(MemoryMap.Parameters
                    .getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DIS));

            updateDisplaySection(units, originalDisplayType);
        } catch (InvalidParameterException e) {
            // A set without a display value (no readout yet) ends the load here. An unknown
            // display type shows the display section as for any type but the temperature.
            if (MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues, MemoryMap.Parameters.DIS) == Integer.MIN_VALUE) {
                return;
            }
            updateDisplaySection(units, null);
        }

        DeviceType deviceType = DeviceType.valueOf(MemoryMap.Parameters.getValueFromMap(mView.getContext(), mOriginalDataValues,
                MemoryMap.Parameters.HARDWARE_TYPE));

        int decTmp = MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                mOriginalDataValues,
                MemoryMap.Parameters.DEC);

        String decStr = mView.getContext()
                    .getString(MemoryMap.Parameters.DEC.getParamName());
        // The stored DEC is brought in line with the unit and hardware as in reduceDec, and the
        // new count is both kept in memory and sent.
        Integer newDec = reduceDec(units, deviceType, decTmp);
        if(newDec != decTmp) {
            Log.i(getClass().getName(), "Reduce DEC to " + newDec);
            mOriginalDataValues.put(decStr, newDec.toString());

            Map<String, String> extraValues = new HashMap<>();
            extraValues.put(MemoryMap.Parameters.DEC.name(), newDec.toString());
            interactor.changeDataValues(mView.getContext(), mTemplate, extraValues, this);
        }

        mChangedDataValues = null;

        // The working copy drops the four raw analog point keys and gets EP/NP for output modes 0
        // and 1; mode 2 or higher shows "-" for both. Integer.valueOf throws when oAnA is missing
        // from a non-empty set.
        mWorkingDataValues = new HashMap<>(mOriginalDataValues);
        if(!mOriginalDataValues.isEmpty()) {
            mWorkingDataValues.remove(mView.getContext()
                    .getString(R.string.param_ext_NPI));
            mWorkingDataValues.remove(mView.getContext()
                    .getString(R.string.param_ext_EPI));
            mWorkingDataValues.remove(mView.getContext()
                    .getString(R.string.param_ext_NPV));
            mWorkingDataValues.remove(mView.getContext()
                    .getString(R.string.param_ext_EPV));

            int format = Integer.valueOf(mWorkingDataValues
                    .get(mView.getContext().getString(R.string.param_ext_oAnA)));

            if(format < 2) {
                mWorkingDataValues.put(mView.getContext().getString(R.string.param_ext_EP),
                        getPointAnalogValue(format, END_POINT));
                mWorkingDataValues.put(mView.getContext().getString(R.string.param_ext_NP),
                        getPointAnalogValue(format, ZERO_POINT));
            } else {
                mWorkingDataValues.put(mView.getContext().getString(R.string.param_ext_EP), "-");
                mWorkingDataValues.put(mView.getContext().getString(R.string.param_ext_NP), "-");
            }
        }
        mView.showGroupItemsValues(mWorkingDataValues);
        // Same null name and value request that onTransferSucceed sends after its reload.
        interactor.changeDataValue(mView.getContext(), mTemplate, null, null, this);

        for(String key : mOriginalDataValues.keySet()) {
           Log.d("[onCsvDataLoadSucceed]", String.format("Key: %s, value: %s", key, mOriginalDataValues.get(key)));
        }

    }

    @Override
    public void onCsvDataLoadFailed() {

    }

    /**
     * Returns the stored end or zero point for an output mode: 0 reads the EPI/NPI pair, 1 reads
     * EPV/NPV, 2 reads EP/NP, and any other mode gives "-". The value comes from the original map,
     * and a missing entry gives null.
     */
    private String getPointAnalogValue(int format, int pointType) {
        String pointValue;

        switch (format) {
            case 0: // EPI / NPI
                if(pointType == END_POINT) {
                    pointValue = mOriginalDataValues.get(mView.getContext().getString(R.string.param_ext_EPI));
                } else {
                    pointValue = mOriginalDataValues.get(mView.getContext().getString(R.string.param_ext_NPI));
                }
                break;
            case 1: // EPV / NPV
                if(pointType == END_POINT) {
                    pointValue = mOriginalDataValues.get(mView.getContext().getString(R.string.param_ext_EPV));
                } else {
                    pointValue = mOriginalDataValues.get(mView.getContext().getString(R.string.param_ext_NPV));
                }
                break;
            case 2: // EP / NP
                if(pointType == END_POINT) {
                    pointValue = mOriginalDataValues.get(mView.getContext().getString(R.string.param_ext_EP));
                } else {
                    pointValue = mOriginalDataValues.get(mView.getContext().getString(R.string.param_ext_NP));
                }
                break;
            default:
                pointValue = "-";
        }
        return pointValue;
    }

    /**
     * Key counterpart of getPointAnalogValue with the same mode mapping; groupItemClick uses it so
     * that a tap on EP or NP edits the parameter behind the current output mode.
     */
    private String getPointAnalogKey(int format, int pointType) {
        String pointKey;
        switch (format) {
            case 0: // EPI / NPI
                if(pointType == END_POINT) {
                    pointKey = mView.getContext().getString(R.string.param_ext_EPI);
                } else {
                    pointKey = mView.getContext().getString(R.string.param_ext_NPI);
                }
                break;
            case 1: // EPV / NPV
                if(pointType == END_POINT) {
                    pointKey = mView.getContext().getString(R.string.param_ext_EPV);
                } else {
                    pointKey = mView.getContext().getString(R.string.param_ext_NPV);
                }
                break;
            case 2: // EP / NP
                if(pointType == END_POINT) {
                    pointKey = mView.getContext().getString(R.string.param_ext_EP);
                } else {
                    pointKey = mView.getContext().getString(R.string.param_ext_NP);
                }
                break;
            default:
                pointKey = "-";
        }
        return pointKey;
    }

    @Override
    public boolean isSetChanged() {
        return (mChangedDataValues != null) && !mChangedDataValues.isEmpty();
    }

    @Override
    public void saveCustomSet() {
        mChangedDataValues = null;
        AdjustmentInteractor interactor = (AdjustmentInteractor)mInteractor;
        interactor.saveToFile(mView.getContext(), mTemplate, this);
        ((AdjustmentView) mView).highlightChangedItems(null);
    }

    @Override
    public void cancelCustomSetChanges() {
        Context context = mView.getContext().getApplicationContext();
        FileOperationsTasks.removeFile(context, FileUtils.getTempDiffFileName(mTemplate),
                new FileOperationsListenerAdapter());
    }
}
