package com.renreria.cdlcore;

/**
 * A pen point as the device reported it, in device units, before any transformation.
 */
public class RawPoint
{
    private final int x;
    private final int y;
    private final int pressure;
    private final long timestamp;

    public RawPoint(int x, int y, int pressure, long timestamp)
    {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.timestamp = timestamp;
    }
}
