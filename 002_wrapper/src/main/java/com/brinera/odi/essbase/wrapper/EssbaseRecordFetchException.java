package com.brinera.odi.essbase.wrapper;

/**
 * Unchecked exception thrown by the iterators' hasNext and next, which cannot throw checked
 * exceptions.
 */
public class EssbaseRecordFetchException extends RuntimeException {

	public EssbaseRecordFetchException(String message) {
		super(message);
	}

	public EssbaseRecordFetchException(String message, Throwable cause) {
		super(message, cause);
	}
}
