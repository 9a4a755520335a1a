// Stand-in for the base library's Cryptography: AES (GCM) with a key made from the key text,
// Base64 text out and in. Decrypting with the wrong key fails.
package com.enfotech.basecomponent.utility.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography
{
	private static final int IV_LENGTH = 12;

	private Cipher CipherFor(int mode, String key, byte[] iv) throws Exception
	{
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	public String Encrypting(String text, String key) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] sealed = CipherFor(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array());
	}

	public String Decrypting(String text, String key) throws Exception
	{
		byte[] all = Base64.getDecoder().decode(text.trim());
		byte[] plain = CipherFor(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, IV_LENGTH))
				.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}
}
