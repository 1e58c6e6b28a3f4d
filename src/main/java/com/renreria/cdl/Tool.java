package com.renreria.cdl;

import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.smooth.MultiChannelSmoothener;
import com.renreria.inkcanvas.control.InkPathBuilder;

/**
 * A pen tool: the path builder and smoothener that turn its points into a path, and the look of
 * the strokes it draws.
 */
interface Tool
{
    PathBuilder getPathBuilder();

    boolean hasVariableWidth();

    boolean hasVariableAlpha();

    boolean hasSmoothener();

    BlendMode getBlendMode();

    int getColor();

    float getWidth();

    InkPathBuilder.PathBuilderType getPathBuilderType();

    MultiChannelSmoothener getSmoothener();
}
