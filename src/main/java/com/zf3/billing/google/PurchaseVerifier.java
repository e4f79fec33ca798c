package com.zf3.billing.google;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

abstract class PurchaseVerifier {
	private static final String TAG = "IABUtil/Security";

	/**
	 * Verifies that the data was signed with the given signature.
	 *
	 * @param publicKey  the public key to use for verifying.
	 * @param signedData the signed JSON string
	 * @param signature  the signature for the data, signed with the
	 *                       private key
	 */
	private static Boolean verifySignature(PublicKey publicKey, String signedData, String signature)
	{
		byte[] signatureBytes;
		try {
			signatureBytes = Base64.decode(signature, Base64.DEFAULT);
		}
		catch(IllegalArgumentException e) {
			Log.w(TAG, "Base64 decoding failed.");
			return Boolean.FALSE;
		}

		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());
			if(!sig.verify(signatureBytes)) {
				Log.w(TAG, "Signature verification failed...");
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}
		catch(NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		catch(InvalidKeyException e) {
			Log.e(TAG, "Invalid key specification.");
		}
		catch(SignatureException e) {
			Log.e(TAG, "Signature exception.");
		}
		return Boolean.FALSE;
	}



	/**
	 * Generates a PublicKey instance from a string containing the
	 * Base64-encoded public key.
	 *
	 * @param encodedPublicKey Base64-encoded public key
	 * @throws IOException if the key specification is invalid
	 */
	private static PublicKey parsePublicKey(String encodedPublicKey) throws IOException
	{
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch(NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		catch(InvalidKeySpecException e) {
			String msg = "Invalid key specification: " + e;
			Log.w(TAG, msg);
			throw new IOException(msg);
		}
	}



	public static boolean verifyPurchase(String purchaseData, String dataSignature)
	{
		final String LICENSE_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		if(TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(LICENSE_KEY) || TextUtils.isEmpty(dataSignature)) {
			Log.w(TAG, "Purchase verification failed: missing data.");
			return false;
		}

		try {
			Boolean result = verifySignature(parsePublicKey(LICENSE_KEY), purchaseData, dataSignature);
			return result.booleanValue();
		}
		catch(IOException e) {
			Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());
			return false;
		}
	}

}
