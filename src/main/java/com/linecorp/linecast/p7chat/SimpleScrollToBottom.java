/*
 * Keeps a RecyclerView scrolled to its bottom while its content grows. start schedules a timer
 * task every 200 ms that reads the vertical scroll range and posts a scroll by that amount to the
 * view. Once the range matches the previous tick, the task posts one last scroll and stops the
 * timer. shouldScroll tells callers whether to follow new content: when the view is near the
 * bottom or auto-scrolling, and not being dragged. The RecyclerView is held weakly, and when it is
 * gone the timer stops.
 */
package com.linecorp.linecast.p7chat;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class SimpleScrollToBottom {

    public interface ScrollOperator {

        void start();

        void stop();

        boolean shouldScroll();

    }

    static final class SimpleScrollToBottomOperator implements ScrollOperator {

        /**
         * Held weakly so an otherwise unreachable RecyclerView can be collected; every use checks
         * for null.
         */
        final WeakReference<RecyclerView> recyclerRef;
        final boolean smoothScroll;
        final int intervalMs;

        /**
         * Non-null while auto-scrolling; start, stop and isTimerRunning read and write it under
         * the operator's lock.
         */
        Timer scrollTimer;

        public SimpleScrollToBottomOperator(RecyclerView recycler) {
            this.recyclerRef = new WeakReference<>(recycler);
            this.intervalMs = 200;
            this.smoothScroll = false;
        }

        @Override
        public synchronized void start() {
            // Calling start again while the timer runs does nothing, so only one timer runs at a
            // time.
            if (!isTimerRunning()) {
                scrollTimer = new Timer();

                // The first tick runs at once, then one every 200 ms.
                scrollTimer.schedule(new ScrollTask(), 0, intervalMs);
            }
        }

        @Override
        public synchronized void stop() {
            if (scrollTimer != null) {

                scrollTimer.cancel();

            }

            // isTimerRunning reports this field, so stop ends the auto-scroll state even when no
            // timer existed.
            scrollTimer = null;
        }

        @Override
        public synchronized boolean shouldScroll() {
            RecyclerView recycler = this.recyclerRef.get();
            if (recycler == null) {
                return false;
            }

            int state = recycler.getScrollState();

            int frontPaddingPx = recycler.getHeight();
            int diff = recycler.computeVerticalScrollRange() - recycler.computeVerticalScrollOffset();
            // Near means the content left past the offset is under one view height plus 100 px;
            // for example, range 5000, offset 4200 and height 800 give 800 < 900, so near.
            boolean offsetNearBottom = Math.abs(diff) < (frontPaddingPx + 100);
            boolean isAutoScroller = isTimerRunning();

            // A drag always blocks scrolling, even while the timer runs.
            boolean shouldScroll = (offsetNearBottom || isAutoScroller) && state != RecyclerView.SCROLL_STATE_DRAGGING;
            return shouldScroll;
        }

        private synchronized boolean isTimerRunning() {
            return scrollTimer != null;
        }

        final class ScrollTask extends TimerTask {

            /**
             * Starts at 0, so the first tick records the range and scrolls; if the range is
             * already 0, the first tick stops at once.
             */
            int lastScrollRange = 0;

            /**
             * Scrolls by the whole recorded range, which is never less than the distance left to
             * the bottom.
             */
            final Runnable scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    final RecyclerView recycler = SimpleScrollToBottomOperator.this.recyclerRef.get();
                    if (recycler == null) {
                        Logger.log("SimpleScrollToBottomOperator", "scrollRunnable recyclerView == null");
                        SimpleScrollToBottomOperator.this.stop();
                        return;
                    }

                    try {
                        if (SimpleScrollToBottomOperator.this.smoothScroll) {
                            recycler.smoothScrollBy(0, lastScrollRange);
                        } else {
                            recycler.scrollBy(0, lastScrollRange);
                        }
                    } catch (Exception ignored) {
                    }
                }
            };

            private ScrollTask() {
            }

            @Override
            public void run() {
                final RecyclerView recycler = SimpleScrollToBottomOperator.this.recyclerRef.get();
                if (recycler == null) {
                    Logger.log("SimpleScrollToBottomOperator", "ScrollTask recyclerView == null");
                    SimpleScrollToBottomOperator.this.stop();
                    return;
                }

                try {
                    int targetScroll = recycler.computeVerticalScrollRange();

                    // The compare and update happen under the operator's lock, the same one stop
                    // takes when called from here.
                    synchronized (SimpleScrollToBottomOperator.this) {
                        // Content height stopped growing: scroll once more and stop the timer
                        if (lastScrollRange == targetScroll) {
                            Logger.log("SimpleScrollToBottomOperator", "ScrollTask targetScroll == scrollHeight");
                            recycler.post(scrollRunnable);
                            SimpleScrollToBottomOperator.this.stop();
                            return;
                        }

                        lastScrollRange = targetScroll;
                    }

                    // A tick whose range changed posts a scroll and leaves the timer running.
                    recycler.post(scrollRunnable);
                } catch (Exception ignored) {
                }
            }
        }

    }

}
