/*
 * Keeps the decoration list: the server list held by the RevisionUpdater base plus five built-in
 * text decorations made in the constructor. fetch marks an update as running, remembers the
 * current server list and requests a new one through AuthRequestManager. onResult clears that
 * mark, checks whether the new list holds an entry the remembered one lacked and, if so, calls
 * setCachedValue(true) on the red-dot flag; then it starts the decoration file download on a
 * background thread. updateAsync refuses to start while the mark is set, and reset clears it.
 */
package com.linecorp.linecast.config2;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ReactionApi;
import com.linecorp.linecast.apiclient.p7model.DecorationAssets;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.filedownloader.DecorationDownloadQueueTask;
import com.linecorp.linecast.filedownloader.DecorationFileManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.prefs.BooleanPref;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

/**
 * 데코 리비전 관리
 */
public final class DecorationRevisionUpdater extends RevisionUpdater<DecorationResourceInfoViewList> {
    /**
     * latestDecorations holds the list from the latest result, and previousDecorations holds the
     * server list captured at fetch time for comparison in onResult.
     */
    private ArrayList<DecorationResourceInfoView> latestDecorations;
    private ArrayList<DecorationResourceInfoView> defaultDecorations;
    private ArrayList<DecorationResourceInfoView> previousDecorations;

    /**
     * Starts from the base class's data or, when that is null, a new list with capacity 8, then
     * adds the built-in defaults after any server entries, so the defaults come last; the defaults
     * are skipped if the decoration list is null.
     */
    public final DecorationResourceInfoViewList buildDecorationList()
    {
        DecorationResourceInfoViewList ret = (DecorationResourceInfoViewList) super.getData();

        if(ret == null)
            ret = new DecorationResourceInfoViewList(new ArrayList<DecorationResourceInfoView>(8));

        ArrayList<DecorationResourceInfoView> list = ret.getDecorationList();
        if(list != null)
            list.addAll(defaultDecorations);

        return ret;
    }

    /**
     * updating is true from fetch until onResult or reset runs.
     */
    private boolean updating;
    private ChangeNotifier notifier;
    /**
     * redDotFlag is the BooleanPref from the prefs package, not the config one, and is created in
     * the constructor.
     */
    public BooleanPref redDotFlag;

    public final BooleanPref getRedDotFlag() {
        return redDotFlag;
    }

    /**
     * Each default reads its placeholder from the app's string resources, so
     * LineCastApp.getInstance() must be ready before this constructor runs.
     */
    protected DecorationRevisionUpdater()
    {
        super("DecorationRevisionUpdator");
        defaultDecorations = new ArrayList<>(8);
        updating = false;
        notifier = new ChangeNotifier();
        redDotFlag = new BooleanPref("SHOW REDDOT", false);
        defaultDecorations.add(createTextDecoration("text_streamer", LineCastApp.getInstance().getString(R.string.liveglobal_text_defaultext_followme), R.drawable.icn_placard_text_streamer_icon, R.drawable.selector_placard_text_bg_streamer, R.color.white));
        defaultDecorations.add(createTextDecoration("text_instagram", LineCastApp.getInstance().getString(R.string.liveglobal_text_defaultext_instagram), R.drawable.icn_placard_text_instagram_icon, R.drawable.selector_placard_text_bg_instagram, R.color.white));
        defaultDecorations.add(createTextDecoration("text_snapchat", LineCastApp.getInstance().getString(R.string.liveglobal_text_defaultext_snapchat), R.drawable.icn_placard_text_snapchat_icon, R.drawable.selector_placard_text_bg_snapchat, R.color.black));
        defaultDecorations.add(createTextDecoration("text_youtube", LineCastApp.getInstance().getString(R.string.liveglobal_text_defaultext_youtube), R.drawable.icn_placard_text_youtobe_icon, R.drawable.selector_placard_text_bg_youtobe, R.color.white));
        defaultDecorations.add(createTextDecoration("text_facebook", LineCastApp.getInstance().getString(R.string.liveglobal_text_defaultext_facebook), R.drawable.icn_placard_text_facebook_icon, R.drawable.selector_placard_text_bg_facebook, R.color.white));
    }

    /**
     * Callers of getData get the server list merged with the defaults, while this class reads
     * super.getData() when it needs the raw server list.
     */
    @Override
    public final DecorationResourceInfoViewList getData()
    {
        return buildDecorationList();
    }

    /**
     * Creates a decoration of type text from local resources: the icon, background and text color
     * ids go into its assets, and the remaining slots are empty, zero or null.
     */
    private static DecorationResourceInfoView createTextDecoration(String Id, String placeholder, @DrawableRes int iconRes, @DrawableRes int textbackRes, @ColorRes int txtColor)
    {
        DecorationAssets assets = new DecorationAssets("NOR", "", "", 0, 0, iconRes, textbackRes, txtColor);
        return new DecorationResourceInfoView(Id, "text", placeholder, null, assets, 0L);
    }

    @Override
    public final void fetch(rx.SingleSubscriber callback)
    {
        // Set before the request so updateAsync refuses a second update until onResult or reset
        // clears it.
        updating = true;

        // Captures the raw server list, not the merged one, so the red-dot check compares server
        // entries only; with no data yet, previousDecorations keeps whatever it held before.
        DecorationResourceInfoViewList decorations = (DecorationResourceInfoViewList)super.getData();
        if(decorations != null)
            previousDecorations = decorations.getDecorationList();
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7ReactionApi.class).getDecorationList(), callback, false);
    }

    @Override
    protected final void onResult(ResultContainer container)
    {
        // Cleared before the null checks, so an empty or null result still lets the next update
        // start.
        updating = false;
        if(container == null)
            return;
        DecorationResourceInfoViewList decorations = (DecorationResourceInfoViewList)container.getResult();
        if(decorations == null)
            return;

        latestDecorations = decorations.getDecorationList();
        // a decoration missing from the previous list turns the red dot on
        boolean earned = false;
        // The check runs only when both lists exist and are different objects; on a first result
        // with nothing captured, no red dot is set.
        if(previousDecorations != latestDecorations && previousDecorations != null && latestDecorations != null)
        {
            // Lookups depend on the decorations' equals and hashCode; for example, previous [A, B]
            // and latest [A, C] set earned at C, while latest [B] sets nothing, since removals do
            // not count.
            Set<DecorationResourceInfoView> previousDecSet = new HashSet<>(previousDecorations);
            Iterator<DecorationResourceInfoView> iterator = latestDecorations.iterator();
            // The loop stops at the first new decoration or when the iterator runs out.
            do
            {
                if(!iterator.hasNext())
                    break;
                DecorationResourceInfoView newDeco = iterator.next();
                if(!previousDecSet.contains(newDeco))
                {
                    earned = true;
                    break;
                }
            } while(true);
        }
        // Nothing in this class sets the flag back to false.
        if(earned)
            redDotFlag.setCachedValue(true);

        // download the decoration resources on a background thread
        DecorationFileManager fileManager = DecorationFileManager.getInstance();
        // The download uses this result's list even when the red-dot comparison was skipped.
        ArrayList<DecorationResourceInfoView> decorationList = decorations.getDecorationList();
        Logger.debug("DecorationFileManager", "requestDownload ");
        if(decorationList == null)
        {
            Logger.error("DecorationFileManager", "requestDownload list == null!!!!");
            return;
        }
        // The download runs once per process, since downloading is set and never cleared here.
        if(fileManager.downloading)
        {
            Logger.error("DecorationFileManager", "requestDownload started " + fileManager.downloading);
            return;
        }
        // The task runs on a thread named DecorationFileManager, with the file manager and this
        // result's list.
        new Thread(new DecorationDownloadQueueTask(fileManager, decorationList), "DecorationFileManager").start();
        fileManager.downloading = true;
    }

    /**
     * Clears only the running mark; the captured lists are kept.
     */
    @Override
    protected final void reset()
    {
        updating = false;
    }

    /**
     * Returns false without starting anything while a fetch is waiting for its result; otherwise
     * it defers to the base class.
     */
    @Override
    public final boolean updateAsync()
    {
        if(updating)
        {
            Logger.warn("update() is running!!!!!");
            return false;
        } else
        {
            return super.updateAsync();
        }
    }

    /**
     * A plain Observable subclass with no members of its own.
     */
    public final class ChangeNotifier extends Observable
    {
    }
}
