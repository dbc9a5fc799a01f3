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
}
