package com.renreria.smartpad.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Static helpers for packing and unpacking protocol fields. Multi-byte values are little endian
 * unless the method name ends in BE, and nothing checks bounds.
 */
public class ByteUtils {

    /**
     * The date format stores the year as two decimal digits counted from this base, so only years
     * 2000 to 2099 round-trip.
     */
    private static final int YEAR_BASE = 2000;

    /**
     * Byte offsets of each field in the six-byte date that getMilliseconds and getDate use.
     */
    public static final int DATE_BYTES_YEAR = 0;
    public static final int DATE_BYTES_MONTH = 1;
    public static final int DATE_BYTES_DAY = 2;
    public static final int DATE_BYTES_HOUR = 3;
    public static final int DATE_BYTES_MINUTE = 4;
    public static final int DATE_BYTES_SECONDS = 5;


    /**
     * Converts  array of ints to bytes
     *
     * @param data - array of ints
     * @return array of bytes
     */
    public static byte[] toBytes(int[] data) {

        byte[] ret = new byte[data.length];

        // Each int keeps only its low 8 bits, so 0x1FF becomes (byte) 0xFF.
        for (int i = 0; i < data.length; i++) {
            ret[i] = (byte) data[i];
        }

        return ret;
    }


    /**
     * Checks if dataArray starts with searchChuck
     *
     * @param searchChuck - search chuck
     * @param dataArray   - array to check
     *
     * @return true if dataArray starts with searchChuck, false otherwise
     */
    public static boolean arrayStartsWith(byte[] searchChuck, byte[] dataArray) {
        // An empty searchChuck always matches, even against an empty dataArray.
        if (searchChuck.length > dataArray.length) {
            return false;
        }

        for (int i = 0; i < searchChuck.length; i++) {
            if (searchChuck[i] != dataArray[i]) {
                return false;
            }
        }

        return true;
    }


    /**
     * Checks if dataArray starts with searchChuck
     *
     * @param searchChuck - search chuck
     * @param dataArray   - array to check
     * @return true if dataArray starts with searchChuck, false otherwise
     */
    public static boolean arrayStartsWith(byte searchChuck, byte[] dataArray) {
        // dataArray must hold at least one byte, or this throws ArrayIndexOutOfBoundsException.
        return dataArray[0] == searchChuck;
    }


    /**
     * Writes the low 16 bits, low byte first. For example, 0x1234 gives {0x34, 0x12}, and any
     * higher bits are dropped.
     */
    public static byte[] shortToLE(int value) {
        byte[] data = new byte[2];
        data[0] = (byte) (value & 0x00FF);
        data[1] = (byte) ((value >> 8) & 0x00FF);
        return data;
    }

    /**
     * Converts integer value to signed 32bit word in little endian format.
     */
    public static byte[] int32ToLE(int value) {
        byte[] data = new byte[4];
        data[0] = (byte) (value & 0x00FF);
        data[1] = (byte) ((value >> 8) & 0x00FF);
        data[2] = (byte) ((value >> 16) & 0x00FF);
        data[3] = (byte) ((value >> 24) & 0x00FF);
        return data;
    }



    /**
     * Only the low 32 bits of the long are written. Higher bits are dropped.
     */
    public static byte[] int32ToLE(long value) {
        byte[] data = new byte[4];
        data[0] = (byte) (value & 0x00FF);
        data[1] = (byte) ((value >> 8) & 0x00FF);
        data[2] = (byte) ((value >> 16) & 0x00FF);
        data[3] = (byte) ((value >> 24) & 0x00FF);
        return data;
    }


    /**
     * Translates bytes(big endian) array to positive integer.
     *
     * @param bytes       Data to be translated.
     * @param startoffset Start offset of translate field.
     * @return Result positive integer value.
     */
    public static int bytesToUShortBE(byte[] bytes, int startoffset) {
        // The first byte is the high byte, so {0x12, 0x34} gives 0x1234 (4660). The masks stop
        // sign extension of negative bytes.
        byte b1, b2;
        b2 = bytes[startoffset];
        b1 = bytes[startoffset + 1];
        return (b1 & 0xFF) + ((b2 & 0xFF) << 8);
    }


    /**
     * Parses 16 bits (little endian) into positive integer.
     *
     * @param bytes      Data to be translated.
     * @param startoffet Start offset of translate field.
     * @return Result positive integer value.
     */
    public static int bytesToUShortLE(byte[] bytes, int startoffet) {
        byte b1, b2;

        // The first byte is the low byte, so {0x34, 0x12} gives 0x1234. The result is always in 0
        // to 65535.
        b1 = bytes[startoffet];
        b2 = bytes[startoffet + 1];

        return (b1 & 0xFF) + ((b2 & 0xFF) << 8);
    }


    /**
     * Translates bytes to unsigned int8 value.
     *
     * @param bytes       Data to be translated.
     * @param startoffset Start offset of translate field.
     * @return Result positive integer value.
     */
    public static int bytesToUINT8(byte[] bytes, int startoffset) {
        return bytes[startoffset] & 0xFF;
    }


    /**
     * Translates 4 bytes(big endian) array to positive integer.
     *
     * @param bytes       Data to be translated.
     * @param startoffset Start offset of translate field.
     * @return Result positive integer value.
     */
    public static int bytesToUINT32BE(byte[] bytes, int startoffset) {
        byte b1, b2, b3, b4;
        b1 = bytes[startoffset];
        b2 = bytes[startoffset + 1];
        b3 = bytes[startoffset + 2];
        b4 = bytes[startoffset + 3];
        // The high byte is shifted into the int's sign bit, so values of 0x80000000 and above come
        // back negative.
        return (b4 & 0xFF) + ((b3 & 0xFF) << 8) + ((b2 & 0xFF) << 16) + ((b1 & 0xFF) << 24);
    }

    /**
     * Translates 4 bytes(little endian) array to positive integer.
     *
     * @param bytes       Data to be translated.
     * @param startoffset Start offset of translate field.
     * @return Result positive integer value.
     */
    public static int bytesToUINT32LE(byte[] bytes, int startoffset) {
        byte b1, b2, b3, b4;
        // Reads from the highest address down, so {0x78, 0x56, 0x34, 0x12} gives 0x12345678.
        b1 = bytes[startoffset + 3];
        b2 = bytes[startoffset + 2];
        b3 = bytes[startoffset + 1];
        b4 = bytes[startoffset];
        return (b4 & 0xFF) + ((b3 & 0xFF) << 8) + ((b2 & 0xFF) << 16) + ((b1 & 0xFF) << 24);
    }


    /**
     * Translates binary date representation (YYMMDDHHMMSS) to milliseconds
     *
     * @param data   value to be translated
     * @param offset where translated value begins
     * @return milliseconds since 1970
     */
    public static long getMilliseconds(byte[] data, int offset) {
        int year, month, day, hour, minutes, seconds;

        // decode bytes
        year = YEAR_BASE + hex2Decimal(data[offset] & 0xFF);
        // Each byte holds two decimal digits, one per nibble. For example, 0x25 decodes to 25.
        month = hex2Decimal(data[offset + 1] & 0xFF);
        day = hex2Decimal(data[offset + 2] & 0xFF);
        hour = hex2Decimal(data[offset + 3] & 0xFF);
        minutes = hex2Decimal(data[offset + 4] & 0xFF);
        seconds = hex2Decimal(data[offset + 5] & 0xFF);

        // construct calendar
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero based, and the encoded month is 1 to 12.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        // getInstance starts from the current time, so without this the result would carry the
        // current millisecond.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();

    }

    /**
     * Converts date represented by milliseconds to binary representation (YYMMDDHHMMSS)
     *
     * @param timestamp to be converted
     * @return array of 6 bytes with date in binary representation (HEX format)
     */
    public static byte[] getDate(long timestamp) {
        byte year, month, day, hour, minutes, seconds;

        // Uses UTC so the encoded fields do not depend on the device time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        cal.setTimeInMillis(timestamp);

        cal.get(Calendar.MILLISECOND);

        // encode bytes
        year = decimal2Hex(cal.get(Calendar.YEAR) - YEAR_BASE);
        month = decimal2Hex(cal.get(Calendar.MONTH) + 1); // Calendar months start at 0
        day = decimal2Hex(cal.get(Calendar.DAY_OF_MONTH));
        hour = decimal2Hex(cal.get(Calendar.HOUR_OF_DAY));
        minutes = decimal2Hex(cal.get(Calendar.MINUTE));
        seconds = decimal2Hex(cal.get(Calendar.SECOND));

        return new byte[]{year, month, day, hour, minutes, seconds};
    }


    /**
     * Packs a UX timestamp as seconds and sub-second part in a six bytes array (32 bits + 16 bits).
     *
     * @param milis - date in milis
     * @return array containing packed six bytes
     */
    public static byte[] gateDateUxTimestamp48(long milis) {

        int sec;
        int tenthsOfMillis;

        // Layout is 4 bytes of whole seconds (LE) followed by a 2-byte field (LE). For example,
        // 1500 ms gives sec 1 and field 5000, which is {01 00 00 00 88 13}.
        sec = (int) (milis / 1000);
        tenthsOfMillis = (int) ((milis % 1000) * 10);



        byte[] secBytes = int32ToLE(sec);
        byte[] tenthsOfMillisBytes = shortToLE(tenthsOfMillis);

        byte[] result = new byte[6];

        System.arraycopy(secBytes, 0, result, 0, 4);
        System.arraycopy(tenthsOfMillisBytes, 0, result, 4, 2);

        return result;
    }

    /**
     * Converts a 48 bit timestamp representation to long (64bit) miliseconds representation
     *
     * @param bytes - data to convert
     * @param startOffset - offset in bytes where 48 bit value starts
     * @return converted value
     */
    public static long uxTimestamp48ToDateInMilis(byte[] bytes, int startOffset) {

        // Reads the layout written by gateDateUxTimestamp48: seconds at startOffset and the 2-byte
        // field at startOffset + 4, six bytes in all.
        long sec = ByteUtils.bytesToUINT32LE(bytes, startOffset);
        long tenthsOfMillis = ByteUtils.bytesToUShortLE(bytes, startOffset + 4);
        return (sec* 1000 + tenthsOfMillis / 10);
    }


    /**
     * Converts date in binary format (HEX) to decimal representation
     *
     * @param data - date in HEX format
     * @return date in decimal format
     */
    private static int hex2Decimal(int data) {
        // Reads the high nibble as tens and the low nibble as units. For example, 0x25 (37) gives
        // 2 * 10 + 5 = 25. Each nibble is expected to be 0 to 9.
        int ret = data / 16;

        ret *= 10;

        ret += data % 16;

        return ret;
    }

    /**
     * Converts int representation of the date in decimal format to date in HEX format
     *
     * @param data - date in decimal format
     * @return date in HEX format
     */
    private static byte decimal2Hex(int data) {
        // Reverses hex2Decimal for 0 to 99. For example, 25 gives 2 * 16 + 5 = 0x25.
        return (byte) ((data / 10) * 16 + (data % 10));
    }
}
