/*
 * Checked exception holding just a message string, adding nothing beyond its serialVersionUID.
 */
package com.garmin.android.connectiq.exception;

public class ServiceUnavailableException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public ServiceUnavailableException(String message) {
		super(message);
	}
}
