package com.renreria.cdlcore;

import com.renreria.ink.path.PathChunk;
import com.renreria.ink.rasterization.BlendMode;

/**
 * A stroke of a document: its built path with the look it is drawn with, the pen and tool that
 * drew it and the raw points it was built from.
 */
public class InkStroke extends InkNode
{
    private RawPoint[] rawPoints;
    private PathChunk path;
    private PenId penId;
    private ToolType toolType;
    private BlendMode blendMode;
    private int color;
    private float width;

    public void setRawPoints(RawPoint[] rawPoints)
    {
        this.rawPoints = rawPoints;
    }

    public PathChunk getPath()
    {
        return path;
    }

    public void setPath(PathChunk path)
    {
        this.path = path;
    }

    public void setPenId(PenId penId)
    {
        this.penId = penId;
    }

    public void setToolType(ToolType toolType)
    {
        this.toolType = toolType;
    }

    public BlendMode getBlendMode()
    {
        return blendMode;
    }

    public void setBlendMode(BlendMode blendMode)
    {
        this.blendMode = blendMode;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }
}
