package net.jalnedor.appdriver.sdk.communication;

/**
 * 通信リクエストの解析例外
 */

public final class RequestParseException extends Exception {
	/**
	 * 例外を生成する。
	 */
	public RequestParseException() {
	}
	/**
	 * 例外を生成する。
	 * @param msg エラーメッセージ
	 */
	public RequestParseException(String msg) {
		// Checked failure while building or parsing a request. RequestParser logs it rather than
		// rethrowing.
		super(msg);
	}
}
