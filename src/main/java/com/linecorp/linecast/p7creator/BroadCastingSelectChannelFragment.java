/*
 * Drives the pre-broadcast setup screen, where the streamer edits the title, picks a cover image
 * and category, chooses public or private and archiving on or off, toggles posting to Twitter, and
 * can start a test recording. Clicks go through onClick: some are handled here, and the rest are
 * forwarded to the host activity as parsed Uri strings through InteractionListener. Stream choices
 * are written to the recorder manager from getRecorderManager, and user preferences go to
 * getLocalSetting, which is persisted with save. Category changes and test-recording start and
 * stop arrive as EventBus events, on the default bus and on a private one. onCreate must run
 * before onCreateView, and the keyboard callbacks need the views that onCreateView creates.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.signature.StringSignature;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.PrivateStreamView;
import com.linecorp.linecast.apiclient.p7model.TestStreamSettingView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.sns.SnsUtil;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.p7creator.testing.TestRecordingLayerFragment;
import com.linecorp.linecast.p7creator.ui.StreamSettingDialog;
import com.linecorp.linecast.ui.auth.TwitterLoginActivity;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.ImageSpanTextView;
import com.linecorp.linecast.ui.setting.profile.CropImagePickupActivity;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ExportFileUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.ViewUtil;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.BlockRelativeLayout;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;

public class BroadCastingSelectChannelFragment extends BaseFragment
        implements View.OnClickListener, StreamSettingDialog.StreamSettingListener {
    /**
     * The two request codes must stay distinct because onActivityResult tells the Twitter login
     * result from the crop result only by this value.
     */
    private static final int REQUEST_CROP = 6;
    private static final int REQUEST_AUTH_SERVICE_TWITTER = 5;
    /**
     * Message code that the layout-change listener sends to the main activity's handler, 700 ms
     * after leaving edit mode.
     */
    public static final int BLOCK_PLAY_BUTTON_MSG = 101;
    private static final String DIALOG_STREAM_SETTING = "dialog_stream_setting";
    /**
     * Set while postNGWord's server check is in flight, so overlapping checks are refused; both
     * API callbacks clear it.
     */
    private boolean checkAndSaveRunning = false;
    private boolean firstGetTitle = true;

    private static final String TAG = "BroadCastingSelectChannelFragment";
    private BlockRelativeLayout blockRelativeLayout;
    private InteractionListener interactionListener;

    /**
     * Category passed in through the arguments; onCreateView applies it to the selector button
     * once the views exist.
     */
    private Category currentCategory = null;
    /**
     * Re-entry guard for checkAndSaveTitle. Every return path of that method resets it.
     */
    private boolean checkAndSaveTitleRunning = false;

    private View layerView;

    private static final String PENDING_IMAGE_FILE = "thumbnail.jpg";

    private PrivateStreamView privateStreamView;
    /**
     * Non-null while the cover option dialog is open. onClick uses it to refuse a second dialog,
     * and the dismiss listener clears it.
     */
    private Dialog coverImageOptionDialog = null;

    private ImageView mPrevButton;
    private ImageSpanTextView titleText;
    private EditText titleEditText;

    /**
     * Last reported keyboard height. A second positive report in a row is ignored, so edit mode is
     * not re-entered while the keyboard stays up.
     */
    private int lastKeyBoardHeightInPixel;
    private boolean lastKeyBoardIsShowing;

    private ImageView noticeAnchor;
    private TextView shareMessage;
    private CheckBox twitterButton;

    private TextView accessPolicyButton;

    private TextView archiveArchiveButton;

    /**
     * These two flags mirror the current access-policy and archiving choices and are passed to
     * StreamSettingDialog so it opens with them preselected.
     */
    private boolean isPrivateStreamSelected;
    private boolean isArchivingOnSelected;

    private TextView addButtonImageLayout;
    private ViewGroup photoImageLayout;
    private ImageView photoImage;

    private ToggleButton categorySelectorBtn;
    private String categoryStr;

    private View testRecordingView;

    private ViewGroup pledgeLayout;

    private EventBus uiEventBus;

    /**
     * Boolean form of the keyboard callback. A repeated "shown" (show true while
     * lastKeyBoardIsShowing is true) is ignored. Every "hidden" report is processed and commits
     * the edited title if the editor is on screen. For example, true then true switches to edit
     * mode once, and a following false saves the title.
     */
    public void onKeyboardHeightChanged(boolean show) {
        if (!(show && lastKeyBoardIsShowing)) {
            lastKeyBoardIsShowing = show;
            if (show) {
                titleEditText.setCursorVisible(true);
                setEditMode(true);
            } else {
                titleEditText.setCursorVisible(false);
                if (titleEditText.getVisibility() == View.VISIBLE) {
                    checkAndSaveTitle();
                }
            }
        }
    }

    /**
     * Same logic as the boolean overload, driven by pixel height: any height above 0 counts as
     * shown and 0 counts as hidden. Two positive heights in a row, such as 800 then 820, trigger
     * edit mode only once.
     */
    public void onKeyboardHeightChanged(int height) {
        if (!(height > 0 && lastKeyBoardHeightInPixel > 0)) {
            lastKeyBoardHeightInPixel = height;
            if (height > 0) {
                titleEditText.setCursorVisible(true);
                setEditMode(true);
            } else {
                titleEditText.setCursorVisible(false);
                if (titleEditText.getVisibility() == View.VISIBLE) {
                    checkAndSaveTitle();
                }
            }
        }
    }

    /**
     * The category is stored only when privateStreamView is non-null. With a null stream view both
     * keys are absent, so onCreate reads null for both and no category is preselected.
     */
    public static BroadCastingSelectChannelFragment newInstance(
            PrivateStreamView privateStreamView, Category mLastCategory) {
        BroadCastingSelectChannelFragment fragment = new BroadCastingSelectChannelFragment();
        Bundle args = new Bundle();
        if (privateStreamView != null) {
            args.putSerializable("private_stream_info", privateStreamView);
            args.putSerializable("EXTRA_LAST_CATEGORY", mLastCategory);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            privateStreamView = (PrivateStreamView) bundle.getSerializable("private_stream_info");
            currentCategory = (Category) bundle.getSerializable("EXTRA_LAST_CATEGORY");
        }

        // The private bus is created here and released in onDestroy. Registering on both buses
        // lets the @Subscribe methods below receive events posted to either one.
        uiEventBus = new EventBus();
        uiEventBus.register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from both buses that onCreate registered on, so no events arrive after the
        // fragment is destroyed.
        uiEventBus.unregister(this);
        uiEventBus = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_broad_casting_select_channel_new, container, false);

        if (view instanceof BlockRelativeLayout) {
            blockRelativeLayout = (BlockRelativeLayout) view;
        }
        categorySelectorBtn = view.findViewById(R.id.category_selector_btn);
        categorySelectorBtn.setOnClickListener(this);
        // The placeholder label is set as text, textOn and textOff because a ToggleButton replaces
        // its text with textOn or textOff whenever its checked state flips. Setting all three
        // keeps the label the same in both states.
        categoryStr = "+ " + getString(R.string.liveglobal_selectcategory_title_selectacategory);
        categorySelectorBtn.setText(categoryStr);
        categorySelectorBtn.setTextOff(categoryStr);
        categorySelectorBtn.setTextOn(categoryStr);
        categorySelectorBtn
                .setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()));
        categorySelectorBtn.setBackgroundResource(R.drawable.live_btn_bg_category_normal);

        mPrevButton = view.findViewById(R.id.button_prev);
        mPrevButton.setOnClickListener(this);

        // The editor's maximum title length comes from an integer resource and is enforced by a
        // LengthFilter, so typed or pasted text beyond it is cut off.
        final int maxLength = getResources().getInteger(R.integer.max_length);
        titleText = view.findViewById(R.id.cast_title_txt);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setHint(R.string.liveglobal_startstream_placeholder_entertitle);
        titleText.setOnClickListener(this);

        titleEditText = view.findViewById(R.id.cast_title_edit_txt);
        titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        titleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        titleEditText.setSingleLine(true);
        titleEditText.setLines(4);
        titleEditText.setHorizontallyScrolling(false);
        titleEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The IME Done action hides the keyboard and commits the title right away, instead
                // of waiting for the keyboard-hidden callback.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    checkAndSaveTitle();
                    return true;
                }
                return false;
            }
        });

        titleEditText.setHint(R.string.liveglobal_startstream_placeholder_entertitle);

        titleEditText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // This runs only once, on the editor's first real change of bounds; the listener
                // then removes itself. The host's handler leaves edit mode after 200 ms and sends
                // BLOCK_PLAY_BUTTON_MSG 700 ms after that. Nothing is posted when the host is not
                // BroadCastingMainActivity.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    final Handler keyboardHandler = getKeyboardDelayHandler();
                    if (keyboardHandler != null) {
                        keyboardHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setEditMode(false);
                                keyboardHandler.sendMessageDelayed(keyboardHandler.obtainMessage(BLOCK_PLAY_BUTTON_MSG),
                                        700);
                            }
                        }, 200);
                    }
                    titleEditText.removeOnLayoutChangeListener(this);
                }
            }
        });

        KeyboardUtils.setupHideKeyboardOnTouch(view);

        noticeAnchor = view.findViewById(R.id.notice_anchor);
        shareMessage = view.findViewById(R.id.share_message);
        // The in-memory title setting is cleared each time the view is built. It is not saved
        // here.
        getLocalSetting().title = "";

        twitterButton = view.findViewById(R.id.twitter_btn);
        twitterButton.setOnClickListener(this);

        archiveArchiveButton = view.findViewById(R.id.archive_switch_view);
        archiveArchiveButton.setOnClickListener(this);

        accessPolicyButton = view.findViewById(R.id.access_policy_btn);
        accessPolicyButton.setOnClickListener(this);
        addButtonImageLayout = view.findViewById(R.id.add_bnt_img_lay);
        addButtonImageLayout.setOnClickListener(this);

        photoImageLayout = view.findViewById(R.id.photo_img_lay);
        photoImageLayout.setOnClickListener(this);

        photoImage = view.findViewById(R.id.photo_img);

        // The access-policy button is shown or hidden only when stream info was passed in.
        // Otherwise it keeps the visibility set by the layout.
        if (privateStreamView != null) {
            if (privateStreamView.isUsable()) {
                accessPolicyButton.setVisibility(View.VISIBLE);
            } else {
                accessPolicyButton.setVisibility(View.GONE);
            }
        }

        layerView = view.findViewById(R.id.parent_lay);
        // The top margin clears the status bar plus 15 dp. For example, a 72 px status bar at
        // density 3 gives 72 + 45 = 117 px.
        int heightStatus = DisplayUtil.getStatusBarHeight(layerView.getContext());
        int heightPx = DisplayUtil.dpToPx(15.0F);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layerView.getLayoutParams();
        params.setMargins(params.leftMargin, heightStatus + heightPx, params.rightMargin, params.bottomMargin);
        layerView.setLayoutParams(params);

        testRecordingView = view.findViewById(R.id.btn_test_recording);
        testRecordingView.setOnClickListener(this);
        // The test-recording button is shown only when the recorder manager has a test stream
        // setting. Otherwise the layout's visibility stands.
        if (getTestStreamSettingView() != null) {
            testRecordingView.setVisibility(View.VISIBLE);
        }

        // setView fills the title, share and cover views. initSettingLayout then syncs the policy
        // and archiving buttons with the recorder manager; it writes the same values back through
        // the selection callbacks.
        setView();
        initSettingLayout();

        // commitAllowingStateLoss lets the pledge child fragment be added even if state has
        // already been saved, at the cost of possibly losing that transaction.
        getChildFragmentManager().beginTransaction().add(R.id.pledge_container, new OngoingSelectionFragment())
                .commitAllowingStateLoss();
        pledgeLayout = view.findViewById(R.id.pledge_container);

        // Runs after the selector button exists, because updateCategorySelector restyles it and
        // also pushes the category to the recorder manager.
        if (currentCategory != null) {
            updateCategorySelector(true, currentCategory);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the settings dialog when the screen leaves the foreground, so it is not left open
        // on return.
        dismissStreamSettingDialog();
    }

    /**
     * Only BroadCastingMainActivity exposes the handler used for the delayed keyboard work. Any
     * other host gets null, and callers skip that work.
     */
    private Handler getKeyboardDelayHandler() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BroadCastingMainActivity) {
            return ((BroadCastingMainActivity) activity).mainHandler;
        }
        return null;
    }

    /**
     * Swaps the read-only title view and the editor. Entering edit mode copies the displayed text
     * without its span, puts the cursor at the end and opens the keyboard. Leaving hides the
     * editor and moves focus back to the title view.
     */
    public void setEditMode(boolean isActive) {
        if (isActive) {
            titleEditText.setText(titleText.getTextWithoutSpan());
            titleEditText.setVisibility(View.VISIBLE);
            titleEditText.setSelection(titleEditText.length());
            titleText.setVisibility(View.GONE);
            titleEditText.requestFocus();
            KeyboardUtils.showKeyboardForView(getActivity(), titleEditText);
        } else {
            titleEditText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.requestFocus();
        }
    }

    /**
     * Commits the editor's text to the title view and leaves edit mode. It returns the saved
     * title, or null if the title is empty or a call is already in progress. If the trimmed text
     * equals the displayed text, the raw, untrimmed text is returned without rewriting the view.
     */
    public String checkAndSaveTitle() {
        if (checkAndSaveTitleRunning) {
            return null;
        }
        checkAndSaveTitleRunning = true;
        String title = titleEditText.getText().toString();
        String textTitle = titleText.getTextWithoutSpan().toString();
        // String.trim removes only characters up to U+0020, so a title made only of full-width
        // spaces passes this check. The loops below remove those spaces, and the final check
        // rejects the result.
        if (TextUtils.isEmpty(title.trim())) {
            titleText.setText("");
            setEditMode(false);
            checkAndSaveTitleRunning = false;
            return null;
        } else if (title.trim().equals(textTitle)) {
            setEditMode(false);
            checkAndSaveTitleRunning = false;
            return title;
        }

        Logger.debug(TAG, "checkAndSaveTitle:" + title);
        // Strip leading half-width and full-width spaces
        if (!TextUtils.isEmpty(title)) {
            String title2 = "";
            boolean checking = false;
            for (int i = 0; i < title.length(); i++) {
                if (!(checking == false && ((title.charAt(i) == '　') || (title.charAt(i) == ' ')))) {
                    title2 += title.charAt(i);
                    checking = true;
                }
            }
            title = title2;
        }

        // Strip trailing spaces by walking backwards, then reverse the result
        if (!TextUtils.isEmpty(title)) {
            String title2 = "";
            boolean checking = false;
            for (int i = title.length() - 1; i >= 0; i--) {
                if (!(checking == false && ((title.charAt(i) == '　') || (title.charAt(i) == ' ')))) {
                    title2 += title.charAt(i);
                    checking = true;
                }
            }
            title = "";
            if (!TextUtils.isEmpty(title2)) {
                for (int i = title2.length() - 1; i >= 0; i--) {
                    title += title2.charAt(i);
                }
            }
        }

        // Empty after stripping, such as an all full-width-space title, is treated as no title.
        // The display is left as it was and null is returned.
        if (TextUtils.isEmpty(title.trim())) {
            setEditMode(false);
            checkAndSaveTitleRunning = false;
            return null;
        } else {
            titleText.setText(title);
            // A title that survives the checks gets the view's default trailing span again after
            // setText replaced the content.
            titleText.appendDefaultSpan();
            setEditMode(false);
            checkAndSaveTitleRunning = false;
            return title;
        }
    }

    @Override
    public void onButtonPressed(Uri uri) {
        // Forwards action Uris to the host activity. Nothing is sent between onDetach and the next
        // attach.
        if (interactionListener != null) {
            interactionListener.onPreviewActionUri(uri);
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        // The host must implement InteractionListener; attaching to any other context fails at
        // once with a RuntimeException.
        if (context instanceof InteractionListener) {
            interactionListener = (InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSelectChannelFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox flips its checked state before the click listener runs, so isChecked here is
        // the state the user just chose.
        if (v.getId() == twitterButton.getId()) {
            KeyboardUtils.hideKeyboard(getActivity());
            final boolean enabled = twitterButton.isChecked();
            if (enabled) {
                LineCastApp.getPlayerManager();
                // Turning Twitter on without a linked account undoes the check and disables the
                // box while the link prompt is open. The preference is not changed here. It is set
                // to true only after a successful login in onActivityResult.
                if (!SnsUtil.isAvailable(SnsType.TWITTER)) {
                    twitterButton.setChecked(false);
                    twitterButton.setEnabled(false);
                    UiUtil.askOkCancelWithButtons(getContext(),
                            getString(R.string.liveglobal_mustlinktwitterpopup_desc_linktopost),
                            new LabeledRunnable(R.string.info_autopost_fb_connect_confirm) {
                                @Override
                                public void run() {
                                    twitterButton.setEnabled(true);
                                    registerAuthService(SnsType.TWITTER, REQUEST_AUTH_SERVICE_TWITTER);
                                }
                            }, new LabeledRunnable(R.string.info_autopost_fb_connect_cancel) {
                        @Override
                        public void run() {
                            twitterButton.setEnabled(true);
                        }
                    });
                    return;
                }
            }

            // Unchecking, or checking with Twitter available, saves the choice at once and shows
            // the matching share notice.
            getLocalSetting().shareToTwitter = enabled;
            getLocalSetting().save(getActivity());

            updateShareViews();
            updateShareMessage(SnsType.TWITTER, enabled);
        } else if (v.getId() == mPrevButton.getId()) {
            onButtonPressed(Uri.parse("prev"));
        } else if (v.getId() == titleText.getId()) {
            setEditMode(true);
            onButtonPressed(Uri.parse("title_box"));
        } else if (v.getId() == addButtonImageLayout.getId() || v.getId() == photoImageLayout.getId()) {
            // The open-dialog check and FastClickGuard together stop double taps from stacking
            // cover option dialogs. The dialog reference is cleared on dismiss.
            if (coverImageOptionDialog != null) return;
            if (FastClickGuard.isFastClick()) return;
            onButtonPressed(Uri.parse("thumb_nail"));
            coverImageOptionDialog = UiUtil.showOptionDialog(getContext(),
                    new CoverOptionItem(R.string.info_edit_cover_edit_take),
                    new CoverOptionItem(R.string.info_edit_cover_edit_library),
                    new CoverOptionItem(R.string.preview_edit_cover_edit_cancel));
            coverImageOptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    coverImageOptionDialog = null;
                }
            });
            EventBus.getDefault().post(new QueryItem("CoverImage_Click", null, null));
        } else if (v.getId() == accessPolicyButton.getId()) {
            if (FastClickGuard.isFastClick()) return;
            showStreamTypeMenu();
        } else if (v.getId() == archiveArchiveButton.getId()) {
            if (FastClickGuard.isFastClick()) return;
            showArchivingStatusMenu();
        } else if (v.getId() == categorySelectorBtn.getId()) {
            if (FastClickGuard.isFastClick()) return;
            showCategorySelector();
            EventBus.getDefault().post(new QueryItem("Category_Click", null, null));
        } else if (v.getId() == testRecordingView.getId()) {
            if (FastClickGuard.isFastClick()) return;
            startTestRecording();
        }
    }

    /**
     * Returns null when there is no recorder manager, so onCreateView leaves the test button in
     * its layout state.
     */
    @Nullable
    private TestStreamSettingView getTestStreamSettingView() {
        BroadcastingView recorderManager = getRecorderManager();
        if (recorderManager == null) {
            return null;
        }
        return recorderManager.getTestStreamSetting();
    }

    /**
     * The layer is sized to this fragment's root view. It must run only while the view exists,
     * since getView is dereferenced directly.
     */
    private void startTestRecording() {
        TestRecordingLayerFragment.show(getChildFragmentManager(), getRecorderManager(), getView().getWidth(),
                getView().getHeight());
    }

    /**
     * Hides the settings layer while a test recording runs and shows it again when the recording
     * stops. Other event types are ignored.
     */
    @Subscribe
    public void onTestRecordingLayerFragmentEvent(TestRecordingLayerFragment.TestRecordingEvent event) {
        if (event.value == TestRecordingLayerFragment.TestRecordingEvent.EventType.START) {
            layerView.setVisibility(View.INVISIBLE);
        } else if (event.value == TestRecordingLayerFragment.TestRecordingEvent.EventType.STOP) {
            layerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only TWITTER starts a login flow. Other types do nothing, so no result comes back for them.
     */
    private void registerAuthService(SnsType type, int reqCode) {
        switch (type) {
            case TWITTER:
                startActivityForResult(TwitterLoginActivity.createDefaultIntent(getActivity()), reqCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A successful login enables and saves Twitter sharing. Result codes 1, 21 and 41 each
            // show a different message. Codes 1 and 21 also reset the share notice to off, and any
            // other code does nothing.
            case REQUEST_AUTH_SERVICE_TWITTER:
                if (resultCode == Activity.RESULT_OK) {
                    getLocalSetting().shareToTwitter = true;
                    getLocalSetting().save(getActivity());
                    updateShareViews();
                    updateShareMessage(SnsType.TWITTER, true);
                } else if (resultCode == 1) {
                    LineCastApp.getConfig().showRes(R.string.toast_connectionfailed, android.widget.Toast.LENGTH_SHORT);
                    updateShareMessage(SnsType.TWITTER, false);
                } else if (resultCode == 21) {
                    updateShareMessage(SnsType.TWITTER, false);
                    showErrorDialog(R.string.settings_account_connect_exist_fail);
                } else if (resultCode == 41) {
                    final String message = getString(R.string.liveglobal_cantlinktwitterpopup_desc_logindifferent);
                    UiUtil.showInformWithCallbacks(getContext(), message, (Runnable) null, (Runnable) null);
                }
                break;
            case REQUEST_CROP:
                // -1 is Activity.RESULT_OK. The cropped image's Uri becomes the cover and its
                // string is stored in previousCoverImage; the recorder manager is then released.
                if (resultCode == -1 && data.getData() != null) {
                    setCoverImage(data.getData().toString(), true);
                    // 热更了cover
                    getRecorderManager().release();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean processOnBack() {
        if (isStreamSettingDialogShowing()) {
            dismissStreamSettingDialog();
        } else {
            onButtonPressed(Uri.parse("prev"));
        }
        return true;
    }

    private void showStreamTypeMenu() {
        // Type 0 opens the settings dialog on access policy, and type 1 (below) opens it on
        // archiving.
        showStreamSettingDialog(0);
    }

    private void showArchivingStatusMenu() {
        showStreamSettingDialog(1);
    }

    private void showCategorySelector() {
        KeyboardUtils.hideKeyboard(getActivity());
        onButtonPressed(Uri.parse("open_category_selector"));
    }

    private boolean isStreamSettingDialogShowing() {
        // Only a dialog fragment under the settings tag that is actually showing as a dialog
        // counts.
        DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(DIALOG_STREAM_SETTING);
        return fragment != null && fragment.getShowsDialog();
    }

    private void dismissStreamSettingDialog() {
        DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(DIALOG_STREAM_SETTING);
        if (fragment != null && fragment.getShowsDialog()) {
            fragment.dismiss();
        }
    }

    private void showStreamSettingDialog(int type) {
        // Any fragment already under the tag blocks a new one, so rapid taps cannot add two
        // dialogs. The current selections are passed so the dialog opens with them.
        if (getChildFragmentManager().findFragmentByTag(DIALOG_STREAM_SETTING) != null) {
            return;
        }
        DialogFragment dialogFragment = StreamSettingDialog.newInstance(type, isPrivateStreamSelected, isArchivingOnSelected);
        getChildFragmentManager().beginTransaction().add(dialogFragment, DIALOG_STREAM_SETTING).commitAllowingStateLoss();
    }

    private void setStreamType(final int cameraIcon, final int spinnerIcon, String string) {
        // In right-to-left layouts the two drawables are swapped so the mode icon stays at the
        // start side and the arrow at the end side.
        if (ViewLayoutUtils.isViewRtl(accessPolicyButton)) {
            accessPolicyButton.setCompoundDrawablesWithIntrinsicBounds(spinnerIcon, 0, cameraIcon, 0);
        } else {
            accessPolicyButton.setCompoundDrawablesWithIntrinsicBounds(cameraIcon, 0, spinnerIcon, 0);
        }
        accessPolicyButton.setText(string);
    }

    private void setArchivingStatus(final int cameraIcon, final int spinnerIcon, int string) {
        if (ViewLayoutUtils.isViewRtl(accessPolicyButton)) {
            archiveArchiveButton.setCompoundDrawablesWithIntrinsicBounds(spinnerIcon, 0, cameraIcon, 0);
        } else {
            archiveArchiveButton.setCompoundDrawablesWithIntrinsicBounds(cameraIcon, 0, spinnerIcon, 0);
        }
        archiveArchiveButton.setText(string);
    }

    @Override
    public void onPrivateStreamTypeSelected() {
        // Private streams hide the archive and Twitter controls, write PRIVATE to the recorder
        // manager and show a toast that viewers need an invite.
        isPrivateStreamSelected = true;
        archiveArchiveButton.setVisibility(View.GONE);
        twitterButton.setVisibility(View.GONE);
        getRecorderManager().setAccessPolicy(AccessPolicy.PRIVATE);
        setStreamType(R.drawable.img_recorder_setting_private, R.drawable.img_recorder_settings_arrow_down,
                getString(R.string.liveglobal_startstream_option_private));
        LineCastApp.getConfig().show(getString(R.string.liveglobal_startstream_toast_privaterequiresinvite),
                Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onPublicStreamTypeSelected() {
        // Public streams bring back the archive and Twitter controls and write PUBLIC to the
        // recorder manager. No toast is shown.
        isPrivateStreamSelected = false;
        archiveArchiveButton.setVisibility(View.VISIBLE);
        twitterButton.setVisibility(View.VISIBLE);
        getRecorderManager().setAccessPolicy(AccessPolicy.PUBLIC);
        setStreamType(R.drawable.img_recorder_setting_public, R.drawable.img_recorder_settings_arrow_down,
                getString(R.string.liveglobal_startstream_option_public));
    }

    @Override
    public void onArchivingOnSelected() {
        // The archiving choice reaches the recorder manager through setMuted: archiving on passes
        // FALSE and archiving off (below) passes TRUE.
        isArchivingOnSelected = true;
        setArchivingStatus(R.drawable.img_recorder_setting_archive_on, R.drawable.img_recorder_settings_arrow_down,
                R.string.liveglobal_startstream_option_archive);
        getRecorderManager().setMuted(Boolean.FALSE);
    }

    @Override
    public void onArchivingOffSelected() {
        isArchivingOnSelected = false;
        setArchivingStatus(R.drawable.img_recorder_setting_archive_off, R.drawable.img_recorder_settings_arrow_down,
                R.string.liveglobal_startstream_option_dontarchive);
        getRecorderManager().setMuted(Boolean.TRUE);
    }

    /**
     * For PUBLIC, archiving is set off when isAllowed is true and on otherwise. Any other policy,
     * including null, is shown as private with archiving off. Each branch goes through the
     * selection callbacks, so the flags, the buttons and the recorder manager all end up matching.
     */
    private void initSettingLayout() {
        AccessPolicy policy = getRecorderManager().getAccessPolicy();
        if (policy == AccessPolicy.PUBLIC) {
            onPublicStreamTypeSelected();
            if (getRecorderManager().isAllowed()) {
                onArchivingOffSelected();
            } else {
                onArchivingOnSelected();
            }
        } else {
            onPrivateStreamTypeSelected();
            onArchivingOffSelected();
        }
    }

    /**
     * Shows the word at once and, when r is true, saves it as the local title. It then asks the
     * server to check it for banned words. t keeps the previously displayed title so it can be
     * restored if the check fails. setEditMode(false) runs even when a check is already in flight
     * and the call returns early.
     */
    private void postNGWord(final String word, final boolean r) {
        setEditMode(false);
        if (checkAndSaveRunning) {
            return;
        }
        final String t = titleText.getTextWithoutSpan().toString();
        titleText.setText(word);
        titleText.appendDefaultSpan();
        checkAndSaveRunning = true;
        if (r) {
            getLocalSetting().title = word;
            getLocalSetting().save(getActivity());
        }

        OnAirService.checkNgWords(word, new LifecycleObservedApiSubscriber(getActivity()) {
            @Override
            public void onResult(Object o1) {
                if (r) {
                    getLocalSetting().title = word;
                    getLocalSetting().save(getActivity());
                }
                checkAndSaveRunning = false;
            }

            @Override
            public void handleUnhandledError(Throwable t2) {
                checkAndSaveRunning = false;
                // A 400 response means the word was rejected. If the rejected word was already the
                // displayed title, the saved title is cleared and the recorder's live title is
                // shown. Otherwise the previous title is restored, or the view is cleared if it
                // was blank. Other errors restore the same way and show an unknown-error toast.
                if (t2 instanceof BaseResponse && ((BaseResponse) t2).code == 400) {
                    try {
                        UiUtil.showInformWithCallbacks(getContext(),
                                getString(R.string.preview_title_error_banned),
                                (Runnable) null, (Runnable) null);
                        if (t.equals(word)) {
                            getLocalSetting().title = "";
                            getLocalSetting().save(getActivity());
                            titleText.setText(getRecorderManager().getLiveTitle());
                            titleText.appendDefaultSpan();
                            return;
                        }
                        if (TextUtils.isEmpty(t.trim())) {
                            titleText.setText(null);
                        } else {
                            titleText.setText(t);
                            titleText.appendDefaultSpan();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    if (TextUtils.isEmpty(t.trim())) {
                        titleText.setText(null);
                        UiUtil.showToastResource(R.string.common_error_unknown);
                    } else {
                        titleText.setText(t);
                        titleText.appendDefaultSpan();
                        UiUtil.showToastResource(R.string.common_error_unknown);
                    }
                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface InteractionListener {
        /**
         * Receives actions as Uris parsed from plain strings such as "prev", "title_box",
         * "thumb_nail", "open_category_selector" and "go_preview". The host dispatches on these
         * values.
         */
        void onPreviewActionUri(Uri uri);
    }

    private void setView() {
        // Without a recorder manager nothing is filled in and "go_preview" is not sent.
        if (getRecorderManager() == null) {
            return;
        }

        titleText.setText(null);
        titleText.setSelected(true);

        // A saved Twitter-share setting is switched off and saved if Twitter is no longer
        // available, so the checkbox does not start out checked for an unlinked account.
        if (getLocalSetting().shareToTwitter) {
            LineCastApp.getPlayerManager();
            if (!SnsUtil.isAvailable(SnsType.TWITTER)) {
                getLocalSetting().shareToTwitter = false;
                getLocalSetting().save(getActivity());
            }
        }

        updateShareViews();
        initCoverImage();

        onButtonPressed(Uri.parse("go_preview"));
    }

    private void initCoverImage() {
        // The cover is chosen in this order: the recorder's current image, resized to CoverM; the
        // last saved cover; the user's profile image; or none, which leaves the add button
        // showing. None of these is saved back, because saveInPreference is false.
        ObsInfo lastCoverImageInfo = getRecorderManager().getObsInfo();
        if (lastCoverImageInfo != null) {
            Logger.debug(TAG, "initCoverImage(lastCoverImageInfo)" + lastCoverImageInfo);
            String coverImageUrl = ImageSize.CoverM.toUrl(lastCoverImageInfo.getImageUrl());
            setCoverImage(coverImageUrl, false);
        } else {
            String previousCoverImage = getLocalSetting().previousCoverImage;
            if (!TextUtils.isEmpty(previousCoverImage)) {
                Logger.debug(TAG, "initCoverImage(previousCoverImage)" + previousCoverImage);
                setCoverImage(previousCoverImage, false);
            } else {
                String profileImage = LineCastApp.getSession().getProfileImageUrl();
                if (!TextUtils.isEmpty(profileImage)) {
                    Logger.debug(TAG, "initCoverImage(profileImage)" + profileImage);
                    setCoverImage(profileImage, false);
                } else {
                    Logger.debug(TAG, "initCoverImage(empty)" );
                }
            }
        }
    }

    private void updateShareViews() {
        // Share
        twitterButton.setChecked(getLocalSetting().shareToTwitter);
    }

    /**
     * Only TWITTER sets text and margins. The margins are converted from dp, so 23.5 dp at density
     * 2 is 47 px.
     */
    private void updateShareMessage(SnsType type, boolean enabled) {
        // Set base position of NoticeAnchor
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) noticeAnchor.getLayoutParams();
        switch (type) {
            case TWITTER:
                shareMessage.setText(enabled
                        ? R.string.liveglobal_startstream_option_twitteron
                        : R.string.liveglobal_startstream_option_twitteroff);
                p.leftMargin = DisplayUtil.dpToPx(23.5f);
                p.rightMargin = DisplayUtil.dpToPx(23.5f);
                // setMarginStart and setMarginEnd exist only from API 17, so older devices get
                // only the left and right margins set above.
                if (Build.VERSION.SDK_INT >= 17) {
                    p.setMarginStart(DisplayUtil.dpToPx(23.5f));
                    p.setMarginEnd(DisplayUtil.dpToPx(23.5f));
                }
                p.topMargin = DisplayUtil.dpToPx(5f);
                break;
        }

        noticeAnchor.setLayoutParams(p);

        // When both views are hidden they are made visible at alpha 0 first, so the fade-in starts
        // from fully transparent instead of flashing in.
        if (shareMessage.getVisibility() != View.VISIBLE && noticeAnchor.getVisibility() != View.VISIBLE) {
            noticeAnchor.setAlpha(0.0F);
            shareMessage.setAlpha(0.0F);
            noticeAnchor.setVisibility(View.VISIBLE);
            shareMessage.setVisibility(View.VISIBLE);
        }
        ViewUtil.fadeIn(noticeAnchor);
        ViewUtil.fadeIn(shareMessage);
    }

    /**
     * Switches from the add button to the photo view and loads the image. The Uri is saved as the
     * last cover only when saveInPreference is true; the setting is not written to storage here.
     */
    private void setCoverImage(String url, boolean saveInPreference) {
        addButtonImageLayout.setVisibility(View.GONE);
        photoImageLayout.setVisibility(View.VISIBLE);
        ImageLoader.load(url, getStringSignature(Uri.parse(url)), photoImage);
        if (saveInPreference) {
            getLocalSetting().previousCoverImage = url;
        }
    }

    /**
     * Builds an image-cache signature from a content Uri's reported size. The same Uri holding a
     * different-size file gets a new cache key and is reloaded. Other schemes, or a missing size
     * column, give an empty signature.
     */
    private StringSignature getStringSignature(Uri uri) {
        String scheme = uri.getScheme();
        String signatureString = "";
        if ("content".equals(scheme)) {
            Cursor cursor = null;
            try {
                // The cursor is closed in finally, so it is released even if reading it throws.
                cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex != -1) {
                        signatureString = cursor.getString(sizeIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return new StringSignature(signatureString);
    }

    private void showErrorDialog(@StringRes int messageId) {
        String message = getContext().getResources().getString(messageId);
        UiUtil.showInformWithCallbacks(getContext(), message, (Runnable) null, (Runnable) null);
    }

    /**
     * If the export file cannot be created, it falls back to the same name in the external cache
     * directory. Any existing file is deleted so capture or crop writes a new one.
     */
    private Uri getTempImageUri() {
        File exportFile;
        try {
            exportFile = ExportFileUtils.createExportImageFile(getActivity(), PENDING_IMAGE_FILE);
        } catch (IOException e) {
            exportFile = new File(getActivity().getExternalCacheDir(), PENDING_IMAGE_FILE);
        }

        if (exportFile.exists()) {
            exportFile.delete();
        }
        return ExportFileUtils.getExportUri(getActivity(), exportFile);
    }

    @Subscribe
    public void updateCategoryButton(BroadCastingCategoryFragment.CategoryChangedEvent event) {
        if (event != null && event.category != null) {
            updateCategorySelector(event.selected, event.category);
        }
    }

    private void updateCategorySelector(boolean selected, Category category) {
        // Deselecting clears both category values on the recorder manager and restores the "+"
        // placeholder style. Selecting writes the category id to setOnAirDuration and its name to
        // setTitle, and shows the name in black on the checked background.
        if (!selected) {
            getRecorderManager().setOnAirDuration((Long) null);
            getRecorderManager().setTitle(null);

            categorySelectorBtn.setText(categoryStr);
            categorySelectorBtn.setTextOff(categoryStr);
            categorySelectorBtn.setTextOn(categoryStr);
            categorySelectorBtn
                    .setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, getActivity().getTheme()));
            categorySelectorBtn.setBackgroundResource(R.drawable.live_btn_bg_category_normal);
        } else {
            getRecorderManager().setOnAirDuration(category.getId());
            getRecorderManager().setTitle(category.getName());

            categorySelectorBtn.setText(category.getName());
            categorySelectorBtn.setTextOff(category.getName());
            categorySelectorBtn.setTextOn(category.getName());
            categorySelectorBtn
                    .setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, getActivity().getTheme()));
            categorySelectorBtn.setBackgroundResource(R.drawable.live_btn_bg_category_check_normal);
        }
    }

    /**
     * Returns the bottom edge of the category button's visible area in global coordinates, or 0
     * before the view is created.
     */
    public int getCategoryButtonBottom() {
        int categoryButtonBottom = 0;
        if (categorySelectorBtn != null) {
            Rect rect = new Rect();
            categorySelectorBtn.getGlobalVisibleRect(rect);
            Logger.debug(TAG, "getCategoryButtonBottom  rect " + rect);
            categoryButtonBottom = rect.bottom;
        }
        return categoryButtonBottom;
    }

    /**
     * Same as the category button method above, but for the pledge container.
     */
    public int getPledgeLayoutBottom() {
        int pledgeLayoutBottom = 0;
        if (pledgeLayout != null) {
            Rect rect = new Rect();
            pledgeLayout.getGlobalVisibleRect(rect);
            Logger.debug(TAG, "getPledgeLayoutBottom  rect " + rect);
            pledgeLayoutBottom = rect.bottom;
        }

        return pledgeLayoutBottom;
    }

    /**
     * Sets the blockingTouches flag on the root view. It has no effect when the root is not a
     * BlockRelativeLayout.
     */
    public void requestBlockClick(boolean block) {
        if (blockRelativeLayout != null) {
            blockRelativeLayout.blockingTouches = block;
        }
    }

    /**
     * One entry in the cover option dialog. run picks its action by comparing its label resource
     * with the known ones.
     */
    final class CoverOptionItem extends LabeledRunnable {
        private int labelRes;

        public CoverOptionItem(int labelRes) {
            super(labelRes);
            this.labelRes = labelRes;
        }

        @Override
        public void run() {
            // Take and library both start the crop picker with a new temporary Uri and
            // REQUEST_CROP, so the result arrives in onActivityResult. Any other label, such as
            // cancel, does nothing.
            if (labelRes == R.string.info_edit_cover_edit_take) {
                Intent intent = CropImagePickupActivity.createCaptureIntent(getActivity(), getTempImageUri(), true);
                EventBus.getDefault().post(new QueryItem("CoverImage_Select", "Camera", null));
                startActivityForResult(intent, REQUEST_CROP);
            } else if (labelRes == R.string.info_edit_cover_edit_library) {
                Intent intent = CropImagePickupActivity.createPickIntent(getActivity(), getTempImageUri(), true);
                EventBus.getDefault().post(new QueryItem("CoverImage_Select", "Photo", null));
                startActivityForResult(intent, REQUEST_CROP);
            }
        }
    }
}
