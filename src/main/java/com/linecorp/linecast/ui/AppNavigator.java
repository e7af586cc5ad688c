package com.linecorp.linecast.ui;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.util.IntentUtils;

import java.util.ArrayList;

/**
 * {@link PageNavigator} under the name the player, search and board screens use, with the names
 * they call for the same moves.
 */
public final class AppNavigator extends PageNavigator {

    private AppNavigator() {
    }

    /** Leaves the current screen: finishes a single-screen activity or pops the back stack. */
    public static void closeScreen(FragmentActivity activity) {
        navigateBack(activity);
    }

    public static void navigateTo(FragmentActivity activity, Fragment fragment) {
        onDeprecated_navigateToFragment(activity, fragment);
    }

    public static void playProgramById(FragmentActivity activity, String programId) {
        playChannelProgram(activity, programId);
    }

    /** Plays the stream with the list it was picked from, which the player pages through. */
    public static void playStreamInList(FragmentActivity activity, ArrayList<? extends P7Stream> streams, StreamView streamView,
                                        @Nullable String previousScreenName) {
        playStream(activity, streams == null ? null : new ArrayList<P7Stream>(streams), streamView, previousScreenName);
    }

    public static void openUrl(Context context, String url) {
        IntentUtils.openUrl(context, url);
    }
}
