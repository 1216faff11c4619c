/*
 * Wraps a failed request step in one checked exception that records its kind (network, HTTP
 * status, JSON parsing or IO) and, for HTTP, the status code. Callers create it only through the
 * static factories, and makeToast later turns the kind into a short message.
 */
package com.raltebex.client.comm;

import android.content.Context;
import android.widget.Toast;

import com.lordebex.raltebex.R;

/**
 * 应用异常：网络、HTTP 状态码、JSON 解析、IO
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final byte TYPE_NETWORK = 1;
	public static final byte TYPE_HTTP_CODE = 2;
	public static final byte TYPE_JSON = 3;
	public static final byte TYPE_IO = 4;

	/**
	 * Picks the message in makeToast.
	 */
	private final byte type;
	/**
	 * Only http() sets this code; every other factory leaves it 0.
	 */
	private final int code;

	private AppException(byte type, int code, Exception cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	public byte getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	/**
	 * No cause is kept, because the status is the whole report: http(500) puts 500 into the
	 * http_status_code_error text.
	 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			Toast.makeText(ctx, ctx.getString(R.string.http_status_code_error, code), Toast.LENGTH_SHORT).show();
			break;
		case TYPE_JSON:
			Toast.makeText(ctx, R.string.json_parser_failed, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_IO:
			Toast.makeText(ctx, R.string.io_exception_error, Toast.LENGTH_SHORT).show();
			break;
		// TYPE_NETWORK also lands here, so any kind without its own case shows the not-connected
		// message.
		default:
			Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
