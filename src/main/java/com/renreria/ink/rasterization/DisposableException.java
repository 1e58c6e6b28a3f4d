package com.renreria.ink.rasterization;

/**
 * Thrown when a disposed object is used or disposed again.
 */
public class DisposableException extends RuntimeException {
    public DisposableException(String message) {
        super(message);
    }
}
