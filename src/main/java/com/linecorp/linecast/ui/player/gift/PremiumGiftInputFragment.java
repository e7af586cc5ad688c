/*
 * Shows a full-screen dialog where the user picks a premium gift from a list, edits a message of
 * at most 80 characters and sends it for the stream held by the parent GiftContainerFragment. The
 * gift on screen is held in currentGift; previous and next clicks move it through giftList and
 * call refreshGift, which redraws the price, image and message with a fade-in. Typed spaces and
 * line breaks are stored as non-breaking spaces, and normalizeSpaces turns them back before the
 * text is compared, previewed or sent. Sending checks the parent's balance and uses the parent's
 * dismissFlag to block double sends. Once the request succeeds, the price is deducted from the
 * local balance.
 */
package com.linecorp.linecast.ui.player.gift;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ReactionApi;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.apiclient.p7model.SendPremiumGiftRequest;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.ui.common.component.CustomLetterFormEditText;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.util.StringUtils;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.SystemUiHelper;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.NumberFormatter;
import com.linecorp.live.R;

import java.util.List;
import java.util.Locale;

/**
 * Sending works only when the parent fragment is a GiftContainerFragment; under any other parent
 * the send click does nothing.
 */
public class PremiumGiftInputFragment extends DialogFragment {

    @Bind(R.id.background)
    View background;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.gift_input_image)
    ImageView giftInputImage;
    @Bind(R.id.gift_preview_button)
    ImageView giftPreviewButton;
    @Bind(R.id.gift_text)
    public CustomLetterFormEditText giftText;
    @Bind(R.id.count)
    TextView count;
    @Bind(R.id.max_count)
    TextView maxCount;
    @Bind(R.id.popup_btn_cancel)
    Button cancelButton;
    @Bind(R.id.popup_btn_send)
    Button sendButton;
    @Bind(R.id.previous_btn)
    ImageView previousButton;
    @Bind(R.id.next_btn)
    ImageView nextButton;
    @Bind(R.id.mask_progress)
    ProgressBar maskProgress;

    @Bind(R.id.premium_gift_preview_container)
    View premiumGiftPreviewContainer;

    /**
     * show sets both fields before the fragment is added, and onCreateView reads currentGift
     * straight away, so they must be set before the view is created.
     */
    PremiumGiftView currentGift;
    List<PremiumGiftView> giftList;

    /**
     * One shared fade-in animator: each refresh cancels the running one before it starts another,
     * so two animations never write the same alpha values at once.
     */
    private ValueAnimator alphaAnimator;

    /**
     * Returns early if a fragment already has this tag, so repeated taps open at most one input
     * dialog. commitAllowingStateLoss keeps the add from throwing when the host has already saved
     * its state.
     */
    public static void show(FragmentManager fragmentManager, PremiumGiftView gift, List<PremiumGiftView> giftList) {
        if (fragmentManager.findFragmentByTag("PremiumGiftInputFragment") != null) return;
        PremiumGiftInputFragment fragment = new PremiumGiftInputFragment();
        fragment.currentGift = gift;
        fragment.giftList = giftList;
        fragmentManager.beginTransaction().add(fragment, "PremiumGiftInputFragment").commitAllowingStateLoss();
    }

    /**
     * Returns null when nothing is attached under the shared tag or when the tag belongs to
     * another fragment type.
     */
    public static PremiumGiftInputFragment findFragment(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("PremiumGiftInputFragment");
        if (fragment instanceof PremiumGiftInputFragment) {
            return (PremiumGiftInputFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-frame style leaves the window bare; onCreateDialog and onActivityCreated then set
        // its background, position and size.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_TransparentStatusBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_premium_input, container, false);
        // Views must be bound before refreshGift, which reads all of them; they stay bound until
        // onDestroyView.
        ButterKnife.bind(this, view);
        // firstTime true attaches the text watcher and length filter once; isStateChanged false
        // fills in the first gift's default message.
        refreshGift(true, false);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // This 50% black window background takes the place of the system dim, which
        // onActivityCreated sets to zero.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black50)));
        // The keyboard stays hidden when the dialog opens, even though the message field is on
        // screen.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // Outside taps never close the dialog; tapping the background view only hides the
        // keyboard.
        dialog.setCanceledOnTouchOutside(false);
        SystemUiHelper.syncDialogUi(dialog);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Size and dim are set here, after the dialog window exists, so the content fills the
        // whole screen instead of wrapping.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0f;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
    }

    @Override
    public void onDestroyView() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        Glide.clear(giftInputImage);
        // Unbinding before super clears the view fields, so nothing keeps the old views once they
        // are gone.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * firstTime is true only from onCreateView. isStateChanged true keeps the user's typed text,
     * and then only the price and image fade in. Example: if the default message "Hi" is left
     * unchanged, moving to the next gift passes false, so that gift's own default message replaces
     * the text.
     */
    private void refreshGift(boolean firstTime, boolean isStateChanged) {
        // INVISIBLE rather than GONE keeps each arrow's space, so the layout does not shift at the
        // first or last gift.
        if (getPreviousGift() == null) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        if (getNextGift() == null) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // Both callbacks clear and refill the price and, unless isStateChanged, the message, then
        // fade them from 0 to 1 over 300 ms. They differ only in shouldFadeInImage, so the
        // overload that takes an Exception never changes the image's alpha.
        RequestListener<android.net.Uri, GlideDrawable> requestListener = new RequestListener<android.net.Uri, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, android.net.Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (alphaAnimator != null) {
                    alphaAnimator.cancel();
                }

                boolean shouldFadeInImage = false;
                price.setAlpha(0f);
                price.setText(NumberFormatter.format(currentGift.getPrice()));

                if (!isStateChanged) {
                    giftText.setAlpha(0f);
                    giftText.setText(currentGift.getDefaultMsg());
                    // Puts the cursor after the new default message.
                    giftText.setSelection(giftText.getText().length());
                }

                alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
                alphaAnimator.setDuration(300);
                alphaAnimator.addUpdateListener(animation -> {
                    float animatedValue = (float) animation.getAnimatedValue();
                    price.setAlpha(animatedValue);
                    if (shouldFadeInImage) {
                        giftInputImage.setAlpha(animatedValue);
                    }
                    if (!isStateChanged) {
                        giftText.setAlpha(animatedValue);
                    }
                });
                alphaAnimator.start();

                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, android.net.Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (alphaAnimator != null) {
                    alphaAnimator.cancel();
                }


                // shouldFadeInImage is effectively final, so the update listener below can capture
                // it.
                boolean shouldFadeInImage = true;
                price.setAlpha(0f);
                price.setText(NumberFormatter.format(currentGift.getPrice()));

                if (!isStateChanged) {
                    giftText.setAlpha(0f);
                    giftText.setText(currentGift.getDefaultMsg());
                    giftText.setSelection(giftText.getText().length());
                }

                alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
                alphaAnimator.setDuration(300);
                alphaAnimator.addUpdateListener(animation -> {
                    float animatedValue = (float) animation.getAnimatedValue();
                    price.setAlpha(animatedValue);
                    if (shouldFadeInImage) {
                        giftInputImage.setAlpha(animatedValue);
                    }
                    if (!isStateChanged) {
                        giftText.setAlpha(animatedValue);
                    }
                });
                alphaAnimator.start();

                return false;
            }
        };
        Glide.with(getContext())
                .load(currentGift.getMiniUrl())
                .listener(requestListener)
                .dontAnimate()
                .into(giftInputImage);

        // Only the first call attaches these. refreshGift runs again on every previous or next
        // click, and attaching again would stack duplicate text watchers.
        if (firstTime) {
            // In right-to-left layouts the previous arrow is turned 180 degrees and the next arrow
            // is kept at 0.
            if (DisplayUtils.isRtl(getContext())) {
                previousButton.setRotation(180f);
                nextButton.setRotation(0f);
            }
            // This must match the LengthFilter(80) below; the two limits have to change together.
            maxCount.setText("80");

            giftText.addTextChangedListener(new CustomLetterFormEditText.LetterFormTextWatcher(giftText) {
                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher reaches the field through editTextRef and does nothing if get()
                    // yields null.
                    CustomLetterFormEditText e = this.editTextRef.get();
                    if (e != null) {
                        // Line breaks and spaces are replaced with non-breaking spaces
                        String msg = e.getNoZeroWidthSpaceText();
                        if (msg.contains("\n")) {
                            // setText re-enters afterTextChanged with text that has no line breaks
                            // left. msg is then read again, so the checks below see the replaced
                            // text.
                            String newMsg = msg.replaceAll("\\n", "\u00A0");
                            e.setText(newMsg);
                            e.setSelection(newMsg.length());
                            msg = e.getNoZeroWidthSpaceText();
                        }
                        if (msg.contains(" ")) {
                            String newMsg = msg.replaceAll(" ", "\u00A0");
                            e.setText(newMsg);
                            e.setSelection(newMsg.length());
                            msg = e.getNoZeroWidthSpaceText();
                        }

                        // Send is enabled only if the message, with non-breaking spaces turned
                        // back into spaces, has a non-blank character; a message of only spaces
                        // keeps it disabled.
                        if (msg.length() > 0 && !StringUtils.isBlank(normalizeSpaces(msg))) {
                            sendButton.setEnabled(true);
                        } else {
                            sendButton.setEnabled(false);
                        }
                        // The count is the length after replacement. Locale.US keeps the digits in
                        // ASCII.
                        count.setText(String.format(Locale.US, "%d", msg.length()));
                    }
                }
            });

            // LengthFilter returns null when the edit fits within 80 characters, and a shortened
            // or empty replacement when it does not. A non-null result therefore means input was
            // cut, and the user is told.
            giftText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    CharSequence consumed = super.filter(source, start, end, dest, dstart, dend);
                    if (consumed != null) {
                        DialogHelper.showMessage(R.string.player_chat_content_exceed);
                    }
                    return consumed;
                }
            }});

            giftText.setSelection(giftText.getText().length());
            // The cursor stays hidden until the field is used.
            giftText.setCursorVisible(false);
        }
    }

    @OnClick(R.id.popup_btn_cancel)
    public void onClickCancel() {
        // Closes without throwing even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.popup_btn_send)
    public void onClickSend() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof GiftContainerFragment) {
            maskProgress.setVisibility(View.VISIBLE);

            GiftContainerFragment container = (GiftContainerFragment) parentFragment;
            String id = currentGift.getItemId();
            // Non-breaking spaces become ordinary spaces and outer spaces are trimmed before the
            // text is sent.
            String inputText = normalizeSpaces(giftText.getNoZeroWidthSpaceText()).trim();
            int price = currentGift.getPrice();
            BillingBalance balance = container.balance;

            // A set dismissFlag means a send is already under way, so a second tap returns here.
            if (container.dismissFlag || id == null || balance == null) {
                if (!container.dismissFlag) {
                    maskProgress.setVisibility(View.GONE);
                }
                return;
            }

            // Example: a price of 500 against a total of 300 opens the shortage dialog and hides
            // the mask, and nothing is sent.
            if (price > balance.getTotal()) {
                container.showShortageDialog();
                if (ComponentUtils.isFragmentAlive(this) && maskProgress != null) {
                    maskProgress.setVisibility(View.GONE);
                }

                return;
            }

            // Set before the request goes out so that later taps are ignored. Only failure clears
            // it; success dismisses the dialog.
            container.dismissFlag = true;

            SendPremiumGiftRequest request = new SendPremiumGiftRequest(id, container.streamId, inputText);

            ApiCallback<ResultContainer> callback = new ApiCallback<ResultContainer>(container.getActivity()) {
                @Override
                public void success(ResultContainer presentItemResult) {
                    // Example: with bonus 30, coin 100 and price 50, bonus becomes -20; it is then
                    // reset to 0 and the 20 comes out of coin, leaving 80. The change is written
                    // to the container's balance object.
                    balance.setFree(balance.getFree() - price);
                    if (0 > balance.getFree()) {
                        // Bonus coins are spent first, the rest comes out of the paid coins
                        int amount = -balance.getFree();
                        balance.setFree(0);
                        balance.setPaid(balance.getPaid() - amount);
                    }

                    dismissAllowingStateLoss();
                }

                @Override
                public void failed(Throwable error) {
                    // Clearing the flag lets the user send again.
                    container.dismissFlag = false;

                    // The callback can arrive after the dialog is gone, so the mask is touched
                    // only while the fragment is alive and still bound.
                    if (ComponentUtils.isFragmentAlive(PremiumGiftInputFragment.this) && maskProgress != null) {
                        maskProgress.setVisibility(View.GONE);
                    }
                }
            };
            TokenRefresher.getInstance().execute(LineCastApp.getService(P7ReactionApi.class).sendPremiumGift(request), callback, false);
        }
    }

    /**
     * Reverses the text watcher's replacement of spaces with non-breaking spaces.
     */
    public static String normalizeSpaces(String text) {
        return text.replace("\u00A0", " ");
    }

    /**
     * Returns null when there is no list, when currentGift is not in it (indexOf uses equals) or
     * when it is the last entry, where get throws and the exception is caught.
     */
    @Nullable
    private PremiumGiftView getNextGift() {
        if (giftList == null) {
            return null;
        }
        int currentIndex = giftList.indexOf(currentGift);
        if (currentIndex == -1) {
            return null;
        }
        PremiumGiftView giftView;
        try {
            giftView = giftList.get(currentIndex + 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return giftView;
    }

    /**
     * At index 0, get(-1) throws and null is returned, so the first gift has no previous.
     */
    @Nullable
    private PremiumGiftView getPreviousGift() {
        if (giftList == null) {
            return null;
        }
        int currentIndex = giftList.indexOf(currentGift);
        if (currentIndex == -1) {
            return null;
        }
        PremiumGiftView giftView;
        try {
            giftView = giftList.get(currentIndex - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return giftView;
    }

    @OnClick(R.id.previous_btn)
    public void onClickPrevious() {
        PremiumGiftView gift = getPreviousGift();
        if (gift != null) {
            // True when the typed text differs from the old gift's default message, and then
            // refreshGift keeps the user's text instead of loading the new default. It must be
            // computed before currentGift is replaced. Example: default "Hi" with "Hi there" typed
            // gives true.
            boolean isNewGiftSelected = !currentGift.getDefaultMsg().equals(normalizeSpaces(giftText.getNoZeroWidthSpaceText()));
            currentGift = gift;

            refreshGift(false, isNewGiftSelected);
        }
    }

    @OnClick(R.id.next_btn)
    public void onClickNext() {
        PremiumGiftView gift = getNextGift();
        if (gift != null) {
            // Same check as onClickPrevious, also taken against the old gift's default before
            // currentGift changes.
            boolean isNewGiftSelected = !currentGift.getDefaultMsg().equals(normalizeSpaces(giftText.getNoZeroWidthSpaceText()));
            currentGift = gift;

            refreshGift(false, isNewGiftSelected);
        }
    }

    @OnClick(R.id.gift_preview_button)
    public void onClickGiftPreview() {
        // Hides the keyboard and enters preview mode, then walks two parent levels,
        // GiftContainerFragment and then PlayerFragment, to reach its activeViewerManager.
        KeyboardUtils.hideKeyboard(getContext(), giftText);
        setPreviewMode(true);

        // Find ActiveViewerManager
        PlayerFragment playerFragment = null;
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof GiftContainerFragment) {
            Fragment parentParent = parentFragment.getParentFragment();
            if (parentParent instanceof PlayerFragment) {
                playerFragment = (PlayerFragment) parentParent;
            }
        }

        if (playerFragment != null) {
            ActiveViewerManager controller = playerFragment.activeViewerManager;
            // The preview is added to this dialog's child fragment manager, with the trimmed
            // message and a callback that calls setPreviewMode(false).
            com.linecorp.linecast.ui.p7player.gift.PremiumGiftPreviewFragment.showPreview(
                    getChildFragmentManager(),
                    R.id.premium_gift_preview_container,
                    "", // this panel has no receiver's name; the card's receiver stays empty
                    currentGift,
                    controller,
                    normalizeSpaces(giftText.getNoZeroWidthSpaceText()).trim(),
                    () -> setPreviewMode(false));
        }
    }

    @OnClick(R.id.background)
    public void onClickBackground() {
        KeyboardUtils.hideKeyboard(getActivity(), giftText);
    }

    /**
     * The preview's callback may run after this dialog is gone, so nothing happens unless the
     * fragment is alive. true makes the dialog fullscreen and swaps the background for the preview
     * container; false restores both.
     */
    public final void setPreviewMode(boolean b) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        if (b) {
            SystemUiHelper.setFullscreen(getDialog());
            premiumGiftPreviewContainer.setVisibility(View.VISIBLE);
            background.setVisibility(View.GONE);
        } else {
            SystemUiHelper.clearFullscreen(getDialog());
            premiumGiftPreviewContainer.setVisibility(View.GONE);
            background.setVisibility(View.VISIBLE);
        }
    }
}
