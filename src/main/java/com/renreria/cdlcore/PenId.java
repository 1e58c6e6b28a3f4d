package com.renreria.cdlcore;

import java.util.Arrays;

/**
 * The identifier bytes of the pen that drew a stroke.
 */
public class PenId
{
    private final byte[] id;

    public PenId(byte[] id)
    {
        this.id = Arrays.copyOf(id, id.length);
    }
}
