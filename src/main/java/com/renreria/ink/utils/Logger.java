package com.renreria.ink.utils;

/**
 * Tagged logger of a class; the tag is the class's simple name and <code>enabled</code> tells
 * whether its debug output is wanted.
 */
public class Logger {
    private final String tag;
    private final boolean enabled;

    public Logger(Class<?> owner) {
        this(owner, false);
    }

    public Logger(Class<?> owner, boolean enabled) {
        this.tag = owner.getSimpleName();
        this.enabled = enabled;
    }
}
