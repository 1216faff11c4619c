/*
 * Shared JSON settings; serialized output is not pretty-printed.
 */
package com.raltebex.json;

public interface JsonConstants {
    public static final String FORMAT = "JSON";
    public static final boolean PRETTY_FORMAT = false;
}
