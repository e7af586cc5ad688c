/*
 * Minimal contract for requesting cancellation and asking whether it was requested.
 */
package jp.quatenex.toybox.task;

public interface Cancelable {
    void cancel();
    boolean isCancelled();
}
