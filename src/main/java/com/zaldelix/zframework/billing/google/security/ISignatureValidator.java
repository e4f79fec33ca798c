/*
 * Contract for checking signed data against its signature, answering true or false.
 */
package com.zaldelix.zframework.billing.google.security;

public interface ISignatureValidator {
	
	public boolean validate(String signedData, String signature);
	
}
