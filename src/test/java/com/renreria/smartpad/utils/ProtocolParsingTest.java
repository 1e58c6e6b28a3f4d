/*
 * Exercises the byte-level helpers that encode and decode the pad protocol: a 48-bit Unix
 * timestamp, a BCD date, unsigned reads of bytes and length fields, and the parsing of a stored
 * file of pen strokes into path callbacks.
 */
package com.renreria.smartpad.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renreria.smartpad.callbacks.SmartPadSyncCallback;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The time formats, fields and stored files the commands and the pad exchange.
 */
public class ProtocolParsingTest {

    @Test
    public void ux48TimestampRoundTripsToTheMillisecond() {
        long time = 1718035201234L;
        // 1718035201234 ms splits into 1718035201 s, written as a little-endian int32, and 234 ms,
        // written as 2340 tenths of a millisecond in the next two bytes, so decoding loses
        // nothing.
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
        // Each byte holds two decimal digits (BCD): year 24, month 06, day 10, hour 16, minute 00,
        // second 01, with no room for milliseconds.
        assertArrayEquals(new byte[]{0x24, 0x06, 0x10, 0x16, 0x00, 0x01}, bytes);
        byte[] answer = new byte[8];
        // Placing the date at offset 2 checks that getMilliseconds honours its offset.
        System.arraycopy(bytes, 0, answer, 2, 6);
        assertEquals(time - 234, ByteUtils.getMilliseconds(answer, 2));
    }

    @Test
    public void bytesAndLengthsAbove127ReadUnsigned() {
        assertEquals(200, ByteUtils.bytesToUINT8(new byte[]{(byte) 200}, 0));
        // Byte 1 is the length of the data that starts at byte 2; 130 is stored as a negative Java
        // byte, so a signed read would give a wrong length.
        byte[] response = new byte[2 + 130];
        response[1] = (byte) 130;
        response[131] = 7;
        byte[] data = ResponseParser.getResponseData(response);
        assertEquals(130, data.length);
        assertEquals(7, data[129]);
    }

    @Test
    public void storedStrokeEndedByHoverPointsEndsOnceAndNextBegins() throws Exception {
        final List<String> paths = new ArrayList<>();
        // A dynamic proxy records every callback by method name, and each onPathPoint by its first
        // four arguments: the point's three values and its BEGIN or END mark.
        SmartPadSyncCallback callback = (SmartPadSyncCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SmartPadSyncCallback.class}, (proxy, method, args) -> {
                    paths.add(method.getName().equals("onPathPoint") ? Arrays.toString(Arrays.copyOf(args, 4)) : method.getName());
                    return null;
                });
        // A FILE_VERSION_01 file of 8-byte chunks (4 shorts): d starts a stroke descriptor, p a point;
        // two hover points (pressure 0) end the first stroke, and four p the file.
        int d = 0xFA, p = 0xFFFF;
        int[] chunks = {d, 0, 0, 0, p, 100, 200, 500, p, 110, 210, 600, p, 120, 220, 0, p, 130, 230, 0, p, 140, 240, 700,
                p, 150, 250, 800, d, 0, 0, 0, p, 50, 60, 300, p, 55, 66, 400, p, p, p, p};
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The file starts with a 16-byte header: the version as a little-endian int32, then 12
        // zero bytes.
        file.write(ByteUtils.int32ToLE(SmartPadDecompressor.FILE_VERSION_01), 0, 4);
        file.write(new byte[12], 0, 12);
        for (int i = 0; i < chunks.length; i++) {
            if (i % 4 == 0) {
                file.write(0xFF); // the next four values are given whole
            }
            file.write(ByteUtils.shortToLE(chunks[i]), 0, 2);
        }
        assertTrue(new SmartPadDataParser().parseRecordedData(callback, file.toByteArray(), 0));
        // The hover points at 120 and 130 are not reported. The point before them ends the stroke
        // once, 140 begins a new one, and 150 ends it at the next descriptor; 55 ends the last
        // stroke at the closing four p values.
        assertEquals(asList("onPathDescriptor", "[100, 200, 500, BEGIN]", "[110, 210, 600, END]", "[140, 240, 700, BEGIN]",
                "[150, 250, 800, END]", "onPathDescriptor", "[50, 60, 300, BEGIN]", "[55, 66, 400, END]"), paths);
    }
}
