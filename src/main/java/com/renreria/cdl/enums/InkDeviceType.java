package com.renreria.cdl.enums;

/**
 * The kinds of ink device.
 */
public enum InkDeviceType
{
    BAMBOO_SPARK,
    BAMBOO_SLATE,
    SKETCHPAD_PRO,
    INTUOS_PRO,
    PHU_111
}
