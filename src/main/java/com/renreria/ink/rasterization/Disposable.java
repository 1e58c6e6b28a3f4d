package com.renreria.ink.rasterization;

/**
 * An object holding renderer resources that must be released with {@link #dispose()}.
 */
public interface Disposable {
    boolean isDisposed();

    void dispose() throws DisposableException;
}
