/*
 * Drives count text views for watch, like and ruby totals, plus optional watch and ruby views used
 * in PK, each through a lazily created CountAnimator chosen by stat type. Callers can store a
 * target with setValue and later call startAnimation, animate straight to a value, or update a
 * value without animation. Every path goes through getUpdater, which returns null only for a PK
 * type whose view was not given, and that case is logged and skipped.
 */
package com.linecorp.linecast.ui.p7player;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.CountAnimator;
import com.linecorp.linecast.util.CountFormatUtils;
import com.linecorp.linecast.util.FragmentUtils;

public final class StatsCounterViews {
    @NonNull TextView watchView;
    @NonNull TextView likeView;
    @NonNull TextView rubyView;
    @Nullable TextView watchInPkView;
    @Nullable TextView rubyInPkView;

    enum StatType {
        WATCH, LIKE, RUBY, WATCH_IN_PK, RUBY_IN_PK
    }

    @Nullable CountAnimator watchUpdater;
    @Nullable CountAnimator likeUpdater;
    @Nullable CountAnimator rubyUpdater;
    @Nullable CountAnimator watchInPkUpdater;
    @Nullable CountAnimator rubyInPkUpdater;

    /**
     * Parses the shown text back into a count and formats values with a threshold of one million;
     * the two formatters below differ only in their thresholds of ten thousand and one hundred
     * million.
     */
    CountAnimator.CountFormatter formatterByMillion = new CountAnimator.CountFormatter() {
        @Override
        public Long parse(String text) {
            return CountFormatUtils.parseCount(text);
        }

        @Override
        public String format(long value) {
            return CountFormatUtils.formatCountUpTo(value, 1000000L);
        }
    };

    CountAnimator.CountFormatter formatterByTenThousand = new CountAnimator.CountFormatter() {
        @Override
        public Long parse(String text) {
            return CountFormatUtils.parseCount(text);
        }

        @Override
        public String format(long value) {
            return CountFormatUtils.formatCountUpTo(value, 10000L);
        }
    };

    CountAnimator.CountFormatter formatterByHundredMillion = new CountAnimator.CountFormatter() {
        @Override
        public Long parse(String text) {
            return CountFormatUtils.parseCount(text);
        }

        @Override
        public String format(long value) {
            return CountFormatUtils.formatCountUpTo(value, 100000000L);
        }
    };

    /**
     * The two PK views may be null when the layout has none, while the other three views are
     * expected to be present.
     */
    public StatsCounterViews(@NonNull TextView watchView, @NonNull TextView likeView,
                             @NonNull TextView rubyView, @Nullable TextView watchInPkView,
                             @Nullable TextView rubyInPkView) {
        this.watchView = watchView;
        this.likeView = likeView;
        this.rubyView = rubyView;
        this.watchInPkView = watchInPkView;
        this.rubyInPkView = rubyInPkView;
    }

    public final void setValue(StatType type, long value) {
        CountAnimator updater = getUpdater(type);
        if (updater == null) {
            Logger.warn("updater is null.. type=" + type);
            return;
        }
        // Only stores the target; nothing on screen changes until startAnimation reads it.
        updater.value = value;
    }

    public final int getAnimatedValue(StatType type, Fragment fragment, long value) {
        // Returns 0 without touching any animator when the fragment is not usable, and also
        // returns 0 when no animator exists for the type.
        if (!FragmentUtils.isUsable(fragment)) { return 0; }
        CountAnimator updater = getUpdater(type);
        if (updater == null) {
            Logger.warn("updater is null.. type=" + type);
            return 0;
        }
        return updater.animateTo(value);
    }

    public final void updateValue(StatType type, long value) {
        CountAnimator updater = getUpdater(type);
        if (updater == null) {
            Logger.warn("updater is null.. type=" + type);
            return;
        }
        updater.updateValue(value);
    }

    public final void startAnimation(StatType type) {
        CountAnimator updater = getUpdater(type);
        if (updater == null) {
            Logger.warn("updater is null.. type=" + type);
            return;
        }
        // Animates to the value last stored by setValue, so callers must call setValue before
        // startAnimation.
        updater.animateTo(updater.value);
    }

    @NonNull
    public final CountAnimator getWatchUpdater() {
        if (watchUpdater == null) {
            // Watch counts animate over 5000 ms with the million-threshold formatter, while like
            // and ruby use the animator's single-view constructor.
            watchUpdater = new CountAnimator(watchView,
                    5000L,
                    true, formatterByMillion);
        }
        return watchUpdater;
    }

    @NonNull
    public final CountAnimator getLikeUpdater() {
        if (likeUpdater == null) likeUpdater = new CountAnimator(likeView);
        return likeUpdater;
    }

    @NonNull
    private CountAnimator getRubyUpdater() {
        if (rubyUpdater == null) rubyUpdater = new CountAnimator(rubyView);
        return rubyUpdater;
    }

    @Nullable
    private CountAnimator getWatchInPkUpdater() {
        // Stays null while the PK view is null; once built, the same animator is reused.
        if (watchInPkUpdater == null && watchInPkView != null) {
            watchInPkUpdater = new CountAnimator(watchInPkView,
                    5000L,
                    true, formatterByTenThousand);
        }
        return watchInPkUpdater;
    }

    @Nullable
    private CountAnimator getRubyInPkUpdater() {
        if (rubyInPkUpdater == null && rubyInPkView != null) {
            rubyInPkUpdater = new CountAnimator(rubyInPkView,
                    5000L,
                    true, formatterByHundredMillion);
        }
        return rubyInPkUpdater;
    }

    @Nullable
    final CountAnimator getUpdater(StatType type) {
        // WATCH, and any value not listed here, falls through to the watch animator, so WATCH
        // needs no case of its own.
        switch (type) {
            case LIKE:
                return getLikeUpdater();
            case WATCH_IN_PK:
                return getWatchInPkUpdater();
            case RUBY_IN_PK:
                return getRubyInPkUpdater();
            case RUBY:
                return getRubyUpdater();
        }

        return getWatchUpdater();
    }

    /**
     * Every counter animation lasts the given time, in milliseconds.
     */
    public final void setDuration(long durationMillis) {
        // Looping over all types builds every animator not yet created, skipping a PK type only
        // when its view is null.
        for (StatType type : StatType.values()) {
            CountAnimator updater = getUpdater(type);
            if (updater != null) {
                updater.setDuration(durationMillis);
            }
        }
    }
}
