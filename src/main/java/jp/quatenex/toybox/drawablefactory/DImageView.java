/*
 * An ImageView that cancels outstanding CacheManager loads for its CachedBitmapDrawable when the
 * view is detached from its window. It also cancels them when a temporary detach ends with a
 * different image in place. A drawable can also ask for a full reattach: while pendingReload is
 * set, the next invalidateDrawable call removes and re-sets the drawable instead of only
 * invalidating it. loadImage clears the old drawable's listener before handing the new request to
 * the manager.
 */
package jp.quatenex.toybox.drawablefactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * {@link ImageView} に対して読込調整処理を行うクラス.
 */
public class DImageView extends AppCompatImageView {
    boolean pendingReload = false;
    private boolean cancelOnRecycle = true;
    /**
     * Static, so this re-entry guard is shared by all instances.
     */
    private static boolean invalidating;

    public static void cancelRequest(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Only CachedBitmapDrawable requests can be cancelled; any other drawable, a null
        // drawable, or a drawable with no factory is ignored.
        if (drawable instanceof CachedBitmapDrawable) {
            CachedBitmapDrawable d = (CachedBitmapDrawable) drawable;
            CacheManager manager = d.getFactory();
            if (manager != null)
                manager.cancel(d);
        }
    }

    public DImageView(Context context) {
        this(context, null);
    }

    public DImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 既に表示されている画像について、ウィンドウから切り離されたタイミングで画像ロードを中止させるかどうか.
     *
     * @param set 中止を行う場合はtrue
     */
    public void setEnableCancelRequestOnRecycleView(boolean set) {
        cancelOnRecycle = set;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (pendingReload && !invalidating) {
            // drawable を一度外して再設定する
            invalidating = true;
            // Setting null first makes the view take the drawable as newly set when it is put
            // back; the flag keeps invalidateDrawable calls made during this from starting another
            // reset.
            setImageDrawable(null);
            setImageDrawable(drawable);
            invalidating = false;
            pendingReload = false;
        } else
            super.invalidateDrawable(drawable);
    }

    private Drawable savedDrawable;

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        if (!cancelOnRecycle)
            return;

        // Remembered so that onFinishTemporaryDetach can tell whether the view received another
        // image while detached.
        savedDrawable = getDrawable();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (!cancelOnRecycle)
            return;

        Drawable drawable = getDrawable();
        if (savedDrawable != null && savedDrawable != drawable && savedDrawable instanceof CachedBitmapDrawable) {
            CachedBitmapDrawable savedCBD = (CachedBitmapDrawable) savedDrawable;
            if (drawable instanceof CachedBitmapDrawable) {
                String savedKey = CacheManager.keyOf(savedCBD);
                String newKey = CacheManager.keyOf((CachedBitmapDrawable) drawable);
                // An equal cache key means the new drawable shows the same image, so the saved
                // request is kept rather than cancelled.
                if (savedKey != null && savedKey.equals(newKey)) {
                    savedDrawable = null;
                    return;
                }
            }
            CacheManager manager = savedCBD.getFactory();
            if (manager != null)
                manager.cancel(savedCBD);

            savedDrawable = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!cancelOnRecycle)
            return;

        Context context = getContext();
        // When the owning Activity is finishing, requests are left as they are.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;

        cancelRequest(this);
    }

    /**
     * 画像をロードする.
     */
    public final void loadImage(CacheManager manager, String url, DrawableListener listener) {
        Drawable drawable = getDrawable();
        if (drawable instanceof CachedBitmapDrawable) {
            CachedBitmapDrawable cbd = (CachedBitmapDrawable) drawable;
            // The old drawable's listener is dropped before the new request is issued, so only the
            // listener given here stays tied to the view's current load.
            cbd.clearListener();
        }
        manager.load(this, url, listener);
    }
}
