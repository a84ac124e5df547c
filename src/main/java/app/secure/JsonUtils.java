package app.secure;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes the values the SDK stores or receives (uid copy, token) as Base64 of UTF-8 text. */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String encode(String text) {
        // NO_WRAP keeps the output on one line; for example, "ab" encodes as "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Input that is not Base64 throws IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
