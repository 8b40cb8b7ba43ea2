package com.flurry.android.impl.privacy;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class Utils {
    public static class RandomGenerator {
        /**
         * 62 symbols and 32 draws, each uniform through nextInt(62). That gives about 5.95 bits
         * per character, roughly 190 bits per token.
         */
        private static final char[] SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
                .toCharArray();
        /**
         * SecureRandom rather than plain Random, so a token can't be predicted from earlier
         * outputs.
         */
        private static final Random RANDOM = new SecureRandom();
        private static final int SIZE = 32;

        /**
         * Generates a random token composed of digits and letters, uppercase and lowercase.
         *
         * @return The random token.
         */
        public static String generate() {
            char[] randomToken = new char[SIZE];
            for (int i = 0, length = randomToken.length; i < length; ++i) {
                randomToken[i] = SYMBOLS[RANDOM.nextInt(SYMBOLS.length)];
            }
            return new String(randomToken);
        }
    }

    public static class ChallengeGenerator {
        private final static String ALGORITHM = "SHA-256";
        // URL safe alphabet, without padding and line wrapping
        private final static int BASE_64_FLAG = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

        /**
         * method to turn a token into it's challenge
         *
         * @param token token to convert to challenge
         * @return the challenge. ie: Base64(SHA-256(token)), or an empty string if SHA-256 is unavailable
         */
        public static String generate(final String token) {
            MessageDigest messageDigest = messageDigest(ALGORITHM);
            if (messageDigest != null) {
                // A null token throws here. Tokens from RandomGenerator are pure ASCII, so their
                // bytes match in any ASCII-compatible default charset.
                messageDigest.update(token.getBytes(Charset.defaultCharset()));
                // SHA-256 yields 32 bytes. Unpadded URL-safe Base64 turns these into 43 characters
                // (256 / 6 rounded up).
                return Base64.encodeToString(messageDigest.digest(), BASE_64_FLAG);
            }
            // Callers can only tell failure from success by the empty result.
            return "";
        }

        /**
         * Returns null instead of throwing, so generate can fall back to the empty string.
         */
        static MessageDigest messageDigest(final String algorithm) {
            try {
                return MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
    }
}
