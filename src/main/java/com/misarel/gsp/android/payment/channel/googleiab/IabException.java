/*
 * An exception that carries the IabResult behind it. Each constructor builds or receives an
 * IabResult, uses that result's message as the exception message, and keeps the result for
 * getResult.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IABResult (and status code) that led to this exception. */
	public IabResult getResult() { return mResult; }
}
