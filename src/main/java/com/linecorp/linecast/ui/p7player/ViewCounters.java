/*
 * Holds three count text views and builds a CountAnimator for each lazily on first use,
 * addressed by slot number 1 to 3. Only the primary counter uses a converter that formats and
 * parses abbreviated counts. setCount assigns a value directly, while updateCount animates only
 * while the owning fragment is alive.
 */
package com.linecorp.linecast.ui.p7player;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.ui.common.CountAnimator;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.NumberFormatter;

public final class ViewCounters {
    @NonNull
    TextView primaryView;
    @NonNull
    TextView secondaryView;
    @NonNull
    TextView tertiaryView;

    @Nullable
    CountAnimator primaryCounter;
    @Nullable
    CountAnimator secondaryCounter;
    @Nullable
    CountAnimator tertiaryCounter;
    /**
     * This converter is used only by the primary counter. parse maps empty text to 0 and drops a
     * trailing K or M before delegating, so "12K" is passed to NumberFormatter.parse as "12" and
     * the result is then scaled by the unit.
     */
    CountAnimator.CountFormatter formatter;

    static final class CounterSlot {

        public static final int PRIMARY = 1;
        public static final int SECONDARY = 2;
        public static final int TERTIARY = 3;
        /**
         * values() returns a clone, so callers cannot alter this shared array.
         */
        private static final int VALUES[] = (new int[] {
                PRIMARY, SECONDARY, TERTIARY
            });

        public static int[] values() {
            return (int[])VALUES.clone();
        }
    }


    public ViewCounters(@NonNull TextView textview, @NonNull TextView textview1, @NonNull TextView textview2) {
        formatter = new CountAnimator.CountFormatter() {

            @Override
            public String format(long l) {
                return NumberFormatter.format(l);
            }

            @Override
            public Long parse(String s) {
                if(TextUtils.isEmpty(s))
                        return Long.valueOf(0L);
                    // Strip a trailing K or M unit before parsing
                    if(s.endsWith("K") || s.endsWith("M"))
                        return NumberFormatter.parse(s.substring(0, s.length() - 1))
                                * (s.endsWith("K") ? 1000L : 1000000L);
                    else
                        return NumberFormatter.parse(s);
            }

        };
        primaryView = textview;
        secondaryView = textview1;
        tertiaryView = textview2;
    }


    @NonNull
    final CountAnimator getCounter(int i) {
        // Any slot other than 2 or 3, including 0 or negative values, falls back to the primary
        // counter.
        switch (i) {
            case CounterSlot.SECONDARY:
                return getSecondaryCounter();
            case CounterSlot.TERTIARY:
                return getTertiaryCounter();
            default:
                return getPrimaryCounter();
        }
    }


    public final void setCount(int i, long l) {
        // This sets the counter's current value field without calling animateTo.
        getCounter(i).value = l;
    }

    public final int updateCount(int i, Fragment fragment, long l) {
        // A detached or destroyed fragment yields 0 and no animation; otherwise the result of
        // animateTo is returned.
        if(!ComponentUtils.isFragmentAlive(fragment))
            return 0;
        else
            return getCounter(i).animateTo(l);
    }

    @NonNull
    public final CountAnimator getPrimaryCounter() {
        // The primary counter is built with extra arguments, including the custom formatter, while
        // the other two use the single-argument constructor.
        if(primaryCounter == null)
            primaryCounter = new CountAnimator(primaryView, 5000L, true, formatter);
        return primaryCounter;
    }

    @NonNull
    public final CountAnimator getSecondaryCounter() {
        if(secondaryCounter == null)
            secondaryCounter = new CountAnimator(secondaryView);
        return secondaryCounter;
    }

    @NonNull
    private CountAnimator getTertiaryCounter() {
        if(tertiaryCounter == null)
            tertiaryCounter = new CountAnimator(tertiaryView);
        return tertiaryCounter;
    }
}
