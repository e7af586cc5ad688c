/*
 * Immutable, serializable holder of two nullable lists, one of StreamerView and one of
 * CategoryStreamsView.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class SearchMainView(val superStarStreamerViews: List<StreamerView>?,
                          val categoryStreamViews: List<CategoryStreamsView>?
) : Serializable {
    companion object {
        /**
         * A fixed version id keeps Java deserialization of previously stored instances matching.
         */
        private const val serialVersionUID = -5807011630298144584L
    }
}
