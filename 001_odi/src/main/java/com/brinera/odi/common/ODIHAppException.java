package com.brinera.odi.common;

/**
 * The checked exception every adapter step throws to the host.
 */
public class ODIHAppException extends Exception {

	private static final long serialVersionUID = 1L;

	public ODIHAppException(String message) {
		super(message);
	}

	public ODIHAppException(String message, Throwable cause) {
		super(message, cause);
	}
}
