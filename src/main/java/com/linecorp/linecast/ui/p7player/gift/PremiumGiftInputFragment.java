/*
 * Shows a full-screen dialog where a premium gift is picked from a list, given a message of up to
 * 80 characters, and sent through the parent GiftContainerFragment. show creates the instance and
 * hands it the gift, the list, the receiver name and the viewer manager. onCreateView binds the
 * views and runs initView with firstInit true, which installs the text watcher and the length
 * filter. Previous and next swap premiumGiftView and rerun initView, which reloads the image and,
 * through startFadeAnimation, fades in the price and possibly the new default message. Typed
 * spaces and line breaks are kept as no-break spaces, and restoreSpace turns them back into spaces
 * before checking, previewing or sending.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.CustomLetterFormEditText;
import com.linecorp.linecast.util.ClickableTextUtils;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.live.R;

import java.util.List;
import java.util.Locale;

public class PremiumGiftInputFragment extends DialogFragment {
    public static final String TAG = "PremiumGiftInputFragment";
    /**
     * MAX_COUNT drives both the limit label next to the counter and the LengthFilter on the
     * message field.
     */
    public static final int MAX_COUNT = 80;
    private static final int ANIMATION_DURATION_MS = 300;
    /**
     * While editing, spaces and newlines in the message are replaced with this character.
     * restoreSpace maps it back to an ordinary space.
     */
    public static final String UNICODE_NO_BREAK_SPACE = "\u00A0";
    /**
     * Colour resource painted as the dialog window background in onCreateDialog.
     */
    private static final int backgroundResId = R.color.black50;

    public static void show(FragmentManager fragmentManager, PremiumGiftView gift, List<PremiumGiftView> giftViewList,
                            String receiverName, ActiveViewerManager activeUserListManager) {
        // A call is ignored while a fragment with this tag is found, which leaves the existing
        // dialog in place.
        Fragment existingFragment = fragmentManager.findFragmentByTag(TAG); // exist?
        if (existingFragment != null) return;
        PremiumGiftInputFragment fragment = new PremiumGiftInputFragment();
        // The instance keeps its inputs in plain fields, which initView and the click handlers
        // read later.
        fragment.premiumGiftView = gift;
        fragment.premiumGiftViewList = giftViewList;
        fragment.receiverName = receiverName;
        fragment.activeUserListManager = activeUserListManager;
        // commitAllowingStateLoss lets the add go through even after the manager's state has been
        // saved.
        fragmentManager.beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
    }

    public static PremiumGiftInputFragment getExistPremiumGiftInputFragment(FragmentManager fragmentManager) {
        Fragment existingFragment = fragmentManager.findFragmentByTag(TAG); // exist?
        // Returns null when nothing has the tag or when the tagged fragment is of another type.
        if (existingFragment instanceof PremiumGiftInputFragment) {
            return (PremiumGiftInputFragment) existingFragment;
        }
        return null;
    }

    @Bind(R.id.background)
    View background;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.gift_input_image)
    ImageView giftInputImage;
    @Bind(R.id.gift_preview_button)
    ImageView giftPreviewButton;
    @Bind(R.id.gift_text)
    CustomLetterFormEditText giftText;
    @Bind(R.id.count)
    TextView count;
    @Bind(R.id.max_count)
    TextView maxCount;
    @Bind(R.id.popup_btn_cancel)
    Button cancelButton;
    @Bind(R.id.popup_btn_send)
    Button sendButton;
    //gift selector
    @Bind(R.id.previous_btn)
    ImageView previousButton;
    @Bind(R.id.next_btn)
    ImageView nextButton;
    @Bind(R.id.mask_progress)
    ProgressBar maskProgress;
    @Bind(R.id.premium_gift_preview_container)
    View premiumGiftPreviewContainer;
    private PremiumGiftView premiumGiftView;
    /**
     * The ordered gifts that previous and next step through. When this is null, both arrows are
     * hidden.
     */
    List<PremiumGiftView> premiumGiftViewList;
    /**
     * Holds the one running fade, so that a new fade can cancel it.
     */
    private ValueAnimator animator;
    @Nullable
    private String receiverName;
    private ActiveViewerManager activeUserListManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's own frame, so the inflated layout draws the whole
        // window.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_TransparentStatusBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_premium_input, container, false);
        ButterKnife.bind(this, view);
        // Runs the one-time setup with needTransition false, so the current gift's default message
        // is written into the text field and faded in.
        initView(true, false);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(backgroundResId)));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Touches outside the form do not cancel the dialog. Background taps only hide the
        // keyboard.
        dialog.setCanceledOnTouchOutside(false);
        SystemUiUtils.applyImmersiveToDialog(dialog);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // Dimming is turned off and the window is stretched to full size. The background colour
        // set in onCreateDialog already covers the screen.
        attributes.dimAmount = 0;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    private void initView(boolean firstInit, final boolean needTransition) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift at the
        // first or last gift.
        if (getPreviousItem() == null) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        if (getNextItem() == null) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // Both outcomes of the image load start the fade, but only a successful load sets
        // imageMode, so the image alpha is animated only when a picture arrived. Returning false
        // leaves Glide's normal handling in place. dontAnimate stops Glide's own crossfade from
        // competing with this fade.
        Glide.with(getContext()).load(premiumGiftView.getMiniUrl()).listener(new RequestListener<android.net.Uri, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, android.net.Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                startFadeAnimation(true, needTransition);
                return false;
            }

            @Override
            public boolean onException(Exception e, android.net.Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                startFadeAnimation(false, needTransition);
                return false;
            }
        }).dontAnimate().into(giftInputImage);

        // Everything below runs only once. Rerunning it on each previous or next tap would stack
        // another watcher.
        if (!firstInit) return;
        if (DisplayUtil.isRtl(getContext())) {
            // In right-to-left layouts the previous arrow is turned 180 degrees and the next arrow
            // is reset to 0.
            previousButton.setRotation(180);
            nextButton.setRotation(0);
        }
        maxCount.setText(String.valueOf(MAX_COUNT));
        giftText.addTextChangedListener(new CustomLetterFormEditText.LetterFormTextWatcher(giftText) {
            @Override
            public void afterTextChanged(Editable editable) {
                CustomLetterFormEditText text = editTextRef.get();
                if (text == null) return;
                String inputText = text.getNoZeroWidthSpaceText();
                // Newlines become no-break spaces. The setText here fires this watcher again, and
                // setSelection puts the cursor back at the end. Example: "hi\nyou" becomes "hi", a
                // no-break space, then "you", still 6 characters.
                if (inputText.contains("\n")) {
                    String replace = inputText.replaceAll("\\n", UNICODE_NO_BREAK_SPACE);
                    text.setText(replace);
                    text.setSelection(replace.length());
                    inputText = text.getNoZeroWidthSpaceText();
                }
                // Ordinary spaces get the same treatment. Rereading inputText after each setText
                // keeps the later checks working on the text that is actually shown.
                if (inputText.contains(" ")) {
                    String replace = inputText.replaceAll(" ", UNICODE_NO_BREAK_SPACE);
                    text.setText(replace);
                    text.setSelection(replace.length());
                    inputText = text.getNoZeroWidthSpaceText();
                }
                // Send is enabled only for text that is non-empty and not blank once restored.
                // Example: three typed spaces become three no-break spaces with length 3, so only
                // the isBlank check on the restored text can disable send.
                if (inputText.length() > 0 && !ClickableTextUtils.isBlank(restoreSpace(inputText))) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
                // Locale.US keeps the digits ASCII whatever the device locale. The count is the
                // length of getNoZeroWidthSpaceText's result.
                count.setText(String.format(Locale.US, "%d", inputText.length()));
            }
        });
        giftText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_COUNT) {
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // LengthFilter returns null when the edit fits unchanged, so a non-null
                        // result means input was cut or dropped, and the toast is shown. Example:
                        // with 78 characters present, pasting 5 keeps only the first 2 and shows
                        // the toast.
                        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                        if (filtered != null) {
                            UiUtil.showToastResource(R.string.player_chat_content_exceed);
                        }
                        return filtered;
                    }
                }
        });
        // The cursor goes to the end and stays hidden until notifyKeyboardVisibility reports that
        // the keyboard is shown.
        giftText.setSelection(giftText.getText().length());
        giftText.setCursorVisible(false);
    }

    private void startFadeAnimation(final boolean imageMode, final boolean needTransition) {
        // Cancelling the running animator stops two fades from setting alpha on the same views
        // after quick previous or next taps.
        if (animator != null) animator.cancel();
        price.setAlpha(0);
        price.setText(CountFormatter.formatCount(premiumGiftView.getPrice()));
        // Without needTransition, the new gift's default message replaces the text and fades in
        // with the price. With needTransition, the user's edited text is left untouched.
        if (!needTransition) {
            giftText.setAlpha(0);
            giftText.setText(premiumGiftView.getDefaultMsg());
            giftText.setSelection(giftText.getText().length());
        }
        // Alpha goes from 0 to 1 over 300 ms. giftInputImage is not set to 0 first, so in
        // imageMode its alpha jumps to the first animated value.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                price.setAlpha(value);
                if (imageMode) giftInputImage.setAlpha(value);
                if (!needTransition) giftText.setAlpha(value);
            }
        });
        animator.start();
    }

    @OnClick(R.id.popup_btn_cancel)
    public void onClickCancel() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.popup_btn_send)
    public void onClickSend() {
        Fragment parentFragment = getParentFragment();
        // Nothing happens unless the parent is a GiftContainerFragment. Otherwise the progress
        // mask is shown, and this fragment passes itself along with the gift id, the restored and
        // trimmed message, and the price. notAllowedWordGift and notAllowedInsufficientCoin are
        // the methods here that hide the mask again.
        if (parentFragment instanceof GiftContainerFragment) {
            maskProgress.setVisibility(View.VISIBLE);
            String message = restoreSpace(giftText.getNoZeroWidthSpaceText()).trim();
            ((GiftContainerFragment) parentFragment).sendPremiumGift(
                    premiumGiftView.getItemId(),
                    message,
                    premiumGiftView.getPrice(),
                    this);
        }
    }

    public String restoreSpace(String value) {
        return value.replace(UNICODE_NO_BREAK_SPACE, " ");
    }

    public PremiumGiftView getNextItem() {
        if (premiumGiftViewList == null) return null;
        // indexOf uses equals, so the current gift must be in the list. If it is not, there is no
        // neighbour. Past the end, get throws and null is returned: with 3 gifts and the current
        // one at index 2, get(3) fails and next is null.
        int index = premiumGiftViewList.indexOf(premiumGiftView);
        if (index == -1) return null;
        try {
            return premiumGiftViewList.get(index + 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public PremiumGiftView getPreviousItem() {
        if (premiumGiftViewList == null) return null;
        int index = premiumGiftViewList.indexOf(premiumGiftView);
        if (index == -1) return null;
        try {
            // At index 0, get(-1) throws IndexOutOfBoundsException, so the first gift has no
            // previous item.
            return premiumGiftViewList.get(index - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @OnClick(R.id.previous_btn)
    public void onClickPrevious() {
        PremiumGiftView previousItem = getPreviousItem();
        if (previousItem != null) {
            // editMode compares the shown text, with spaces restored, against the current gift's
            // default message. This happens before premiumGiftView changes. true keeps the user's
            // text on the new gift, and false lets the new gift's default replace it. Example:
            // untouched default text gives false.
            boolean editMode = !premiumGiftView.getAssets().getDefaultMsg()
                    .equals(restoreSpace(giftText.getNoZeroWidthSpaceText()));
            premiumGiftView = previousItem;
            initView(false, editMode);
        }
    }

    @OnClick(R.id.next_btn)
    public void onClickNext() {
        PremiumGiftView nextItem = getNextItem();
        if (nextItem != null) {
            // Same check as in onClickPrevious, made before switching to the next gift.
            boolean editMode = !premiumGiftView.getAssets().getDefaultMsg()
                    .equals(restoreSpace(giftText.getNoZeroWidthSpaceText()));
            premiumGiftView = nextItem;
            initView(false, editMode);
        }

    }

    @OnClick(R.id.gift_preview_button)
    public void onClickGiftPreview() {
        KeyboardUtils.hideKeyboardFromView(getContext(), giftText);
        // Preview mode is switched on before the checks below. The Runnable handed to showPreview
        // switches it back off when run.
        setPreviewMode(true);
        // The preview opens only with a GiftContainerFragment parent, a viewer manager and a
        // non-empty receiver name. It receives the restored, trimmed message.
        if (getParentFragment() instanceof GiftContainerFragment && activeUserListManager != null && !TextUtils.isEmpty(receiverName)) {
            PremiumGiftPreviewFragment.showPreview(getChildFragmentManager(),
                    R.id.premium_gift_preview_container,
                    receiverName, premiumGiftView, activeUserListManager, restoreSpace(giftText.getNoZeroWidthSpaceText()).trim(),
                    new Runnable() {
                        @Override
                        public void run() {
                            setPreviewMode(false);
                        }
                    });
        }
    }

    @OnClick(R.id.background)
    public void onClickBackground() {
        KeyboardUtils.hideKeyboardFromView(getActivity(), giftText);
    }

    public void setPreviewMode(boolean isPreviewMode) { // true - on, false - off
        // Returns early unless FragmentUtils.isActive reports this fragment as active. On means a
        // full-screen dialog with the preview container shown and the background hidden. Off
        // restores the system UI and the form.
        if (!FragmentUtils.isActive(this)) return;
        if (isPreviewMode) {
            SystemUiUtils.setDialogFullScreen(getDialog(), true);
            premiumGiftPreviewContainer.setVisibility(View.VISIBLE);
            background.setVisibility(View.GONE);
        } else {
            SystemUiUtils.showSystemUi(getDialog());
            premiumGiftPreviewContainer.setVisibility(View.GONE);
            background.setVisibility(View.VISIBLE);
        }
    }

    public void notAllowedWordGift() {
        if (!FragmentUtils.isActive(this)) return;
        // maskProgress is null once onDestroyView has unbound the views. Otherwise the message is
        // reset to the gift's default, the mask is hidden and a toast is shown.
        if (maskProgress == null) return;
        giftText.setText(premiumGiftView.getAssets().getDefaultMsg());
        maskProgress.setVisibility(View.GONE);
        UiUtil.showToastResource(R.string.liveglobal_chat_toast_wordnotallowed);
    }

    public void notAllowedInsufficientCoin() {
        if (!FragmentUtils.isActive(this)) return;
        if (maskProgress == null) return;
        // Only hides the progress mask. The typed message is kept.
        maskProgress.setVisibility(View.GONE);
    }

    /**
     * call on keyboard visibility changes
     *
     * @param shown is keyboard shown
     */
    public void notifyKeyboardVisibility(boolean shown) {
        if (!FragmentUtils.isActive(this)) return;
        giftText.setCursorVisible(shown);
    }
}
