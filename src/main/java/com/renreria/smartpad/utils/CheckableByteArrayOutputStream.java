/*
 * Buffers written bytes in memory and computes the supplied Checksum over everything written so
 * far.
 */
package com.renreria.smartpad.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Checksum;

public class CheckableByteArrayOutputStream extends ByteArrayOutputStream {

    private Checksum check;

    public CheckableByteArrayOutputStream(Checksum check) {
        super();
        this.check = check;
    }

    public CheckableByteArrayOutputStream(int size, Checksum check) {
        super(size);
        this.check = check;
    }


    /**
     * Calculates checksum of the data written so far.
     *
     * @return calculated checksum
     */
    public synchronized  long calculateChecksum() {

        // Reset first so the value covers only buf from 0 to count and not earlier updates;
        // repeated calls therefore agree.
        check.reset();

        check.update(this.buf, 0, this.count);

        return check.getValue();
    }
}
