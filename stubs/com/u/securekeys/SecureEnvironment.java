// Stand-in for the SecureKeys runtime's SecureEnvironment: finds a key's stored value in
// ProcessedMap (keyed by the SHA-256 hex of the name) and returns it still encrypted; it decodes nothing.
package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecureEnvironment {
    private SecureEnvironment() {
    }

    /** Returns the stored (encrypted) value for key, or "" when there is none. */
    public static String getString(String key) {
        Object value = ProcessedMap.retrieve().get(sha256Hex(key));
        return value == null ? "" : value.toString();
    }

    private static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
