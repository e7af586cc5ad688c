/*
 * Checks CropImagePickupActivity's chain of results under Robolectric. The activity starts an
 * image picker, sends the picked URI to a crop request that writes to the caller's output URI, and
 * finishes with that URI once cropping succeeds. A cancelled pick finishes it with the cancel
 * code. Results are delivered by hand with ShadowActivity.receiveResult, so each started intent is
 * read before it is answered.
 */
package com.linecorp.linecast.ui.setting.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Picking a profile photo: the picker, then the crop screen, then the cropped image back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class CropImagePickupActivityTest {

    /**
     * The output URI given to the pick intent; the crop request must target it and the final
     * result must return it.
     */
    private final Uri output = Uri.parse("file:///data/profile.jpg");

    private CropImagePickupActivity start() {
        Intent intent = CropImagePickupActivity.createPickIntent(RuntimeEnvironment.getApplication(), output);
        // setup drives the activity through its lifecycle, and the picker must already be started
        // when setup returns, since the tests read it straight away.
        return Robolectric.buildActivity(CropImagePickupActivity.class, intent).setup().get();
    }

    @Test
    public void aPickedImageIsCroppedIntoTheOutputAndReturned() {
        CropImagePickupActivity activity = start();
        ShadowActivity shadow = Shadows.shadowOf(activity);

        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/images/7");
        // Answering the picker with a picked URI must make the activity start the crop request
        // next.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        assertEquals(output, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The crop result carries the output URI in an "output" extra, and the activity must
        // finish with that URI as its result data.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", output));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(output, shadow.getResultIntent().getData());
    }

    @Test
    public void aCancelledPickEndsWithThePickersResult() {
        CropImagePickupActivity activity = start();
        ShadowActivity shadow = Shadows.shadowOf(activity);

        // The picker is cancelled with a null data intent.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        // The picker's cancel code is passed on as the activity's own result code.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
