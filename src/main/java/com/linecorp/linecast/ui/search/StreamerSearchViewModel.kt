/*
 * Keeps the list of recently searched streamer ids and derives streamer details from it: each new
 * ids value starts a batch lookup whose outcome is published through streamers. loadStreamerIds
 * fills the ids from stored search history, and removeStreamerId drops one id and saves the
 * shortened list.
 */
package com.linecorp.linecast.ui.search

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.linecorp.linecast.apiclient.p7model.StreamerIdList
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.WrappedResult
import com.linecorp.linecast.apiservice.StreamerService
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.util.SearchHistoryStore

class StreamerSearchViewModel : ViewModel() {
    val streamerIds = MutableLiveData<ArrayList<String>>()
    private val lock = SearchLock()
    /**
     * switchMap builds a fresh LiveData for each ids value and stops observing the previous one,
     * so a late reply for an older list is not forwarded.
     */
    val streamers : LiveData<WrappedResult<List<StreamerView>>> = Transformations.switchMap(streamerIds,
        androidx.arch.core.util.Function<ArrayList<String>, LiveData<WrappedResult<List<StreamerView>>>> { ids ->
            lock
            val data = MutableLiveData<WrappedResult<List<StreamerView>>>()
            // Null or empty ids resolve at once to an empty success without a request.
            if(ids != null && ids.size > 0) {
                data.value = WrappedResult.loading()
                StreamerService.getStreamerListByIds2(StreamerIdList(ids), SearchLock.StreamerViewSubscriber(ids, data))
                data
            } else {
                data.value = WrappedResult.success(ArrayList<StreamerView>())
                data
            }
        })
    @JvmField var query = ""

    fun loadStreamerIds(context: Context) {
        val ids = ArrayList<String>()
        SearchHistoryStore.loadSearchHistory(context)?.run {
            for(s : String in this) {
                // Ids on the viewer block list are left out before they reach the lookup.
                if(!ViewerBlockListManager.getInstance().isBlocked(s)) {
                    ids.add(s)
                }
            }
        }
        streamerIds.value = ids
    }

    fun removeStreamerId(context: Context, id: String) {
        val ids = ArrayList<String>()
        streamerIds.value?.run {
            for(s :String in this) {
                if(id != s) {
                    ids.add(s)
                }
            }
        }
        streamerIds.value = ids
        SearchHistoryStore.saveSearchHistory(context, ids)
    }

    companion object
}
