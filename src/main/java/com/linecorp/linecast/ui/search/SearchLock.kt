/*
 * Turns a batch lookup of streamers keyed by id into an ordered list published through LiveData;
 * SearchLock itself has no members and only groups the nested subscriber.
 */
package com.linecorp.linecast.ui.search

import androidx.lifecycle.MutableLiveData
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.WrappedResult
import rx.SingleSubscriber

class SearchLock {
    class StreamerViewSubscriber(
        private val ids: ArrayList<String>,
        private val data: MutableLiveData<WrappedResult<List<StreamerView>>>
    ) : SingleSubscriber<ResultContainer<HashMap<String, StreamerView>>>() {

        override fun onSuccess(o: ResultContainer<HashMap<String, StreamerView>>?) {
            val response = o as ResultContainer<HashMap<String, StreamerView>>?

            val views = ArrayList<StreamerView>()
            // A null response or a null result map yields an empty success list, and ids absent
            // from the map are skipped, so the output keeps the order of ids: ids [a, b, c] with a
            // map holding c and a give [a, c].
            if((response != null)) {
                response.result?.run {
                    ids.forEach {
                        this[it]?.run {
                            views.add(this)
                        }
                    }
                }
            }
            data.value = WrappedResult.success(views)
        }

        override fun onError(e: Throwable?) {
            data.value = WrappedResult.fail(e?:Exception("requestGetUsers error!!!!!"))
        }

    }
}
