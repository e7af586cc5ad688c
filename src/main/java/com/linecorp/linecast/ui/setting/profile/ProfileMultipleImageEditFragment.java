/*
 * Lets the user edit a small grid of profile images. It loads the current image list from the user
 * service and shows each valid entry as a tile in a SortLayout, padded with empty tiles up to
 * five. The user can pick, crop and upload a new image, or delete one. Each upload runs through
 * its own ObsClient under an object id taken from a fixed set built from the session's oid, and
 * each tile's state is kept in its ImageData. Tiles post their events to onEvent over a private
 * EventBus. On back, the tile order is read back as an ObsInfo list and, if it differs from the
 * loaded list, posted as a ProfileUpdateEvent on the default bus.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UpdateProfileImageRequest;
import com.linecorp.linecast.apiclient.p7model.UserProfileImageInfos;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ObsClient;
import com.linecorp.linecast.ui.BackPressHandler;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.ExportFileUtils;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.linecast.widget.SortLayout;
import com.linecorp.live.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment handles the back press itself, and it is the ErrorView's reload listener, so the
 * error screen's reload button runs loadData again.
 */
public class ProfileMultipleImageEditFragment extends P7BaseFragment implements BackPressHandler, ErrorView.ReloadListener {

    /**
     * Callback for the static updateProfileImage. Success receives the server's result. Failure is
     * reported only after the user cancels the retry dialog, never on the error itself.
     */
    public interface ProfileImageUploadListener {
        void upLoadProfileSuccess(UserProfileImageInfos userProfileImageInfos);

        void upLoadProfileFailed();
    }

    private static final String TAG = "ProfileMultipleImageEditFragment";

    /**
     * Values for the startFrom argument. They are carried unchanged into ProfileUpdateEvent, so a
     * receiver can tell which screen opened the editor.
     */
    public static String START_FROM_EDIT_PROFILE = "START_FROM_EDIT_PROFILE";
    public static String START_FROM_MY_PAGE = "START_FROM_MY_PAGE";

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;

    /**
     * Holds the tiles. Each child view's tag is its holder, and every lookup method below finds
     * tiles through that tag.
     */
    @Bind(R.id.sortLayout)
    protected SortLayout sortLayout;

    /**
     * Set as a side effect of getObsInfoFromView() to the first tile, in child order, that holds
     * obs info. sendUpdateEvent reads it to choose the main image url.
     */
    private ImageHolder mainImageHolder;
    /**
     * The tile the user tapped. It is kept across the crop activity round trip so onActivityResult
     * knows which tile to upload into, and it is cleared when the pick is cancelled or fails.
     */
    private ImageHolder pickedImageHolder;

    /**
     * One request code is shared by camera capture and gallery pick, so onActivityResult handles
     * both results alike.
     */
    private static final int REQUEST_CROP = 100;
    private static final String PENDING_IMAGE_FILE = "profile.jpg";

    /**
     * Read from a string resource in init. ObsClient and buildObsInfo both use it, and
     * checkObsInfo rejects loaded entries whose service code differs from it.
     */
    private String serviceCode;

    private String sid;
    /**
     * Set from the session in the constructor. Every candidate oid is built from it, and loaded
     * entries must start with it.
     */
    private String userOid;
    /**
     * The list exactly as loaded from the server, compared against the current tile order on back.
     * It stays null until a load succeeds, and while it is null sendUpdateEvent posts nothing.
     */
    private List<ObsInfo> originalObsInfoList;

    /**
     * A TreeSet, so getAvailableOid tries the candidates in sorted order. The bare oid comes
     * first, because it is a prefix of each suffixed one.
     */
    private TreeSet<String> oidSet = new TreeSet<>();

    private Map<String, String> headers = new HashMap<>();

    /**
     * A private bus rather than the default one. It is handed to every ImageHolder, registered in
     * onCreate and unregistered in onDestroy, so onEvent hears only this fragment's tiles.
     */
    private EventBus eventBus = new EventBus();

    @NonNull
    private LoadingViewChanger loadingViewChanger = new LoadingViewChanger();

    /**
     * init overwrites this only when arguments exist. newInstance attaches arguments only for a
     * non-empty value, so by default this one stays.
     */
    private String startFrom = START_FROM_EDIT_PROFILE;

    /**
     * The oids of the loaded entries that passed checkObsInfo, rebuilt by updateObsInfo.
     * getAvailableOid skips these oids, so a new upload never takes an oid from the loaded list,
     * even after that tile is deleted.
     */
    private HashMap<String, ObsInfo> originalObsMap = new HashMap<>();

    public ProfileMultipleImageEditFragment() {
        userOid = LineCastApp.getSession().getObsOid();
    }

    /**
     * With an empty or null startFrom, no Bundle is set and the fragment keeps
     * START_FROM_EDIT_PROFILE.
     */
    public static ProfileMultipleImageEditFragment newInstance(String startFrom) {
        ProfileMultipleImageEditFragment fragment = new ProfileMultipleImageEditFragment();
        if (!TextUtils.isEmpty(startFrom)) {
            Bundle bundle = new Bundle();
            bundle.putString("startFrom", startFrom);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before any view is created, because checkObsInfo and the uploads read
        // serviceCode, sid and oidSet from it.
        init();
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_multiple_image_edit, container, false);
        ButterKnife.bind(this, view);
        loadingViewChanger.bindViews(view, view.findViewById(R.id.content_view), this);
        // Activity.onBackPressed is what the system back key triggers, so the toolbar arrow takes
        // the same path as the back key.
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        // Runs each time the view is created, so the tiles are always rebuilt from the server
        // list.
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Posted on the default EventBus only when the tile list differs from the loaded one.
     * mainImageUrl is either a local uri string or a server url, and it may be null.
     */
    public final static class ProfileUpdateEvent {
        public List<ObsInfo> obsInfos;
        public String mainImageUrl;
        public String startFrom;

        public ProfileUpdateEvent(List<ObsInfo> obsInfos, String mainImageUrl, String startFrom) {
            this.obsInfos = obsInfos;
            this.mainImageUrl = mainImageUrl;
            this.startFrom = startFrom;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the crop output is uploaded into the remembered tile, and pickedImageHolder
        // is left set. Any other result clears it, and only codes other than RESULT_CANCELED show
        // the toast.
        if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // data.getData() is the cropped image's uri. If it is null, uploadImageToObs logs
                // and returns without touching the tile.
                if (pickedImageHolder != null)
                uploadImageToObs(pickedImageHolder, data.getData());
                return;
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), R.string.common_error_unknown, Toast.LENGTH_SHORT).show();
            }
            pickedImageHolder = null;
        }
    }

    @Subscribe
    public void onEvent(ImageHolder.ImageEvent event) {
        // Events without a holder are ignored, because both actions work on the holder and its
        // view.
        if (event == null || event.holder == null) {
            return;
        }

        switch (event.action) {
            case DELETE:
                // DELETE asks for confirmation first. On confirm, the tile is removed and a fresh
                // empty tile is appended at the end, so the number of tiles stays the same.
                UiUtil.showButtonDialog(
                        getActivity(),
                        getString(R.string.liveglobal_profilephotos_popupdesc_deletephoto),
                        new LabeledRunnable(R.string.settings_profile_icon_edit_delete) {
                            @Override
                            public void run() {
                                // Removing the view drops this tile's obs info from the list that
                                // getObsInfoFromView() builds, so the deletion reaches the update
                                // event on back.
                                sortLayout.removeView(event.holder.view);
                                addEmptyHolder();
                                // Move the "plus" marker unless an upload in the plus slot is still running
                                if (findPlusProgressHolder() == null) {
                                    ImageHolder holder = findFirstEmptyHolder();
                                    if (holder != null) {
                                        holder.data.isPlusSlot = true;
                                    }
                                }
                                // Refreshes after both the removal and the marker change, so the
                                // grid is laid out again once.
                                sortLayout.refresh();
                            }
                        }, new LabeledRunnable(R.string.common_cancel) {

                            @Override
                            public void run() {

                            }
                        });
                break;
            // ITEM records the target tile now, before the chooser opens; the upload later goes
            // into this tile whatever the user picks.
            case ITEM:
                pickedImageHolder = event.holder;
                pickImageFromCameraOrGallery();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleOnBackPressed() {
        // If no tile is uploading, any change is posted and the activity closes. Otherwise a
        // dialog asks: continue does nothing and leaves the user here, while exit closes without
        // calling sendUpdateEvent, so no update is posted. Returning true in both cases stops the
        // default back handling.
        if (findFirstProgressHolder() == null) {
            sendUpdateEvent();
            getActivity().finish();
        } else {
            UiUtil.showButtonDialog(getActivity(), getString(R.string.liveglobal_profilephotos_popupdesc_photostilluploading),
                    new LabeledRunnable(R.string.liveglobal_profilephotos_button_continueupload) {
                        @Override
                        public void run() {

                        }
                    }, new LabeledRunnable(R.string.liveglobal_chat_button_exitpreview) {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    });
        }
        return true;
    }

    private void sendUpdateEvent() {
        // Must run before mainImageHolder is read below, because this call is what sets it.
        List<ObsInfo> obsInfoList = getObsInfoFromView();
        // Example: the loaded list is [A, B] and the user drags B to the front, giving [B, A]. The
        // JSON strings differ, so the event is posted; a change in order alone is enough.
        if (obsInfoListChanged(obsInfoList, originalObsInfoList)) {
            String mainImageUrl = null;
            if (mainImageHolder != null && mainImageHolder.data != null) {
                // A local uri, present when the main tile's picture was picked on this screen,
                // wins over the server url. mainImageUrl stays null when neither is set.
                if (mainImageHolder.data.localUri != null) {
                    mainImageUrl = mainImageHolder.data.localUri.toString();
                } else if (!TextUtils.isEmpty(mainImageHolder.data.imageUrl)) {
                    mainImageUrl = mainImageHolder.data.imageUrl;
                }
            }
            EventBus.getDefault().post(new ProfileUpdateEvent(obsInfoList, mainImageUrl, startFrom));
            // The tracker label carries the number of saved images, for example "PhotoCount_3" for
            // three tiles with obs info.
            LineCastApp.getEventTracker().logActionFull("MyPage_ProfilePhotos", "Back_Click", String.format("PhotoCount_%s", obsInfoList.size()), null, null);
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            startFrom = bundle.getString("startFrom");
        }
        serviceCode = getString(R.string.obs_service_code);
        sid = getString(R.string.obs_profile_sid);
        // The access-token header is added only when the session has a token.
        if (LineCastApp.getSession().getApiToken() != null) {
            headers.put("X-Line-Live-AccessToken", LineCastApp.getSession().getApiToken());
        }
        initOid();
    }

    // Object ids that may be used for the user's profile images
    private
    void initOid() {
        // Ten candidates in all. For a userOid of "u" they are "u" and "u_A" through "u_I", so at
        // most ten distinct oids can ever be handed out.
        oidSet.add(userOid);
        oidSet.add(userOid + "_A");
        oidSet.add(userOid + "_B");
        oidSet.add(userOid + "_C");
        oidSet.add(userOid + "_D");
        oidSet.add(userOid + "_E");
        oidSet.add(userOid + "_F");
        oidSet.add(userOid + "_G");
        oidSet.add(userOid + "_H");
        oidSet.add(userOid + "_I");
    }

    /**
     * Builds a chooser entry whose label and action come from the same string resource. The switch
     * on that id chooses the camera or the gallery; any other id does nothing when run.
     */
    private LabeledRunnable getNamedRunnableFromResource(@StringRes int stringRes) {
        return new LabeledRunnable(getString(stringRes)) {
            @Override
            public void run() {
                switch (stringRes) {
                    case R.string.mychannel_settings_icon_edit_take_photo:
                        // The camera path goes through a permission request first, and its answer
                        // arrives in onRequestPermissionsResult.
                        CameraPermissionHelper.requestCameraPermission(ProfileMultipleImageEditFragment.this);
                        break;
                    case R.string.settings_profile_icon_edit_library:
                        // The gallery path hands the crop activity a fresh temp uri as its output
                        // target, with the shared REQUEST_CROP code.
                        startActivityForResult(CropImagePickupActivity.createPickIntent(getActivity(), getTempImageUri()), REQUEST_CROP);
                        break;
                }
            }
        };
    }

    /**
     * Hides the content and shows progress, then requests the list. A null container, result or
     * list shows the error view with a reload button; otherwise the tiles are rebuilt from the
     * list.
     */
    private void loadData() {
        loadingViewChanger.hideContent();
        loadingViewChanger.showProgress();
        P7UserService.getProfileImageInfoList2(new LifecycleObservedApiSubscriber<ResultContainer<UserProfileImageInfos>>(this) {
            @Override
            public void onResult(ResultContainer<UserProfileImageInfos> userProfileImageInfosResultContainer) {
                if (userProfileImageInfosResultContainer == null || userProfileImageInfosResultContainer.getResult() == null) {
                    loadingViewChanger.showError(0, R.string.common_error_unknown, R.string.common_reload);
                    Logger.error(TAG, "requestGetProfileImageInfoList userProfileImageInfosResultContainer == null || userProfileImageInfosResultContainer.getResult() == null!!!");
                } else {
                    List<ObsInfo> list = userProfileImageInfosResultContainer.getResult().getProfileImageInfos();
                    if (list == null) {
                        loadingViewChanger.showError(0, R.string.common_error_unknown, R.string.common_reload);
                        Logger.error(TAG, "requestGetProfileImageInfoList list == null!!!");
                    } else {
                        // The tiles are built before showContent, so the content appears already
                        // filled.
                        updateObsInfo(list);
                        loadingViewChanger.showContent();
                    }
                }
            }

            @Override
            public void handleUnhandledError(Throwable t) {
                super.handleUnhandledError(t);
                Logger.error(TAG, "loadData " + t);
                // The same error view as for an empty result, so reload follows one path whatever
                // went wrong.
                loadingViewChanger.showError(0, R.string.common_error_unknown, R.string.common_reload);
            }
        });
    }

    /**
     * Compares the two lists by their Gson JSON, so any field change, or a change in order, counts
     * as a change. If either list is null, it is logged and treated as unchanged.
     */
    private static boolean obsInfoListChanged(List<ObsInfo> newList, List<ObsInfo> oldList) {
        if (newList == null || oldList == null) {
            Logger.error(TAG, "obsInfoListChanged newList == null || oldList == null!!!!");
            return false;
        }
        Gson gson = new GsonBuilder().create();
        String newJson = gson.toJson(newList);
        String oldJson = gson.toJson(oldList);

        Logger.debug(TAG, "newJson " + newJson);
        Logger.debug(TAG, "oldJson " + oldJson);

        // compareTo is zero only for equal strings, so this is a plain test of string equality.
        return newJson.compareTo(oldJson) != 0;
    }

    /**
     * Static, so other screens can save a list; it needs an Activity for the subscriber and the
     * dialog. On error, retry calls this method again with the same arguments, which sends a new
     * request each time, and cancel reports failure.
     */
    public static void updateProfileImage(Activity activity, List<ObsInfo> obsInfoList, final ProfileImageUploadListener listener) {
        P7UserService.updateProfileImage2(new UpdateProfileImageRequest(obsInfoList), new LifecycleObservedApiSubscriber<ResultContainer<UserProfileImageInfos>>(activity) {

            @Override
            public void onResult(ResultContainer<UserProfileImageInfos> userProfileImageInfosResultContainer) {
                // A null result is skipped here, as the listener check below expects. The
                // first returned entry is stored in the session as the main profile image.
                List<ObsInfo> list = userProfileImageInfosResultContainer.getResult() == null ? null : userProfileImageInfosResultContainer.getResult().getProfileImageInfos();
                // An empty list leaves the session unchanged, but the listener below is still told
                // of success whenever a result object exists.
                if (list != null && !list.isEmpty()) {
                    ObsInfo obsInfo = list.get(0);
                    Logger.debug(TAG, "main image:" + obsInfo.getImageUrl());
                    LineCastApp.getSession().setProfileImageUrl(obsInfo.getImageUrl());
                    LineCastApp.getSession().setMainObsOid(obsInfo.getOid());
                }
                if (listener != null && userProfileImageInfosResultContainer.getResult() != null) {
                    listener.upLoadProfileSuccess(userProfileImageInfosResultContainer.getResult());
                }
            }

            @Override
            public void handleUnhandledError(Throwable t) {
                super.handleUnhandledError(t);
                // The dialog is built on the passed activity, because a static method has no
                // fragment to use.
                UiUtil.showButtonDialog(activity, activity.getString(R.string.liveglobal_profilephotos_popupdesc_unabletodragphoto), new LabeledRunnable(R.string.common_retry) {
                    @Override
                    public void run() {
                        updateProfileImage(activity, obsInfoList, listener);
                    }
                }, new LabeledRunnable(R.string.common_cancel) {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.upLoadProfileFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Walks the children in child order and collects the obs info of each tile that has one. Empty
     * tiles, and new tiles whose first upload has not succeeded, have none and are skipped. If no
     * tile qualifies, mainImageHolder keeps its previous value. The capacity of 8 is only an
     * initial size.
     */
    private List<ObsInfo> getObsInfoFromView() {
        ArrayList<ObsInfo> obsInfoList = new ArrayList<>(8);
        int childCount = sortLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = sortLayout.getChildAt(i);
            Object object = childAt.getTag();
            if (object != null && object instanceof ImageHolder) {
                ImageHolder imageHolder = (ImageHolder) object;
                if (imageHolder.data != null && imageHolder.data.obsInfo != null) {
                    if (obsInfoList.size() == 0) {
                        mainImageHolder = imageHolder;
                    }
                    obsInfoList.add(imageHolder.data.obsInfo);
                }
            }
        }
        return obsInfoList;
    }

    /**
     * Returns null for a null view, an untagged view, a tag that is not an ImageHolder, or a tile
     * without obs info. Each null case except the last is logged.
     */
    private ObsInfo getObsInfoFromView(View view) {
        if (view == null) {
            Logger.error(TAG, "getOidFromView view == null!!");
            return null;
        }

        Object obj = view.getTag();

        if (obj == null) {
            Logger.error(TAG, "getOidFromView object == null!!");
            return null;
        }

        if (obj instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) obj;
            if (imageHolder.data != null && imageHolder.data.obsInfo != null) {
                return imageHolder.data.obsInfo;
            }
        }
        return null;
    }

    /**
     * Gathers the oids shown on tiles now, then returns the first candidate in sorted order that
     * is neither shown nor in the loaded set. Example: with userOid "u", loaded entries "u" and
     * "u_A", and a finished upload at "u_B", this returns "u_C". It returns null once all ten are
     * taken.
     */
    private String getAvailableOid() {
        if (sortLayout == null) {
            Logger.error(TAG, "getAvailableOid sortLayout == null!!");
            return null;
        }

        HashMap<String, ObsInfo> viewInfoMap = new HashMap<>();
        ObsInfo obsInfo;
        int childCount = sortLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = sortLayout.getChildAt(i);
            obsInfo = getObsInfoFromView(childAt);
            if (obsInfo != null && !TextUtils.isEmpty(obsInfo.getOid())) {
                viewInfoMap.put(obsInfo.getOid(), obsInfo);
            }
        }
        for (String oid : oidSet) {
            // An oid only counts as shown once its tile has obs info, which is set when an upload
            // succeeds.
            if (!viewInfoMap.containsKey(oid) && !originalObsMap.containsKey(oid)) {
                return oid;
            }
        }
        return null;
    }

    private void uploadImageToObs(final ImageHolder imageHolder, Uri uri) {
        if (uri == null || imageHolder == null || imageHolder.data == null || sortLayout == null) {
            Logger.error(TAG, "uploadImageToObs uri == null!!");
            return;
        }

        // When no free candidate remains, the tile's own oid is reused, so the upload replaces
        // that image under the same id. A new tile with no oid of its own is then left as it is,
        // and the pick is only logged.
        String availableOid = getAvailableOid();
        if (TextUtils.isEmpty(availableOid)) {
            if (imageHolder.data.obsInfo != null && !TextUtils.isEmpty(imageHolder.data.obsInfo.getOid())) {
                availableOid = imageHolder.data.obsInfo.getOid();
            }
            if (TextUtils.isEmpty(availableOid)) {
                Logger.error(TAG, "uploadImageToObs oid is empty!!");
                return;
            }
        }

        Logger.debug(TAG, "uploadImageToObs serviceCode " + serviceCode);
        Logger.debug(TAG, "uploadImageToObs sid " + sid);
        Logger.debug(TAG, "uploadImageToObs oid " + availableOid);
        Logger.debug(TAG, "uploadImageToObs headers " + headers.keySet());
        Logger.debug(TAG, "uploadImageToObs imageHolder.data " + imageHolder.data);

        // localUri and uploader are set before the refresh, so the tile shows the picked picture
        // at once. A non-null uploader is what findFirstProgressHolder and findPlusProgressHolder
        // test for.
        imageHolder.data.localUri = uri;
        final ObsClient obsClient = new ObsClient(serviceCode, sid, availableOid);
        imageHolder.data.uploader = obsClient;
        sortLayout.refresh();

        try {
            obsClient.uploadFromUri(uri, new ObsClient.UploadCallback() {
                @Override
                public void onSuccess(String obsOid, String obsHash) {
                    Logger.debug(TAG, "obsClient.uploadImage onSuccess obsOid " + obsOid);
                    Logger.debug(TAG, "obsClient.uploadImage onSuccess obsHash " + obsHash);
                    imageHolder.data.uploader = null;
                    imageHolder.data.obsInfo = buildObsInfo(obsOid, obsHash);
                    if (imageHolder.data.isPlusSlot) {
                        imageHolder.data.isPlusSlot = false;
                        ImageHolder holder = findFirstEmptyHolder();
                        if (holder != null) {
                            holder.data.isPlusSlot = true;
                        }
                    }
                    // Checks the layout field for null, since this callback can arrive after the
                    // tile was set up.
                    if(sortLayout != null) {
                        sortLayout.refresh();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.debug(TAG, "uploadImageToObs " + throwable.getMessage());
                    imageHolder.data.uploader = null;
                    showUploadImageRetry(imageHolder, uri, throwable);
                }
            });
        } catch (IOException e) {
            Logger.debug(TAG, "uploadImageToObs " + e.getMessage());
            imageHolder.data.uploader = null;
            showUploadImageRetry(imageHolder, uri, e);
        }
    }

    /**
     * Shows no dialog when the fragment is not active; the tile then keeps its local uri, with no
     * upload running. Retry runs the whole upload again, including picking an oid. Cancel clears
     * the local uri; a plus-slot tile is also removed and replaced by an empty tile, with the
     * marker put on the first empty tile.
     */
    private void showUploadImageRetry(final ImageHolder imageHolder, final Uri uri, Throwable throwable) {
        if (!FragmentUtils.isActive(this)) {
            Logger.debug(TAG, "showUploadImageRetry fragment is not active!!!");
            return;
        }
        UiUtil.showButtonDialog(getActivity(),
                getString(R.string.liveglobal_profilephotos_popupdesc_unabletouploadphoto),
                new LabeledRunnable(R.string.common_retry) {
                    @Override
                    public void run() {
                        uploadImageToObs(imageHolder, uri);
                    }
                }, new LabeledRunnable(R.string.common_cancel) {
                    @Override
                    public void run() {
                        imageHolder.data.localUri = null;
                        if (sortLayout != null) {
                            if (imageHolder.data.isPlusSlot) {
                                sortLayout.removeView(imageHolder.view);
                                addEmptyHolder();
                                ImageHolder holder = findFirstEmptyHolder();
                                if (holder != null) {
                                    holder.data.isPlusSlot = true;
                                }
                            }
                            sortLayout.refresh();
                        }
                    }
                });
    }

    /**
     * The new tile gets a fresh ImageData, with every field null or false, and the private bus.
     * The holder is returned so updateObsInfo can set the plus marker on it.
     */
    public ImageHolder addEmptyHolder() {
        final ImageHolder imageHolder = new ImageHolder(getActivity(), new ImageData(), eventBus);
        sortLayout.addItem(imageHolder);
        return imageHolder;
    }

    /**
     * Finds the first child, in child order, whose tag is an unoccupied SortItem. It returns null
     * when there is none, or when that item is not an ImageHolder.
     */
    private ImageHolder findFirstEmptyHolder() {
        SortLayout.SortItem emptyItem = null;
        int childCount = sortLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = sortLayout.getChildAt(i);
            Object obj = view.getTag();
            if (obj != null && obj instanceof SortLayout.SortItem) {
                SortLayout.SortItem item = (SortLayout.SortItem) obj;
                if (!item.isOccupied()) {
                    emptyItem = item;
                    break;
                }
            }
        }
        if (emptyItem instanceof ImageHolder) {
            return (ImageHolder) emptyItem;
        }
        return null;
    }

    /**
     * Finds the tile that is both uploading and holding the plus marker. The DELETE handler uses
     * it to leave the marker where it is while that upload runs.
     */
    private ImageHolder findPlusProgressHolder() {
        List<SortLayout.SortItem> sortItemList = sortLayout.findItems(new SortLayout.SortFilter() {
            @Override
            public boolean accept(Object obj) {
                ImageHolder imageHolder = (ImageHolder) obj;
                if (imageHolder != null && imageHolder.data != null && imageHolder.data.uploader != null && imageHolder.data.isPlusSlot) {
                    return true;
                }
                return false;
            }
        });

        int size = sortItemList.size();
        if (size > 0) {
            if (sortItemList.get(0) instanceof ImageHolder) {
                return (ImageHolder) sortItemList.get(0);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Finds any tile with an upload still running; handleOnBackPressed uses it to decide whether
     * to warn before leaving.
     */
    private ImageHolder findFirstProgressHolder() {
        List<SortLayout.SortItem> sortItemList = sortLayout.findItems(new SortLayout.SortFilter() {
            @Override
            public boolean accept(Object obj) {
                ImageHolder imageHolder = (ImageHolder) obj;
                if (imageHolder != null && imageHolder.data != null && imageHolder.data.uploader != null) {
                    return true;
                }
                return false;
            }
        });

        int size = sortItemList.size();
        if (size > 0) {
            if (sortItemList.get(0) instanceof ImageHolder) {
                return (ImageHolder) sortItemList.get(0);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Keeps the whole list as the original, clears the tiles and the oid map, and adds one tile
     * per valid entry in list order. It then pads the grid to five, with the plus marker on the
     * first padding tile. Example: four entries, three of them valid, give three image tiles, one
     * plus tile and one empty tile. With five or more valid entries there is no padding and no
     * plus marker.
     */
    private void updateObsInfo(List<ObsInfo> list) {

        if (list == null) {
            Logger.error(TAG, "updateObsInfo list == null!!!!!");
            return;
        }

        originalObsInfoList = list;

        sortLayout.removeAllViews();
        originalObsMap.clear();

        int i = 0;

        int imageCount = list.size();
        for (int n = 0; n < imageCount; n++) {
            ObsInfo obsInfo = list.get(n);
            if (!checkObsInfo(obsInfo)) {
                continue;
            }
            addHolder(obsInfo);
            originalObsMap.put(obsInfo.getOid(), obsInfo);
            i++;
        }
        int sortItemCount = 5;
        for (int n = i; n < sortItemCount; n++) {
            if (n == i) {
                addEmptyHolder().data.isPlusSlot = true;
            } else {
                addEmptyHolder();
            }
        }
        sortLayout.refresh();
    }

    /**
     * An entry is accepted only if it is non-null, has a hash, its svc equals serviceCode, its sid
     * equals sid, and its oid starts with userOid. Example: with userOid "u", oid "u_B" passes and
     * "v_A" is rejected.
     */
    private boolean checkObsInfo(ObsInfo obsInfo) {
        if (obsInfo == null) {
            Logger.error(TAG, "checkObsInfo obsInfo == null!!!");
            return false;
        }

        if (TextUtils.isEmpty(obsInfo.getHash())) {
            Logger.error(TAG, "checkObsInfo obsInfo.getHash() == null!!!");
            return false;
        }

        if (TextUtils.isEmpty(obsInfo.getSvc()) || !obsInfo.getSvc().equals(serviceCode)) {
            Logger.error(TAG, "checkObsInfo obsInfo.getHash() == null!!!");
            return false;
        }

        if (TextUtils.isEmpty(obsInfo.getSid()) || !obsInfo.getSid().equals(sid)) {
            Logger.error(TAG, "checkObsInfo obsInfo.getHash() == null!!!");
            return false;
        }

        if (TextUtils.isEmpty(obsInfo.getOid()) || !obsInfo.getOid().startsWith(userOid)) {
            Logger.error(TAG, "checkObsInfo obsInfo.getHash() == null!!!");
            return false;
        }
        return true;
    }

    /**
     * A tile for a loaded entry gets its server url and obs info; its local uri stays null and it
     * never holds the plus marker.
     */
    private void addHolder(ObsInfo obsInfo) {
        final ImageHolder imageHolder = new ImageHolder(getActivity(), new ImageData(), eventBus);
        imageHolder.data.imageUrl = obsInfo.getImageUrl();
        imageHolder.data.obsInfo = obsInfo;
        sortLayout.addItem(imageHolder);
    }

    /**
     * Pairs the returned oid and hash with this screen's service code and sid, the same values
     * checkObsInfo requires of loaded entries.
     */
    private ObsInfo buildObsInfo(final String obsOid, final String obsHash) {
        return new ObsInfo(serviceCode, sid, obsOid, obsHash, null);
    }

    /**
     * Offers two entries, camera and library; each is built by getNamedRunnableFromResource.
     */
    private void pickImageFromCameraOrGallery() {
        UiUtil.showOptionDialog(getContext(),
                getNamedRunnableFromResource(R.string.mychannel_settings_icon_edit_take_photo),
                getNamedRunnableFromResource(R.string.settings_profile_icon_edit_library));
    }

    /**
     * Each pick gets a file of its own (named by the time), so a tile still showing an earlier pick keeps its
     * picture. When the export file cannot be created, the external cache directory is used instead.
     */
    protected Uri getTempImageUri() {
        File file;
        String name = System.currentTimeMillis() + "_" + PENDING_IMAGE_FILE;
        try {
            file = ExportFileUtils.createExportImageFile(getContext(), name);
        } catch (IOException e) {
            file = new File(getActivity().getExternalCacheDir(), name);
        }

        // A leftover file of the same name is deleted, so the picker writes a fresh one.
        if (file.exists()) {
            file.delete();
        }
        return ExportFileUtils.getExportUri(getContext(), file);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission answer is passed to CameraPermissionHelper together with this fragment.
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    void pickupImageFromCamera() {
        // Camera capture uses REQUEST_CROP and a fresh temp uri just as the gallery does, so both
        // results arrive in onActivityResult the same way.
        startActivityForResult(CropImagePickupActivity.createCaptureIntent(getActivity(), getTempImageUri()), REQUEST_CROP);
    }

    void showDeniedForCamera() {
        // A short toast for when the camera permission is denied.
        LineCastApp.getConfig().showRes(R.string.settings_profile_error_permisson_camera_denied, Toast.LENGTH_SHORT);
    }

    void showNeverAskForCamera() {
        LineCastApp.getConfig().showRes(R.string.settings_profile_error_permisson_camera_never, Toast.LENGTH_SHORT);
    }

    @Override
    public void onClickReloadButton() {
        // Reloading rebuilds every tile from the server, so any unsaved order or deletion on
        // screen is lost.
        loadData();
    }

    /**
     * Per-tile state, changed in place by this fragment. imageUrl is the server url, localUri the
     * picture picked here, obsInfo what gets saved, uploader is non-null only while an upload
     * runs, and isPlusSlot marks the add tile.
     */
    public static final class ImageData {
        public String imageUrl;
        public Uri localUri;
        public ObsInfo obsInfo;
        public ObsClient uploader;
        public boolean isPlusSlot = false;
    }
}
