/*
 * Follow check box tied to a user id. Its checked state comes from the app's shared flag map.
 * While attached to a window it listens on the default EventBus for login events and hides itself
 * when its user is the one now logged in.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.gemmembership.BooleanFlags;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FollowCheckBox extends AppCompatCheckBox {

    private String userId;

    public FollowCheckBox(Context context) {
        super(context);
    }

    public FollowCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheckedByUserId(@NonNull String id) {
        this.userId = id;
        BooleanFlags store = LineCastApp.getDataStore();
        // Checked only when the store has an entry for the id and that entry is true; a missing id
        // leaves the box unchecked.
        this.setChecked(store.flags.containsKey(id) && store.flags.get(id));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so the subscriber gets events only while shown,
        // and the matching unregister on detach stops the bus from holding the view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public String getUserId() {
        return userId;
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Failed logins and boxes without an id keep their visibility; otherwise any other user's
        // box is made visible again.
        if (!event.isLoginSuccess()) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        this.setVisibility(LineCastApp.isCurrentUser(userId) ? GONE : VISIBLE);
    }
}
