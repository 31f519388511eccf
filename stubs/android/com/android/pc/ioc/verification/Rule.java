// Stand-in for the IOC framework's validation rule (com.android.pc.ioc.verification.Rule).
package com.android.pc.ioc.verification;

public abstract class Rule<T> {
	private final String failureMessage;

	protected Rule(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public abstract boolean isValid(T view);
}
