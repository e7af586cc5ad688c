/*
 * Builds a two-state button background whose images come from PopupImageLoader: one for pressed
 * and one for every other state.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import jp.quatenex.common.android.notice.resource.PopupImageLoader;

/**
 * 버튼에 사용하는 StateListDrawable 생성 유틸리티.
 */
public final class ButtonStateDrawable extends StateListDrawable {
	public ButtonStateDrawable (Context context,
			String normalImage, String pressedImage) {
		super();
		addState(new int[]{ android.R.attr.state_pressed },
			PopupImageLoader.loadDrawable(context, pressedImage));
		// The empty state set matches any state, and StateListDrawable uses the first matching
		// entry, so this must be added after the pressed entry or the pressed image would never
		// show.
		addState(new int[]{ },
			PopupImageLoader.loadDrawable(context, normalImage));
	}
}
