/*
 * Reports soft keyboard height changes from a KeyboardHeightDetector to the default EventBus as
 * KeyboardHeightEvent objects. The detector calls onKeyboardHeightChanged because this layout is
 * its listener. Each call cancels any pending report and schedules a new one 200 ms later on a
 * Handler, so a burst of changes yields one event carrying the last height and orientation.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.linecorp.linecast.event.layout.KeyboardHeightEvent;
import com.linecorp.linecast.util.KeyboardHeightDetector;

import org.greenrobot.eventbus.EventBus;

public class DetectableSoftKeyboardRelativeLayout extends RelativeLayout
        implements KeyboardHeightDetector.KeyboardHeightListener {

    /**
     * Left unset here; KeyboardDetectorBindAction sets its activity, listener and
     * popups.
     */
    public KeyboardHeightDetector keyboardDetector = new KeyboardHeightDetector();

    private boolean showingKeyboard = false;

    /**
     * Created with no Looper argument, so messages run on the looper of the thread that constructs
     * the layout.
     */
    private Handler handler = new KeyboardHandler();

    public DetectableSoftKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetectableSoftKeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectableSoftKeyboardRelativeLayout(Context context) {
        super(context);
    }

    public void setShowingKeyboard(boolean b) {
        showingKeyboard = b;
    }

    @Override
    public final void onKeyboardHeightChanged(int height, int orientation) {
        // Any positive height counts as showing; zero or less counts as hidden.
        showingKeyboard = height > 0;

        // Dropping the pending report debounces changes: heights 300 then 0 arriving 50 ms apart
        // post only one event, for 0.
        handler.removeMessages(KeyboardHandler.KEYBOARD_HEIGHT_CHANGED);

        Message message = new Message();
        message.what = KeyboardHandler.KEYBOARD_HEIGHT_CHANGED;
        message.obj = new KeyboardSize(height, orientation);
        handler.sendMessageDelayed(message, 200);
    }

    private final class KeyboardHandler extends Handler {
        static final int KEYBOARD_HEIGHT_CHANGED = 1;

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case KEYBOARD_HEIGHT_CHANGED:
                    KeyboardSize size = (KeyboardSize) msg.obj;
                    // The shown flag is derived again from the height here, and the orientation
                    // travels in the offset field.
                    EventBus.getDefault().post(new KeyboardHeightEvent(DetectableSoftKeyboardRelativeLayout.this, size.height > 0, size.height, size.offset));
                    break;
            }
        }
    }

    private final class KeyboardSize {
        int height;
        int offset;

        KeyboardSize(int h, int l) {
            height = h;
            offset = l;
        }
    }
}
