package com.linecorp.linecast.p7creator2.multiguest.debate

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.RecommendSubjectView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.component.CustomMultiLineEditText
import com.linecorp.live.R
import kotlin.random.Random

class MultiGuestDebateInputFragment : Fragment() {

  private inner class SubjectsLoadedCallback: (Result<ResultContainer<RecommendSubjectView>>) -> Unit {
    override fun invoke(result: Result<ResultContainer<RecommendSubjectView>>) {
      // Null or blank subjects are skipped; each kept subject is trimmed and used as both subject
      // and label.
      result.getOrNull()?.result?.debateSubjects?.forEach {
        val subject = it?.trim()?.toString()
        if (!TextUtils.isEmpty(subject))
          recommendedSubjectList.add(RecommendedSubjectAction(subject!!, subject))
      }

      // With no subjects the button is hidden; with one subject it is filled in directly and the
      // button stays hidden; with more, a random subject is prefilled and the button is shown.
      when(recommendedSubjectList.size) {
        0 -> {
          // 표시하지 않는다.
          view!!.findViewById<ImageView>(ViewIds.id.cmsBtn).visibility = View.GONE
        }
        1 -> {
          view!!.findViewById<CustomMultiLineEditText>(ViewIds.id.subjectEditText).setText(recommendedSubjectList[0].label)
          view!!.findViewById<ImageView>(ViewIds.id.cmsBtn).visibility = View.GONE
        }
        else -> {
          view!!.findViewById<ImageView>(ViewIds.id.cmsBtn).visibility = View.VISIBLE
          view!!.findViewById<CustomMultiLineEditText>(ViewIds.id.subjectEditText).setText(recommendedSubjectList[Random.nextInt(recommendedSubjectList.size)].label)
        }
      }

      view!!.findViewById<CustomMultiLineEditText>(ViewIds.id.subjectEditText).apply {
        setHint(getString(R.string.liveglobal_createpoll_placeholder_entertopic))
        // Puts the cursor after any prefilled text; with empty text the selection is left
        // unchanged.
        if (!TextUtils.isEmpty(text)) {
          setSelection(text?.length ?: 0)
        }
      }

      showContentView()
    }

    inner class RecommendedSubjectAction(private val subject: String, label: String) : LabeledRunnable(label) {
      override fun run() {
        // The event label ends with the chosen subject text.
        LineCastApp.getEventTracker().trackEvent("Debate_AudioPanel_Host", "PollPopup_Detail", "HotTopic_ListSelect_$label")
        view!!.findViewById<CustomMultiLineEditText>(ViewIds.id.subjectEditText).apply {
          setText(label)
          if (!TextUtils.isEmpty(text)) {
            setSelection(text?.length ?: 0)
          }
        }
      }
    }
  }
}
