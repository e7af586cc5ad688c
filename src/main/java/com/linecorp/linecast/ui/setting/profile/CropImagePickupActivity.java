/*
 * Launches either the camera or an image picker, sends the resulting image through a crop
 * activity, and hands the cropped URI back to whoever started it. The static factory methods build
 * the launching intent: the output URI goes in as intent data, a "type" extra picks capture (1) or
 * pick (2), and "rect_style" picks the crop variant. onCreate starts the external activity only on
 * first creation. onActivityResult then chains the capture or pick result into startCrop, and
 * turns the crop result into this activity's own result before finishing. Any non-OK step ends the
 * activity with that step's result code, and a missing handler app ends it with RESULT_FIRST_USER.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.linecorp.live.R;

public class CropImagePickupActivity extends AppCompatActivity {

    /**
     * The values 1 and 2 are also the "type" extra written by the factory methods, so onCreate can
     * switch on the extra using these same constants.
     */
    private static final int CAPTURE_REQUEST_CODE = 1;
    private static final int PICKUP_REQUEST_CODE = 2;
    /**
     * Request code checked in onActivityResult to recognise the crop activity's result.
     */
    private static final int CROP_REQUEST_CODE = 6709;

    /**
     * Output URI copied from the launching intent's data. The camera writes the photo here, and
     * capture mode crops from it; it stays null if the intent had no data.
     */
    private Uri imageUri;
    /**
     * Chooses between the two crop call chains in startCrop; it is false when the extra is absent.
     */
    private boolean rectStyle;

    public static Intent createCaptureIntent(@NonNull Context context, @NonNull Uri imageUri) {
        // Delegates with createRectImage false, so the square-style crop chain is used.
        return createCaptureIntent(context, imageUri, false);
    }

    public static Intent createCaptureIntent(@NonNull Context context, @NonNull Uri outputUri, boolean createRectImage) {
        Intent intent = createBaseIntent(context, outputUri);
        // The value 1 equals CAPTURE_REQUEST_CODE, which selects the camera branch in onCreate.
        intent.putExtra("type", 1);
        intent.putExtra("rect_style", createRectImage);
        return intent;
    }

    public static Intent createPickIntent(@NonNull Context context, @NonNull Uri imageUri) {
        return createPickIntent(context, imageUri, false);
    }

    public static Intent createPickIntent(@NonNull Context context, @NonNull Uri outputUri, boolean createRectImage) {
        Intent intent = createBaseIntent(context, outputUri);
        intent.putExtra("type", 2);
        intent.putExtra("rect_style", createRectImage);
        return intent;
    }

    @NonNull
    private static Intent createBaseIntent(@NonNull Context context, @NonNull Uri outputUri) {
        Intent intent = new Intent(context, CropImagePickupActivity.class);
        // The output URI travels as intent data; onCreate reads it into imageUri, and startCrop
        // reads it again as the crop destination.
        intent.setData(outputUri);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickup_image_activity);

        if (getIntent().getData() != null) {
            imageUri = getIntent().getData();
        }

        // Both fields are read before the savedInstanceState check, so they are set again after
        // recreation, when the pending result still arrives in onActivityResult.
        rectStyle = getIntent().getBooleanExtra("rect_style", false);

        // On recreation the external activity was already started, so launching it again would
        // open a second camera or picker.
        if (savedInstanceState != null) {
            return;
        }

        // A missing "type" extra defaults to capture.
        switch (getIntent().getIntExtra("type", CAPTURE_REQUEST_CODE)) {
            case CAPTURE_REQUEST_CODE:
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Grant flags apply to the intent's data and ClipData URIs, not to EXTRA_OUTPUT.
                // The ClipData entry is what lets the camera app write to imageUri.
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                captureIntent.setClipData(ClipData.newRawUri(null, imageUri));
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                try {
                    startActivityForResult(captureIntent, CAPTURE_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    // RESULT_FIRST_USER tells the caller that no app could handle the request,
                    // which keeps it distinct from RESULT_CANCELED.
                    setResult(RESULT_FIRST_USER);
                    finish();
                }

                break;
            case PICKUP_REQUEST_CODE:
                Intent pickupIntent;
                // ACTION_OPEN_DOCUMENT on API 21 pairs with the takePersistableUriPermission call
                // in onActivityResult for that same level.
                if (Build.VERSION.SDK_INT == 21) {
                    pickupIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                } else {
                    pickupIntent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                pickupIntent.setType("image/*");
                pickupIntent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(pickupIntent, PICKUP_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    setResult(RESULT_FIRST_USER);
                    finish();
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case CAPTURE_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    // The cancel or failure code is passed straight through without data, so the
                    // caller sees the same code the camera or picker returned.
                    setResult(resultCode);
                    finish();
                    return;
                }

                // The camera saved its photo to imageUri, so in capture mode the crop source and
                // the destination are the same URI.
                startCrop(imageUri);
                break;

            case PICKUP_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    setResult(resultCode);
                    finish();
                    return;
                }

                Uri uri = data.getData();
                // documents opened on API 21 need a persisted read/write grant
                if (Build.VERSION.SDK_INT == 21) {
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startCrop(data.getData());
                break;

            case CROP_REQUEST_CODE:
                Intent i = new Intent();

                if (resultCode == RESULT_OK) {
                    // The crop activity returns the written URI in its "output" extra, and this
                    // copies it into the result data. On any other result code the caller gets an
                    // empty intent.
                    i.setData((Uri) data.getParcelableExtra("output"));
                }

                setResult(resultCode, i);
                finish();
                break;
        }
    }

    private void startCrop(Uri sourceUri) {

        // Reads the destination from the intent rather than from imageUri; both hold the same
        // launching-intent data.
        Uri outputUri = getIntent().getData();

        Intent cropIntent;

        if (rectStyle) {
            cropIntent = com.soundcloud.android.crop.Crop.of(sourceUri, outputUri).getIntent(this);
        } else {
            cropIntent = com.soundcloud.android.crop.Crop.of(sourceUri, outputUri).asSquare().getIntent(this);
        }

        // The crop intent is started with CROP_REQUEST_CODE, so its result is handled by the crop
        // case above.
        startActivityForResult(cropIntent, CROP_REQUEST_CODE);
    }
}
