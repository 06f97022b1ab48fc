/*
 * Shows a saved logger file as a parameter list and a pressure chart, and lets the user change the
 * device's sample rate over NFC. bind asks the interactor for the log, and onCsvDataLoadSucceed
 * turns it into group labels, chart entries and per-sample rows. A sample-rate change runs as a
 * chain of callbacks: changeValue queues a silicon-id read, onReadSingleBlockCompleted compares
 * that id with the logged one and then reads the access code, and uploadData or a zero code leads
 * to writeSampleRate. onTransferSucceed then reloads the log. mDataValues is shared by all of
 * these steps, and mSampleRate must be set by changeValue before writeSampleRate runs.
 */
package com.privaro.pressure.logger.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;

import com.github.mikephil.charting.data.Entry;
import com.privaro.pressure.Config;
import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.TwoLevelMenuAdapter;
import com.privaro.pressure.csv.read.CSVDataLoadListener;
import com.privaro.pressure.csv.write.CSVDataUploadListener;
import com.privaro.pressure.logger.BaseLoggerPresenter;
import com.privaro.pressure.logger.function.FunctionsFragment;
import com.privaro.pressure.logger.interfaces.LoggerInteractor;
import com.privaro.pressure.logger.interfaces.LoggerView;
import com.privaro.pressure.types.DeviceType;
import com.privaro.pressure.util.DateUtils;
import com.privaro.pressure.util.MeasuredValueUtils;
import com.privaro.pressure.util.UnitsConvertationUtils;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both CSV listeners so the interactor can report back to it; only the load callbacks
 * do any work.
 */
public class LoggerDataPresenterImpl extends BaseLoggerPresenter implements CSVDataUploadListener,
                                                                            CSVDataLoadListener {

    /**
     * A null name is replaced in bind by the default saved main log, and onTransferSucceed reloads
     * the same name.
     */
    private String mLogName;
    /**
     * Null until a load succeeds. During display its raw per-sample keys are swapped for timestamp
     * keys, and the later click, validation and silicon-id checks read this changed map.
     */
    private HashMap<String, String> mDataValues;
    /**
     * Holds ten times the value the user entered (for example "1.5" becomes 15), and
     * writeSampleRate sends it as is.
     */
    private int mSampleRate;

    /**
     * pLogName may be null; bind then falls back to the default log name.
     */
    LoggerDataPresenterImpl(final LoggerView pView, String pLogName) {
        super(pView);
        mLogName = pLogName;
    }

    @Override
    public void bind(Context context) {
        LoggerInteractor interactor = (LoggerInteractor) mInteractor;
        if (mLogName == null) mLogName = Config.SAVED_MAIN_LOG_FILE_NAME;
        interactor.fetchLogData(mView.getContext(), mLogName,this);
    }

    /**
     * Builds headers and labels before any values are known, puts the chart in its loading state
     * and clears the values. pLevel picks the device-info list without ASIC rows.
     */
    private void initView(Context context, boolean pLevel) {
        String[] groups = context.getResources().getStringArray(R.array.logger_parameters);
        String[]
                info = context.getResources().getStringArray(pLevel ? R.array.logger_device_info_no_asic : R.array
                .logger_device_info);
        String[] data = context.getResources().getStringArray(R.array.params_logger_data);

        mView.showGroups(Arrays.asList(groups));
        HashMap<String, List<String>> map = new HashMap<>();
        // Assumes logger_parameters has at least two groups: index 0 gets device info and index 1
        // gets data parameters.
        map.put(groups[0], Arrays.asList(info));
        map.put(groups[1], Arrays.asList(data));
        mView.showGroupItems(map);
        ((LoggerDataFragment)mView).setChartLoadingState();
        mView.showGroupItemsValues(new HashMap<String, String>());
    }

    @Override
    public void onCsvDataLoadSucceed(HashMap<String, String> dataValues) {
        mDataValues = dataValues;
        // The level flag comes from the logged HARDWARE_TYPE, and DeviceType.valueOf needs the
        // value to match an enum constant name.
        boolean isLevel = DeviceType.valueOf(MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                                                                                            mDataValues,
                                                                                            MemoryMap.Parameters.HARDWARE_TYPE)) == DeviceType.LEVEL;
        initView(mView.getContext(), isLevel);
        if (!mDataValues.isEmpty()) {
            String[] groups = mView.getContext().getResources().getStringArray(R.array.logger_parameters);
            String[] data = mView.getContext().getResources().getStringArray(R.array.params_logger_data);
            // Always the full info list, whatever the level flag; here it is used only to size the
            // fixed part of the map.
            String[] info = mView.getContext().getResources().getStringArray(R.array.logger_device_info);
            ArrayList<String> dataChildren = new ArrayList<>(Arrays.asList(data));
            int dataCount = dataValues.size();
            // Entries beyond the device info, the data parameters and nine more are taken as
            // samples, so the sample count is dataCount minus this sum. A map that holds exactly
            // this many entries has no samples and shows the no-data chart.
            int baseInformationSize = info.length + data.length + 9;
            // The stored rate is multiplied by 100 and later used as the spacing between samples
            // in Date milliseconds, so a stored "5" places samples 500 ms apart.
            Integer sampleRate = Integer.valueOf(dataValues.get(mView.getContext().getString(R.string.param_sample_rate)))*100;

            //Check do we have any data
            if (dataCount > baseInformationSize) {
                //Get units for current device
                UnitsConvertationUtils.Units currentDeviceUni = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                                                                                                dataValues,
                                                                                                MemoryMap.Parameters.UNI));
                UnitsConvertationUtils.Units ceynoxUni = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                                                                                             dataValues,
                                                                                             MemoryMap.Parameters.UNI_FACTORY));
                // The maximum pressure is cut to an integer before the decimal-point calculations
                // use it.
                float maxPressure = MemoryMap.Parameters.getValueFromMap(mView.getContext(), dataValues, MemoryMap.Parameters.MAX_PRESSURE).intValue();

                //Get decimal points
                int ceynoxDecimalPoint = UnitsConvertationUtils.calcDecimalPoint(maxPressure,
                                                                                                    ceynoxUni);
                int currentDeviceDecimalPoint = UnitsConvertationUtils.getDecimalPoint(
                        currentDeviceUni,
                        UnitsConvertationUtils.calcDecimalPoint(maxPressure, currentDeviceUni),
                        MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                                dataValues,
                                MemoryMap.Parameters.DEC));
                //Get current device time
                Date date;
                // If the download date fails to parse, this stays 0, so the sample timestamps
                // count back from the epoch.
                Long deviceTime = 0L;
                try {
                    date = DateUtils.getDateFormat().parse(dataValues.get(mView.getContext()
                            .getString(R.string
                            .param_downloaded)));
                    deviceTime = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Long currentValueX = 0L;
                // dataCount now holds only the samples. For example, a base size of 40 and 45 map
                // entries gives 5 samples.
                dataCount = dataCount - baseInformationSize;
                // Places the last sample at the download time. With deviceTime 1,000,000, rate 500
                // and 5 samples, this is 997,500, and the keys run from 998,000 to 1,000,000.
                Long valueStartTime = deviceTime - (long) sampleRate * dataCount;
                int vep;
                int vnp;
                int decimalPoint;
                // PFS and USER units use the user calibration points with the factory decimal
                // point; any other unit uses the factory points with the device's own decimal
                // point.
                if (currentDeviceUni.isPFS() ||
                    currentDeviceUni.isUSER()) {
                    vep = MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                                                               dataValues,
                                                               MemoryMap.Parameters.V_EP);
                    vnp = MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                                                               dataValues,
                                                               MemoryMap.Parameters.V_NP);
                    decimalPoint = ceynoxDecimalPoint;
                } else {
                    vep = MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                                                               dataValues,
                                                               MemoryMap.Parameters.V_EP_FACTORY);
                    vnp = MemoryMap.Parameters.getValueFromMap(mView.getContext(),
                                                               dataValues,
                                                               MemoryMap.Parameters.V_NP_FACTORY);
                    decimalPoint = currentDeviceDecimalPoint;
                }
                ArrayList<Entry> valueYArray = new ArrayList<>();
                ArrayList<String> valueXArray = new ArrayList<>();
                //Flags from bits 14 and 15 of each sample
                ArrayList<Entry> sp1Entries = new ArrayList<>();
                ArrayList<Entry> sp2Entries = new ArrayList<>();
                //Prepare entry arrays
                for (int i = 0; i < dataCount; i++) {
                    // The param_data template gets a 1-based index in place of {X}, matching how
                    // raw samples are stored.
                    String key = mView.getContext().getResources().getString(R.string.param_data).replace("{X}",
                                                                                                           Integer.valueOf(
                                                                                                                   i +
                                                                                                                   1)
                                                                                                                  .toString());
                    Integer value = Integer.valueOf(dataValues.get(key));
                    // Both flag series share x index i with valueYArray, so each flag lines up
                    // with its pressure point.
                    sp1Entries.add(new Entry(BigInteger.valueOf(value).testBit(14) ? 1 : 0, i));
                    sp2Entries.add(new Entry(BigInteger.valueOf(value).testBit(15) ? 1 : 0, i));

                    // Turns the raw count into a physical value with the calibration points. It is
                    // then scaled down by the factory decimal point and converted from the factory
                    // unit to the current device unit.
                    Integer displayValue =
                            MeasuredValueUtils.calculatePhysicalData(value, vep, vnp);

                    float convertedValue = UnitsConvertationUtils.convertValue(ceynoxUni,
                                                                               UnitsConvertationUtils.formatValueWithPoint(displayValue,
                                                                                                                           -ceynoxDecimalPoint),
                                                                               currentDeviceUni);
                    //Display only 4 digit max
                    displayValue = UnitsConvertationUtils.formatValueWithPointAnd4DigitLimit(convertedValue,
                                                                                             decimalPoint);

                    //Remove old data
                    dataValues.remove(key);
                    // Turns the integer display value back into a float with the device's decimal
                    // places, for the chart's y axis.
                    float outPutValue = UnitsConvertationUtils.formatValueWithPointForOutputFast(
                            UnitsConvertationUtils.formatValueWithPoint(displayValue,
                                    -currentDeviceDecimalPoint),
                            currentDeviceDecimalPoint);
                    valueYArray.add(new Entry(outPutValue, i));
                    // The x label is the offset from the download time, (i+1)*rate - rate*count.
                    // With rate 500 and 5 samples this gives -2000, -1500, -1000, -500 and 0.
                    valueXArray.add(Long.valueOf((currentValueX + sampleRate) -
                                                    (long) sampleRate * dataCount).toString());
                    currentValueX = currentValueX + sampleRate;
                    // The absolute timestamp becomes both a new child label and the key of the
                    // sample's display value, in place of the removed raw key.
                    String valueKey = Long.valueOf(valueStartTime + currentValueX).toString();
                    dataChildren.add(valueKey);
                    dataValues.put(valueKey, displayValue.toString());
                }
                // Both unit strings are read from dataValues after the loop has rewritten its
                // sample entries.
                String measureString = MemoryMap.getMeasureString(mView.getContext(), mView.getContext().getString(R.string.param_data), dataValues);
                String stimString = MemoryMap.getMeasureString(mView.getContext(), mView.getContext().getString(R.string.param_sample_rate), dataValues);
                String deviceSerialNumber = dataValues.get(mView.getContext().getString(R.string.info_serial_number));
                // Puts a dash before the last three characters, so "1234567" becomes "1234-567".
                // Serials of three characters or fewer, or null, pass through unchanged.
                String output = deviceSerialNumber != null && deviceSerialNumber.length()>3 ? deviceSerialNumber.substring(0, deviceSerialNumber.length()-3) + "-" + deviceSerialNumber.substring(deviceSerialNumber.length() - 3): deviceSerialNumber;
                //Show data on chart
                ((LoggerDataFragment)mView).setChartData(output,
                                                               valueYArray,
                                                               sp1Entries, sp2Entries, valueXArray, currentDeviceDecimalPoint, stimString, measureString);
                //Fill child data
                HashMap<String, List<String>> map = new HashMap<>();
                // Only the data group is sent, now with one timestamp row per sample after the
                // fixed labels.
                map.put(groups[1], dataChildren);
                mView.showGroupItems(map);
            } else {
                //Data not found
                HashMap<String, List<String>> map = new HashMap<>();
                // With no samples, the data group gets only its plain labels back.
                map.put(groups[1], Arrays.asList(data));
                mView.showGroupItems(map);
                ((LoggerDataFragment)mView).setChartError();
            }
        } else {
            //Set chart error
            ((LoggerDataFragment)mView).setChartError();
        }
        // Runs on every path, so the list shows whatever the map holds, including an empty map and
        // any timestamp keys just added.
        mView.showGroupItemsValues(mDataValues);
    }

    @Override
    public boolean groupItemClick(TwoLevelMenuAdapter adapter, int groupPosition, int childPosition) {
        // The adapter gives null for a child with no key/value pair, and the click is then
        // reported as not handled.
        Pair<String, String> pair = adapter.getChildrenKeyValue(groupPosition, childPosition);

        if (pair == null) {
            return false;
        }

        mView.showChangeItemValueDialog(pair.first, MemoryMap.formatParameterValue(mView.getContext(), pair.first, mDataValues));
        return true;
    }

    @Override
    public boolean changeValue(String key, String value) {
        // The displayed key is mapped back to its memory-map parameter so it can be validated
        // against the loaded values.
        MemoryMap.Parameters parameter = MemoryMap.getKeyByName(mView.getContext(), key);

        if (!parameter.isValidValue(mView.getContext(), value, mDataValues)) {
            final String message = mView.getContext().getString(R.string.message_invalid_parameter);
            mView.showMessage(message);
            return false;
        }

        // Only the sample rate can be written from here; any other valid parameter returns false
        // and does nothing.
        if (MemoryMap.Parameters.STIM.equals(parameter)) {
            // Multiplies the entered value by ten and drops the fraction, so "2.5" becomes 25.
            mSampleRate = Double.valueOf(Double.valueOf(value) * 10).intValue();
            mView.showHoldDeviceDialog();
            // The NFC read is deferred through the base presenter's operation queue, after the
            // user has been asked to hold the device.
            queueOperation(new Runnable() {
                @Override
                public void run() {
                    mView.showProgressDialog();
                    // Reads the silicon id first, so the write only goes to the device this log
                    // came from.
                    mInteractor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(),
                            MemoryMap.Parameters.SERIAL0_SILICONID,
                            0,
                            LoggerDataPresenterImpl.this);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onReadSingleBlockCompleted(MemoryMap.Parameters parameter, Integer data) {
        // A positive access code needs user entry, handled by the dialog and then uploadData; zero
        // or less means no code, so the write goes ahead directly.
        if (MemoryMap.Parameters.CODE.equals(parameter)) {

            if (data > 0) {
                mView.showAccessCodeDialog(data);
            } else {
                writeSampleRate();
            }
        } else if (MemoryMap.Parameters.SERIAL0_SILICONID.equals(parameter)) {

            //Checking first tag UID, is it same as on loader device
            String loggedSiliconId = mDataValues.get(mView.getContext().getString(parameter.getParamName()));

            // A missing logged id or a different device stops the chain, hides progress and
            // enables the buttons again.
            if (loggedSiliconId == null
                    || !Integer.valueOf(loggedSiliconId).equals(data)) {
                mView.hideProgressDialog();
                mView.setButtonsEnabled(true);
                String message = mView.getContext().getString(R.string.message_invalid_device);
                mView.showMessage(message);
                return;
            }

            //Read ACCESS CODE
            mInteractor.readSingleValue((NfcDeviceHolder) mView.getContext().getApplicationContext(),
                    MemoryMap.Parameters.CODE, 0, this);
        }
    }

    @Override
    public void uploadData(int data, int codeDevice) {
        // The code typed by the user must equal the code read from the device before the sample
        // rate is written.
        if (data == codeDevice) {
            writeSampleRate();
        } else {
            mView.hideProgressDialog();
            mView.setButtonsEnabled(true);
            String message = mView.getContext().getString(R.string.message_invalid_access_code);
            mView.showMessage(message);
        }
    }

    /**
     * Sends a single-entry map keyed by the STIM enum name, holding mSampleRate as a string.
     */
    private void writeSampleRate() {
        HashMap<String, String> map = new HashMap<>();
        map.put(MemoryMap.Parameters.STIM.name(), mSampleRate +"");
        mInteractor.writeBlockToDevice((NfcDeviceHolder) mView.getContext().getApplicationContext(), map, this);
    }

    @Override
    public void onTransferSucceed() {
        // After a successful write, the same log is fetched again, so onCsvDataLoadSucceed
        // rebuilds the whole screen.
        super.onTransferSucceed();
        ((LoggerInteractor) mInteractor).fetchLogData(mView.getContext(), mLogName,this);
    }

    @Override
    public void onCSVDataUploadFailed() {
    }

    @Override
    public void onCSVDataUploadSucceed(HashMap<String, String> dataValues) {

    }

    @Override
    public void onCsvDataLoadFailed() {
        ((LoggerDataFragment)mView).setChartError();
    }

    @Override
    public void createFunctionMenu() {
        // The arguments are cloned so that adding the title does not change this fragment's own
        // bundle.
        Bundle bundle = (Bundle) ((Fragment) mView).getArguments().clone();
        String title = mView.getContext().getString(R.string.function_menu);
        FunctionsFragment fragment = new FunctionsFragment();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        mView.openNextScreen(fragment);
    }
}
