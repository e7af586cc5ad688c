/*
 * Fetches a red-dot view from the notification API through the shared revision-update flow and
 * decides, per red-dot type, whether a marker is new by comparing the server's revision with a
 * locally saved one. The saved revisions live in one preference as a JSON map from type name to
 * revision. hasChanged reads that map, saveRedDot merges the current server value into it, and
 * clearRedDot empties it. Each successful fetch fires notifier so that views can ask hasChanged
 * again.
 */
package com.linecorp.linecast.config2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7NotificationApi;
import com.linecorp.linecast.apiclient.p7model.RedDotView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.prefs.StringPref;
import com.linecorp.linecast.util.MapDeserializerObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import rx.SingleSubscriber;

public final class RedDotRevisionUpdater extends RevisionUpdater<RedDotView> {
    /**
     * Holds JSON such as {"event":3,"itemshop":5}, keyed by RedDotType.name(); its empty default
     * holds no revisions, so every type reads as changed until saveRedDot writes one.
     */
    private StringPref redDotStore = new StringPref("current_redDot", "");

    public enum RedDotType { event, itemshop, featured }
    /**
     * Public so that observers can register; it fires after every successful fetch and passes no
     * data, so observers must query hasChanged themselves.
     */
    public RedDotObservable notifier = new RedDotObservable();

    public final class RedDotObservable extends Observable {
        public void notifyChanged() {
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            this.setChanged();
            this.notifyObservers();
        }
    }

    /**
     * Reached from the base onSuccess after the view has been stored, so getRedDotRevision already
     * sees the new data when observers react.
     */
    @Override
    protected void onResult(ResultContainer<RedDotView> redDotViewResultContainer) {
        notifier.notifyChanged();
    }

    /**
     * Example: the saved map is {"event":3}; a server event revision of 4 gives true, and a type
     * with no saved entry (itemshop) gives true; only a saved 3 against a server 3 gives false,
     * since Long.equals compares values.
     */
    public boolean hasChanged(RedDotType type) {
        TypeToken<Map<String,Long>> token = new TypeToken<Map<String,Long>>(){};
        Map<String, Long> catchedRedDotMap = getGson().fromJson(redDotStore.getCachedValue(), token.getType());

        boolean result = false;
        if (redDotStore.getCachedValue() == null || catchedRedDotMap == null || catchedRedDotMap.get(type.name()) == null) {
            result = true;
        } else if (!catchedRedDotMap.get(type.name()).equals(getRedDotRevision(type))) {
            result = true;
        }
        return result;
    }

    /**
     * Only the given type's entry is replaced and the other saved types are kept; a type that the
     * server view lacks is saved as -1.
     */
    public void saveRedDot(RedDotType type) {
        TypeToken<Map<String,Long>> token = new TypeToken<Map<String,Long>>(){};
        Map<String, Long> catchedRedDotMap = getGson().fromJson(redDotStore.getCachedValue(), token.getType());

        if (redDotStore.getCachedValue() == null || catchedRedDotMap == null) {
            catchedRedDotMap = new HashMap<>();
            catchedRedDotMap.put(type.name(), getRedDotRevision(type));
            redDotStore.setCachedValue(getGson().toJson(catchedRedDotMap));
        } else {
            catchedRedDotMap.put(type.name(), getRedDotRevision(type));
            redDotStore.setCachedValue(getGson().toJson(catchedRedDotMap));
        }
    }

    /**
     * After this, no type has a saved revision, so hasChanged reports every type as changed until
     * it is saved again.
     */
    public void clearRedDot() {
        redDotStore.setCachedValue("");
    }

    /**
     * Reads from the JSON that the base class last stored; it falls back to -1 when nothing has
     * been fetched yet or the view has no entry for the type.
     */
    private Long getRedDotRevision(RedDotType type) {
        Long t = -1L;
        RedDotView view = getData();
        if (view != null && view.getRedDotMap() != null && view.getRedDotMap().get(type.name()) != null) {
            t = view.getRedDotMap().get(type.name());
        }
        return t;
    }

    private Gson gson;
    /**
     * Built once on first use, with MapDeserializerObject registered for Map<String, Object>
     * types.
     */
    private Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();

            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            builder.registerTypeAdapter(type, new MapDeserializerObject());

            gson = builder.create();
        }
        return gson;
    }

    @Override
    protected void reset() {}

    @Override
    protected void fetch(SingleSubscriber<ResultContainer<RedDotView>> coroutineCallback) {
        P7NotificationApi api = LineCastApp.getService(P7NotificationApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getRedDot(), coroutineCallback, false);

    }

    /**
     * The tag prefixes the base class's preference keys, so a different tag would leave the data
     * stored under the old keys unread.
     */
    protected RedDotRevisionUpdater() {
        super("RedDotRevisionUpdator");
    }
}
