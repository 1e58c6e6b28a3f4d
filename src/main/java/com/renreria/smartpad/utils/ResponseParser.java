package com.renreria.smartpad.utils;

import com.renreria.smartpad.commons.Protocol;

import java.util.Arrays;

/**
 * Responses are laid out as tag (byte 0), value length (byte 1), then the value starting at byte
 * 2.
 */
public class ResponseParser {


    /**
     * Checks if response is ACK
     *
     * @param response
     * @return True if response is ACK, False otherwise
     */
    public static boolean isACK(byte[] response) {
        // This is an exact match, so extra trailing bytes make it fail. Two null arrays count as
        // equal.
        return Arrays.equals(response, Protocol.RESPONSE_ACKNOWLEDGED);
    }

    /**
     * Checks against NAK with non-zero error code
     *
     * @param response
     * @return true if response is NACK, false otherwise
     */
    public static boolean isNACK(byte[] response) {
        // An empty array throws here. When the tag matches, the response must have at least 3
        // bytes.
        boolean isAckOrNack = response[0] == Protocol.TAG_ACK_NACK;
        if (isAckOrNack) {
            byte valIsNackOrAck = getResponseValueAsByte(response);
            // Any non-zero code, 1 to 255, counts as NACK. A value of 0 means ACK.
            return ((getResponseLength(response) == 1) && valIsNackOrAck != 0);
        }

        return false;
    }

    public static byte getNACKErrorCode(byte[] response) {
        return getResponseValueAsByte(response);
    }

    /**
     * Gets V field of response as byte
     *
     * @param response
     * @return value of response
     */
    public static byte getResponseValueAsByte(byte[] response) {
        return response[2];
    }

    /**
     * Gets tag of response
     *
     * @param response
     * @return tag byte of response
     */
    public static byte getResponseTag(byte[] response) {
        return response[0];
    }


    /**
     * Gets length of V field from response
     *
     * @param response
     * @return length of V field
     */
    public static byte getResponseLength(byte[] response) {
        // The length byte is signed, so lengths above 127 read as negative.
        return response[1];
    }


    /**
     * Gets specific data position as byte from response
     *
     * @param response
     * @param dataPosition
     * @return byte at the given position
     */
    public static byte getResponseDataByte(byte[] response, int dataPosition) {
        return response[dataPosition];
    }

    public static byte[] getResponseData(byte[] response, int fromPosition, int length) {
        byte[] data = new byte[length];
        System.arraycopy(response, fromPosition, data, 0, length);
        return data;
    }

    public static byte[] getResponseData(byte[] response) {
        // The length byte is read unsigned here, so lengths of 128 to 255 are kept.
        int len = getResponseLength(response) & 0xFF;
        byte[] data = new byte[len];
        System.arraycopy(response, 2, data, 0, len);
        return data;
    }


    /**
     * Checks response against specific data
     *
     * @param response
     * @param checkAgainst
     * @return true if equals, false otherwise
     */
    public static boolean equals(byte[] response, byte[] checkAgainst) {
        return Arrays.equals(response, checkAgainst);
    }
}
