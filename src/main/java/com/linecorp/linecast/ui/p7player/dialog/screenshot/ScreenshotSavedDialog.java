/*
 * Shows a full-screen dialog holding a just-captured player frame, saves that frame as a JPEG on a
 * single background thread, and lets the user share the saved file. setupViews takes the bitmap
 * from the parent PlayerFragment, asks ScreenshotPermissionHelper for storage access, and after
 * the first layout starts a zoom animation from the capture rectangle. The image view's drawable
 * is the one source of the bitmap: getCaptureImage reads it back both for the dismiss check and
 * for the export. The saved file's content Uri is kept for sharing and for restoring the image
 * after recreation.
 */
package com.linecorp.linecast.ui.p7player.dialog.screenshot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.util.AlertDialogFragment;
import com.linecorp.linecast.util.ExportFileUtils;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.IoUtils;
import com.linecorp.linecast.util.ShareUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.live.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class ScreenshotSavedDialog extends DialogFragment implements DialogInterface.OnShowListener {
    private static final String ARG_IS_FULLSCREEN = "arg_is_fullscreen";
    private static final String ARG_IS_ON_AIR = "arg_is_on_air";
    private static final String ARG_IS_PORTRAIT = "arg_is_portrait";
    private static final String ARG_SCREENSHOT_FROM_RECT = "arg_screenshot_from_rect";
    private static final String DIALOG_TAG = "account_dialog";
    private static final String KEY_IMAGE_URI = "key_image_uri";
    private static final int REQ_NOT_HANDLING_RESULT_DIALOG = -1;
    /**
     * Content Uri of the exported JPEG, written on the executor thread. It stays null until an
     * export succeeds, and sharing does nothing while it is null.
     */
    @Nullable
    private Uri capturedImageUri;
    @Bind(R.id.dialog)
    ViewGroup dialogContainer;
    /**
     * Running zoom animation; it is cancelled before a new one starts and cleared by its listener
     * on end or cancel.
     */
    private AnimatorSet currentAnimator;
    /**
     * Single-thread executor created in onCreate and shut down in onDestroy, so exports run one at
     * a time off the main thread.
     */
    private ExecutorService executor;
    private boolean isFullscreen;
    private boolean isOnAir;
    private boolean isPortrait;
    @Bind(R.id.root)
    ViewGroup root;
    @Bind(R.id.screenshot_img)
    ImageView screenshotImageView;
    @Bind(R.id.screenshot_text)
    View screenshotTextView;

    /**
     * fromRect is optional; when it is left out, animate starts from the root view's visible
     * rectangle instead.
     */
    public static DialogFragment newInstance(Rect fromRect, boolean isFullscreen, boolean isOnAir) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_PORTRAIT, true);
        bundle.putBoolean(ARG_IS_FULLSCREEN, isFullscreen);
        bundle.putBoolean(ARG_IS_ON_AIR, isOnAir);
        if (fromRect != null) {
            bundle.putParcelable(ARG_SCREENSHOT_FROM_RECT, fromRect);
        }
        DialogFragment dialog = new ScreenshotSavedDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * dismissAllowingStateLoss lets the close work even after the fragment's state has been saved,
     * where a plain dismiss would throw.
     */
    @OnClick({2131429162, 2131427619})
    void onClickClose() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.executor = Executors.newSingleThreadExecutor();
        // Missing arguments fall back to true for all three flags.
        this.isPortrait = getArguments().getBoolean(ARG_IS_PORTRAIT, true);
        this.isFullscreen = getArguments().getBoolean(ARG_IS_FULLSCREEN, true);
        this.isOnAir = getArguments().getBoolean(ARG_IS_ON_AIR, true);
    }

    @Override
    public void onDestroy() {
        // shutdown lets an already submitted export finish but accepts no new tasks.
        this.executor.shutdown();
        this.executor = null;
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_player_screenshot_saved, container, false);
        ButterKnife.bind(this, view);
        setupViews(savedInstanceState);
        return view;
    }

    private void animate() {
        if (this.currentAnimator != null) {
            this.currentAnimator.cancel();
        }
        // The start rectangle is the on-screen area the frame was captured from; when none was
        // passed, the root view's visible area is used.
        Rect startBounds = (Rect) getArguments().getParcelable(ARG_SCREENSHOT_FROM_RECT);
        if (startBounds == null) {
            startBounds = new Rect();
            this.root.getGlobalVisibleRect(startBounds);
        }
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        // finalBounds and globalOffset come back in screen coordinates. Subtracting the view's own
        // X and Y moves globalOffset to the parent's origin. Once both rectangles are shifted by
        // it, they sit in the parent's coordinates, which is the space View.X and View.Y animate
        // in.
        this.screenshotImageView.getGlobalVisibleRect(finalBounds, globalOffset);
        globalOffset.offset((int) (-this.screenshotImageView.getX()), (int) (-this.screenshotImageView.getY()));
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        // Widen the start bounds to the final aspect ratio so the image scales uniformly
        float startScale;
        float deltaHeight;
        // Example: final is 1000x500 (ratio 2) and start is 400x400 (ratio 1). Final is wider, so
        // startScale = 400/500 = 0.8 and the extra width is 1000*0.8 - 400 = 400, split as 200 on
        // each side. That gives a start width of 800, exactly 0.8 of the final width. The else
        // branch does the same along the height.
        if (((float) finalBounds.width()) / ((float) finalBounds.height()) > ((float) startBounds.width()) / ((float) startBounds.height())) {
            startScale = ((float) startBounds.height()) / ((float) finalBounds.height());
            deltaHeight = (((float) finalBounds.width()) * startScale) - ((float) startBounds.width());
            startBounds.left = (int) (((float) startBounds.left) - (deltaHeight / 2.0f));
            startBounds.right = (int) (((float) startBounds.right) + (deltaHeight / 2.0f));
        } else {
            startScale = ((float) startBounds.width()) / ((float) finalBounds.width());
            deltaHeight = (((float) finalBounds.height()) * startScale) - ((float) startBounds.height());
            startBounds.top = (int) (((float) startBounds.top) - (deltaHeight / 2.0f));
            startBounds.bottom = (int) (((float) startBounds.bottom) + (deltaHeight / 2.0f));
        }
        // Scaling around the top-left corner keeps the scaled image anchored at the animated X and
        // Y, which are the rectangles' left and top.
        this.screenshotImageView.setPivotX(0.0f);
        this.screenshotImageView.setPivotY(0.0f);
        AnimatorSet set = new AnimatorSet();
        // Position and scale move from the start rectangle to the final one while the dialog
        // container fades in, all together over 300 ms.
        set.play(ObjectAnimator.ofFloat(this.screenshotImageView, View.X, new float[]{(float) startBounds.left, (float) finalBounds.left})).with(ObjectAnimator.ofFloat(this.screenshotImageView, View.Y, new float[]{(float) startBounds.top, (float) finalBounds.top})).with(ObjectAnimator.ofFloat(this.screenshotImageView, View.SCALE_X, new float[]{startScale, 1.0f})).with(ObjectAnimator.ofFloat(this.screenshotImageView, View.SCALE_Y, new float[]{startScale, 1.0f})).with(ObjectAnimator.ofFloat(this.dialogContainer, "alpha", new float[]{0.0f, 1.0f}));
        set.setDuration(300);
        set.setInterpolator(new AnticipateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationCancel(Animator animation) {
                ScreenshotSavedDialog.this.currentAnimator = null;
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                ScreenshotSavedDialog.this.currentAnimator = null;
            }
        });
        set.start();
        this.currentAnimator = set;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No bitmap in the image view means there is nothing to show or save, so the dialog closes
        // at once. This happens, for example, when the parent is not a PlayerFragment.
        if (getCaptureImage() == null) {
            dismissAllowingStateLoss();
            return;
        }
        Dialog dialog = getDialog();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.width = -1;
            wl.height = -1;
            dialog.getWindow().setAttributes(wl);
        }
        SystemUiUtils.setDialogFullScreen(dialog, true);
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the Uri string is saved, not the bitmap. setupViews reloads the image from it after
        // recreation, and if no export has finished, nothing is restored.
        if (this.capturedImageUri != null) {
            outState.putString(KEY_IMAGE_URI, this.capturedImageUri.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that a grant for the helper's request code starts the export.
        ScreenshotPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @OnClick({2131427605})
    void onClickShare() {
        // Sharing is a no-op until the background export has produced a Uri, and the analytics
        // event is posted only when a share was started.
        if (this.capturedImageUri != null) {
            ShareUtils.shareImage(getContext(), this.capturedImageUri);
            EventBus.getDefault().post(new AnalyticsEvent("Screenshot_Share", null, null));
        }
    }

    void exportImageToFile() {
        // The task body runs on the executor thread and does nothing when
        // FragmentUtils.isFragmentUsable returns false for this dialog.
        this.executor.submit(new Runnable() {
            @Override
            public final void run() {
                if (FragmentUtils.isFragmentUsable(ScreenshotSavedDialog.this)) {
                    File exportImageFile;
                    try {
                        // Any failure to create the file, IOException or other, leaves
                        // exportImageFile null; only an IOException is logged.
                        exportImageFile = ExportFileUtils.createPublicExportImageFile(ScreenshotSavedDialog.this.getContext(), "jpg");
                    } catch (IOException ie) {
                        Logger.logException(ie);
                        exportImageFile = null;
                    } catch (Throwable t) {
                        exportImageFile = null;
                    }
                    if (exportImageFile == null) {
                        Logger.error("Failed to get a ExportImageFile.. ");
                    } else {
                        // The bitmap is read from the image view here; a null Uri means the write
                        // produced nothing and no notice is shown.
                        ScreenshotSavedDialog.this.capturedImageUri = ScreenshotSavedDialog.this.exportImageToFile(ScreenshotSavedDialog.this.getCaptureImage(), exportImageFile);
                        if (ScreenshotSavedDialog.this.capturedImageUri == null) {
                            return;
                        }
                        // The notice animation is posted to the main looper because animators and
                        // views are driven from the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                ScreenshotSavedDialog.this.showToast();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fades the saved-notice view in over 300 ms and, after a 2700 ms delay, out over 300 ms, so
     * it is fully gone 3000 ms after the start. It is skipped if the fragment is no longer usable
     * when the post runs.
     */
    private void showToast() {
        if (FragmentUtils.isFragmentUsable(this)) {
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(this.screenshotTextView, "alpha", new float[]{0.0f, 1.0f});
            fadeInAnimator.setDuration(300);
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(this.screenshotTextView, "alpha", new float[]{1.0f, 0.0f});
            fadeOutAnimator.setDuration(300);
            fadeOutAnimator.setStartDelay(2700);
            AnimatorSet set = new AnimatorSet();
            set.play(fadeInAnimator).with(fadeOutAnimator);
            set.start();
        }
    }

    @Nullable
    private Uri exportImageToFile(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream = null;
        // A content Uri is returned only after writing; null when writing failed with an
        // IOException or there is no file or context.
        if (file != null) {
            try {
                fileOutputStream = new FileOutputStream(file);
                // JPEG quality 95 out of 100; the path is then passed with its MIME type to
                // ExportFileUtils.scanMediaFile.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                ExportFileUtils.scanMediaFile(getContext(), file.getPath(), "image/jpeg");
            } catch (IOException e) {
                Logger.logException(e);
                IoUtils.closeQuietly(fileOutputStream);
                return null;
            } catch (Throwable th) {
                IoUtils.closeQuietly(fileOutputStream);
                throw th;
            }
        }
        IoUtils.closeQuietly(fileOutputStream);
        Context context = getContext();
        if (context != null && file != null) {
            // FileProvider builds a content Uri under the authority formed by the package name
            // plus .fileprovider, which must match a provider declared for the app. This Uri is
            // what sharing hands to other apps.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return null;
    }

    private void setupViews(Bundle savedInstanceState) {
        // A fresh dialog takes the frame from the parent; a recreated one reloads from the saved
        // Uri, if an export had finished.
        if (savedInstanceState == null) {
            if (getParentFragment() instanceof PlayerFragment) {
                Bitmap bitmap = ((PlayerFragment) getParentFragment()).getPlayerFrame();
                this.screenshotImageView.setImageBitmap(bitmap);
                // Permission is requested only when there is a frame to save; if permission is
                // already held, the export starts right away.
                if (bitmap != null) {
                    ScreenshotPermissionHelper.requestStoragePermission(this);
                }
                // The animation needs laid-out bounds, so it waits for the first global layout and
                // then removes the listener so it runs only once.
                this.screenshotImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        ScreenshotSavedDialog.this.animate();
                        ScreenshotSavedDialog.this.screenshotImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else if (savedInstanceState.containsKey(KEY_IMAGE_URI)) {
            this.screenshotImageView.setImageURI(Uri.parse(savedInstanceState.getString(KEY_IMAGE_URI)));
        }
        // Hides the image view when no bitmap drawable is set; onActivityCreated then dismisses
        // the dialog.
        if (getCaptureImage() == null) {
            this.screenshotImageView.setVisibility(View.GONE);
        }
    }

    @Nullable
    private Bitmap getCaptureImage() {
        // Null after unbind; a drawable that is not a BitmapDrawable also yields null.
        if (this.screenshotImageView == null) {
            return null;
        }
        Drawable drawable = this.screenshotImageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private void showErrorDialog(@StringRes int messageResId) {
        // Only one error dialog is shown at a time: nothing happens while a fragment with this tag
        // is already attached.
        if (getChildFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            AlertDialogFragment.ArgsBuilder builder = new AlertDialogFragment.ArgsBuilder(getContext());
            builder.extras.putCharSequence("message", builder.context.getText(messageResId));
            builder.extras.putCharSequence("positiveButton", builder.context.getText(R.string.common_ok));
            builder.fragment = this;
            // Targets this fragment with request code -1. Cancelable falls back to true when the
            // extras do not set it, and commitAllowingStateLoss lets the add go through even after
            // state was saved.
            builder.requestCode = REQ_NOT_HANDLING_RESULT_DIALOG;
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setArguments(builder.extras);
            dialog.setCancelable(builder.extras.getBoolean("cancelable", true));
            if (builder.fragment != null) {
                dialog.setTargetFragment(builder.fragment, builder.requestCode);
            }
            getChildFragmentManager().beginTransaction().add(dialog, DIALOG_TAG).commitAllowingStateLoss();
        }
    }
}
