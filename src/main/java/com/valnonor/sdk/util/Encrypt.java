package com.valnonor.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the keys and values of the saved user data (Base64 of the UTF-8 text).
 */
public class Encrypt {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
