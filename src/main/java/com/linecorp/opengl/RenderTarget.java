/*
 * Base for a drawable destination with a size, such as the window or a FrameBuffer. setSize
 * updates the size and notifies the registered SizeListener callbacks.
 */
package com.linecorp.opengl;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderTarget {
    protected int width;
    protected int height;
    protected List<SizeListener> listeners = new ArrayList<>();

    public RenderTarget(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void bind();

    /**
     * Subclasses override this to free their GL objects as well.
     */
    public void clearListeners() {
        listeners.clear();
    }

    public final void addListener(final SizeListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(final SizeListener listener) {
        listeners.remove(listener);
    }

    public void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
        // Listeners are called in the order they were added, after the fields already hold the new
        // size. The count is read once, so a listener added during the loop is not called in this
        // pass.
        for (int length = listeners.size(), i = 0; i < length; i++) {
            listeners.get(i).onSizeChanged(this, width, height);
        }
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public interface SizeListener {
        void onSizeChanged(RenderTarget renderTarget, int width, int height);
    }
}
