package com.jalreria.android.acquityam;

import java.util.Comparator;

/**
 * Compares dotted versions number by number, so "3.2.10" is greater than "3.2.9". Missing, empty
 * or non-numeric parts count as 0.
 */
public class VersionComparator implements Comparator<String> {

    @Override
    public int compare(String v1, String v2) {
        String[] p1 = (v1 == null ? "" : v1).split("\\.");
        String[] p2 = (v2 == null ? "" : v2).split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            int c = Long.compare(segment(p1, i), segment(p2, i));
            if (c != 0)
                return c;
        }
        return 0;
    }

    private static long segment(String[] parts, int i) {
        if (i >= parts.length)
            return 0;
        try {
            return Long.parseLong(parts[i].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
