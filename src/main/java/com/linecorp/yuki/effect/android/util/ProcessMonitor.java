/*
 * Collects per-method timing statistics and reports them every 30 seconds on a background Timer.
 * recordCall adds the time since a record's startTime to the first MethodStats matching both class
 * and method name, and starts the timer on the first match. Each timer run logs every record and
 * works out its average processing time. When that average exceeds lowerLimit, it notifies the
 * listener registered under the record's methodName, then zeroes the counters so each report
 * covers one 30-second window. One shared instance is reached through SingletonHolder.
 */
package com.linecorp.yuki.effect.android.util;

import com.linecorp.yuki.effect.android.YukiLog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public final class ProcessMonitor {
    /**
     * Created lazily by startTimer; non-null means the periodic report is already scheduled.
     */
    public Timer timer;
    /**
     * getListener reads this map under a lock on the map itself, so code that changes it should
     * hold the same lock.
     */
    public HashMap<String, PerformanceListener> listeners = new HashMap<>();
    /**
     * recordCall only updates entries already in this list; a call with no matching entry records
     * nothing.
     */
    public ArrayList<MethodStats> records = new ArrayList<>();

    private ProcessMonitor() {
    }

    public interface PerformanceListener {
        void onPerformanceLow(String name);
    }

    public static final class SingletonHolder {
        /**
         * The JVM initializes this holder class on first use, so the instance is created on the
         * first getInstance call.
         */
        private static final ProcessMonitor instance = new ProcessMonitor();

        public static ProcessMonitor getInstance() {
            return instance;
        }
    }

    public final class MethodStats {
        public String className = null;
        public String methodName = null;
        long totalElapsed = 0;
        int procCount = 0;
        public int callCount = 0;
        public long startTime = 0;
        public long intervalSum = 0;
        int lowerLimit = 0;

        public MethodStats(String className, String methodName) {
            this.className = className;
            this.methodName = methodName;
            // An average above 50 ms triggers onPerformanceLow; the check requires a limit above
            // 0, so 0 turns it off.
            this.lowerLimit = 50;
        }
    }

    final PerformanceListener getListener(String key) {
        PerformanceListener performanceListener;
        synchronized (this.listeners) {
            performanceListener = this.listeners.get(key);
        }
        return performanceListener;
    }

    /**
     * Removes every record with this methodName, whatever its className.
     */
    public final void removeRecords(String methodName) {
        Iterator<MethodStats> iterator = this.records.iterator();
        while (iterator.hasNext()) {
            if (methodName.equals(iterator.next().methodName)) {
                iterator.remove();
            }
        }
    }

    public final void recordCall(String className, String methodName) {
        long currentTimeMillis = System.currentTimeMillis();
        Iterator<MethodStats> iterator = this.records.iterator();
        while (iterator.hasNext()) {
            MethodStats stats = iterator.next();
            if (className.equals(stats.className) && methodName.equals(stats.methodName)) {
                // Only the first matching record is updated; the method returns right after it.
                long elapsed = currentTimeMillis - stats.startTime;
                synchronized (stats) {
                    stats.totalElapsed += elapsed;
                    stats.procCount++;
                }
                if (this.timer == null) {
                    startTimer();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Schedules the report 30 s after the first start and every 30 s after that, on a thread named
     * ProcessMonitor; later calls do nothing while timer is set.
     */
    public final void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer("ProcessMonitor");
            this.timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    ProcessMonitor processMonitor = ProcessMonitor.this;
                    YukiLog2.debug("ProcessMonitor", "*-------------------------------- process monitoring --------------------------------*");
                    Iterator<MethodStats> iterator = processMonitor.records.iterator();
                    while (iterator.hasNext()) {
                        MethodStats stats = iterator.next();
                        synchronized (stats) {
                            long avgTime = 0;
                            if (stats.procCount > 0) {
                                // Integer division: 170 ms over 3 procs gives 56, which exceeds the
                                // default limit of 50.
                                avgTime = stats.totalElapsed / ((long) stats.procCount);
                            }
                            if (stats.lowerLimit > 0 && avgTime > ((long) stats.lowerLimit)) {
                                YukiLog2.debug("ProcessMonitor", "(" + stats.methodName + "." + stats.className + ") Performance is being measured lower than the lower limit.");
                                // The listener is looked up by methodName and is passed the
                                // className.
                                PerformanceListener listener = processMonitor.getListener(stats.methodName);
                                if (listener != null) {
                                    listener.onPerformanceLow(stats.className);
                                }
                            }
                            YukiLog2.debug("ProcessMonitor", "  " + stats.methodName + "  " + stats.className);
                            StringBuilder sb = new StringBuilder("    >> CallCount:");
                            sb.append(stats.callCount);
                            sb.append("   >> ProcCount: ");
                            sb.append(stats.procCount);
                            sb.append("   >> avgTime:");
                            sb.append(avgTime);
                            sb.append(" (ms)   >> interval:");
                            // Average interval per call, or 0 when no calls were counted, avoiding
                            // division by zero.
                            sb.append(stats.callCount > 0 ? stats.intervalSum / ((long) stats.callCount) : 0);
                            sb.append(" (ms)");
                            YukiLog2.debug("ProcessMonitor", sb.toString());
                            // Resetting after logging makes each report cover only the time since
                            // the previous one.
                            stats.totalElapsed = 0;
                            stats.intervalSum = 0;
                            stats.procCount = 0;
                            stats.callCount = 0;
                        }
                    }
                    YukiLog2.debug("ProcessMonitor", "*------------------------------------------------------------------------------------*");
                }
            }, 30000, 30000);
        }
    }
}
