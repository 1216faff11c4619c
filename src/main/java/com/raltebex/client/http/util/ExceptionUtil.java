/*
 * Turns an exception's full stack trace into a string. Returns an empty string for null input, or
 * if writing the trace fails.
 */
package com.raltebex.client.http.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class ExceptionUtil {
	public static String getDetailMessage(Exception e) {
		String msg = "";
		if(e != null) {
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				PrintWriter printer = new PrintWriter(os, true);
				e.printStackTrace(printer);
				printer.flush();
				// Decodes the bytes with the platform default charset, the same one the
				// PrintWriter used to encode them.
				msg = new String(os.toByteArray());
			} catch (Exception e2) {
				msg = "";
			}
		}
		return msg;
	}
}
