/*
 * encrypt and decrypt share CreateCipher, which turns the key text into an AES key and sets up GCM
 * with a given nonce. encrypt draws a fresh nonce on every call, so equal inputs give different
 * outputs, and decrypt reads the nonce back from the first twelve bytes.
 */
package sytetia.base.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of text with a key derived from a key text. The cipher text is upper-case hex
 * (a random nonce followed by the sealed data), so it survives strings and AIDL. A wrong key or
 * damaged text makes decrypt throw.
 */
public class SimpleCrypto
{
	/**
	 * Nonce length in bytes; with TAG_BITS the sealed data is 16 bytes longer than the clear text,
	 * so "abc" seals to 19 bytes and yields 2 × (12 + 19) = 62 hex characters.
	 */
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public static String encrypt(String szKey, String szClearText) throws Exception
	{
		byte[] arbtNonce = new byte[NONCE_LENGTH];
		new SecureRandom().nextBytes(arbtNonce);
		byte[] arbtSealed = CreateCipher(Cipher.ENCRYPT_MODE, szKey, arbtNonce).doFinal(szClearText.getBytes("UTF-8"));
		byte[] arbtResult = Arrays.copyOf(arbtNonce, NONCE_LENGTH + arbtSealed.length);
		System.arraycopy(arbtSealed, 0, arbtResult, NONCE_LENGTH, arbtSealed.length);
		return ToHex(arbtResult);
	}

	public static String decrypt(String szKey, String szEncrypted) throws Exception
	{
		byte[] arbtData = FromHex(szEncrypted);
		if (arbtData.length < NONCE_LENGTH)
			throw new IllegalArgumentException("cipher text too short");
		// The first twelve bytes are the nonce, and the rest, sealed text plus tag, goes to
		// doFinal.
		Cipher kCipher = CreateCipher(Cipher.DECRYPT_MODE, szKey, Arrays.copyOf(arbtData, NONCE_LENGTH));
		return new String(kCipher.doFinal(arbtData, NONCE_LENGTH, arbtData.length - NONCE_LENGTH), "UTF-8");
	}

	private static Cipher CreateCipher(int iMode, String szKey, byte[] arbtNonce) throws Exception
	{
		// The key is the first 16 bytes of the SHA-256 digest of the key text's UTF-8 bytes, which
		// gives AES-128.
		byte[] arbtKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(szKey.getBytes("UTF-8")), 16);
		Cipher kCipher = Cipher.getInstance("AES/GCM/NoPadding");
		kCipher.init(iMode, new SecretKeySpec(arbtKey, "AES"), new GCMParameterSpec(TAG_BITS, arbtNonce));
		return kCipher;
	}

	private static String ToHex(byte[] arbtData)
	{
		StringBuilder kBuilder = new StringBuilder(arbtData.length * 2);
		for (byte bt : arbtData)
			kBuilder.append(String.format("%02X", bt & 0xFF));
		return kBuilder.toString();
	}

	private static byte[] FromHex(String szHex)
	{
		// An odd length throws here; a pair that is not hex throws NumberFormatException from
		// parseInt, and lower-case digits are accepted.
		if (szHex.length() % 2 != 0)
			throw new IllegalArgumentException("odd hex length");
		byte[] arbtData = new byte[szHex.length() / 2];
		for (int i = 0; i < arbtData.length; i++)
			arbtData[i] = (byte) Integer.parseInt(szHex.substring(i * 2, i * 2 + 2), 16);
		return arbtData;
	}
}
