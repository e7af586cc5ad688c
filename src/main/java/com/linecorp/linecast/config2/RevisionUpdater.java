/*
 * Base for updaters that persist one server result as JSON and track two revision strings:
 * lastRevision, the newest revision known (set through setLastRevision), and currentRevision, the
 * revision of the stored data. updateAsync starts a fetch only when needUpdate2 finds no stored
 * data or differing revisions, and passes the updater itself as the callback. On success,
 * endUpdate promotes lastRevision to currentRevision, then the JSON is stored and onResult runs.
 * On error, only the running flag is cleared and reset is called.
 */
package com.linecorp.linecast.config2;

import android.text.TextUtils;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.prefs.StringPref;
import com.linecorp.linecast.util.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.SingleSubscriber;

public abstract class RevisionUpdater<T> extends SingleSubscriber<ResultContainer<T>> {
    /**
     * The concrete T, read once from the subclass declaration so that getData can parse the stored
     * JSON back into it.
     */
    private final Type resultType;

    protected boolean running = false;
    private final String tag;

    private final StringPref currentRevision;
    private final StringPref lastRevision;
    private final StringPref data;

    protected RevisionUpdater(String tag) {
        // Requires the concrete class to extend RevisionUpdater<X> directly; for
        // ResourceRevisionUpdater this yields ItemMetaListView. A further subclass would see a
        // plain Class here and the cast would throw.
        resultType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        this.tag = tag;

        // Keys are prefixed with the tag, so each subclass needs a distinct tag to keep its own
        // stored values.
        currentRevision = new StringPref("CURRENT_REVISION_" + tag, "");
        lastRevision = new StringPref("LAST_REVISION_" + tag, "");
        data = new StringPref("DATA_" + tag, "");
    }

    @Override
    public final void onSuccess(ResultContainer<T> result) {
        // Runs first so the revisions are already in step when subclasses react in onResult.
        endUpdate(true);

        String d = JsonUtils.toJson(result.getResult());
        Logger.debug(tag, "onSuccess:" + d);
        data.setCachedValue(d);

        onResult(result);
    }

    protected abstract void onResult(ResultContainer<T> result);

    protected final void setLastRevision(String lastRevision) {
        this.lastRevision.setCachedValue(lastRevision);
    }

    public final void setCurrentRevision(String currentRevision) {
        this.currentRevision.setCachedValue(currentRevision);
    }

    /**
     * Example: with data stored, current "12" and last "13" give true, and both "13" give false.
     * An empty current revision always gives true, even when last is also empty.
     */
    public final boolean needUpdate2() {
        if (TextUtils.isEmpty(data.getCachedValue())) {
            return true;
        }

        if (TextUtils.isEmpty(currentRevision.getCachedValue())) {
            return true;
        }

        return !lastRevision.getCachedValue().equals(currentRevision.getCachedValue());
    }

    /**
     * Skips both the needUpdate2 and the running checks and does not set running, so it can
     * overlap a request already in flight.
     */
    public final void forceUpdate() {
        Logger.debug(tag, "forceUpdate current:" + currentRevision.getCachedValue() + " last:" + lastRevision.getCachedValue());

        fetch(this);
    }

    /**
     * Returns true only when a fetch was actually started.
     */
    public boolean updateAsync() {
        if (!needUpdate2()) {
            Logger.debug(tag, "needUpdate() == false");
            return false;
        }

        if (running) {
            Logger.debug(tag, "update isRunning == true");
            return false;
        }

        Logger.debug(tag, "updateAsync current:" + currentRevision.getCachedValue() + " last:" + lastRevision.getCachedValue());

        // Set before fetch so that a second call made during the request is refused by the check
        // above.
        running = true;
        fetch(this);

        return true;
    }

    public T getData() {
        String json = data.getCachedValue();

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return JsonUtils.fromJson(json, resultType);
    }

    @Override
    public final void onError(Throwable e) {
        endUpdate(false);
        reset();
    }

    private void endUpdate(boolean success) {
        running = false;

        if (success) {
            // Marks the stored data as being at the newest known revision, so needUpdate2 turns
            // false until setLastRevision supplies a different value.
            currentRevision.setCachedValue(lastRevision.getCachedValue());
        }

        Logger.debug(tag, "endUpdate " + success + " current:" + currentRevision.getCachedValue() + " last:" + lastRevision.getCachedValue());
    }

    protected abstract void reset();

    /**
     * With all three values empty, the next needUpdate2 returns true.
     */
    public void clearCache() {
        lastRevision.setCachedValue("");
        currentRevision.setCachedValue("");
        data.setCachedValue("");
    }

    protected abstract void fetch(SingleSubscriber<ResultContainer<T>> callback);
}
