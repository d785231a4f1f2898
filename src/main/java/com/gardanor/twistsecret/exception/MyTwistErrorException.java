/*
 * Checked exception that carries a numeric status code and the WSError list behind a failure. No
 * message or cause is passed to Exception.
 */
package com.gardanor.twistsecret.exception;

import com.gardanor.twistsecret.model.WSError;

import java.util.List;

public class MyTwistErrorException extends Exception {

	private int mStatusCode;
	private List<WSError> mErrors;

	public MyTwistErrorException(int code, List<WSError> errors) {
		super();
		mStatusCode = code;
		mErrors = errors;
	} 

	public int getStatusCode() {
		return mStatusCode;
	}

	public List<WSError> getErrors() {
		return mErrors;
	}


}
