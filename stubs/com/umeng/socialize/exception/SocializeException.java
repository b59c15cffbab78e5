// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize.exception.SocializeException): a sign-in/share failure.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String message) {
		super(message);
	}
}
