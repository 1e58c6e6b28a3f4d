/*
 * Streams live pen input as path descriptors, points with position, pressure, phase and time, and
 * new-layer notices.
 */
package com.renreria.smartpad.callbacks;

import com.renreria.smartpad.enums.PathPointPhase;
import com.renreria.smartpad.enums.PenType;

/**
 * Pen data of real-time (live) mode.
 */
public interface SmartPadRealTimeCallback extends SmartPadCallback {
    void onPathDescriptor(long pathId, PenType penType, byte[] penId);

    void onPathPoint(int x, int y, int pressure, PathPointPhase pathPointPhase, long timestamp);

    void onNewLayerCreated();
}
