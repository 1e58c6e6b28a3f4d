/*
 * Reads little-endian fields in sequence from a byte array through a cursor; reads advance it by
 * the field size, peeks leave it. Nothing checks bounds, so reading past the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.renreria.smartpad.utils;

public class DataReader {
    private int index;
    private byte[] data;

    /**
     * Leaves data null, so setData must run before any read or peek.
     */
    public DataReader() {
        index = 0;
    }


    public DataReader(byte[] data) {
        this.data = data;
        index = 0;
    }

    public void setData(byte[] data) {
        this.data = data;
        index = 0;
    }

    public byte peekByte() {
        return data[index];
    }



    public byte readByte() {
        byte b = data[index];
        index++;
        return b;
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[length];

        System.arraycopy(data, index, bytes, 0, length);
        index += length;

        return bytes;
    }


    public void skipBytes(int howMuch) {
        index += howMuch;
    }

    public int peekUShort() {
        return ByteUtils.bytesToUShortLE(data, index);
    }

    public int readUShort() {
        int d = ByteUtils.bytesToUShortLE(data, index);
        index += 2;
        return d;
    }

    public int peekUInt() {
        return ByteUtils.bytesToUINT32LE(data, index);
    }

    /**
     * Returned as int, so values of 2^31 and above come out negative; bytes FF FF FF FF give -1.
     */
    public int readUInt() {
        int d = ByteUtils.bytesToUINT32LE(data, index);
        index += 4;
        return d;
    }

    public long readDateTimeUxTimestamp() {
        long date = ByteUtils.uxTimestamp48ToDateInMilis(data, index);
        index += 6;
        return date;
    }

    /**
     * Consumes six bytes: skips four, then returns the following little-endian 16-bit value.
     */
    public int readLostPoints() {
        skipBytes(4);
        int d = ByteUtils.bytesToUShortLE(data, index);
        index += 2;
        return d;
    }


}
