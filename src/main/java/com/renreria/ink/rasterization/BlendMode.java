package com.renreria.ink.rasterization;

/**
 * How a source is combined with the pixels of the target layer.
 */
public enum BlendMode {
    /**
     * Source over destination.
     */
    BLENDMODE_NORMAL,
    /**
     * Source replaces destination inside the clip area.
     */
    BLENDMODE_OVERWRITE
}
