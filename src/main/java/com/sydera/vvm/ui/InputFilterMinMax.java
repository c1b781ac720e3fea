/*
 * Accepts an edit to an EditText only if the text after the edit parses as an int inside inclusive
 * bounds, which can be given in either order.
 */
package com.sydera.vvm.ui;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter  {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate is the existing text followed by the typed text. With bounds
                // 1..20, typing "5" after "1" gives 15, which is kept (null); typing "5" after "3"
                // gives 35, which is dropped (""). Non-numeric input is dropped too.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException ignored) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Swapped bounds are allowed: (10, 1) accepts 5.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
