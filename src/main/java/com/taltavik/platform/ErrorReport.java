/*
 * Carries an error message and a Throwable; the constructor sets only those two fields.
 */
package com.taltavik.platform;

public class ErrorReport {
	
	public String message;
	public Exception exception;
	public Throwable throwable;
	
	public ErrorReport(String message, Throwable throwable){
		this.message = message;
		this.throwable = throwable;
	}
	
}
