/*
 * Marks a TextInputLayout's hint as required by appending a red asterisk, and strips that marker
 * again.
 */
package com.jalreria.android.acquityam.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.google.android.material.textfield.TextInputLayout;

public class LayoutUtils {
    public static void setRequiredStyle(TextInputLayout input) {

        CharSequence hint = input.getHint();
        String currentHint = (hint != null) ? hint.toString() : "";

        // The check keeps repeated calls from adding a second asterisk; a null hint becomes just "
        // *".
        if (!currentHint.trim().endsWith("*")) {

            SpannableStringBuilder ssb = new SpannableStringBuilder(currentHint + " *");

            // The span covers only the last character, so only the asterisk turns red.
            ssb.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    ssb.length() - 1,
                    ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            input.setHint(ssb);
        }
    }

    public static void removeRequiredStyle(TextInputLayout input) {

        CharSequence hint = input.getHint();

        // Only a hint ending in " *" is changed, losing its last two characters, so "Code *"
        // becomes "Code"; the new plain string carries no red span.
        if (hint != null && hint.toString().endsWith(" *")) {

            input.setHint(
                    hint.toString().substring(0, hint.length() - 2)
            );
        }
    }
}
