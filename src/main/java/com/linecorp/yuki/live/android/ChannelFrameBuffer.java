/*
 * Keeps a fixed pool of offscreen render targets for one channel. Frames are split between those
 * free for drawing (availableFrames) and those already drawn and waiting (decodedFrames), so they
 * move between the two queues without new allocation.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.live.android.model.ChannelParam;
import com.linecorp.yuki.live.android.model.PooledFrame;
import com.linecorp.yuki.live.android.gl.TextureHelper;

import java.util.concurrent.LinkedBlockingQueue;

public final class ChannelFrameBuffer {

    /**
     * Bounds both queues and is also the number of frames allocateFrames creates, so the free
     * queue starts full.
     */
    private int capacity = 50;

    /*package*/ LinkedBlockingQueue<PooledFrame> availableFrames;
    /*package*/ LinkedBlockingQueue<PooledFrame> decodedFrames;

    public ChannelFrameBuffer() {
        availableFrames = new LinkedBlockingQueue<PooledFrame>(capacity);
        decodedFrames = new LinkedBlockingQueue<PooledFrame>(capacity);
    }

    /**
     * Needs a current GL context, since each frame gets a framebuffer with its own texture sized
     * to the channel output.
     */
    public final void allocateFrames(ChannelParam param) {
        for (int i = 0; i < capacity; i++) {
            PooledFrame frame = new PooledFrame();

            int width = param.getChannelOutputWidth();
            int height = param.getChannelOutputHeight();

            int[] texId = new int[1];
            frame.framebuffer = TextureHelper.createFramebuffer(width, height, texId, false);
            frame.texture = texId[0];

            availableFrames.offer(frame);
        }
    }

    /**
     * Drains both queues and releases every frame still in them; a frame a caller has taken out
     * and not returned is not reached.
     */
    public final void releaseFrames() {
        PooledFrame frame;

        while ((frame = availableFrames.poll()) != null) {
            frame.release();
        }

        while ((frame = decodedFrames.poll()) != null) {
            frame.release();
        }
    }
}
