package com.renreria.inkcanvas.control;

/**
 * Listener that InkPathBuilder keeps for inking events (set through setInkingListener).
 */
public interface InkingListener {
}
