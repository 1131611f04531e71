/*
 * Accepts inserted text only if every character is a letter or a space. Otherwise the whole
 * insertion, for example a pasted "ab1", is replaced by nothing.
 */
package com.app.tbmukt.util;

import android.text.InputFilter;
import android.text.Spanned;

class InputFilterAlphabets implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        for (int i = start; i < end; i++) {
            if (!Character.isLetter(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
                return "";
            }
        }

        return null;
    }
}
