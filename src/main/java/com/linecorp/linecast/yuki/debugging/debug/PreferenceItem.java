/*
 * Holds the rows of the debug settings list. A PreferenceItem with type 0, created through
 * CategoryItem, is a category header. ValueItem adds a preference key, a string value and per-kind
 * extras: options, a click listener, and a range. Values are kept as strings, and setIntValue and
 * getIntValue convert them at the edges.
 */
package com.linecorp.linecast.yuki.debugging.debug;

import android.view.View;

import androidx.annotation.Nullable;

public class PreferenceItem {

    // 0 marks a category header; other values are setting item kinds
    public int type = 0;

    public String title = "";

    public int categoryId = 0;

    public PreferenceItem(int type, int categoryId, String title) {
        this.type = type;
        this.categoryId = categoryId;
        this.title = title;
    }

    public static final class ValueItem extends PreferenceItem {

        public String[] options = null;

        public View.OnClickListener clickListener;

        /**
         * Defaults are 100 and 1 unless setRange is called; the debug fragment uses (2000, 50) and
         * (30, 1).
         */
        public int max = 100;
        public int step = 1;

        public ValueItem(int type, int categoryId, String title) {
            super(type, categoryId, title);
        }

        public String key = null;
        public String value = null;

        public ValueItem setRange(int max, int step) {
            this.max = max;
            this.step = step;
            return this;
        }

        public ValueItem setIntValue(int value) {
            this.value = String.valueOf(value);
            return this;
        }

        public @Nullable
        Integer getIntValue() {
            // A null or empty value gives null. Any other text that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException.
            if (this.value == null || this.value.isEmpty()) {
                return null;
            }

            return Integer.valueOf(this.value);
        }
    }


    public static final class CategoryItem extends PreferenceItem {

        public CategoryItem(int categoryId, String title) {
            super(0, categoryId, title);
        }
    }
}
