package com.taltavik.riextensions.iap.util;

/**
 * Exception thrown by the Base64 decoder.
 *
 */
public class Base64DecoderException extends Exception {

	/**
	 * Carries no message; use the String constructor when the cause of a decode failure is known.
	 */
	public Base64DecoderException() {
	}

	public Base64DecoderException( final String s ) {
		super (s );
	}
}
