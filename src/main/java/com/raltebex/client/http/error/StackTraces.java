/*
 * Renders an exception's printed stack trace into a String; a null exception, or any failure while
 * rendering, yields an empty string.
 */
package com.raltebex.client.http.error;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class StackTraces {
    public static String stackTraceOf(Exception e) {
        String ret = "";
        try {
            if (null != e) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(baos, true);
                e.printStackTrace(pw);
                pw.flush();
                // Decoded with the platform default charset, matching how the PrintWriter encoded
                // it.
                ret = new String(baos.toByteArray());
            }
        } catch (Exception e1) {
        }
        return ret;
    }
}
