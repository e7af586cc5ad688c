/*
 * Shows a MessageBoardFragment for a room taken either from the "parameters" extra written by
 * start or from a deep-link URI decoded by UriRouter. parseParameters turns an intent into a Room
 * with a non-empty roomId, or into null. openFragment places the result: the first room becomes
 * the root fragment, and later intents either move within the topmost board when the room matches
 * or stack a new board on the back stack. An intent without a usable room closes the activity at
 * creation and is ignored when it arrives through onNewIntent.
 */
package com.linecorp.linecast.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.messageboard.MessageBoardFragment;
import com.linecorp.live.R;

public class MessageBoardActivity extends FragmentActivity {
    /**
     * Root board added by the first openFragment call and never put on the back stack; it counts
     * as the top board when the back stack is empty.
     */
    private MessageBoardFragment boardFragment = null;

    public static void start(Activity context, MessageBoardFragment.Room room) {
        Intent intent = new Intent();
        intent.setClass(context, MessageBoardActivity.class);
        intent.putExtra("parameters", room);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        AppLogger.logWithTag("dragon_", " MessageBoardActivity onCreate ");
        // A recreated activity keeps the boards the fragment manager restored. Otherwise, without
        // a usable room there is nothing to show, so the activity closes at once.
        if (savedInstanceState != null) {
            boardFragment = (MessageBoardFragment) getSupportFragmentManager().findFragmentByTag("root");
        } else if (!openFragment(getIntent())) {
            finish();
        }
    }

    @Override
    public void onStart() {
        // The mini player is attached to the content root before the fragment starts.
        LineCastApp.getInstance().getPipPlayer().showMiniPlayer((ViewGroup) findViewById(android.R.id.content));
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.logWithTag("dragon_", " MessageBoardActivity onNewIntent ");
        openFragment(intent);
    }

    private static MessageBoardFragment.Room parseParameters(Intent intent) {
        if (intent == null) return null;
        /**
        * 외부에서 호출 시 putExtra
        */
        MessageBoardFragment.Room parameters =
                (MessageBoardFragment.Room) intent.getSerializableExtra("parameters");

        AppLogger.logWithTag("dragon_", " MessageBoardActivity openFragment parameters " + parameters);
        // The extra wins when it has a room id; otherwise the intent URI is tried.
        if (parameters == null || TextUtils.isEmpty(parameters.roomId)) {
            /**
             * UriDispatcher 를 통해 왔는지 체크.
             */
            Uri data = intent.getData();
            if (data != null) {
                UriRouter router = new UriRouter(data);
                boolean isBoardPage = false;
                if (router.uri != null && router.uri.getPathSegments() != null) {
                    switch (router.pageType) {
                        case MY_BOARD_COMMENT:
                        case MY_BOARD_REPLY:
                        case USER_BOARD_COMMENT:
                        case USER_BOARD_REPLY:
                            isBoardPage = true;
                            break;
                    }
                }
                // Only the four board page types build a Room. USER_ types take the room id from
                // the URI's user id, and MY_ types use the signed-in user's id from app settings.
                // Both take roomName from the board id and streamerName from the post id; for
                // example, a USER_BOARD_REPLY link gives roomId = router.getUserId().
                if (isBoardPage) {
                    parameters = new MessageBoardFragment.Room();
                    boolean isRoom = false;
                    if (router.uri != null && router.uri.getPathSegments() != null) {
                        switch (router.pageType) {
                            case USER_BOARD_COMMENT:
                            case USER_BOARD_REPLY:
                                isRoom = true;
                                break;
                        }
                    }
                    if (isRoom) {
                        parameters.roomId = router.getUserId();
                    } else {
                        boolean isMyRoom = false;
                        if (router.uri != null && router.uri.getPathSegments() != null) {
                            switch (router.pageType) {
                                case MY_BOARD_COMMENT:
                                case MY_BOARD_REPLY:
                                    isMyRoom = true;
                                    break;
                            }
                        }
                        if (isMyRoom) {
                            parameters.roomId = LineCastApp.getSession().getUserId();
                        }
                    }
                    parameters.roomName = router.getBoardId();
                    parameters.streamerName = router.getPostId();
                }
                AppLogger.logWithTag("dragon_", " MessageBoardActivity openFragment UriDispatcher parameters " + parameters);
            }
        }
        // An empty roomId, for example from a link of another page type or an empty user id,
        // yields null.
        if (parameters != null && !TextUtils.isEmpty(parameters.roomId)) {
            return parameters;
        }
        return null;
    }

    private boolean openFragment(Intent intent) {
        MessageBoardFragment.Room parameters = parseParameters(intent);
        if (parameters == null) return false;

        // The first room is added as the root, without a back-stack entry.
        if (boardFragment == null) {
            boardFragment = MessageBoardFragment.newInstance(parameters);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, boardFragment, "root").commit();
            return true;
        }
        MessageBoardFragment fragment = null;
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // With no back-stack entries the root board is on top. Otherwise the top entry's name is
        // used as a fragment tag, which works because boards pushed below use the same string for
        // both tag and back-stack name.
        if (count <= 0) {
            fragment = boardFragment;
        } else {
            FragmentManager.BackStackEntry backStack = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            if (backStack != null && backStack.getName() != null) {
                Fragment backTopFragment = getSupportFragmentManager().findFragmentByTag(backStack.getName());
                if (backTopFragment instanceof MessageBoardFragment) {
                    fragment = (MessageBoardFragment) backTopFragment;
                }
            }
        }
        // The same room (compared case-insensitively) reuses the visible board and moves it to the
        // requested position. A different room, or no board found on top, pushes a new board so
        // that back returns to the previous one.
        if (fragment != null && parameters.roomId.equalsIgnoreCase(fragment.getRoomId())) {
            fragment.goToPosition(parameters);
        } else {
            fragment = MessageBoardFragment.newInstance(parameters);
            // The current time as text gives each push a distinct tag and back-stack name.
            String tag = String.valueOf(System.currentTimeMillis());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }

        return true;
    }
}
