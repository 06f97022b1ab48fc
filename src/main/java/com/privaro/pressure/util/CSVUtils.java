/*
 * Reads and writes the app's comma-separated key,value files kept in the external folder.
 * readAndParse loads a settings file through parseData, which decrypts each line unless the path
 * matches the log file name or logs folder, and keeps only rows whose first field names a
 * MemoryMap parameter. For a file under the templates folder, it also loads main.csv, turns
 * percentage entries into device values based on that file's maximum pressure, and copies the
 * device's own values over the template's. prepareLogDataForExport walks a plain log file top to
 * bottom, holding the unit, factory unit, calibration values and maximum pressure in locals so
 * that later SAMPLE rows can be converted. readSamples only collects the raw SAMPLE values from
 * the main log file.
 */
package com.privaro.pressure.util;

import android.content.Context;

import com.privaro.pressure.Config;
import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

public class CSVUtils
{
    private static final int UNKNOWN = -100;
    /**
     * Parameters copied from main.csv into a template's map after its percentages are resolved,
     * each stored under the same kind of key, display name or enum name, that the rest of the map
     * uses.
     */
    private static final MemoryMap.Parameters[] CARRIED = {MemoryMap.Parameters.UNI, MemoryMap.Parameters.DEC,
            MemoryMap.Parameters.V_NP, MemoryMap.Parameters.V_EP, MemoryMap.Parameters.UNI_FACTORY,
            MemoryMap.Parameters.V_NP_FACTORY, MemoryMap.Parameters.V_EP_FACTORY, MemoryMap.Parameters.FEATURE};

    /**
     * Builds one row in the key,value form that the readers below split on ','; neither part is
     * quoted or escaped.
     */
    public static String formatCSVStringFromKeyValuePair(String keyItem, String valueItem)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(keyItem).append(",").append(valueItem);

        return sb.toString();
    }

    /**
     * Read and parse the file
     *
     * @param context        {@link Context}
     * @param fileName       file that need be parsed
     * @param isStoredOnUser true to key the map by the display names of the parameters,
     *                       else by their parameter names.
     * @return data stored in HashMap. Key - it is name of the parameter, value -
     * it is value of this parameter.
     */
    public static HashMap<String, String> readAndParse(Context context, final String fileName, final boolean
            isStoredOnUser)
    {
        // The name is resolved against the app's external folder, and a missing file yields an
        // empty map rather than an error.
        File file = new File(FileUtils.getExternalFolder(context), fileName);

        if (!file.exists())
            return new HashMap<>();

        HashMap<String, String> lookupmap = parseData(context, file, isStoredOnUser);

        // A file counts as a template when its absolute path merely contains the templates
        // subfolder name anywhere.
        if (file.getAbsolutePath().contains(Config.TEMPLATES_SUBFOLDER_NAME))
        {
            {
                // *** File defines template ***
                // *** should calc value based on maximum pressure ***
                File mainFile = new File(FileUtils.getExternalFolder(context), Config.SAVED_MAIN_CSV_FILE_NAME);

                if (!mainFile.exists())
                    return new HashMap<>();

                // main.csv is always parsed with enum-name keys, whatever isStoredOnUser is, so
                // the name() lookups below and in the CARRIED loop find their entries.
                HashMap<String, String> mainmap = parseData(context, mainFile, false);
                int id = Integer.valueOf(mainmap.get(MemoryMap.Parameters.SERIAL0_SILICONID.name()));
                int maxPressure = Integer.valueOf(mainmap.get(MemoryMap.Parameters.MAX_PRESSURE.name()));
                int minPressure = Integer.valueOf(mainmap.get(MemoryMap.Parameters.MIN_PRESSURE.name()));
                UnitsConvertationUtils.Units unit = UnitsConvertationUtils.convertDeviceValueToUnit(Integer.valueOf(mainmap.get(MemoryMap
                        .Parameters.UNI.name())));
                // Number of decimal places the maximum pressure has in the device unit;
                // percentages are scaled by 10^dp so they can be stored as integers.
                int dp = UnitsConvertationUtils.calcDecimalPoint(maxPressure, unit);

                // Only values ending in '%' are rewritten, and put on an existing key changes no
                // structure, so updating during this iteration is allowed; other values stay
                // exactly as read.
                for (Map.Entry<String, String> entry : lookupmap.entrySet())
                {
                    String entryValue = entry.getValue();
                    if (entryValue.endsWith("%"))
                    {
                        int percent = Integer.valueOf(entryValue.replace("%", ""));
                        // Example: "50%" with toUnits giving 10.0 and dp 2 gives 10.0 * 100 / 100
                        // * 50 = 500, stored as "500"; any fraction is cut off by intValue below.
                        double value = (UnitsConvertationUtils.toUnits(maxPressure, unit) * Math.pow(10, dp)) / 100 * percent;
                        lookupmap.put(entry.getKey(), "" + (Double.valueOf(value).intValue()));
                    }
                }

                // Pressure range and serial always come from main.csv, overriding any template
                // entries of the same key, and so do the unit and the other device values that
                // showing and checking the set's values read, keyed like the rest of the map.
                lookupmap.put(MemoryMap.Parameters.MIN_PRESSURE.name(), minPressure + "");
                lookupmap.put(MemoryMap.Parameters.MAX_PRESSURE.name(), maxPressure + "");
                // The value always comes from main.csv by enum name, so it is null when main.csv
                // has no such row.
                for (MemoryMap.Parameters carried : CARRIED)
                    lookupmap.put(isStoredOnUser ? context.getString(carried.getParamName()) : carried.name(), mainmap.get(carried.name()));

                // The serial taken from main.csv is stored under the display label for serial or
                // under the enum name, matching the key style chosen by the caller.
                if (isStoredOnUser)
                    lookupmap.put(context.getString(R.string.param_serial), id + "");
                else
                    lookupmap.put(MemoryMap.Parameters.SERIAL0_SILICONID.name(), id + "");
            }
        }

        return lookupmap;
    }

    /**
     * Returns a map from the chosen key to each row's second field; a later row with the same key
     * replaces an earlier one, apart from numbered data slots. An IOException is only logged, so
     * the caller gets whatever was parsed up to that point.
     */
    private static HashMap<String, String> parseData(Context context, File file, boolean isStoredOnUser)
    {
        BufferedReader reader = null;
        HashMap<String, String> parsedMap = new HashMap<>();
        try
        {
            reader = new BufferedReader(new FileReader(file));
            String line;
            String[] rowData;
            String paramKey = null;
            // Counts data-slot rows in file order so that each one gets its own numbered label.
            int storageSlotNumber = 1;

            while ((line = reader.readLine()) != null)
            {
                // Log files are stored in plain text, all other files are encrypted
                if (!Pattern.compile(Config.SAVED_MAIN_LOG_FILE_NAME).matcher(file.getAbsolutePath()).find()
                        && !Pattern.compile(Config.LOGS_SUBFOLDER_NAME).matcher(file.getAbsolutePath()).find())
                {
                    // Each line is decrypted on its own, so every line of an encrypted file holds
                    // one separately encrypted row. Both name checks above use the configured
                    // names as regex patterns searched anywhere in the path.
                    line = AESCrypt.decrypt("AES_KEY_PLACEHOLDER", line);
                }

                // split drops trailing empty strings, so "KEY," yields one element and rowData[1]
                // below fails for a known key.
                rowData = line.split(",");

                // Only parameter of device will be parsed in this method
                if (MemoryMap.Parameters.contains(rowData[0]))
                {
                    if (!isStoredOnUser)
                    {
                        paramKey = MemoryMap.Parameters.valueOf(rowData[0]).name();
                    }
                    else
                    {
                        // getParamName decides the key: a positive value is a string resource
                        // shown to the user, zero keeps the enum name, and a negative value drops
                        // the row.
                        int key = MemoryMap.Parameters.valueOf(rowData[0]).getParamName();
                        if (key > 0)
                        {
                            paramKey = context.getString(key);
                            if (key == R.string.param_data)
                            {
                                // Example: the third data row in the file gets its "{X}" replaced
                                // by "3", so data rows do not overwrite each other in the map.
                                paramKey = paramKey.replace("{X}", "" + storageSlotNumber);
                                storageSlotNumber++;
                            }
                        }
                        else if (key == 0)
                            paramKey = MemoryMap.Parameters.valueOf(rowData[0]).name();
                        else
                            paramKey = null;
                    }
                }
                else
                    paramKey = null;

                // Skips rows that are not device parameters, rows hidden by a negative name value,
                // and any whose display string is empty.
                if (paramKey == null || paramKey.isEmpty())
                    continue;

                parsedMap.put(paramKey, rowData[1]);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return parsedMap;
    }

    /**
     * Builds export text line by line in file order. MAX_PRESSURE, UNI, UNI_FACTORY and both
     * factory calibration rows must come before the SAMPLE rows, or samples are converted with the
     * starting values of 0 and UNKNOWN. An IOException is logged and rethrown, and the reader is
     * closed in finally.
     */
    public static ExportData prepareLogDataForExport(final Context context, File file) throws IOException
    {
        BufferedReader reader = null;
        BigInteger status;
        StringBuilder strData = new StringBuilder();
        String serialNumber = null;
        UnitsConvertationUtils.Units unit = UnitsConvertationUtils.Units.UNKNOWN;
        UnitsConvertationUtils.Units unitFactory = UnitsConvertationUtils.Units.UNKNOWN;
        int maxPressure = 0;
        int vepValue = 0;
        int vnpValue = 0;

        try
        {
            reader = new BufferedReader(new FileReader(file));
            String line;
            float resultVal;

            while ((line = reader.readLine()) != null)
            {
                String[] data = line.split(",");

                // Rows whose value is the literal text "null" are dropped from the export
                // entirely.
                if (data.length == 2 && "null".equals(data[1]))
                    continue;

                if (data[0].equals(MemoryMap.Parameters.MAX_PRESSURE.name()))
                {
                    maxPressure = Integer.valueOf(data[1]);
                }
                else if (data[0].equals(MemoryMap.Parameters.ROL.name()) ||
                        data[0].equals(MemoryMap.Parameters.EPI.name()) ||
                        data[0].equals(MemoryMap.Parameters.FEATURE.name()))
                {
                    // no need in the output;
                }
                else if (data[0].equals(MemoryMap.Parameters.V_EP_FACTORY.name()))
                {
                    // no need in the output;
                    vepValue = Integer.valueOf(data[1]);
                }
                else if (data[0].equals(MemoryMap.Parameters.V_NP_FACTORY.name()))
                {
                    // no need in the output;
                    vnpValue = Integer.valueOf(data[1]);
                }
                else if (data[0].equals(MemoryMap.Parameters.HARDWARE_TYPE.name()))
                {
                    // get the hardware type
                    strData.append(line).append("\n");
                }
                else if (data[0].equals(MemoryMap.Parameters.UNI.name()))
                {
                    // get the unit on device
                    unit = UnitsConvertationUtils.convertDeviceValueToUnit(Integer.valueOf(data[1]));
                    // The raw device unit code is replaced by the app's text for that unit.
                    strData.append("").append(MemoryMap.Parameters.UNI.name()).append(",")
                            .append(UnitsConvertationUtils.convertUnitToAppValue(context, unit)).append("\n");
                }
                else if (data[0].equals(MemoryMap.Parameters.UNI_FACTORY.name()))
                {
                    unitFactory = UnitsConvertationUtils.convertDeviceValueToUnit(Integer.valueOf(data[1]));
                }
                else if (data[0].equals(MemoryMap.Parameters.STIM.name()))
                {
                    // STIM is held in tenths of a second, so 25 is written as 2.5 followed by the
                    // seconds suffix.
                    strData.append(data[0]).append(",").append(Integer.valueOf(data[1]) / 10.f)
                            .append(context.getString(R.string.unit_measure_seconds)).append("\n");
                    // A column header row for the samples that follow: an empty first cell, then
                    // the value column and the two switch-point columns.
                    strData.append("").append(",").append(context.getString(R.string.log_export_values)).append(",")
                            .append(context.getString(R.string.logger_chart_sp1)).append(",")
                            .append(context.getString(R.string.logger_chart_sp2)).append("\n");
                }
                else if (data[0].equals(MemoryMap.Parameters.SAMPLE.name()))
                {
                    // Decimal places for writing the result in the device unit, derived from the
                    // maximum pressure read earlier.
                    int dp = UnitsConvertationUtils.calcDecimalPoint(maxPressure, unit);

                    int sample = Integer.valueOf(data[1]);
                    // Applies the factory calibration to the raw sample, shifts by the factory
                    // unit's decimal point, then converts from the factory unit to the device unit.
                    resultVal = UnitsConvertationUtils.convertValue(unitFactory,
                            UnitsConvertationUtils.formatValueWithPoint(MeasuredValueUtils.calculatePhysicalData(sample,
                                    vepValue, vnpValue), -UnitsConvertationUtils.calcDecimalPoint(maxPressure, unitFactory)), unit);

                    strData.append(data[0]).append(",").append(UnitsConvertationUtils.formatValueWithPointForOutput(resultVal,
                            dp)).append(",");
                    // Switch point states are held in bits 14 and 15 of the sample
                    status = new BigInteger(String.valueOf(sample));
                    // Example: a sample of 49152 has bits 14 and 15 both set, so the row ends in
                    // "1,1"; 16384 has only bit 14, giving "1,0".
                    strData.append(status.testBit(14) ? 1 : 0).append(",");
                    strData.append(status.testBit(15) ? 1 : 0).append("\n");
                }
                else if (data[0].equals(MemoryMap.Parameters.EEPROM.name()))
                {
                    // The last EEPROM row decides the returned serial, which stays null if there
                    // is none.
                    serialNumber = data[1];
                    if (serialNumber.length() > 3)
                    {
                        // Splits off the last three digits with a dash, so "12345678" becomes
                        // "12345-678"; values of three characters or fewer are kept unchanged.
                        serialNumber = serialNumber.substring(0, (serialNumber.length() - 3)) + "-" +
                                serialNumber.substring(serialNumber.length() - 3);
                    }
                    strData.append("").append(context.getString(R.string.log_export_serial_number)).append(",")
                            .append(serialNumber).append("\n");
                }
                else
                    strData.append(line).append("\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }

        return new ExportData(strData.toString(), serialNumber);
    }

    /**
     * Reads the main log file as plain text and returns the raw SAMPLE values in file order. A
     * missing file gives an empty list, and an IOException is only logged, leaving the samples
     * read so far.
     */
    public static LinkedList<String> readSamples(final Context context)
    {
        BufferedReader reader = null;
        LinkedList<String> parsedData = new LinkedList<>();
        File file = new File(FileUtils.getExternalFolder(context), Config.SAVED_MAIN_LOG_FILE_NAME);

        if (!file.exists())
            return parsedData;

        try
        {
            reader = new BufferedReader(new FileReader(file));
            String line;
            String[] data;

            while ((line = reader.readLine()) != null)
            {
                data = line.split(",");

                if (MemoryMap.Parameters.SAMPLE.name().equals(data[0]))
                    parsedData.add(data[1]);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return parsedData;
    }

    /**
     * Pairs the export text with the formatted serial, which is null when the log had no EEPROM
     * row.
     */
    public static class ExportData
    {
        private final String fileContent;
        private final String serialNumber;

        public ExportData(String fileContent, String serialNumber)
        {
            this.fileContent = fileContent;
            this.serialNumber = serialNumber;
        }

        public String getFileContent()
        {
            return fileContent;
        }

        public String getSerialNumber()
        {
            return serialNumber;
        }
    }
}
