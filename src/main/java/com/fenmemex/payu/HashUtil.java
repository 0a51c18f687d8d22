/*
 * Computes hex-encoded digests for a payment flow: digest picks HMAC-SHA1 keyed by trustAuthKey
 * when that key is non-empty, and otherwise SHA-512 over input followed by salt. Both hash methods
 * encode UTF-8 bytes and hand the raw result to toHex. digest$default calls digest with a null key
 * when its mask asks for it. The two hash paths fail differently: sha512 rethrows any error
 * unchecked, while hmacSha1 returns null.
 */
package com.fenmemex.payu;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public final class HashUtil {

    /**
     * Shared single instance, since the class keeps no state.
     */
    public static final HashUtil INSTANCE = new HashUtil();

    public final String sha512(final String s) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(s.getBytes(Charsets.UTF_8));
            return toHex(md.digest());
        } catch (Throwable t) {
            // sneakyThrow always throws, so this return never completes; it only satisfies the
            // compiler's need for a return path.
            throw sneakyThrow(t);
        }
    }

    public final String hmacSha1(final String data,
                                 final String key) {
        try {
            final SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(Charsets.UTF_8), "HmacSHA1");
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            final byte[] rawHmac = mac.doFinal(data.getBytes(Charsets.UTF_8));
            return toHex(rawHmac);
        } catch (Exception e) {
            // Callers get null instead of an exception when the key or algorithm is rejected, so
            // digest can return null on this branch.
            return null;
        }
    }

    /**
     * When the mask has the value-4 bit set, the passed key is ignored and digest sees null, which
     * selects the SHA-512 path; marker is unused.
     */
    public static String digest$default(HashUtil hashUtil, String input, String salt,
                                        String key, int mask, Object marker) {
        // Bit 4 of the mask means the key argument was left out
        if ((mask & 4) != 0) {
            key = null;
        }
        return hashUtil.digest(input, salt, key);
    }

    public final String digest(final String input,
                               final String salt,
                               final String trustAuthKey) {
        // Null and empty keys are treated alike, so an empty key also selects the salted SHA-512
        // path.
        if (!(trustAuthKey != null && trustAuthKey.length() != 0)) {
            return sha512(input + salt);
        } else {
            return hmacSha1(input, trustAuthKey);
        }
    }

    public final String toHex(final byte[] arr) {

        StringBuilder s = new StringBuilder();
        for (byte anArr : arr) {
            // Masking with 0xFF turns a negative byte into 0..255, so (byte) -1 becomes "ff"
            // rather than a sign-extended value.
            String h = Integer.toHexString(anArr & 0xFF);
            // Pads single-digit values so each byte is two chars, for example 0x0A gives "a" then
            // "0a"; a 64-byte SHA-512 result gives 128 chars.
            while (h.length() < 2) {
                h = "0" + h;
            }
            s.append(h);
        }
        return s.toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
