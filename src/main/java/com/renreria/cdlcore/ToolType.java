package com.renreria.cdlcore;

/**
 * The kind of pen a stroke was drawn with.
 */
public enum ToolType
{
    UNKNOWN,
    BALL_PEN,
    GEL_PEN
}
