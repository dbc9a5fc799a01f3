package com.siemens.imc.security;

import android.util.Base64;

/**
 * Text form of the binary values kept by {@link SecureStore} (Base64).
 */
final class TextCodec {
	private TextCodec() {
	}

	static String encode(final byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	static byte[] decode(final String text) {
		return text == null ? null : Base64.decode(text, Base64.DEFAULT);
	}
}
