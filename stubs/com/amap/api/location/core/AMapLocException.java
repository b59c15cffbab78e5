// Stand-in for the AMap location SDK 1.x (com.amap.api.location.core.AMapLocException): the error of a fix.
package com.amap.api.location.core;

/** Error of a location fix; code 0 means the fix succeeded. */
public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
