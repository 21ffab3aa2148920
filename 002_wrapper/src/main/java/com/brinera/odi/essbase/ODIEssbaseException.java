package com.brinera.odi.essbase;

/**
 * Checked exception of the Essbase wrapper, thrown when an extraction cannot be set up.
 */
public class ODIEssbaseException extends Exception {

	public ODIEssbaseException(String message) {
		super(message);
	}

	public ODIEssbaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
