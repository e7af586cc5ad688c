/*
 * Renders one debate option row with its text, a percentage label, a progress bar and a checker
 * image, and keeps their enabled, selected and color states in step. Binding resets the row;
 * select and deselect then push a new progress value through one shared path. That path either
 * sets the bar at once or animates it from zero while the label follows. Colors and the bar
 * drawable are chosen from the progress and the selection state, and child views are found through
 * a lazily filled id cache.
 */
package com.linecorp.linecast.ui.p7player.multiguest.debate

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.live.R

class MultiGuestDebateOptionView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  /**
   * When false, select and deselect only update progress and colors, and updateColors treats any
   * non-zero option as highlighted.
   */
  private var selectable = true
  private var selectedValue: Int? = null
  private var selectedDrawable: Drawable? = null
  private val unselectedDrawable = resources.getDrawable(
    R.drawable.multiguest_debate_progressbar_normal,
    null
  )

  private var viewCache: HashMap<Int, View?>? = null

  /**
   * Reset to false by every bindOption, so a caller must set it after binding for the next
   * progress update to animate.
   */
  var animatable: Boolean = false

  init {
    View.inflate(context, R.layout.view_multi_guest_debate_option, this)
  }

  companion object {

    /**
     * Always binds the option as selectable.
     */
    @JvmStatic
    fun bindOptionTo(
      view: MultiGuestDebateOptionView,
      index: String?,
      progress: Int,
      @DrawableRes drawable: Int?,
    ) {
      view.bindOption(index, progress, true, drawable)
    }
  }

  fun bindOption(
    optionText: String?, targetPercentage: Int,
    selectable: Boolean,
    @DrawableRes selectedDrawable: Int?,
  ) {
    selectedValue = targetPercentage
    this.selectable = selectable
    this.animatable = false
    findCachedView(ViewIds.optionView).let {
      it as TextView
    }.text = optionText

    // A null resource keeps whatever selected drawable an earlier bind loaded.
    if (selectedDrawable != null) {
      this.selectedDrawable = resources.getDrawable(selectedDrawable, null)
    }

    showPercentage(targetPercentage)
    findCachedView(ViewIds.optionView).let {
      it as TextView
    }.isEnabled = selectable
    findCachedView(ViewIds.percentageView).let {
      it as TextView
    }.isEnabled = selectable
    findCachedView(ViewIds.progressBar).let {
      it as ProgressBar
    }.isEnabled = selectable
    // The row's own isSelected is not touched here, so updateColors below still reflects the last
    // select or deselect call.
    findCachedView(ViewIds.optionView).let {
      it as TextView
    }.isSelected = false
    findCachedView(ViewIds.percentageView).let {
      it as TextView
    }.isSelected = false
    findCachedView(ViewIds.progressBar).let {
      it as ProgressBar
    }.isSelected = false
    findCachedView(ViewIds.selectImage).let {
      it as ImageView
    }.visibility = View.GONE

    updateColors(targetPercentage)
  }

  fun select(progress: Int) {
    // Set before updateProgress so updateColors sees the new selection state.
    isSelected = true
    updateProgress(progress)
    if (!selectable) return
    // If the bar is already selected, the child selected states are left as they are.
    if ((findCachedView(ViewIds.progressBar) as ProgressBar).isSelected) return
    findCachedView(ViewIds.optionView).let {
      it as TextView
    }.isSelected = true
    findCachedView(ViewIds.percentageView).let {
      it as TextView
    }.isSelected = true
    findCachedView(ViewIds.progressBar).let {
      it as ProgressBar
    }.isSelected = true
  }

  fun deselect(progress: Int) {
    isSelected = false
    updateProgress(progress)
    if (!selectable) return

    findCachedView(ViewIds.selectImage).let {
      it as ImageView
    }.visibility = View.GONE
    findCachedView(ViewIds.optionView).run {
      (this as TextView).isSelected = false
    }
    findCachedView(ViewIds.percentageView).run {
      (this as TextView).isSelected = false
    }
    findCachedView(ViewIds.progressBar).run {
      (this as ProgressBar).isSelected = false
    }
  }

  private fun updateProgress(progress: Int) {
    selectedValue = progress
    updateColors(progress)
    // Without animation the bar and label jump straight to the value, and the checker image is not
    // shown.
    if (!animatable) {
      (findCachedView(ViewIds.progressBar) as ProgressBar).progress = progress
      showPercentage(progress)
      return
    }

    (findCachedView(ViewIds.selectImage) as ImageView).run {
      visibility = View.VISIBLE
      setImageResource(R.drawable.poll_checker_icon)

      val drawable = drawable
      if (drawable is AnimationDrawable) {
        drawable.start()
      }
    }

    // The bar always animates from 0 over 600 ms, whatever it showed before; for progress 40 the
    // label counts up from 0% to 40% through the update listener.
    val animator = ObjectAnimator.ofInt(findCachedView(ViewIds.progressBar) as ProgressBar, "progress", 0, progress)
    animator.duration = 600
    animator.interpolator = FastOutSlowInInterpolator()
    animator.addUpdateListener { valueAnimator ->
      val value = valueAnimator?.animatedValue as Int?
      value?.let { showPercentage(it) }
    }
    animator.start()
  }

  fun setPercentageVisible(visible: Boolean) {
    findCachedView(ViewIds.percentageView).run {
      (this as TextView).visibility = if (visible) View.VISIBLE else View.GONE
    }
  }

  private fun showPercentage(percentage: Int) {
    findCachedView(ViewIds.percentageView).run {
      (this as TextView).text = "$percentage%"
    }
  }

  private fun updateColors(progress: Int) {
    // The highlighted look needs a non-zero progress: a selected option at 0 stays dark with the
    // unselected drawable, while a selected one at 30 turns white with selectedDrawable.
    val (optionColor: String, percentageColor: String, drawable: Drawable?) = if (progress != 0 && (isSelected || !selectable)) {
      Triple("#ffffff", "#ffffff", selectedDrawable)
    } else {
      Triple("#000000", "#99000000", unselectedDrawable)
    }

    findCachedView(ViewIds.optionView).run {
      (this as TextView).setTextColor(Color.parseColor(optionColor))
    }
    findCachedView(ViewIds.percentageView).run {
      (this as TextView).setTextColor(Color.parseColor(percentageColor))
    }

    val progressBar = findCachedView(ViewIds.progressBar) as ProgressBar
    // Compared by reference, so the drawable is only swapped and progress re-posted when the
    // choice actually changes.
    if (progressBar.progressDrawable != drawable) {
      progressBar.progressDrawable = drawable
      // Re-apply the progress once the new drawable is in place.
      progressBar.post(ProgressRunnable(progressBar, drawable, progress))
    }
  }

  // Looks up views by id once and caches them.
  private fun findCachedView(viewId: Int): View? {
    // findViewById results of null are stored but still miss the cache on the next call, so absent
    // ids are looked up again each time.
    val cache = viewCache ?: hashMapOf<Int, View?>().also { viewCache = it }
    return cache[viewId] ?: findViewById<View?>(viewId).also { cache[viewId] = it }
  }

  /**
   * Keeps the drawable it was created with, but running it only sets the progress.
   */
  private class ProgressRunnable(
    private val bar: ProgressBar,
    private val drawable: Drawable?,
    private val progress: Int
  ) : Runnable {

    override fun run() {
      bar.progress = progress
    }
  }
}
