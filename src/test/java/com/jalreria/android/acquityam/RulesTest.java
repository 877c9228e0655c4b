/*
 * Checks, on fixed inputs, how AMUtils parses the fields to enter and numbers, and how
 * VersionComparator orders versions.
 */
package com.jalreria.android.acquityam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreria.android.acquityam.utils.AMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the entry screens and the update check rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void champsASaisirKeepsTickedIdsOnly() {
        // Only ids set to 1 are kept, in their order; 56=0 and the malformed bad are dropped.
        assertEquals(Arrays.asList(12, 34), AMUtils.getChampsASaisir("12=1,34=1,56=0,bad"));
        assertTrue(AMUtils.getChampsASaisir(null).isEmpty());
        assertTrue(AMUtils.getChampsASaisir("").isEmpty());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        VersionComparator c = new VersionComparator();
        // The parts are compared as numbers, so 10 ranks above 9, which string order would
        // reverse.
        assertTrue(c.compare("3.2.10", "3.2.9") > 0);
        assertTrue(c.compare("3.2.22", "3.2.22") == 0);
        // A version missing a trailing part ranks lower.
        assertTrue(c.compare("3.2", "3.2.1") < 0);
    }

    @Test
    public void blankOrWrongDimensionIsTheDefault() {
        // Blank and non-numeric text both give the default.
        assertEquals(0.0, AMUtils.parseStringToDouble("  ", 0.0), 0);
        assertEquals(0.0, AMUtils.parseStringToDouble("abc", 0.0), 0);
        assertEquals(12.5, AMUtils.parseStringToDouble("12.5", 0.0), 0);
    }
}
