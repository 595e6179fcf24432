package dev.che1s.autofirework.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Names are compared normalized, so "Show " and "show" are one firework.
 */
public final class FireworkName {
    /**
     * One to 32 of a-z, 0-9, _ and -, checked after normalize: "Show " passes, "my show" does not.
     */
    private static final Pattern VALID = Pattern.compile("[a-z0-9_-]{1,32}");

    private FireworkName() {
    }

    public static String normalize(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isValid(String name) {
        return VALID.matcher(name).matches();
    }
}
