/*
 * Shows a dialog that lists a talk's poll history. showIfAbsent passes the stream and talk ids in
 * the arguments. onViewCreated attaches an adapter backed by polls, then starts a coroutine in a
 * MainScope. The request runs on the IO dispatcher, and the result comes back to the main thread,
 * where it replaces polls and refreshes the list or shows an error toast. onDestroyView cancels
 * the scope, so no result reaches a destroyed view.
 */
package com.linecorp.linecast.ui.p7player.multiguest.debate

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiservice.DebateRequests
import com.linecorp.linecast.apiservice.RequestAwaiter
import com.linecorp.linecast.billing2.FragmentUtils.showDialogFragment
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.itemview.DebatePollItem
import com.linecorp.live.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the finished debate polls of one talk (the history button on the multi-guest panel).
 */
class MultiGuestDebateHistoryFragment : DialogFragment() {

    companion object {
        const val TAG = "MultiGuestDebateHistoryFragment"
        private const val ARG_STREAM_ID = "arg.streamId"
        private const val ARG_TALK_ID = "arg.talkId"

        /** Shows the history unless it is already shown. */
        fun showIfAbsent(manager: FragmentManager, streamId: String, talkId: Long) {
            // A repeated tap while the history is still in the manager adds no second dialog.
            if (manager.findFragmentByTag(TAG) != null) {
                return
            }
            val fragment = MultiGuestDebateHistoryFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_STREAM_ID, streamId)
                putLong(ARG_TALK_ID, talkId)
            }
            showDialogFragment(manager, fragment, TAG)
        }
    }

    /**
     * The adapter's only data. It is changed only in the result handler, which runs on the main
     * thread.
     */
    private val polls = ArrayList<DebatePollInfoView>()
    /**
     * Uses the main dispatcher, so code after withContext returns to the UI thread.
     */
    private val scope = MainScope()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                DebatePollItem.DebatePollViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_player_multiguest_debate_history, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each bind wraps the poll at that position in a new DebatePollItem.
            DebatePollItem(polls[position]).bind(holder)
        }

        override fun getItemCount(): Int = polls.size
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle only affects a dialog created after it, so it must come before
        // super.onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7PollDialogStyle)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_guest_debate_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.debateHistoryList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        // Without a stream id, the list stays empty and no request is sent. getLong yields 0 for a
        // missing key, so talkId returns early only when there are no arguments.
        val streamId = arguments?.getString(ARG_STREAM_ID) ?: return
        val talkId = arguments?.getLong(ARG_TALK_ID) ?: return
        scope.launch {
            val result = try {
                // The request runs off the main thread, and its value comes back to the main
                // thread wrapped in a Result.
                Result.success(withContext(Dispatchers.IO) {
                    RequestAwaiter.awaitRequestWithArgs(
                            { id, since, subscriber -> DebateRequests.getPollHistory2(id, since, subscriber) },
                            streamId, talkId)
                })
            } catch (e: Exception) {
                // Cancellation is rethrown so that closing the dialog ends the coroutine quietly
                // instead of showing an error toast.
                if (e is CancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess {
                polls.clear()
                // A null result leaves the list cleared, which shows an empty history.
                it.result?.let { history -> polls.addAll(history) }
                adapter.notifyDataSetChanged()
            }.onFailure {
                Logger.warn(TAG, "getPollHistory failed: $it")
                UiUtil.showToastResource(ErrorMapper.messageForError(it))
            }
        }
    }

    override fun onDestroyView() {
        // Cancelled before the view goes, so a request still in flight can no longer touch the
        // adapter or show a toast.
        scope.cancel()
        super.onDestroyView()
    }
}
