/* Stand-in for Getui's RandomUtil (not served here): random hex strings. */
package com.igexin.base.util;

import java.security.SecureRandom;

public class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomHexStr(int length) {
        StringBuilder s = new StringBuilder(length);
        for (int i = 0; i < length; i++) s.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return s.toString();
    }
}
