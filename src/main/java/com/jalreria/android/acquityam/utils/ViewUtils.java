/*
 * Clears the first of two text fields when both hold exactly the same text, using case-sensitive
 * string equality.
 */
package com.jalreria.android.acquityam.utils;

import android.widget.EditText;

public class ViewUtils {
    public static void checkAndClearContent(EditText editText1, EditText editText2) {
        String content1 = editText1.getText().toString();
        String content2 = editText2.getText().toString();

        if (content1.equals(content2)) {
            editText1.setText("");
        }
    }
}
