/*
 * Shows a slide-in panel of category toggle buttons that lets the broadcaster pick one category.
 * The buttons are built first from categories cached in CreatorPrefs, then rebuilt from the
 * backend list, which is loaded through the activity's view model and written back to the cache.
 * One shared check listener keeps currentSelectedView and currentSelectedCategory in step,
 * unchecks the button chosen before, posts select or deselect events on EventBus and closes the
 * panel. Showing and hiding animate the root view and post their own events. Audio mode reuses
 * that listener by toggling a button later through a Handler.
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.ToggleButton

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import com.linecorp.linecast.apiclient.p7model.Category
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.p7creator.pk.CreatorPrefs
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.component.TagsLayout
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.widget.ToggleButtonCompat
import com.linecorp.live.R

import kotlinx.android.synthetic.main.fragment_broad_casting_category.*

import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.launch

class BroadCastingCategoryFragment : P7BaseFragment() {
    private var currentSelectedView: View? = null //当前选中的View
    /**
     * Starts as a built-in "None" category with id 0 in initCategoryView, and the listener
     * replaces it on every check change, unchecks included.
     */
    var currentSelectedCategory: Category? = null //当前选则的Category
        private set
    /**
     * Read from the global config in initCategoryView; chooseAudioMode looks up the button whose
     * category id equals it.
     */
    private var audioId: Int = 0 //音乐模式对应的id
    /**
     * Kept in step with the tags layout by updateCategoryView, so lookups only find buttons that
     * are shown.
     */
    private val toggleButtonList = mutableListOf<ToggleButton>() //category list

    /**
     * One instance serves every button and tells them apart by their Category tag.
     */
    private val checkeChangedListener = CategoryCheckedListener()

    /**
     * Scoped to the activity rather than this fragment, and null once no activity is attached.
     */
    private val viewModel: BroadcastingMainViewModel?
        get() = activity?.let {
            ViewModelProviders.of(it).get(BroadcastingMainViewModel::class.java)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_category, container, false)
    }

    /**
     * Both steps use the synthetic view references, so they must run after onCreateView has
     * inflated the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initCategoryView()
    }

    private fun initView() {
        category_title.setText(R.string.home_category)
        category_hint.setText(R.string.liveglobal_selectcategory_desc_selectacategory)
        category_close_btn.setOnClickListener { hideCategoryLayout() }
    }

    private fun initCategoryView() {
        audioId = GlobalConfigManager.getInstance().audioCategoryId
        //初始化内置的Category
        currentSelectedCategory =
            Category("None", 0L, getString(R.string.livestart_setting_category_none))

        //本地的Category
        val categoryLocal = CreatorPrefs.getInstance(activity).categories
        // The cached list fills the panel at once, before the network result arrives; with no
        // cache the panel stays empty until then.
        if (categoryLocal != null) {
            updateCategoryView(categoryLocal)
        }

        //Backend的Category
        val vModel = viewModel
        if (vModel != null) {
            // Skips the update if the fragment is gone. On success with a non-null list it caches
            // the list for the next start and rebuilds the buttons; failures leave the shown
            // buttons as they are.
            val onCategoriesLoaded: (Result<ResultContainer<List<Category>>>) -> Unit = { loaded ->
                if (FragmentUtils.isFragmentAlive(this) && loaded.isSuccess) {
                    val result = loaded.getOrNull()?.result
                    if (result != null) {
                        CreatorPrefs.getInstance(activity).categories = result
                        updateCategoryView(result)
                    }
                }
            }
            // The coroutine lives in the view model's scope, not the fragment's, which is why the
            // callback checks that the fragment is still alive.
            vModel.viewModelScope.launch(block = ResultDispatchCoroutine(onCategoriesLoaded))
        }
    }

    //更新分类列表
    private fun updateCategoryView(categories: List<Category>) {
        // Clearing both before adding keeps the layout and toggleButtonList holding the same
        // buttons.
        category_tags_layout.removeAllViews()
        toggleButtonList.clear()
        categories.forEach {
            val categoryBtn = generateButton(it)
            toggleButtonList.add(categoryBtn)
            category_tags_layout.addView(categoryBtn, generateLayoutParas())
        }
    }

    //获得布局参数
    private fun generateLayoutParas(): ViewGroup.MarginLayoutParams {
        // Converts the 7dp end gap and 9dp top gap to pixels for the screen density; at density
        // 2.0, 7dp gives 14px.
        val hSpace = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            7f,
            resources.displayMetrics
        ).toInt()

        val vSpace = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            9f,
            resources.displayMetrics
        ).toInt()

        // The compat end margin puts the gap on the right in left-to-right layouts and on the left
        // in right-to-left ones.
        return TagsLayout.TagLayoutParams().apply {
            MarginLayoutParamsCompat.setMarginEnd(this, hSpace)
            topMargin = vSpace
        }
    }

    //根据category创建一个toggle button btn
    private fun generateButton(category: Category): ToggleButton {
        val pPadding =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f,
                resources.displayMetrics
            ).toInt()

        return ToggleButtonCompat(context!!).apply {
            // Clearing both the TextView and View minimum heights lets the button height follow
            // the text size and the zero vertical padding.
            minHeight = 0
            minimumHeight = 0
            setTextColor(
                ResourcesCompat.getColorStateList(
                    this@BroadCastingCategoryFragment.resources,
                    R.color.color_text_category,
                    this@BroadCastingCategoryFragment.context!!.theme
                )
            )
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            ViewCompat.setPaddingRelative(this, pPadding, 0, pPadding, 0)
            setBackgroundResource(R.drawable.list_item_bg_category)
            gravity = Gravity.CENTER
            // The same text in both states means the label does not change when toggled.
            textOff = category.name
            textOn = category.name
            // Restores the selection after a rebuild. The listener is attached only after this, so
            // setting isChecked here posts no event and does not hide the panel.
            if (currentSelectedCategory != null && category.id == currentSelectedCategory?.id) {
                isChecked = true
                currentSelectedView = this
            } else {
                isChecked = false
            }
            // The listener and getCurrentToggleBtn read this Category back.
            tag = category
            setOnCheckedChangeListener(checkeChangedListener)
        }
    }

    fun isCategoryShowing(): Boolean {
        // A null view counts as not showing, and so does INVISIBLE from hideCategoryLayout.
        return view?.visibility == View.VISIBLE
    }

    fun showCategoryLayout() {
        // The guard stops a replayed animation and a duplicate Show event when the panel is
        // already visible.
        if (!isCategoryShowing()) {
            val startAnim = AnimationUtils.loadAnimation(
                context,
                R.anim.broadcasting_category_slide_in_anim
            )
            view?.startAnimation(startAnim)
            view?.visibility = View.VISIBLE
            EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.EventType.Show))
        }
    }

    fun hideCategoryLayout() {
        if (isCategoryShowing()) {
            val endAnim = AnimationUtils.loadAnimation(
                context,
                R.anim.broadcasting_category_slide_out_anim
            )
            view?.startAnimation(endAnim)
            view?.visibility = View.INVISIBLE
            EventBus.getDefault().post(FragmentEvent(type = FragmentEvent.EventType.Hide))
        }
    }

    fun chooseAudioMode(isAudioMode: Boolean) {
        // Targets the audio category's button in audio mode, otherwise the current category's
        // button; if no button has that id, nothing happens.
        val currentAvBtn =
            if (isAudioMode) getCurrentToggleBtn(audioId.toLong()) else currentSelectedCategory?.id?.let {
                getCurrentToggleBtn(it)
            }
        currentAvBtn?.let {
            //这里的处理有点小tricky，逻辑在下面的回调“checkeChangedListener”处理掉
            Handler().post(CheckedToggleRunnable(it, isAudioMode))
        }
    }

    /**
     * Linear search by the Category id in each tag; returns the first match, or null when nothing
     * matches or the list is empty.
     */
    private fun getCurrentToggleBtn(toggleI: Long): ToggleButton? {
        if (toggleButtonList.size > 0) {
            toggleButtonList.forEach {
                if ((it.tag as? Category)?.id == toggleI) {
                    return it
                }
            }
        }
        return null
    }

    //选中某项目的回调处理
    private inner class CategoryCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Buttons without a Category tag are ignored.
            val category = (buttonView.tag ?: return) as? Category ?: return

            //清除掉当前选择的View
            if (currentSelectedCategory != null && currentSelectedView is Checkable) {
                if (currentSelectedCategory!!.id != category.id) {
                    (currentSelectedView as Checkable).isChecked = false
                }
            }

            // This is recorded even on uncheck, so a deselected category stays current.
            currentSelectedView = buttonView
            currentSelectedCategory = category
            if (isChecked) {
                EventBus.getDefault()
                    .post(
                        FragmentEvent(
                            type = FragmentEvent.EventType.SelectCategory,
                            category = currentSelectedCategory
                        )
                    )
            } else {
                EventBus.getDefault()
                    .post(
                        FragmentEvent(
                            type = FragmentEvent.EventType.DeSelectCategory,
                            category = currentSelectedCategory
                        )
                    )
            }
            // Any check change closes the panel, including one made by chooseAudioMode; if the
            // panel is already hidden, this does nothing.
            hideCategoryLayout()
        }
    }

    //与当前分类交互的事件
    data class FragmentEvent(
        val type: EventType,
        val category: Category? = null
    ) {
        /**
         * Show and Hide come from the visibility methods; only the two select types carry a
         * category.
         */
        enum class EventType {
            SelectCategory, DeSelectCategory, Show, Hide
        }
    }

    private class CheckedToggleRunnable(
        private val toggleButton: ToggleButton,
        private val isAudioMode: Boolean
    ) : Runnable {
        override fun run() {
            // Audio mode checks the audio button; otherwise the target button is unchecked. The
            // listener fires only if the state actually changes.
            toggleButton.isChecked = if (isAudioMode) isAudioMode else false
        }
    }
}
