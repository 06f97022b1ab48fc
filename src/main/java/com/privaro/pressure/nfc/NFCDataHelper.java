/*
 * Converts between user-typed hex text, tag block addresses and raw tag bytes, and turns raw
 * memory reads into CSV text. The check and cast helpers clean user input, and the Format methods
 * pad it to four hex digits and clamp it against holder.getMemorySize(). The byte helpers pack and
 * unpack big-endian 2- and 4-byte values. parseParameters and parseLogs walk MemoryMap.Parameters,
 * read each parameter's bytes at its position for the given block and emit key/value CSV lines.
 * Every method is static and no state is shared.
 */
package com.privaro.pressure.nfc;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.util.AESCrypt;
import com.privaro.pressure.util.CSVUtils;
import com.privaro.pressure.util.DateUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NFCDataHelper {

    /**
     * F is outside the kept range but is mapped to F anyway, so every non-hex character ends up as
     * F, e.g. "1g" gives "1F".
     */
    private static String castHexKeyboard(String CharStart) {
        return CharStart.toUpperCase().replaceAll("[^A-E\\d]", "F");        //characters other than 0-9 and A-E become F
    }

    public static boolean checkDataHexa(String CharStart) {
        return CharStart.toUpperCase().replaceAll("[A-F\\d]", "").isEmpty();        //Remove hexadecimal characters
    }

    public static String checkAndChangeDataHexa(String CharStart) {
        return CharStart.toUpperCase().replaceAll("[^A-F\\d]", "");

    }


    public static boolean checkFileName(String CharStart) {
        return CharStart.replaceAll("[A-Za-z._\\d]", "").isEmpty();        //Remove allowed file name characters
    }

    public static String checkAndChangeFileName(String CharStart) {
        return CharStart.replaceAll("[^A-Za-z._\\d]", "");        //Remove characters not allowed in file names
    }

    /**
     * Left-pads with zeros up to s characters after removing spaces. A string of exactly 4
     * characters is returned as is whatever s is, and strings longer than s are never truncated,
     * e.g. ("7", 2) gives "07" and ("12345", 4) stays "12345".
     */
    public static String StringForceDigit(String string, int s) {
        string = string.replaceAll(" ", "");

        if (string.length() == 4) {
            return string;
        }
        if (string.length() < s) {
            while (string.length() != s)
                string = "0" + string;
        }
        return string;
    }

    /**
     * Gives two lowercase hex digits plus a trailing space. Negative bytes are shifted by 256 to
     * read as unsigned, e.g. -1 gives "ff " and 10 gives "0a ".
     */
    public static String ConvertHexByteToString(byte n) {
        String out;
        if (n < 0) {
            out = Integer.toString(n + 256, 16) + " ";
        } else if (n <= 15) {
            out = "0" + Integer.toString(n, 16) + " ";
        } else {
            out = Integer.toString(n, 16) + " ";
        }
        return out;
    }

    private static String ConvertHexByteArrayToString(byte[] nbyte) {
        String string = "";
        int n;
        for (byte aNbyte : nbyte) {
            n = aNbyte;
            if (n < 0) {
                n = n + 256;
                string = string + Integer.toString(n, 16) + " ";
            } else if (n <= 15) {
                string = string + "0" + Integer.toString(n, 16) + " ";
            } else {
                string = string + Integer.toString(n, 16) + " ";
            }
        }
        return string;
    }

    /**
     * An entry still longer than four digits after padding is replaced by the memory size, and the
     * value is then clamped to it. With memory size "07FF", "900" pads to "0900" = 2304 > 2047, so
     * the result is "07FF".
     */
    public static String FormatStringAddressStart(String enter, NfcDeviceHolder holder) {
        int valen;
        int valIntMaxBlock;
        String out;

        enter = StringForceDigit(enter, 4);
        valen = ConvertStringToInt(enter.length() > 4 ? holder.getMemorySize().replace(" ", "") : enter);
        valIntMaxBlock = ConvertStringToInt(StringForceDigit(holder.getMemorySize(), 4));
        out = NFCDataHelper.ConvertIntToHexFormatString(valen > valIntMaxBlock ? valIntMaxBlock : valen);

        return out.toUpperCase();
    }

    /**
     * Pads to two characters, then forces non-hex characters to F, e.g. "g" becomes "0g", then
     * "0G", then "0F".
     */
    public static String FormatValueByteWrite(String enter) {
        enter = NFCDataHelper.StringForceDigit(enter, 2);
        enter = NFCDataHelper.castHexKeyboard(enter);
        return enter.toUpperCase();
    }

    /**
     * Only the low 16 bits survive, and the result is always four lowercase hex digits, e.g. 2047
     * gives bytes {0x07, 0xFF} and then "07ff".
     */
    private static String ConvertIntToHexFormatString(int n) {
        byte[] nbyte = ConvertIntTo2bytesHexaFormat(n);
        String out = ConvertHexByteArrayToString(nbyte);
        out = out.replaceAll(" ", "");
        return out;
    }

    /**
     * enterCount supplies the block count and enterFirst the first block, both in hex. The count is
     * clipped so it does not run past the last block. With max 0x07FF, count "0010" and first
     * "07F8": 2040 + 16 > 2047, so 2047 - 2040 + 1 = 8, giving "0008".
     */
    public static String FormatStringNbBlock(String enterCount, String enterFirst, NfcDeviceHolder holder) {
        int valen;
        int valre;
        int valIntMaxBlock;
        String out;

        enterCount = NFCDataHelper.StringForceDigit(enterCount, 4);
        valen = ConvertStringToInt(enterCount.length() > 4 ? holder.getMemorySize().replace(" ", "") : enterCount);
        valre = ConvertStringToInt(enterFirst);
        valIntMaxBlock = ConvertStringToInt(StringForceDigit(holder.getMemorySize(), 4));
        out = ConvertIntToHexFormatString(valre + valen > valIntMaxBlock ? valIntMaxBlock - valre + 1 : valen);
        return NFCDataHelper.StringForceDigit(out, 4);
    }

    /**
     * Unlike FormatStringNbBlock, the count is parsed as decimal (unless it is replaced by the hex
     * memory size) and the clip applies only when first + count exceeds max + 1. The result is a
     * decimal string padded to four digits, e.g. max 0x07FF, count "0010", first "07F8": 2040 + 10
     * is not above 2048, so "0010".
     */
    public static String FormatStringNbBlockInteger(String enterCount, String enterFirst, NfcDeviceHolder holder) {
        int valen;
        int valre;
        int valIntMaxBlock;
        String out;

        enterCount = NFCDataHelper.StringForceDigit(enterCount, 4);
        valen = enterCount.length() > 4 ? ConvertStringToInt(holder.getMemorySize().replace(" ", "")) : Integer.parseInt(enterCount);
        valre = ConvertStringToInt(enterFirst);
        valIntMaxBlock = ConvertStringToInt(StringForceDigit(holder.getMemorySize(), 4));
        out = Integer.toString(valre + valen > (valIntMaxBlock + 1) ? valIntMaxBlock - valre + 1 : valen, 10);
        return NFCDataHelper.StringForceDigit(out, 4);
    }

    /**
     * Reads exactly the first four hex digits (spaces removed) as two bytes, so shorter input
     * throws. A matched digit in the high position is multiplied by 16, and setting i to 15 ends
     * the search. A character that is not hex adds 0, e.g. "07F8" gives {0x07, 0xF8}.
     */
    public static byte[] ConvertStringToHexBytes(String n) {
        n = n.toUpperCase();
        n = n.replaceAll(" ", "");
        char ChoixHexa[] = n.toCharArray();
        char Hexa[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        byte decimal[] = {0x00, 0x00};
        int value = 0;
        for (int j = 0; j <= 1; j++) {
            for (int i = 0; i <= 15; i++) {
                if (ChoixHexa[j] == Hexa[i]) {
                    switch (j) {
                        case 1:
                            value = value + i;
                            i = 15;
                            break;
                        case 0:
                            i = i * 16;
                            value = value + i;
                            i = 15;
                            break;
                    }
                }
            }
        }
        decimal[0] = (byte) value;
        value = 0;
        for (int j = 2; j <= 3; j++) {
            for (int i = 0; i <= 15; i++) {
                if (ChoixHexa[j] == Hexa[i]) {
                    switch (j) {
                        case 3:
                            value = value + i;
                            i = 15;
                            break;
                        case 2:
                            i = i * 16;
                            value = value + i;
                            i = 15;
                            break;
                    }
                }

            }
        }
        decimal[1] = (byte) value;
        return decimal;
    }

    /**
     * Pairs of hex digits become one byte each, and the array length is length/2. For odd-length
     * input the last digit is read but never stored, e.g. "0A1B" gives {0x0A, 0x1B}.
     */
    public static byte[] ConvertStringToHexBytesArray(String n) {
        n = n.toUpperCase();
        n = n.replaceAll(" ", "");
        char ChoixHexa[] = n.toCharArray();
        char Hexa[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        byte[] decimal = new byte[n.length() / 2];
        int value = 0;
        int j = 0;
        while (j < n.length()) {
            for (int i = 0; i <= 15; i++) {
                if (ChoixHexa[j] == Hexa[i]) {
                    switch (j % 2) {
                        case 1:
                            value = value + i;
                            i = 15;
                            break;
                        case 0:
                            i = i * 16;
                            value = value + i;
                            i = 15;
                            break;
                    }
                }
            }
            if (j % 2 == 1) {
                decimal[j / 2] = (byte) value;
                value = 0;
            }
            j++;
        }
        return decimal;
    }

    /**
     * Reads only the first two characters and needs at least two. Characters that are not hex add
     * 0, e.g. "fe" gives (byte) 0xFE.
     */
    public static byte ConvertStringToHexByte(String n) {
        n = n.toUpperCase();

        char ChoixHexa[] = n.toCharArray();
        char Hexa[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        byte decimal;
        int value = 0;
        for (int j = 0; j <= 1; j++) {
            for (int i = 0; i <= 15; i++) {
                if (ChoixHexa[j] == Hexa[i]) {
                    switch (j) {
                        case 1:
                            value = value + i;
                            i = 15;
                            break;
                        case 0:
                            i = i * 16;
                            value = value + i;
                            i = 15;
                            break;
                    }
                }
            }
        }
        decimal = (byte) value;
        return decimal;
    }

    /**
     * ByteBuffer defaults to big-endian, so the IEEE 754 bytes come most significant first.
     */
    public static byte[] ConvertFloatTo4bytesHexaFormat(float n) {
        return ByteBuffer.allocate(4).putFloat(n).array();
    }

    /**
     * The mask keeps only the low 8 bits, so the high byte is always 0, e.g. 0x1234 gives {0x00,
     * 0x34}.
     */
    public static byte[] convertUIntTo2bytesHexaFormat(int n) {
        return ConvertIntTo2bytesHexaFormat(n & (255));
    }

    /**
     * bytes[0] is sign-extended by the shift, so {0xFF, 0xFE} gives -2, while the unsigned form
     * below gives 65534.
     */
    public static int Convert2bytesHexaFormatToInt(byte[] bytes) {
        return ((bytes[0] << 8) | (bytes[1] & 255));
    }

    public static int Convert2bytesHexaFormatToUInt(byte[] bytes) {
        return (((bytes[0] & 255) << 8) | (bytes[1] & 255));
    }

    /**
     * Swaps the two 16-bit halves, {a, b, c, d} to {c, d, a, b}. Needs at least four bytes.
     */
    public static byte[] processEEPROMByteArray(byte[] bytes) {
        return new byte[]{bytes[2], bytes[3], bytes[0], bytes[1]};

    }

    /**
     * Expects two or four hex digits. Longer input uses only the first four, and three characters
     * throw, e.g. "07F8" = 0x07 * 256 + 0xF8 = 2040.
     */
    public static int ConvertStringToInt(String b) {
        String k1;
        if (b.length() > 2) {
            k1 = b.substring(0, 2);
            return Integer.parseInt(b.substring(2, 4), 16) + (Integer.parseInt(k1, 16)) * 256;
        } else {
            k1 = b.substring(0, 2);
            return Integer.parseInt(k1, 16);
        }
    }

    /**
     * Reads the start block from data[0..1] as an unsigned big-endian number and makes one title
     * per byte of data. For example, data starting 0x01, 0x20 gives "Block  0120", "Block  0121",
     * and so on. At least two bytes are needed.
     */
    public static String[] buildArrayBlocks(byte[] data) {
        // Create an array of block titles, each with the corresponding block number.
        int nb = data.length;
        String[] titles = new String[nb];

        int i;
        int valb;
        int val;
        valb = data[1];
        if (data[1] < 0)
            valb += 256;
        val = data[0];
        if (data[0] < 0)
            val += 256;

        val = val * (256);
        val = val + valb;

        for (i = 0; i < nb; i++) {
            if (i == 14) {
                i = 14;
            }
            titles[i] = "Block  " + ConvertIntToHexFormatString(i + val).toUpperCase();

        }
        return titles;
    }

    /**
     * data[0] is skipped, and each following group of four bytes becomes one entry. Since
     * ConvertHexByteToString already appends a space, the bytes end up two spaces apart, e.g. 9
     * bytes give 2 entries and leftover bytes are dropped.
     */
    public static String[] buildArrayValueBlocks(byte[] data) {
        // Create an array of block values, four bytes per entry, skipping the first byte.
        int nb = (data.length - 1) / 4;
        String[] titles = new String[nb];

        int count = 0;
        int i;
        for (i = 0; i < nb; i++) {
            titles[i] = "";
            titles[i] += ConvertHexByteToString(data[count + 1]).toUpperCase();
            titles[i] += " ";
            titles[i] += ConvertHexByteToString(data[count + 2]).toUpperCase();
            titles[i] += " ";
            titles[i] += ConvertHexByteToString(data[count + 3]).toUpperCase();
            titles[i] += " ";
            titles[i] += ConvertHexByteToString(data[count + 4]).toUpperCase();
            count = count + 4;
        }
        return titles;
    }


    /**
     * A parameter is emitted only if it has an address for this block and its start position lies
     * inside data. Its later bytes are not bounds-checked. Each CSV line is passed through
     * AESCrypt.encrypt with a fixed key string, and no newline is added between lines, unlike
     * parseLogs.
     */
    public static String parseParameters(byte[] data, int block) {
        StringBuilder finalString = new StringBuilder();
        for (int i = 0; i < MemoryMap.Parameters.values().length; i++) {
            MemoryMap.Parameters currParam = MemoryMap.Parameters.values()[i];
            // END_64 marks the address just past the memory, so it has no data to read.
            if (currParam.getParamAddressBlocksCount() > block && currParam.getPositionInByteArray(block) < data.length) {
                // These four parameters take 4 bytes and all others take 2.
                if (currParam.equals(MemoryMap.Parameters.MAX_PRESSURE) || currParam.equals(MemoryMap.Parameters.SERIAL0_SILICONID) || currParam.equals(MemoryMap.Parameters.MIN_PRESSURE) || currParam.equals(MemoryMap.Parameters.EEPROM)) {
                    byte[] arrayOfCurrentParam = new byte[]{data[currParam.getPositionInByteArray(block)], data[currParam.getPositionInByteArray(block) + 1], data[currParam.getPositionInByteArray(block) + 2], data[currParam.getPositionInByteArray(block) + 3]};
                    long currParamValue;
                    if (currParam.equals(MemoryMap.Parameters.MAX_PRESSURE) || currParam.equals(MemoryMap.Parameters.MIN_PRESSURE)) {
                        // The big-endian float is truncated toward zero, e.g. 12.9 becomes 12.
                        currParamValue = Float.valueOf(ByteBuffer.wrap(arrayOfCurrentParam).order(ByteOrder.BIG_ENDIAN).getFloat()).intValue();
                    } else if (currParam.equals(MemoryMap.Parameters.EEPROM)) {
                        // Halves are swapped first and then read as an unsigned 32-bit value
                        // through the mask, so {0x00, 0x01, 0x00, 0x02} is read as 0x00020001 =
                        // 131073.
                        currParamValue = 0xFFFFFFFFL & ByteBuffer.wrap(processEEPROMByteArray(arrayOfCurrentParam)).order(ByteOrder.BIG_ENDIAN).getInt();
                    } else {
                        currParamValue = ByteBuffer.wrap(arrayOfCurrentParam).order(ByteOrder.BIG_ENDIAN).getInt();
                    }
                    finalString.append(AESCrypt.encrypt("AES_KEY_PLACEHOLDER",
                            CSVUtils.formatCSVStringFromKeyValuePair(currParam.name(), Long.toString(currParamValue))));
                } else {
                    byte[] arrayOfCurrentParam = new byte[]{data[currParam.getPositionInByteArray(block)], data[currParam.getPositionInByteArray(block) + 1]};
                    long currParamValue;
                    // SignType picks the sign-extending or the zero-extending 2-byte read.
                    if (currParam.getSignType() == MemoryMap.SignType.SIGNED) {
                        currParamValue = Convert2bytesHexaFormatToInt(arrayOfCurrentParam);
                    } else {
                        currParamValue = Convert2bytesHexaFormatToUInt(arrayOfCurrentParam);
                    }
                    finalString.append(AESCrypt.encrypt("AES_KEY_PLACEHOLDER",
                            CSVUtils.formatCSVStringFromKeyValuePair(currParam.name(), Integer.toString((int) currParamValue))));
                }
            }
        }
        return finalString.toString();
    }

    /**
     * Produces plain (unencrypted) CSV lines, each ending in a newline. samples holds the ROL
     * value once ROL has been read earlier in this same loop, and 0 until then. A STIM value of
     * zero or below returns at once without the DOWNLOADED timestamp line that is appended
     * otherwise.
     */
    public static String parseLogs(byte[] data, int block) {
        StringBuilder finalString = new StringBuilder();
        int samples = 0;
        for (int i = 0; i < MemoryMap.Parameters.logValues().length; i++) {
            MemoryMap.Parameters currParam = MemoryMap.Parameters.logValues()[i];
            if (currParam.getParamAddressBlocksCount() > block) {
                if (currParam.equals(MemoryMap.Parameters.SAMPLE)) {
                    List<Integer> firstSubSet = new ArrayList<>();
                    List<Integer> secondSubSet = new ArrayList<>();
                    boolean firstSubsetMark = false;
                    int pos = 0;
                    boolean endLoop = false;
                    // Walks 2-byte unsigned words from SAMPLE's position up to HARDWARE_TYPE's
                    // block-0 position, and stops early on a second 0x8000 word, or on the first
                    // one if samples is 0.
                    while (!endLoop && currParam.getPositionInByteArray(block) + pos < MemoryMap.Parameters.HARDWARE_TYPE.getPositionInByteArray(0)) {
                        byte[] arrayOfCurrentParam = new byte[]{data[currParam.getPositionInByteArray(block) + pos], data[currParam.getPositionInByteArray(block) + pos + 1]};
                        pos += 2;
                        long currParamValue = Convert2bytesHexaFormatToUInt(arrayOfCurrentParam);
                        // When samples is 1, words of 0 and 0xFFFF are skipped.
                        if (samples == 1 && (currParamValue == 0 || currParamValue == 0xFFFFL)) {
                            continue;
                        }
                        // 0x8000 marks the boundary between the two sample subsets
                        if (currParamValue == 32768L) {
                            if (firstSubsetMark || samples == 0) {
                                endLoop = true;
                            }
                            firstSubsetMark = true;
                            continue;
                        }
                        // Words read before the first 0x8000 go to secondSubSet and those after it
                        // go to firstSubSet. The output then lists the post-marker words first,
                        // e.g. 5, 6, 0x8000, 7, 8 gives 7, 8, 5, 6.
                        if (!firstSubsetMark) {
                            secondSubSet.add((int) currParamValue);
                        } else {
                            firstSubSet.add((int) currParamValue);
                        }
                    }
                    firstSubSet.addAll(secondSubSet);
                    for (int j = 0; j < firstSubSet.size(); j++) {
                        finalString.append(CSVUtils.formatCSVStringFromKeyValuePair(currParam.name(), firstSubSet.get(j).toString()) + "\n");
                    }
                } else if (currParam.equals(MemoryMap.Parameters.MAX_PRESSURE) || currParam.equals(MemoryMap.Parameters.SERIAL0_SILICONID) || currParam.equals(MemoryMap.Parameters.MIN_PRESSURE) || currParam.equals(MemoryMap.Parameters.EEPROM)) {
                    // Same 4-byte decoding as in parseParameters: floats truncated, EEPROM halves
                    // swapped and read unsigned, the others read as signed int.
                    byte[] arrayOfCurrentParam = new byte[]{data[currParam.getPositionInByteArray(block)], data[currParam.getPositionInByteArray(block) + 1], data[currParam.getPositionInByteArray(block) + 2], data[currParam.getPositionInByteArray(block) + 3]};
                    long currParamValue;
                    if (currParam.equals(MemoryMap.Parameters.MAX_PRESSURE) || currParam.equals(MemoryMap.Parameters.MIN_PRESSURE)) {
                        currParamValue = Float.valueOf(ByteBuffer.wrap(arrayOfCurrentParam).order(ByteOrder.BIG_ENDIAN).getFloat()).intValue();
                    } else if (currParam.equals(MemoryMap.Parameters.EEPROM)) {
                        currParamValue = 0xFFFFFFFFL & (ByteBuffer.wrap(processEEPROMByteArray(arrayOfCurrentParam)).order(ByteOrder.BIG_ENDIAN).getInt());
                    } else {
                        currParamValue = ByteBuffer.wrap(arrayOfCurrentParam).order(ByteOrder.BIG_ENDIAN).getInt();
                    }
                    finalString.append(CSVUtils.formatCSVStringFromKeyValuePair(currParam.name(), Long.toString(currParamValue)) + "\n");
                } else {
                    byte[] arrayOfCurrentParam = new byte[]{data[currParam.getPositionInByteArray(block)], data[currParam.getPositionInByteArray(block) + 1]};
                    long currParamValue;
                    if (currParam.getSignType() == MemoryMap.SignType.SIGNED) {
                        currParamValue = Convert2bytesHexaFormatToInt(arrayOfCurrentParam);
                    } else {
                        currParamValue = Convert2bytesHexaFormatToUInt(arrayOfCurrentParam);
                    }
                    // Records ROL so a SAMPLE parameter later in the list can apply the skip rule
                    // above.
                    if (currParam.equals(MemoryMap.Parameters.ROL)) {
                        samples = (int) currParamValue;
                    }
                    finalString.append(CSVUtils.formatCSVStringFromKeyValuePair(currParam.name(), Long.toString(currParamValue)) + "\n");
                    if (currParam.equals(MemoryMap.Parameters.STIM) && currParamValue <= 0) {
                        return finalString.toString();
                    }
                }
            }
        }
        Date date = new Date();
        finalString.append(CSVUtils.formatCSVStringFromKeyValuePair("DOWNLOADED", DateUtils.getDateFormat().format(date)) + "\n");
        return finalString.toString();
    }

    /**
     * Big-endian low 16 bits, e.g. 2047 gives {0x07, 0xFF} and -1 gives {0xFF, 0xFF}.
     */
    public static byte[] ConvertIntTo2bytesHexaFormat(int n) {
        int nHex = n;
        byte MSB;
        byte LSB;
        MSB = (byte) ((nHex >> 8) & (0xFF));
        LSB = (byte) (nHex & (0xFF));
        return new byte[]{MSB, LSB};
    }

    /**
     * Big-endian low 32 bits, so higher bits of n are discarded.
     */
    public static byte[] ConvertLongTo4bytesHexaFormat(long n) {
        long nHex = n;
        byte MSB2, MSB1, MSB0;
        byte LSB;
        MSB2 = (byte) ((nHex >> 24) & (0xFF));
        MSB1 = (byte) ((nHex >> 16) & (0xFF));
        MSB0 = (byte) ((nHex >> 8) & (0xFF));
        LSB = (byte) (nHex & (0xFF));
        return new byte[]{MSB2, MSB1, MSB0, LSB};

    }

}
