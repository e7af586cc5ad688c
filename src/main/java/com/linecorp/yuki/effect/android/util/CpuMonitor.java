/*
 * Runs a sampling loop that calls a CpuUsageListener about once a second until it is stopped.
 * CpuSampler.run is the loop: each pass checks stopped, sleeps so that at least 1000 ms separate
 * reports, then calls the listener. stop sets the flag that the loop reads on its next pass. The
 * value passed to the listener is 0 on every report.
 */
package com.linecorp.yuki.effect.android.util;

public final class CpuMonitor {
    Thread thread = null;
    CpuMonitor.CpuSampler sampler = null;
    CpuMonitor.CpuUsageListener listener = null;

    private CpuMonitor() {
    }

    public CpuMonitor(CpuMonitor.CpuUsageListener cpuUsageListener) {
        this.listener = cpuUsageListener;
    }

    final class CpuSampler implements Runnable {
        private CpuMonitor.CpuUsageListener listener = null;
        boolean stopped = false;
        long deadline = 0;

        public CpuSampler(CpuMonitor.CpuUsageListener cpuUsageListener) {
            this.listener = cpuUsageListener;
        }

        @Override
        public final void run() {
            this.deadline = 0;
            long time = 0;
            while (true) {
                if (!this.stopped) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // A positive deadline at or before the current time stops the loop; a deadline
                    // of 0, which run sets at the start, means no time limit.
                    if (this.deadline <= 0 || this.deadline > currentTimeMillis) {
                        // time starts at 0, so on the first pass elapsed is the whole clock value
                        // and the first report comes without sleeping; if the previous report was
                        // 300 ms ago, the sleep is 700 ms.
                        long elapsed = currentTimeMillis - time;
                        // Report at most once per second.
                        if (1000 > elapsed) {
                            try {
                                Thread.sleep((long) ((int) (1000 - elapsed)));
                            } catch (InterruptedException e) {
                                // An interrupt only cuts the sleep short; the loop continues and
                                // reports early.
                                e.getMessage();
                            }
                        }
                        time = System.currentTimeMillis();
                        if (this.listener != null) {
                            this.listener.onCpuUsageUpdated(0);
                        }
                    } else {
                        stop();
                    }
                } else {
                    return;
                }
            }
        }

        public final void stop() {
            this.stopped = true;
            this.deadline = 0;
        }
    }

    public interface CpuUsageListener {
        void onCpuUsageUpdated(int usage);
    }
}
