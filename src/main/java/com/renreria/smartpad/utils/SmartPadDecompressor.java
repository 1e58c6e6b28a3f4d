/*
 * Decodes a compressed file into a stream of little-endian 16-bit values, four per row. The first
 * four bytes give the version, and data begins after a 4- or 16-byte header. Each control byte
 * holds one 2-bit code for each of four channels. A channel is predicted as twice its previous
 * value minus the one before, then kept, shifted by a signed byte, or replaced by a literal.
 * Callers run decompressData, then read getDecompressData, and finally call release.
 */
package com.renreria.smartpad.utils;

import java.io.ByteArrayOutputStream;

public class SmartPadDecompressor {

    public static final int FILE_VERSION_00 = 0x74623862;
    public static final int FILE_VERSION_01 = 0x65698267;

    private byte[] compressedData = null;
    private ByteArrayOutputStream decompressedData;
    private int[] bits;
    private int[] predict;
    private int[] diff;
    private short[] workbuffer;
    private int t0;
    private int t1;
    private int t2;
    private static final int LENGTH = 4;

    public SmartPadDecompressor(byte[] data) {
        compressedData = data;
        // The initial capacity is only a size hint; the stream grows if the output is larger.
        decompressedData = new ByteArrayOutputStream(compressedData.length * 5);
        initData();
    }

    /**
     * Returns -1 without writing anything if the version is unknown. Otherwise it returns the
     * number of bytes written, which is eight per control byte.
     */
    public int decompressData() {
        decompressedData.reset();
        int decompressedSize = -1;
        int versionId = getFileVersion();
        if (versionId == FILE_VERSION_00 || versionId == FILE_VERSION_01) {
            int srcIndex = LENGTH;
            if (versionId == FILE_VERSION_01)
                srcIndex = LENGTH * LENGTH;

            t0 = 0;
            t1 = LENGTH;
            t2 = 2 * LENGTH;

            while (srcIndex < compressedData.length) {
                byte b = compressedData[srcIndex++];

                bits[0] = b & 3;
                bits[1] = (b >> 2) & 3;
                bits[2] = (b >> 4) & 3;
                bits[3] = (b >> 6) & 3;

                for (int i = 0; i < LENGTH; i++) {
                    // Linear prediction over the last two rows: with a previous value of 100 and
                    // 96 before it, the prediction is 104.
                    predict[i] = (workbuffer[t1 + i] & 0xFFFF);
                    predict[i] *= 2;
                    predict[i] -= workbuffer[t2 + i] & 0xFFFF;
                }

                for (int i = 0; i < LENGTH; i++) {
                    diff[i] = 0;
                    switch (bits[i]) {
                        case 0:
                            diff[i] = 0;
                            workbuffer[t0 + i] = (short) predict[i];
                            break;
                        case 1:
                            // handled like case 0
                            diff[i] = 0;
                            workbuffer[t0 + i] = (short) predict[i];
                            break;
                        case 2:
                            // The byte is signed, so with the prediction of 104, a byte of -3
                            // gives 101.
                            diff[i] = compressedData[srcIndex++];
                            workbuffer[t0 + i] = (short) (predict[i] + diff[i]);
                            break;
                        case 3:
                            diff[i] = getShort(srcIndex) & 0xFFFF;
                            srcIndex += 2;
                            // Writing the literal into all three rows makes the next prediction
                            // equal to it, since 2v - v = v.
                            workbuffer[t0 + i] = workbuffer[t1 + i] = workbuffer[t2 + i] = (short) diff[i];
                            break;
                    }
                }
                // write each value as two bytes, little-endian
                for (int i = 0; i < LENGTH; i++) {
                    decompressedData.write((byte) workbuffer[t0 + i]);
                    decompressedData.write((byte) (workbuffer[t0 + i] >> 8));
                }

                // Rotates the row indices so the current row becomes the previous one and the
                // oldest slot is overwritten next.
                shiftBuffer();
            }

            decompressedSize = decompressedData.size();
        }
        return decompressedSize;
    }

    /**
     * After this, getDecompressData returns null and getFileVersion returns -1.
     */
    public void release() {
        compressedData = null;
        decompressedData = null;
    }

    public byte[] getDecompressData() {
        return decompressedData != null ? decompressedData.toByteArray() : null;
    }

    public int getFileVersion() {
        return compressedData == null ? -1 : ByteUtils.bytesToUINT32LE(compressedData, 0);
    }

    private short getShort(int index) {
        short b1 = compressedData[index + 1];
        short b0 = compressedData[index];
        // Reads the low byte first, so values are little-endian.
        return (short) ((b1 << 8) | (b0 & 0xFF));
    }

    private void shiftBuffer() {
        int ttemp = t2;
        t2 = t1;
        t1 = t0;
        t0 = ttemp;
    }

    private void initData() {
        workbuffer = new short[3 * LENGTH];
        predict = new int[LENGTH];
        diff = new int[LENGTH];
        bits = new int[LENGTH];
    }
}
