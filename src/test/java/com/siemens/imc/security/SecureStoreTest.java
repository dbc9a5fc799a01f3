/*
 * Checks SecureStore: a round trip with non-ASCII text, different ciphertexts for one value
 * through fresh IVs, and decrypting a value encrypted with the IV kept in the app's default
 * preferences.
 */
package com.siemens.imc.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.siemens.siara.SiaraTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(SiaraTestRunner.class)
public class SecureStoreTest {
	@Test
	public void encryptThenDecryptGivesTheValueBack() {
		Context context = RuntimeEnvironment.getApplication();
		String encrypted = SecureStore.encrypt(context, "jürgen@example.com");
		assertNotEquals("jürgen@example.com", encrypted);
		assertEquals("jürgen@example.com", SecureStore.decrypt(context, encrypted));
	}

	@Test
	public void eachEncryptionHasItsOwnIvAndOlderValuesStillDecrypt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String first = SecureStore.encrypt(context, "secret");
		String second = SecureStore.encrypt(context, "secret");
		// Equal plaintexts give different ciphertexts, and both must still decrypt.
		assertNotEquals(first, second);
		assertEquals("secret", SecureStore.decrypt(context, first));
		assertEquals("secret", SecureStore.decrypt(context, second));
		// A value written before: the IV kept in the preferences, the key the store derived above.
		byte[] iv = CipherUtil.generateIv();
		// Stores the IV under key iv in the package's default preferences file, with commit so it
		// is written before decrypt reads it.
		context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
				.putString("iv", TextCodec.encode(iv)).commit();
		// Encrypts with CipherUtil directly, passing the preference IV and null for the other two
		// arguments, then encodes with TextCodec; SecureStore must decrypt this form too.
		String older = TextCodec.encode(CipherUtil.encrypt(null, "older value", null, iv));
		assertEquals("older value", SecureStore.decrypt(context, older));
	}
}
