/*
 * Fills the fragment's level screen from a level result, or shows an error with a reload button.
 * On success it fills in the level header, the experience text and progress, up to three level-up
 * rules with icons, and up to three lines of extra info. It then shows the content and hides the
 * error view. Every lookup goes through fragment.view!!, so the observer must only receive values
 * while the fragment's view exists, or it throws.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.linecorp.linecast.LinecastResources.ViewIds
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.linecast.widget.ErrorView
import com.linecorp.live.R
import kotlin.Result

internal class LevelInfoObserver(val fragment: LevelFragment) : Observer<Result<LevelData>?> {
    override fun onChanged(result: Result<LevelData>?) {
        // A null result matches neither branch, so the screen is left unchanged.
        when {
            // response
            result?.isSuccess == true -> {
                val resultData = result.getOrNull()
                val levelInfoView = resultData?.levelInfo
                val currentLevel = levelInfoView?.level

                levelInfoView?.run {
                    // The header, colours, progress drawable and group animation are updated only
                    // when a level is known, while the experience fields below are always written.
                    if (currentLevel != null) {
                        fragment.view!!.findViewById<View>(ViewIds.userInfoBg).setBackgroundResource(fragment.getBackgroundColor(currentLevel))
                        fragment.view!!.findViewById<TextView>(ViewIds.userInfoCurrentLevel).text = fragment.getLevelName(currentLevel)
                        fragment.view!!.findViewById<TextView>(ViewIds.userInfoCurrentLevel).setTextColor(fragment.getTextColor(currentLevel))
                        // The next-level label is simply currentLevel + 1, so level 3 shows the
                        // name for 4; the code never checks it against a top level.
                        fragment.view!!.findViewById<TextView>(ViewIds.userInfoUpLevel).text = fragment.getLevelName(currentLevel + 1)
                        fragment.view!!.findViewById<TextView>(ViewIds.userInfoGroupName).text = fragment.getGroupName(currentLevel)
                        fragment.view!!.findViewById<TextView>(ViewIds.userInfoLevelName).text = fragment.getLevelName(currentLevel)
                        fragment.view!!.findViewById<ProgressBar>(ViewIds.userInfoProgress).progressDrawable =
                            ContextCompat.getDrawable(fragment.context!!, fragment.getProgressDrawable(currentLevel))
                        fragment.startGroupAnimation(currentLevel)
                    }
                    fragment.view!!.findViewById<TextView>(ViewIds.expScoreView).text = expScore?.toString() ?: ""
                    // The score colour falls back to level 1's colour when the level is missing.
                    fragment.view!!.findViewById<TextView>(ViewIds.expScoreView).setTextColor(fragment.getTextColor(level ?: 1))
                    fragment.view!!.findViewById<TextView>(ViewIds.maxExpScoreView).text = maxExpScore?.toString() ?: ""
                    // The ratio is taken against maxExpScore, or against 1 if that is missing, and
                    // a missing score gives 0. For example, 30 of 120 gives 0.25 and a progress of
                    // 25.
                    val progress = expScore?.let { it.toFloat() / (maxExpScore ?: 1L) } ?: 0f
                    fragment.updateLevelProgress((progress * 100f).toInt())
                }
                // Only indexes 0 to 2 fill the three rule slots and any further items are ignored.
                // If fewer items arrive, the unused slots keep their earlier text and icons.
                resultData?.upRuleList?.howToLevelUpItems?.forEachIndexed { index, howToLevelUpItem ->
                    when (index) {
                        0 -> {
                            fragment.view!!.findViewById<TextView>(ViewIds.ruleDes1).text = howToLevelUpItem.howToLevelUpText
                            ImageLoader.load(howToLevelUpItem.howToLevelUpIconUrl, fragment.view!!.findViewById<ImageView>(ViewIds.ruleIcon1))
                        }
                        1 -> {
                            fragment.view!!.findViewById<TextView>(ViewIds.ruleDes2).text = howToLevelUpItem.howToLevelUpText
                            ImageLoader.load(howToLevelUpItem.howToLevelUpIconUrl, fragment.view!!.findViewById<ImageView>(ViewIds.ruleIcon2))
                        }
                        2 -> {
                            fragment.view!!.findViewById<TextView>(ViewIds.ruleDes3).text = howToLevelUpItem.howToLevelUpText
                            ImageLoader.load(howToLevelUpItem.howToLevelUpIconUrl, fragment.view!!.findViewById<ImageView>(ViewIds.ruleIcon3))
                        }
                    }
                }
                // The extra info is split on newlines, and the first three lines fill the three
                // description slots; later lines are dropped.
                resultData?.extraInfo?.extraInfo?.split("\n")?.forEachIndexed { index, des ->
                    when (index) {
                        0 -> {
                            fragment.view!!.findViewById<TextView>(ViewIds.extraDes1).text = des
                        }
                        1 -> {
                            fragment.view!!.findViewById<TextView>(ViewIds.extraDes2).text = des
                        }
                        2 -> {
                            fragment.view!!.findViewById<TextView>(ViewIds.extraDes3).text = des
                        }
                    }
                }
                // The error view is hidden and the content shown only after all fields are filled.
                fragment.view!!.findViewById<ErrorView>(ViewIds.errorView).visibility = View.GONE
                fragment.view!!.findViewById<ScrollView>(ViewIds.contentView).visibility = View.VISIBLE
            }
            // response error
            result?.isSuccess == false -> {
                val failure = result.exceptionOrNull()
                // A failed Result always holds an exception, and the view is switched to the error
                // state only when it is present.
                if (failure != null) {
                    fragment.view!!.findViewById<ErrorView>(ViewIds.errorView).visibility = View.VISIBLE
                    fragment.view!!.findViewById<ScrollView>(ViewIds.contentView).visibility = View.GONE
                    fragment.view!!.findViewById<ErrorView>(ViewIds.errorView)
                        .showError(ErrorMapper.iconForError(failure), ErrorMapper.messageForError(failure), R.string.common_reload)
                    // The reload listener is given this observer.
                    fragment.view!!.findViewById<ErrorView>(ViewIds.errorView).setListener(ReloadButtonListener(this))
                }
            }
        }
    }
}
