/*
 * Search entry for a debate: poll options, question text and the related stream.
 */
package com.linecorp.linecast.apiclient.p7model

class SearchDebateView(val options: ArrayList<PollOptionView>?,
                       val question: String?,
                       val streamView: StreamView?)
