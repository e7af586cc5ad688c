/*
 * Hosts the app's main screen after LaunchActivity. onCreate reference-counts the shared
 * NotificationBadgeManager across instances through lastCount. It then handles a link in the
 * launching intent or opens the home tab, and starts the block-list refresh, config updates and
 * device-token setup; onDestroy undoes the counting and timer setup. A duplicate instance brought
 * to front still handles its link but finishes itself and skips the rest of the setup. EventBus
 * registration follows onStart and onStop, so level-up events are shown only while the activity is
 * started.
 */
package com.linecorp.linecast.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.linecorp.linecast.DevConsole;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.level.LevelUpEvent;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.throttle.MessageQueueFactory;
import com.linecorp.linecast.prototype.pip.PipPlayer;
import com.linecorp.linecast.tracking.constants.TrackingEvents;
import com.linecorp.linecast.tracking.model.PurchaseEvent;
import com.linecorp.linecast.ui.p7player.PlayingStreamerManager;
import com.linecorp.linecast.ui.setting.model.BooleanFlag;
import com.linecorp.linecast.util.GooglePlayInAppUpdater;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.PlayServicesUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.subjects.BehaviorSubject;

public class MainActivityNew extends AppCompatActivity {
	private static String TAG = MainActivityNew.class.getSimpleName();
	private GooglePlayInAppUpdater inAppUpdater;
	/**
	 * Set only for a duplicate instance that finishes itself in onCreate, and read in onDestroy.
	 */
	private boolean finishRequested = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_new);

		boolean alreadyRunning = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
		Logger.v(TAG, "onCreate() savedInstanceState == null:" + (savedInstanceState == null) + " intent:" + getIntent() + " alreadyRunning:" + alreadyRunning);

		NotificationBadgeManager badgeManager = NotificationBadgeManager.getInstance();
		// Only the first live instance, at lastCount 0, registers the badge manager and creates
		// fresh subjects starting at 0; later instances just raise the count. Example: with two
		// instances lastCount is 2, and destroying one lowers it to 1 without any teardown.
		if (badgeManager.lastCount == 0 && !EventBus.getDefault().isRegistered(badgeManager)) {
			EventBus.getDefault().register(badgeManager);
			LineCastApp.getInstance().registerActivityLifecycleCallbacks(badgeManager.activityCallbacks);
			badgeManager.boardNewCount = BehaviorSubject.create(0);
			badgeManager.notificationCount = BehaviorSubject.create(0);
			badgeManager.directMessageCount = BehaviorSubject.create(0);
		}
		badgeManager.lastCount++;

		// Badge counts are refreshed only for a logged-in user.
		if (LoginHelper.isLoggedIn()) NotificationBadgeManager.getInstance().refresh();

		boolean intentHandled = false;
		if (savedInstanceState == null) {
			// Brought to front over an existing task: close this duplicate instance.
			if(alreadyRunning) {
				// Lets onDestroy skip dismissing the pip player and stopping the block-list
				// refresh timer, which the surviving instance still uses.
				finishRequested = true;
				finish();

			}

			Intent intent = getIntent();

			if (intent != null && intent.getData() != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// On Android N and later, when exactly one notification is still active and it
					// belongs to a group, it is cancelled as the app is opened from a link.
					StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
					if (activeNotifications != null) {
						Logger.v("NOTIFICATION", "onActivatedByNotification: count:" + activeNotifications.length);
						if (activeNotifications.length == 1) {
							StatusBarNotification notification = activeNotifications[0];
							if (notification.isGroup()) {
								Logger.v("NOTIFICATION", "onActivatedByNotification: only one group notification remained");
								manager.cancel(notification.getId());
							}
						}
					}
				}

				Uri data = intent.getData();
				// True only when PageNavigator accepts the URI and UriRouter finds a top-level
				// target; in every other case the home tab is opened below.
				intentHandled = PageNavigator.handleUri(this, data) && parseUri(data);
			}

			// The finished duplicate returns here, so none of the setup below runs for it.
			if(alreadyRunning) {
				return;
			}
		}

		if (!intentHandled) {
			PageNavigator.openTab(this, GnbTab.HOME);
		}

		// onDestroy stops this timer unless the instance was a finished duplicate.
		ViewerBlockListManager.getInstance().refresh(true);
		ViewerBlockListManager.getInstance().startRefreshTimer();
		GlobalConfigManager.getInstance().revisionUpdator.updateAsync();
		GlobalConfigManager.getInstance().applyCachedConfigs();

		// Without Play Services, no token is set; notifications are marked off and
		// BooleanFlag(false) is posted, the same event type CheckNotificationSettingService posts.
		if (PlayServicesUtils.isPlayServicesAvailable(this)) {
			LineCastApp.getSession().setDeviceToken(FirebaseInstanceId.getInstance().getToken());
		} else {
			LineCastApp.getSession().setNotificationEnabled(false);
			EventBus.getDefault().post(new BooleanFlag(false));
		}
		inAppUpdater = new GooglePlayInAppUpdater(this);

	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so onLevelUpEvent runs only while the activity is
		// started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume attaches the mini player to the content root, shows any pending level-up,
		// and clears the channel timers and the playing-streamer set.
		LineCastApp.getInstance().getPipPlayer().showMiniPlayer((ViewGroup) findViewById(android.R.id.content));
		LevelUpManager.getInstance().showPendingStreamerLevelUp(this);
		LineCastApp.getEventTracker().primaryTracker.track(new PurchaseEvent(TrackingEvents.EventName.getEventKey(TrackingEvents.EventName.OPEN)));

		UserChannelTimerController.getInstance().cancelTimers();
		PlayingStreamerManager.getInstance().playingStreamers.clear();
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!finishRequested) ViewerBlockListManager.getInstance().stopRefreshTimer();

		NotificationBadgeManager badgeManager = NotificationBadgeManager.getInstance();
		// The instance that sees lastCount 1 is the last one, so it unregisters the badge manager
		// and completes its subjects before the count drops to 0.
		if (badgeManager.lastCount == 1 && EventBus.getDefault().isRegistered(badgeManager)) {
			EventBus.getDefault().unregister(badgeManager);
			LineCastApp.getInstance().unregisterActivityLifecycleCallbacks(badgeManager.activityCallbacks);
			badgeManager.boardNewCount.onCompleted();
			badgeManager.notificationCount.onCompleted();
			badgeManager.directMessageCount.onCompleted();
		}
		badgeManager.lastCount--;

		// Runs on every destroy, including the destroy of a finished duplicate.
		MessageQueueFactory.clear();

		if (!finishRequested) LineCastApp.getInstance().getPipPlayer().release();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// goBack2 returning true means in-app navigation handled the press; otherwise the pip
		// player is released before the default back action.
		if (PageNavigator.goBack2(this)) return;

		LineCastApp.getInstance().getPipPlayer().release();
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An intent without data falls back to the home tab.
		if(intent.getData() == null){
            PageNavigator.openTab(this, GnbTab.HOME);
			return;
		}
		PageNavigator.handleIntent(this, intent);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DevConsole.getInstance();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        DevConsole.getInstance();
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onLevelUpEvent(LevelUpEvent e) {
		LevelUpManager.getInstance().showPendingStreamerLevelUp(this);
	}

	private boolean parseUri(Uri uri) {
		UriRouter router = new UriRouter(uri);
		// A URI with no target is never treated as handled, whatever isTopLevel would say.
		return router.target != null && router.isTopLevel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.v(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		// For request code 1 returning result code 2, the stream id and URL taken from the result
		// extras are shown in the pip player.
		if (requestCode == 1 && resultCode == 2) {
			PipPlayer.show(this, data.getStringExtra("RESULT_KEY_STREAM_ID"), data.getStringExtra("RESULT_KEY_STREAM_URL"));
		}

		// Forwarded to the static handler only once onCreate has created the updater.
		if (inAppUpdater != null) GooglePlayInAppUpdater.onActivityResult(requestCode, resultCode, data);
	}
}
