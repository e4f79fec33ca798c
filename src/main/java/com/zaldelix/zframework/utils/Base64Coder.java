package com.zaldelix.zframework.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Coder {
	/** The Base64 text of the string's UTF-8 bytes, as HTTP basic authentication sends it. */
	public static String encodeString(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
