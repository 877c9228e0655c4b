package com.jalreria.android.acquityam.utils;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UniqueTokenGenerator {

    /**
     * Returns 12 decimal digits hashed from the device id and the current millisecond time. Two
     * calls in different milliseconds hash different inputs.
     */
    public static String generateUniqueToken(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Falls back to a random UUID when the device id is unavailable.
        if (androidId == null || androidId.isEmpty()) {
            androidId = UUID.randomUUID().toString();
        }

        // Keeps only the digits, and the round trip through BigInteger drops leading zeros. For
        // example, "0a12b3" becomes "0123" and then "123". A UUID's digits may overflow a long.
        String numericPart = androidId.replaceAll("[^0-9]", "");

        if (!numericPart.isEmpty()) {
            androidId = new BigInteger(numericPart).toString();
        } else {
            System.out.println("No numeric characters found in the string.");
        }

        // Append the current Unix timestamp
        return hashString("MD5", androidId + "0" + System.currentTimeMillis(), 12);
    }

    /**
     * Reads the first 8 digest bytes big-endian into a long, so the digest must be at least 8
     * bytes long. For example, a value of 12345 with maxLength 12 gives "000000012345".
     */
    private static String hashString(String algorithm, String input, int maxLength) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] hash = digest.digest(input.getBytes());

            long result = 0;
            for (int i = 0; i < 8; i++) {
                result = (result << 8) | (hash[i] & 0xff); // Use first 8 bytes
            }

            // Ensure the result is an absolute value
            String resultStr = Long.toString(Math.abs(result));

            // If result is longer than maxLength, truncate it; otherwise, pad with zeros
            if (resultStr.length() > maxLength) {
                return resultStr.substring(0, maxLength);
            } else {
                while (resultStr.length() < maxLength) {
                    resultStr = "0" + resultStr;
                }
                return resultStr;
            }

        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception so callers need no handler.
            throw new RuntimeException("Hash algorithm not supported.", e);
        }
    }
}
