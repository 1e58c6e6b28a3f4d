package com.renreria.cdl.callbacks;

import com.renreria.cdlcore.InkStroke;
import com.renreria.ink.path.PathChunk;

/**
 * Receives the strokes drawn on a device in live mode as they grow.
 */
public interface LiveModeCallback
{
    void onStrokeStart(PathChunk pathChunk);

    void onStrokeUpdate(PathChunk pathChunk);

    void onStrokeEnd(PathChunk pathChunk, InkStroke inkStroke);

    void onNewLayerCreated();
}
