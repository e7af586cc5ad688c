/*
 * Runs before the broadcasting screen and decides whether it may open. It checks for an ARM CPU,
 * then camera, microphone and storage permissions, then network, then asks the server whether the
 * user may go on air, either directly or after fetching a given schedule. A success starts
 * BroadCastingMainActivity for a result with server-supplied settings as extras, and this activity
 * finishes when that screen returns unless it asks to verify again. A static progress dialog
 * covers the wait and is closed by a lifecycle callback, and a static timestamp of the last return
 * delays the next request by 500 ms when a relaunch follows quickly.
 */
package com.linecorp.linecast.p7creator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo;
import com.linecorp.linecast.apiclient.p7model.PrivateStreamView;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.apiclient.p7model.UserScheduleView;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.CpuUtils;
import com.linecorp.live.R;
import com.linecorp.yuki.live.android.YukiLiveService;

import java.util.ArrayList;
import java.util.List;

public class RecorderNavigationActivity extends Activity {
    private static final String logTag = PageNavigator.class.getSimpleName();
    /**
     * Set in onActivityResult when the broadcaster returns. It is static, so it outlives this
     * instance and a fresh launch can see it.
     */
    private static long lastResultTime = 0L;
    /**
     * Static so the lifecycle callback and later instances can dismiss it. Every path that leaves
     * the wait sets it back to null.
     */
    static Dialog progressDialog = null;


    // fetch if onResult
    ChannelView channel;
    /**
     * Filled only by requestOnAirVerify's reply. fetchCheckSchedule forwards these as extras, so
     * they are null there unless a verify reply already arrived in this instance.
     */
    PrivateStreamView privateStream;
    OnAirVerifyInfo.OnAirDurationSecByArchiving onAirDuration;

    // true if the broadcasting screen returned less than 500 ms ago
    private static boolean isResultRecent() {
        // abs keeps the check symmetric if the clock moves back. For example, a return 300 ms ago
        // gives true and the request below is postponed.
        return Math.abs(System.currentTimeMillis() - lastResultTime) < 500L;
    }

    /**
     * values() yields camera, microphone, then storage. ensurePermissions walks them in that order
     * and stops at the first one needing a rationale.
     */
    protected enum PermissionType {
        CAMERA(Manifest.permission.CAMERA, R.string.info_error_camera_off_android),
        AUDIO(Manifest.permission.RECORD_AUDIO, R.string.info_error_microphone_off_android),
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.info_error_photo_off_android);

        String permissionName;
        @StringRes
        int rationaleRes;

        PermissionType(String permissionName, @StringRes int rationaleRes) {
            this.permissionName = permissionName;
            this.rationaleRes = rationaleRes;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_navigation);
        verifyAndStart();
    }

    /**
     * The checks run in a fixed order, and each early return leaves the activity waiting on a
     * dialog, a permission prompt, or finishing. It runs again from onRequestPermissionsResult
     * once every requested permission is granted.
     */
    private void verifyAndStart() {
        if(!CpuUtils.isArmCpu()){
            showIncompatibleError();
            return;
        }

        if (!ensurePermissions()) {
            return;
        }

        if(!BroadcastNetworkChecker.isNetworkAvailable(this)){
            Toast.makeText(this, getString(R.string.recording_error_network_unstable), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Read as a Serializable extra. Null means no schedule, so the server verify runs
            // directly instead of a schedule check.
            final Integer scheduleId = (Integer) intent.getSerializableExtra("schedule_id");
            // Shown before either request. The request callbacks and the lifecycle callback are
            // what close it.
            showProgressUntilStopped(this);
            // Both branches make the same choice between verify and schedule check, and only the
            // timing differs. It waits 500 ms when the broadcaster returned less than 500 ms ago.
            if (isResultRecent()) {

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scheduleId == null) {
                            requestOnAirVerify(null);
                        } else {
                            fetchCheckSchedule(scheduleId);
                        }
                    }
                }, 500L);
            } else {
                if (scheduleId == null) {
                    requestOnAirVerify(null);
                } else {
                    fetchCheckSchedule(scheduleId);
                }
            }

        } else {
            showCertificationError();
        }

    }

    /**
     * Returns true only when all three permissions are already granted. It returns false after
     * starting a rationale dialog that finishes the activity, or after requesting the missing
     * ones. For example, with camera granted and microphone never asked, only the microphone is
     * requested.
     */
    private boolean ensurePermissions() {

        List<String> permissionRequests = new ArrayList<>();
        for (PermissionType type : PermissionType.values()) {
            String permission = type.permissionName;
            int rationaleRes = type.rationaleRes;

            if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // denied before: explain and stop
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showErrorAndFinish(rationaleRes);
                    return false;
                } else {
                    permissionRequests.add(permission);
                }
            }
        }

        if (!permissionRequests.isEmpty()) {
            // Request code 1 is what onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permissionRequests.toArray(new String[permissionRequests.size()]),
                    1);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1) {
            boolean granted = true;
            for (int i = 0; i < permissions.length; i++) {
                // A results array shorter than the permissions array counts as a denial for the
                // entries it lacks.
                if ((grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                    continue;
                }
                granted = false;

                @StringRes
                int rationaleRes = 0;
                for (PermissionType type : PermissionType.values()) {
                    if (TextUtils.equals(type.permissionName, permissions[i])) {
                        rationaleRes = type.rationaleRes;
                        break;
                    }
                }

                showErrorAndFinish(rationaleRes);
                // Only the first denial is reported, because one error dialog finishes the
                // activity.
                break;
            }


            // Also true when permissions is empty. In that case the whole check chain runs again,
            // including a fresh permission check.
            if (granted) {
                verifyAndStart();
            }

        }
    }

    /**
     * The Runnable handed to the dialog finishes this activity, so every caller treats this as a
     * dead end.
     */
    private void showErrorAndFinish(@StringRes int rationaleRes) {
        UiUtil.showInformWithCallbacks(this,
                getString(rationaleRes),
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        RecorderNavigationActivity.this.finish();
                    }
                });
    }

    /**
     * A non-null csv is passed on to the broadcaster as is; with null, a schedule is rebuilt. On
     * success the broadcaster is started with the server-supplied settings.
     */
    private void requestOnAirVerify(CheckScheduleView csv) {

        // Sends the live SDK version with the request. The reply decides between the block dialog
        // and starting the broadcaster.
        OnAirService.verify(YukiLiveService.getVersion(), new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object o) {
                ResultContainer<OnAirVerifyInfo> rb = (ResultContainer<OnAirVerifyInfo>) o;
                OnAirVerifyInfo onAirVerifyInfo = rb.getResult();

                // Kept on the instance for fetchCheckSchedule, which sends them without calling
                // verify itself.
                RecorderNavigationActivity.this.channel = onAirVerifyInfo.getChannel();
                RecorderNavigationActivity.this.privateStream = onAirVerifyInfo.getPrivateStreamInfo();
                RecorderNavigationActivity.this.onAirDuration = onAirVerifyInfo.getOnAirDurationSecByArchiving();

                StreamerBannedView banned = onAirVerifyInfo.getBannedInfo();
                // A ban wins over everything else. The progress dialog is closed and the
                // broadcaster is not started, and dismissing the block dialog finishes this
                // activity.
                if (banned != null) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    BroadcastingView.BlockedDialogHelper.showBlockedDialog(RecorderNavigationActivity.this,
                            banned.getReason(),
                            banned.getEndTime(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                    return;
                }

                // Without csv, this builds schedule objects from the cached user schedules, falling back to an
                // empty one with id 0. The CheckScheduleView it creates goes to the broadcaster.
                CheckScheduleView checkScheduleView = csv;
                // When both csv and the channel are null, checkScheduleView stays null and is
                // passed on as a null extra.
                if (checkScheduleView == null && onAirVerifyInfo.getChannel() != null) {
                    // Fallback used when no cached schedule matches the reply's schedule id. Its
                    // id is 0 and all three ServerTime values are 0.
                    UserScheduleView the_usv = new UserScheduleView(0, new ServerTime(0L, 0L, 0L));
                    List<UserScheduleView> usvs = GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdater.getData().getSchedules();
                    for (UserScheduleView usv : usvs) {
                        if (usv.getScheduleId() == onAirVerifyInfo.getScheduleId()) {
                            the_usv = usv;
                            break;
                        }
                    }
                    ProgramScheduleView the_psv = new ProgramScheduleView(null,
                            onAirVerifyInfo.getScheduleId(),
                            onAirVerifyInfo.getChannel().getChannelId(),
                            onAirVerifyInfo.getChannel().getOnAirProgramProp().getProgramId(),
                            "",
                            the_usv.getTimeInfo());
                    checkScheduleView = new CheckScheduleView("", "", "", "", "", "", false, 0L, "", null, the_psv, onAirVerifyInfo.getUrlInfo());
                }

                // Closed before the broadcaster starts, and before the lifecycle callback would
                // close it when the new activity resumes.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;

                Intent creatorIntent = new Intent(RecorderNavigationActivity.this, BroadCastingMainActivity.class);
                creatorIntent.putExtra("private_stream_info", onAirVerifyInfo.getPrivateStreamInfo());
                creatorIntent.putExtra("onair_duration_seconds", onAirVerifyInfo.getOnAirDurationSecByArchiving());
                creatorIntent.putExtra("recorder_setting_view", onAirVerifyInfo.getRecorderSetting());
                creatorIntent.putExtra("test_stream_setting_view", onAirVerifyInfo.getTestStreamSetting());
                creatorIntent.putExtra("EXTRA_LAST_COVER_IMAGE_INFO", onAirVerifyInfo.getLastCoverImageInfo());
                creatorIntent.putExtra("extra_check_schdule_view", checkScheduleView);
                creatorIntent.putExtra("extra_channel_view", onAirVerifyInfo.getChannel());
                // The live mode extra is sent only when present, so the receiver sees it absent
                // rather than null.
                if (onAirVerifyInfo.getLiveMode() != null) {
                    creatorIntent.putExtra("EXTRA_LAST_LIVE_MODE", onAirVerifyInfo.getLiveMode());
                }

                // Request code 1 routes the broadcaster's return to onActivityResult.
                RecorderNavigationActivity.this.startActivityForResult(creatorIntent, 1);
            }

            @Override
            public boolean onForbidden(HeaderResponse headerResponse) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                finish();
                return super.onForbidden(headerResponse);
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                // A 503 only shows a toast and does not finish. The activity stays open with the
                // progress dialog already gone.
                if (e instanceof BaseResponse &&
                        ((BaseResponse) e).code == 503) {
                    UiUtil.showToastResource(R.string.preview_error_ch_full);
                } else {
                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
                    finish();
                }
            }
        });
    }

    /**
     * A schedule that carries a streaming URL goes through the server verify with that schedule.
     * Otherwise the broadcaster starts with just three extras, two of them from any earlier verify
     * reply.
     */
    private void fetchCheckSchedule(int scheduleId) {

        ChannelService2.checkSchedule(scheduleId, new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object o) {
                ResultContainer<CheckScheduleView> rb = (ResultContainer<CheckScheduleView>) o;
                if (rb.getResult().getStreamingUrlInfo() != null) {
                    requestOnAirVerify(rb.getResult());
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;

                Intent creatorIntent = new Intent(RecorderNavigationActivity.this, BroadCastingMainActivity.class);
                creatorIntent.putExtra("private_stream_info", privateStream);
                creatorIntent.putExtra("onair_duration_seconds", onAirDuration);
                creatorIntent.putExtra("extra_check_schdule_view", rb.getResult());
                startActivityForResult(creatorIntent, 1);
            }

            @Override
            public boolean onForbidden(HeaderResponse headerResponse) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                finish();
                return super.onForbidden(headerResponse);
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                if (e instanceof BaseResponse &&
                        ((BaseResponse) e).code == 503) {
                    UiUtil.showToastResource(R.string.preview_error_ch_full);
                } else {
                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
                    finish();
                }
            }
        });
    }


    private void showCertificationError() {
        // Skipped while finishing, so a closing activity does not get a dialog.
        if (isFinishing()) {
            return;
        }

        UiUtil.showInformWithCallbacks(this,
                getString(R.string.preview_error_cms_certification),
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    /**
     * Reached only from the ARM check, before permissions or network are looked at.
     */
    private void showIncompatibleError() {
        UiUtil.showInformWithCallbacks(this,
                getString(R.string.menu_live_error_incompatible),
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    /**
     * Only request code 1 from the broadcaster is handled. "again" verifies anew and keeps this
     * activity open. "finished" passes RESULT_OK with the launching intent to the caller. Any
     * other outcome, including cancel, just records the time and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                String request = data.getStringExtra("request");

                if (!TextUtils.isEmpty(request)) {
                    if (request.compareTo("again") == 0) {
                        requestOnAirVerify(null);
                        return;

                    } else if (request.compareTo("finished") == 0) {
                        setResult(Activity.RESULT_OK, getIntent());
                    }
                }
            }

            // Skipped on the "again" path because of its return. It lets isResultRecent delay a
            // relaunch that follows closely.
            lastResultTime = System.currentTimeMillis();
            finish();
        }
    }

    /**
     * Static and keyed on the shared progressDialog, so a second call shows nothing while one is
     * showing. The callback closes the dialog on the first resume of another activity, or the first
     * stop or state save of any activity in the app, then unregisters itself.
     */
    private static void showProgressUntilStopped(final Activity activity) {
        if (progressDialog != null) {
            return;
        }

        Logger.logWithTag(logTag, "showProgressUntilActivityStopped");

        progressDialog = UiUtil.showProgressDialog(activity);
        // The resume of the activity that showed the dialog is ignored, so the dialog survives
        // this screen coming back to the foreground.
        final Activity owner = activity;

        LineCastApp.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == owner) {
                    return;
                }
                Logger.logWithTag(logTag, "hideProgressIfNecessary - onActivityResumed");
                hideProgress();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.logWithTag(logTag, "hideProgressIfNecessary - onActivityStopped");
                hideProgress();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.logWithTag(logTag, "hideProgressIfNecessary - onActivitySaveInstanceState");
                hideProgress();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            // Unregistering here makes each registration close the dialog at most once and not
            // leak into later launches.
            private void hideProgress() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                LineCastApp.getInstance().unregisterActivityLifecycleCallbacks(this);
            }
        });

    }
}
