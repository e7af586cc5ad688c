/*
 * Shows a slide-in panel of category toggle buttons, one per Category, and reports which one the
 * user picks. onCreateView binds the views, then initCategoryView fills the panel from the cached
 * categories and fills it again when CategoryService returns a fresh list, which also replaces the
 * cache. Each rebuild recreates the buttons and re-checks the one whose id matches
 * mCurrentSelectedCategory. A change in a button's checked state updates the selection, sends
 * close and category uris through onButtonPressed, and posts a CategoryChangedEvent on the default
 * EventBus.
 */
package com.linecorp.linecast.p7creator;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.CategoryService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.p7creator.pk.CreatorPrefs;
import com.linecorp.linecast.ui.common.component.TagsLayout;
import com.linecorp.linecast.widget.ToggleButtonCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BroadCastingCategoryFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.category_tags_layout)
    TagsLayout category_tags_layout;

    @Bind(R.id.category_layout_root)
    RelativeLayout category_layout_root;

    @Bind(R.id.category_title)
    TextView titleView;

    @Bind(R.id.category_hint)
    TextView hintView;

    /**
     * initCategoryView sets this to an id-0 placeholder; after that, onCheckedChanged replaces it
     * with the tagged Category of the changed button.
     */
    private Category mCurrentSelectedCategory = null;

    /**
     * The button holding the current selection, which is unchecked when a different category is
     * picked.
     */
    private View currentSelectedView = null;

    /**
     * Rebuilt in list order by each updateCategoryView; getCurrentToggleBtn searches it by
     * category id.
     */
    private List<ToggleButton> toggleButtonList = new ArrayList<>();

    private boolean isAudioMode;

    /**
     * Static, so every instance shares it; reassigned from GlobalConfigManager each time
     * initCategoryView runs.
     */
    public static int audioId;


    /**
     * selected is the button's new checked state, so a listener can receive false when a button is
     * unchecked.
     */
    public static final class CategoryChangedEvent {
        public final Category category;
        public final boolean selected;

        public CategoryChangedEvent(@NonNull Category category, boolean selected) {
            this.category = category;
            this.selected = selected;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broad_casting_category, container, false);
        // Must come before initView and initCategoryView, which both read the bound fields.
        ButterKnife.bind(this, view);
        initView();
        initCategoryView();
        return view;
    }

    private void initView() {
        titleView.setText(R.string.home_category);
        hintView.setText(R.string.liveglobal_selectcategory_desc_selectacategory);
    }


    private void initCategoryView() {
        audioId = GlobalConfigManager.getInstance().getAudioCategoryId();

        // Id 0 matches no button unless a fetched category also has id 0, so the first build
        // starts with nothing checked.
        mCurrentSelectedCategory = new Category("None", 0L, getString(R.string.livestart_setting_category_none));
        // Showing the cached list first gives the panel buttons before the network reply arrives.
        List<Category> categories = CreatorPrefs.getInstance(getActivity()).getCategories();
        if (categories != null) {
            updateCategoryView(categories);
        }

        CategoryService.fetchList(new LifecycleObservedApiSubscriber<ResultContainer<List<Category>>>(getActivity()) {
            @Override
            public void onResult(ResultContainer<List<Category>> result) {
                List<Category> categories = result.getResult();
                CreatorPrefs.getInstance(BroadCastingCategoryFragment.this.getActivity()).setCategories(categories);
                updateCategoryView(categories);
            }
        });
    }

    private void updateCategoryView(List<Category> categories) {
        if (categories == null) {
            return;
        }
        // Clearing both the layout and the list keeps toggleButtonList in step with the buttons
        // actually shown.
        category_tags_layout.removeAllViews();
        toggleButtonList.clear();
        for (Category category : categories) {
            ToggleButton tb = generateButton(category);
            toggleButtonList.add(tb);
            category_tags_layout.addView(tb, generateLayoutParas());
        }
    }

    private ViewGroup.MarginLayoutParams generateLayoutParas() {
        // Converts dp to pixels for the current screen, truncating; at density 2.0, 9dp gives 18px
        // and 7dp gives 14px.
        int topMarginPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
        int rightMarginPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

        // A new params object per button, since one LayoutParams instance can belong to only one
        // child.
        ViewGroup.MarginLayoutParams layoutParams = new TagsLayout.TagLayoutParams();
        // The end margin follows layout direction: right in left-to-right layouts, left in
        // right-to-left ones.
        MarginLayoutParamsCompat.setMarginEnd(layoutParams, rightMarginPixel);
        layoutParams.topMargin = topMarginPixel;
        return layoutParams;
    }

    private ToggleButton generateButton(Category category) {
        ToggleButton tb = new ToggleButtonCompat(getContext());
        // Both minimums are zeroed, the TextView one and the View one, so the button can be
        // shorter than the platform default.
        tb.setMinHeight(0);
        tb.setMinimumHeight(0);
        tb.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.color_text_category, getContext().getTheme()));
        tb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);


        int horizontalPaddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        int verticalPaddingPixel = 0;

        ViewCompat.setPaddingRelative(tb, horizontalPaddingPixel, verticalPaddingPixel, horizontalPaddingPixel, verticalPaddingPixel);

        tb.setBackgroundResource(R.drawable.list_item_bg_category);

        tb.setGravity(Gravity.CENTER);

        // The same text for both states keeps the label from changing when the button toggles.
        tb.setTextOff(category.getName());
        tb.setTextOn(category.getName());

        // longValue compares the numbers rather than the identities of two Long objects.
        if (mCurrentSelectedCategory != null && category.getId().longValue() == mCurrentSelectedCategory.getId().longValue()) {
            tb.setChecked(true);
            currentSelectedView = tb;
        } else {
            tb.setChecked(false);
        }

        tb.setTag(category);
        // The listener is attached after setChecked, so the initial check does not fire
        // onCheckedChanged.
        tb.setOnCheckedChangeListener(this);
        return tb;
    }

    public boolean isCategoryShowing() {
        return category_layout_root.getVisibility() == View.VISIBLE;
    }

    public void showCategoryLayout() {
        if (isCategoryShowing()) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.broadcasting_category_slide_in_anim);
        category_layout_root.startAnimation(anim);
        category_layout_root.setVisibility(View.VISIBLE);
    }

    public void hideCategoryLayout() {
        if (!isCategoryShowing()) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.broadcasting_category_slide_out_anim);
        category_layout_root.startAnimation(anim);
        // INVISIBLE keeps the panel's space in the layout and makes isCategoryShowing return
        // false.
        category_layout_root.setVisibility(View.INVISIBLE);
    }

    public void chooseAudioMode(boolean isAudioMode) {
        this.isAudioMode = isAudioMode;

        ToggleButton targetBtn;
        if (!isAudioMode) {
            // Outside audio mode, the button for the current selection is looked up and is later
            // set to false, which unchecks it; in audio mode, the audio category's button is
            // checked instead.
            targetBtn = getCurrentToggleBtn(mCurrentSelectedCategory.getId());
        } else {
            targetBtn = getCurrentToggleBtn(audioId);
        }

        if (targetBtn != null) {
            final boolean finalIsAudioMode = isAudioMode;
            final ToggleButton finalTargetBtn = targetBtn;
            // The change is posted to run after the current message, and if it alters the checked
            // state it re-enters onCheckedChanged.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finalTargetBtn.setChecked(finalIsAudioMode ? true : false);
                }
            });

        }
    }

    private ToggleButton getCurrentToggleBtn(long id) {
        if (toggleButtonList != null && toggleButtonList.size() > 0) {
            ToggleButton target = null;
            for (ToggleButton btn : toggleButtonList) {
                // The Long id unboxes against the long argument, so this is a numeric comparison;
                // the first match wins.
                if (((Category) btn.getTag()).getId() == id) {
                    target = btn;
                    break;
                }
            }
            return target;
        }
        return null;
    }

    @OnClick(R.id.category_close_btn)
    public void onClickCloseButton(View view) {
        onButtonPressed(Uri.parse("close_category_selector"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = buttonView.getTag();
        if (tag == null) return;
        if (!(tag instanceof Category)) return;
        Category category = (Category) tag;

        // Uncheck the previously selected button when a different category is picked
        if(mCurrentSelectedCategory != null && currentSelectedView instanceof Checkable) {
            // Skipped while the previous selection is the id-0 placeholder.
            if(mCurrentSelectedCategory.getId() != 0L) {
                // Example: with A selected, checking B unchecks A here, which re-enters this
                // method for A with false; that call sees the same id, keeps A, and posts
                // (A,false). Back here, B becomes the selection and (B,true) is posted, so one tap
                // yields two events and four onButtonPressed calls.
                if (category.getId().longValue() != mCurrentSelectedCategory.getId().longValue()) {
                    boolean result = false;
                    ((Checkable) currentSelectedView).setChecked(result);
                }
            }
        }
        // Assigned even when isChecked is false, so unchecking a button still makes it the
        // selection.
        currentSelectedView = buttonView;
        mCurrentSelectedCategory = category;

        // The close request is sent before the category notice on every checked-state change.
        onButtonPressed(Uri.parse("close_category_selector"));
        onButtonPressed(Uri.parse("category"));

        EventBus.getDefault().post(new CategoryChangedEvent(mCurrentSelectedCategory, isChecked));
    }

    /**
     * Returns the id-0 placeholder until a button changes state, and null before initCategoryView
     * has run.
     */
    public Category getCurrentSelectedCategory() {
        return mCurrentSelectedCategory;
    }

}
