/*
 * Collects per-method timing for measurements in a shared list. Every 30 seconds, on a Timer
 * thread, it logs each measurement's call count, average processing time and average interval,
 * then resets the counters. When a method's average exceeds its lower limit, the listener
 * registered under the measurement's class name is told. Callers add Measurement objects to the
 * public list and set their start times; recordMeasurement adds the elapsed time and starts the
 * timer on the first match.
 */
package com.linecorp.yuki.effect.android.texture;

import com.linecorp.yuki.base.android.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public final class ProcessMonitor {

    /**
     * The instance is created when SingletonHolder is first used, through JVM class
     * initialisation, so no locking is needed.
     */
    public static final class SingletonHolder {
        private final static ProcessMonitor instance = new ProcessMonitor();

        public static ProcessMonitor getInstance() {
            return instance;
        }
    }

    public interface Listener {
        void onPerformanceLow( String methodName );
    }

    public final class Measurement {
        public String methodName = null;
        public String className = null;

        /**
         * Threshold in milliseconds for the average processing time; 0 or less disables the check.
         */
        int lowerLimit = 0;
        long totalTime = 0;
        int procCount = 0;
        public int callCount = 0;

        public long startTime = 0;
        public long totalInterval = 0;

        public Measurement(String methodName, String className) {
            this.methodName = methodName;
            this.className = className;
            this.lowerLimit = 50; // default measuring lower limit(50ms)
        }

    }

    /**
     * Keyed by tag but looked up with a measurement's className, so a listener is reached only
     * when its tag equals that class name.
     */
    public HashMap<String, Listener> listeners = new HashMap<String, Listener>();
    public ArrayList<Measurement> measurements = new ArrayList<Measurement>();

    public final void addListener( String tag, Listener listener ) {
        synchronized( listeners ) {
            this.listeners.put( tag, listener );
            DebugLog.logDebug( "ProcessMonitor", "add listener : " + tag );
        }
    }

    final Listener getListener( String className ) {
        synchronized( listeners ) {
            return listeners.get( className );
        }
    }

    /**
     * Removes every measurement for the class through the iterator, which avoids a
     * ConcurrentModificationException from removing inside a for-each loop.
     */
    public final void removeMeasurements( String className ) {
        Iterator< Measurement > iterator = measurements.iterator();
        while( iterator.hasNext() ) {
            String rClassName = iterator.next().className;
            if( className.equals( rClassName ) ) {
                iterator.remove();
            }
        }
    }

    /**
     * The elapsed time is now minus the caller-set startTime, in milliseconds. Only the first
     * measurement matching both names is updated, and the per-measurement lock keeps the sum and
     * count consistent with the timer's read-and-reset.
     */
    public final void recordMeasurement( String methodName, String className ) {
        long currentTime = System.currentTimeMillis();
        for( Measurement measurement : measurements ) {
            if( methodName.equals( measurement.methodName ) && className.equals( measurement.className ) ) {
                long time = currentTime - measurement.startTime;
                synchronized( measurement ) {
                    measurement.totalTime += time;
                    measurement.procCount++;
                }

                if( timer == null ) {
                    startMonitoring();
                }
                break;
            }
        }
    }

    public Timer timer;

    public final void startMonitoring() {
        if( timer == null ) {
            timer = new Timer( "ProcessMonitor" );
            // The first report comes after 30000 ms and then every 30000 ms, so each report covers
            // about one 30 s window.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    DebugLog.logDebug( "ProcessMonitor", "*-------------------------------- process monitoring --------------------------------*" );
                    for( Measurement measurement : measurements ) {
                        synchronized( measurement ) {
                            long avrProc = 0;
                            if( measurement.procCount > 0 ) {
                                // Integer average: 1800 ms over 30 calls is 60 ms, which exceeds
                                // the default 50 ms limit and triggers the listener.
                                avrProc = measurement.totalTime / measurement.procCount;
                            }
                            if( measurement.lowerLimit > 0 ) {
                                if( avrProc > measurement.lowerLimit ) {
                                    DebugLog.logDebug( "ProcessMonitor", "(" + measurement.className + "." + measurement.methodName + ") Performance is being measured lower than the lower limit." );
                                    // Classes without a registered listener are only logged.
                                    Listener listener = getListener( measurement.className );
                                    if( listener != null ) {
                                        listener.onPerformanceLow( measurement.methodName );
                                    }
                                }
                            }
                            DebugLog.logDebug( "ProcessMonitor", "  " + measurement.className + "  " + measurement.methodName );
                            DebugLog.logDebug( "ProcessMonitor", "    >> CallCount:" + measurement.callCount + "   >> ProcCount: " + measurement.procCount + "   >> avgTime:" + avrProc + " (ms)   >> interval:" + (measurement.callCount > 0 ? ( measurement.totalInterval / measurement.callCount ) : 0) + " (ms)" );

                            // Clearing the counters inside the lock makes each report cover only
                            // the time since the previous one.
                            measurement.totalTime = 0;
                            measurement.totalInterval = 0;
                            measurement.procCount = 0;
                            measurement.callCount = 0;
                        }
                    }
                    DebugLog.logDebug( "ProcessMonitor", "*------------------------------------------------------------------------------------*" );
                }
            }, 30000, 30000);
        }
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private ProcessMonitor() {
    }
}
