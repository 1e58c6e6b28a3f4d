package com.renreria.smartpad.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The two time formats the commands and the pad exchange.
 */
public class ProtocolParsingTest {

    @Test
    public void ux48TimestampRoundTripsToTheMillisecond() {
        long time = 1718035201234L;
        byte[] bytes = ByteUtils.gateDateUxTimestamp48(time);
        // Whole seconds, then the sub-second part in 1/10 ms.
        assertArrayEquals(ByteUtils.int32ToLE(1718035201), new byte[]{bytes[0], bytes[1], bytes[2], bytes[3]});
        assertEquals(2340, ByteUtils.bytesToUShortLE(bytes, 4));
        assertEquals(time, ByteUtils.uxTimestamp48ToDateInMilis(bytes, 0));
    }

    @Test
    public void bcdDateRoundTripsToTheSecond() {
        long time = 1718035201234L; // 2024-06-10 16:00:01.234 UTC
        byte[] bytes = ByteUtils.getDate(time);
        assertArrayEquals(new byte[]{0x24, 0x06, 0x10, 0x16, 0x00, 0x01}, bytes);
        byte[] answer = new byte[8];
        System.arraycopy(bytes, 0, answer, 2, 6);
        assertEquals(time - 234, ByteUtils.getMilliseconds(answer, 2));
    }
}
