/*
 * Robolectric tests that starting the crash activity shows an alert dialog whose message begins
 * with the error text. They also check that either the negative button or a back press makes the
 * activity finish.
 */
package com.cyvevik.crash;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linecast.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashDialogActivityTest {

    @Test
    public void showsTheCrashDialogAndFinishesOnAChoice() {
        // setup runs create, start and resume, so the dialog is already showing when the latest
        // dialog is fetched.
        CrashDialogActivity activity = Robolectric.buildActivity(CrashDialogActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = findText((ViewGroup) Shadows.shadowOf(dialog).getView());
        assertTrue(message.getText().toString().startsWith("An unexpected error occurred"));

        Taps.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Idling the main looper runs what the tap posted before finishing is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWhenBackCancelsTheCrashDialog() {
        CrashDialogActivity activity = Robolectric.buildActivity(CrashDialogActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.onBackPressed();
        // Idling the main looper runs what the cancel posted before finishing is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches depth-first for the first TextView under the dialog's view and returns null when
     * there is none, which makes the caller's getText throw and the test fail.
     */
    private static TextView findText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup && findText((ViewGroup) child) != null) {
                return findText((ViewGroup) child);
            }
        }
        return null;
    }
}
