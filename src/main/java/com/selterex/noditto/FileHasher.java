/*
 * Computes a stream's SHA-256 digest and returns it as 64 lowercase hex characters.
 */
package com.selterex.noditto;

import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {

    public static String sha256Hex(InputStream in) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] buf = new byte[1024 * 1024]; // 1MB
        int len;
        // Reads to the end of the stream in 1 MiB chunks; the stream is not closed here.
        while ((len = in.read(buf)) > 0) {
            md.update(buf, 0, len);
        }
        return toHex(md.digest());
    }

    private static String toHex(byte[] bytes) {
        char[] hex = "0123456789abcdef".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            // The high nibble comes first, so 0xAF gives 'a' then 'f'.
            out[i * 2] = hex[v >>> 4];
            out[i * 2 + 1] = hex[v & 0x0F];
        }
        return new String(out);
    }
}
