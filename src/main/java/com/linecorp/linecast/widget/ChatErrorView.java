/*
 * Relative layout holding an error image and text, whose fields ChatErrorView$$ViewBinder fills by
 * id and clears.
 */
package com.linecorp.linecast.widget;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.linecorp.live.R;

public class ChatErrorView extends RelativeLayout {

    @Bind(R.id.chat_error_image)
    ImageView imageView;

    @Bind(R.id.chat_error_text)
    TextView textView;

    protected ChatErrorView() {
        super(null);
    }

}
