/*
 * Draws a CachedBitmapDrawable's content on each frame: the holder's BitmapWrapper when present,
 * otherwise the constant state's plain bitmap or nested drawable. draw can apply a view
 * Animation's matrix and alpha and can install a tiling BitmapShader. For multi-frame
 * NBitmapAnimation content it advances frames by their durations, using the AnimationState in the
 * state field. Follow-up redraws go through one reused InvalidateRunnable scheduled on the
 * drawable, and draw always releases the holder lock that getBitmap took.
 */
package jp.quatenex.toybox.drawablefactory;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import jp.quatenex.toybox.decoder.NBitmap;
import jp.quatenex.toybox.decoder.NBitmapAnimation;

/**
 * Drawable用のビットマップを描画する部分の処理を担う
 */
public final class FrameRenderer {
    public FrameRenderer(CachedBitmapDrawable drawable) {
        this.drawable = drawable;
    }

    final CachedBitmapDrawable drawable;
    private final Rect bounds = new Rect();
    private Transformation transformation;
    /**
     * Frame bookkeeping for multi-frame content: frame is the current index, lastTime is when that
     * frame was shown, startTime is that frame's duration in ms (zero before the first draw),
     * count is the loops completed, opacity is read as the loop limit, and alpha counts down the
     * extra redraws after playback stops.
     */
    CachedBitmapDrawable.AnimationState state = new CachedBitmapDrawable.AnimationState();
    Animation animation;
    /**
     * Both flags are only cleared in this class, so code that changes bounds or tile modes must
     * set them for the next draw to notice.
     */
    boolean boundsDirty;
    boolean shaderDirty;
    private InvalidateRunnable invalidateTask;

    public final void draw(Canvas canvas) {
        // A redraw that is still pending is dropped, because this draw decides again whether and
        // when the next one is needed.
        if (invalidateTask != null)
            drawable.unscheduleSelf(invalidateTask);

        // This local state is the shared FactoryConstantState; the AnimationState field is reached
        // as this.state throughout this method.
        final FactoryConstantState state = drawable.constantState;
        // getBitmap takes the holder lock and keeps it held even when it returns null.
        BitmapWrapper resource = state.holder.getBitmap();
        if (resource != null || state.bitmap != null || state.drawable != null) {
            final Paint paint = state.paint;
            final int prevAlpha = paint.getAlpha();

            boolean dirty = false;
            boolean alphaDirty = false;

            final long now = AnimationUtils.currentAnimationTimeMillis();
            if (animation != null) {
                long startTime = animation.getStartTime();
                // An animation waiting for its first frame starts now.
                if (startTime == Animation.START_ON_FIRST_FRAME) {
                    startTime = now;
                    animation.setStartTime(startTime);
                }

                final long elapsed = now - startTime;
                if (elapsed < animation.getDuration()) {
                    if (!animation.isInitialized()) {
                        // The intrinsic size serves as both the object size and the parent size.
                        animation.initialize(state.intrinsicWidth, state.intrinsicHeight, state.intrinsicWidth, state.intrinsicHeight);
                    }
                    if (transformation == null) {
                        transformation = new Transformation();
                    }
                    dirty = animation.getTransformation(now, transformation);
                    alphaDirty = true;
                    final Matrix matrix = transformation.getMatrix();
                    final float alpha = transformation.getAlpha();
                    canvas.save();
                    canvas.concat(matrix);
                    // A transformation alpha of 0.5 gives a paint alpha of 127; the previous alpha
                    // is restored after drawing.
                    paint.setAlpha((int) (0xFF * alpha));
                } else {
                    alphaDirty = false;
                }
            }

            // bitmap のみサポート
            if (shaderDirty && resource != null && resource.contentType == BitmapWrapper.ContentType2.BITMAP) {
                Shader.TileMode tileModeX = state.tileModeX;
                Shader.TileMode tileModeY = state.tileModeY;
                // Setting either tile mode turns on tiling, with the other axis defaulting to
                // CLAMP; when neither is set, the shader is removed.
                if (tileModeX != null || tileModeY != null) {
                    if (tileModeX == null) {
                        tileModeX = Shader.TileMode.CLAMP;
                    }
                    if (tileModeY == null) {
                        tileModeY = Shader.TileMode.CLAMP;
                    }
                    state.paint.setShader(new BitmapShader(BitmapWrapper.toBitmap(resource), tileModeX, tileModeY));
                } else {
                    state.paint.setShader(null);
                }
                shaderDirty = false;
            }

            long nextCallTime = 0L;

            final boolean hasShader = paint.getShader() != null;
            if (!hasShader) {
                if (boundsDirty) {
                    // Gravity.FILL stretches the intrinsic size to the full drawable bounds, and
                    // the result is kept in bounds until boundsDirty is set again.
                    Gravity.apply(Gravity.FILL, state.intrinsicWidth, state.intrinsicHeight, drawable.getBounds(), bounds);
                    boundsDirty = false;
                }

                if (resource != null) {
                    if (resource.contentType == BitmapWrapper.ContentType2.BITMAP) {
                        canvas.drawBitmap(BitmapWrapper.toBitmap(resource), null, bounds, paint);

                        // Static content clears the frame bookkeeping, so stale frame and loop
                        // counts are not carried over.
                        this.state.reset();
                    } else if (resource.contentType == BitmapWrapper.ContentType2.ANIMATION) {
                        NBitmap NBitmap = null;
                        if (resource != null && resource.nbitmap != null) {
                            NBitmap = resource.nbitmap;
                        }
                        if (NBitmap instanceof NBitmapAnimation) {
                            // アニメーションの場合は考慮する

                            final NBitmapAnimation nAnimation = (NBitmapAnimation) NBitmap;
                            if (NBitmap != null && !NBitmap.isRecycled()) {
                                if (NBitmap != null && !NBitmap.isRecycled()) {
                                    boolean immediate = false;
                                    // Time since the current frame was shown; it is compared with
                                    // that frame's duration, which is held in
                                    // this.state.startTime.
                                    long elapsed = now - this.state.lastTime;
                                    // 次表示フレームへの移行時間
                                    long switchTime = 0L;
                                    if (this.state.startTime != 0L) {
                                        // 前フレームの表示開始時間から経過時間が持続時間を超えていたらフレーム移行時間を更新
                                        if (this.state.startTime <= elapsed && this.state.running) {
                                            // The index wraps with modulo: with 5 images, frame 4
                                            // goes to 0, which counts as one finished loop.
                                            this.state.frame = (this.state.frame + 1) % nAnimation.getImageCount();
                                            boolean isAnimationEnd = false;
                                            // フレームが０に戻ってアニメーション１ループ完了かどうか
                                            if (this.state.frame == 0) {
                                                this.state.count++;

                                                // アニメーション表示回数を取得
                                                int maxLoopCount = this.state.opacity == CachedBitmapDrawable.TRANSLUCENT ? nAnimation
                                                        .getRepeatCount()
                                                        : this.state.opacity;
                                                // 無限指定でなく表示回数を超えた場合だけ、アニメーションの状態を更新する
                                                if (maxLoopCount != CachedBitmapDrawable.OPAQUE) {
                                                    // Playback stops once count exceeds the limit.
                                                    // Clearing both times sends the next draw down the
                                                    // first-draw path, and alpha starts the countdown of
                                                    // trailing redraws.
                                                    if (this.state.count > maxLoopCount) {
                                                        this.state.running = false;

                                                        this.state.lastTime = 0L;
                                                        this.state.startTime = 0L;
                                                        this.state.alpha = defaultPendingCount;
                                                        isAnimationEnd = true;

                                                        if (drawable.animationState != null) {
                                                            drawable.animationState.onEnd();
                                                        }
                                                    }
                                                }
                                            }
                                            switchTime = nAnimation.updateWithIndex(this.state.frame);
                                            // The next frame's duration is shortened by how late
                                            // this change came: previous duration 100, elapsed 130
                                            // and next duration 80 give 80 - 30 = 50 ms. A result
                                            // at or below zero becomes 1, so the change is still
                                            // scheduled.
                                            if (switchTime > 0) {
                                                // 前フレームでの超過時間を差し引く
                                                switchTime -= elapsed - this.state.startTime;
                                                if (switchTime <= 0)
                                                    switchTime = 1;
                                            }
                                            if (isAnimationEnd) {
                                                // アニメーション再生が終了している場合は、次回再生タイミングなし
                                                switchTime = 0;
                                            }
                                        } else {
                                            // When the frame is not yet due or playback is paused,
                                            // the same frame is decoded again and only the
                                            // remaining time is waited, e.g. duration 100 and
                                            // elapsed 40 give 60. immediate keeps lastTime and
                                            // startTime from being overwritten, so the frame's
                                            // original start still counts.
                                            switchTime = nAnimation.updateWithIndex(this.state.frame);
                                            if (switchTime > 0) {
                                                switchTime -= elapsed;
                                            }
                                            if (switchTime <= 0)
                                                switchTime = 1;
                                            immediate = true;
                                        }
                                    } else {
                                        // First draw after a reset: the current frame is decoded,
                                        // and onStart fires only when that frame has a duration
                                        // and playback is running.
                                        switchTime = nAnimation.updateWithIndex(this.state.frame);
                                        if (switchTime != 0 && this.state.running && drawable.animationState != null) {
                                            drawable.animationState.onStart();
                                        }
                                    }

                                    // Records when this frame was shown and how long it lasts; the
                                    // next draw uses these to decide whether to advance.
                                    if (this.state.running && !immediate) {
                                        this.state.lastTime = now;
                                        this.state.startTime = switchTime;
                                    }

                                    if (this.state.running && switchTime > 0) {
                                        // アニメーション再生状態だった場合、次フレームを呼び出す
                                        nextCallTime = switchTime;
                                    }
                                }
                                nAnimation.drawCurrentFrame(canvas, null, bounds, paint);
                            }
                        } else {
                            // アニメーションなしの場合はそのまま
                            NBitmap.draw(canvas, null, bounds, paint);

                            this.state.reset();
                        }
                    }
                } else if (state.bitmap != null && !state.bitmap.isRecycled()) {
                    canvas.drawBitmap(drawable.constantState.bitmap, null, bounds, paint);
                } else if (state.drawable != null) {
                    state.drawable.draw(canvas);
                }
            } else {
                if (boundsDirty) {
                    // With a shader, the paint tiles across the drawable's own bounds instead of a
                    // gravity-fitted rectangle.
                    drawable.copyBounds(bounds);
                    boundsDirty = false;
                }

                if (resource != null) {
                    // The shader already carries the bitmap, so filling the rectangle draws it.
                    canvas.drawRect(bounds, paint);
                } else if (state.bitmap != null && !state.bitmap.isRecycled()) {
                    canvas.drawBitmap(drawable.constantState.bitmap, null, bounds, paint);
                } else if (state.drawable != null) {
                    state.drawable.draw(canvas);
                }
            }

            if (alphaDirty) {
                canvas.restore();
                paint.setAlpha(prevAlpha);
                if (dirty) {
                    // While the view Animation still reports changes, the next redraw comes 34 ms
                    // later.
                    scheduleNext(now + 34);
                }
            } else {
                // With no frame change due but alpha still positive, a redraw is scheduled at
                // once; each run lowers alpha by one, so these trailing redraws stop when it
                // reaches zero.
                if (nextCallTime > 0 || this.state.alpha > 0) {
                    scheduleNext(now + nextCallTime);
                }
            }
        }
        // Reached on every path, which releases the lock taken by getBitmap above.
        state.holder.lock.unlock();
    }

    final void scheduleNext(long pendingCount) {
        // One Runnable is created lazily and reused, so the unscheduleSelf at the start of draw
        // can find and remove it.
        if (invalidateTask == null) {
            InvalidateRunnable newTask = new InvalidateRunnable();
            this.invalidateTask = newTask;
        }

        // The argument is an absolute time on the same clock as now in draw, not a delay.
        drawable.scheduleSelf(invalidateTask, pendingCount);
    }

    final class InvalidateRunnable implements Runnable {
        @Override
        public final void run() {
            // state here is the AnimationState field; lowering alpha before invalidating is what
            // ends the trailing-redraw countdown.
            state.alpha--;
            if (state.alpha < 0) {
                state.alpha = 0;
            }
            drawable.invalidateSelf();
        }
    }

    /**
     * Number of trailing redraws given when an animation reaches its loop limit; it is static, so
     * it applies to every renderer.
     */
    static int defaultPendingCount = 10;
}
