/*
 * Holds the latest custom notice fetched through HomeService and decides whether to show it. Shown
 * notice ids are kept as a JSON list of longs in a string preference. markShown records the
 * current notice's id, and getNoticeToShow hides a notice whose id is already recorded. When the
 * minute flag is on, that record is ignored. reset and onResult do nothing.
 */
package com.linecorp.linecast.config2

import android.text.TextUtils
import com.google.gson.Gson
import com.linecorp.linecast.apiclient.p7model.CustomNoticeView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.HomeService
import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.prefs.StringPref
import rx.SingleSubscriber

class CustomNoticeRevisionUpdator : RevisionUpdater<CustomNoticeView>("CustomNoticeRevisionUpdator") {
    /**
     * An empty value means no notice has been marked shown; it is read as an empty list.
     */
    private var shownTagsPref = StringPref("LOCAL_SHOWN_TAGS", "")

    protected override fun fetch(callback: SingleSubscriber<ResultContainer<CustomNoticeView>>) {
        HomeService.fetchCustomNotice(callback)
    }

    protected override fun reset() {
    }

    protected override fun onResult(container: ResultContainer<CustomNoticeView>) {
    }

    fun markShown() {
        // Does nothing when there is no data or the notice has no id.
        data?.takeIf { it.id != null }?.let { notice ->
            val gson = Gson()

            val shownTags: ArrayList<Long> =
                    if (!TextUtils.isEmpty(shownTagsPref.getCachedValue())) {
                        gson.fromJson<ArrayList<Long>>(shownTagsPref.getCachedValue(), ArrayList::class.java)
                    } else ArrayList()

            val shown = !shownTags.isEmpty() && shownTags.any { it == notice.id!! }

            // The id is appended only if it is not already in the list, and the list is written
            // back either way.
            if (!shown) {
                shownTags.add(notice.id!!)
            }

            shownTagsPref.setCachedValue(gson.toJson(shownTags))
        }
    }

    fun getNoticeToShow(): CustomNoticeView? {
        val enableMinuteOnCustomNotice = FeatureFlags.useMinuteOnCustomNotice
        // A notice missing its id or its contentInfos is never returned.
        val notice = data?.takeIf { it.id != null && it.contentInfos != null }

        // With the minute flag on, the notice is returned even if it was already marked shown.
        if (enableMinuteOnCustomNotice.getValue() && notice != null) {
            return notice
        }
        if (notice != null) {
            var shown = false
            if (!enableMinuteOnCustomNotice.getValue()) {
                val gson = Gson()

                val shownTags: ArrayList<Long> =
                        if (!TextUtils.isEmpty(shownTagsPref.getCachedValue())) {
                            gson.fromJson<ArrayList<Long>>(shownTagsPref.getCachedValue(), ArrayList::class.java)
                        } else ArrayList()

                shown = !shownTags.isEmpty() && shownTags.any { notice.id != null && it == notice.id!! }
            }

            // Example: the stored value is "[5]". A notice with id 5 gives null, and a notice with
            // id 6 is returned.
            if (!shown)
                return notice
            else
                return null
        } else {
            return null
        }
    }

    companion object
}
