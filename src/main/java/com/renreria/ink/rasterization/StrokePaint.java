package com.renreria.ink.rasterization;

/**
 * Appearance of a stroke: colour, width, alpha and round caps. A NaN width or alpha means the value
 * comes per point from the path.
 */
public class StrokePaint {
    private int color = 0xFF000000;
    private float width = 1f;
    private float alpha = 1f;
    private boolean roundCapBeginning = true;
    private boolean roundCapEnding = true;

    public void copy(StrokePaint paint) {
        color = paint.color;
        width = paint.width;
        alpha = paint.alpha;
        roundCapBeginning = paint.roundCapBeginning;
        roundCapEnding = paint.roundCapEnding;
    }

    /**
     * Sets the colour and, from its alpha byte, the alpha.
     */
    public void setColor(int color) {
        this.color = color;
        this.alpha = (color >>> 24) / 255f;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void useVariableWidth() {
        width = Float.NaN;
    }

    public boolean shouldDrawWithVariableWidth() {
        return Float.isNaN(width);
    }

    /**
     * Sets the alpha (0 to 1); a set value also goes into the colour's alpha byte.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (!Float.isNaN(alpha)) {
            color = (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
        }
    }

    public float getAlphaAsFloat() {
        return alpha;
    }

    public void useVariableAlpha() {
        alpha = Float.NaN;
    }

    public boolean shouldDrawWithVariableAlpha() {
        return Float.isNaN(alpha);
    }

    public void setRoundCaps(boolean beginning, boolean ending) {
        roundCapBeginning = beginning;
        roundCapEnding = ending;
    }

    public boolean hasRoundCapBeginning() {
        return roundCapBeginning;
    }

    public boolean hasRoundCapEnding() {
        return roundCapEnding;
    }
}
