/*
 * Marks cancellation as an IOException subtype, so methods declaring IOException can throw it and
 * IOException handlers catch it too.
 */
package jp.quatenex.toybox.task;

import java.io.IOException;

/**
 * キャンセルされたことを示す例外
 */
public final class CancelledException extends IOException {
    public CancelledException() {
        super();
    }
    
    public CancelledException(Throwable throwable) {
        super(throwable);
    }
}
