/*
 * Rejects a whole insertion if any inserted character is not a letter, digit or space. Returning
 * "" drops the insertion, and returning null keeps it unchanged.
 */
package com.app.tbmukt.util;

import android.text.InputFilter;
import android.text.Spanned;

class InputFilterAlphaNumeric implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
                return "";
            }
        }

        return null;
    }
}
