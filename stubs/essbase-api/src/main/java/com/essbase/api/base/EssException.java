// Stand-in for the Essbase Java API (not the vendor's code): the checked exception its calls throw.
package com.essbase.api.base;

public class EssException extends Exception {

	public EssException(String message) {
		super(message);
	}
}
