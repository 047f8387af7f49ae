package com.app.core.logging;

/**
 * Turns the application token into a host name label: lower-case hex of its UTF-8 bytes, which
 * keeps it reversible and free of characters a host name can't hold.
 */
public class AppTokenEncoder {
    public static String encode(String appToken) {
        StringBuilder label = new StringBuilder();
        try {
            for (byte b : appToken.getBytes("UTF-8")) {
                label.append(Integer.toHexString((b & 255) | 256).substring(1));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return label.toString();
    }
}
