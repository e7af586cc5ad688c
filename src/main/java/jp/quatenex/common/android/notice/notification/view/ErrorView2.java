/*
 * Builds, in code, a grey full-size error screen with a centred vertical column: retry icon, bold
 * title, one line of message and a Reload button. Sizes are given in dp, converted by DimenUtil,
 * and the icon and some margins shrink in landscape. The button is kept in a field so a click
 * handler can be attached after construction.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.common.android.notice.resource.PopupImageLoader;
import jp.quatenex.common.android.notice.util2.DimenUtil;

public final class ErrorView2 extends FrameLayout {
    /**
     * Package-private and set only in the constructor; setReloadOnClickListener depends on it
     * already existing.
     */
    Button reloadButton;
    
    public ErrorView2(Context context) {
        super(context, null);
        
        // Configuration.ORIENTATION_LANDSCAPE is 2, so isP is true for portrait and also for any
        // other non-landscape value.
        boolean isP = getResources().getConfiguration().orientation != 2 ? true : false;
        
        // The landscape icon sizes are the portrait sizes times 0.7, for example 26.67 × 0.7 =
        // 18.669 and 94.67 × 0.7 = 66.269; the two margins below are not scaled by that factor.
        double ICON_WIDTH = isP ? 26.67 : 18.669;
        double ICON_HEIGHT = isP ? 94.67 : 66.26899999999999;
        double TITLE_TOP_MARGIN = isP ? 33.33 : 28;
        double BUTTON_TOP_MARGIN = isP ? 20 : 12;
        
        setBackgroundColor(0xffe5e5e5);
        
        // Wrap-content parameters with CENTER gravity keep the column at its natural size in the
        // middle of the frame, rather than stretched to fill it.
        FrameLayout.LayoutParams framep = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(context);
        framep.gravity = Gravity.CENTER;
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);

        ImageView iv = new ImageView(context);
        iv.setImageDrawable(PopupImageLoader.loadDrawable(context, "images/retry_icon.png"));
        LinearLayout.LayoutParams iconp = new LinearLayout.LayoutParams(DimenUtil.dpToPx(context, ICON_WIDTH), DimenUtil.dpToPx(context, ICON_HEIGHT));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ll.addView(iv, iconp);
        

        TextView tv = new TextView(context);
        tv.setText("Sorry!");
        tv.setTextSize(18);
        tv.setTextColor(0xFF3B3C40);
        tv.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams titlep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titlep.setMargins(0, DimenUtil.dpToPx(context, TITLE_TOP_MARGIN), 0, 0);
        ll.addView(tv, titlep);
        
        tv = new TextView(context);
        tv.setText("The page can not be displayed.");
        tv.setTextSize(14);
        tv.setTextColor(0xFF3B3C40);
        LinearLayout.LayoutParams textp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textp.setMargins(0, DimenUtil.dpToPx(context, 10.67), 0, 0);
        ll.addView(tv, textp);
        
        reloadButton = new Button(context);
        reloadButton.setText("Reload");
        reloadButton.setTextSize(14);
        reloadButton.setTypeface(null, Typeface.BOLD);
        reloadButton.setTextColor(0xFFFFFFFF);
        // The button has a fixed size of 133.33 × 40.67 dp in both orientations; only its top
        // margin changes.
        LinearLayout.LayoutParams btnp = new LinearLayout.LayoutParams(DimenUtil.dpToPx(context, 133.33), DimenUtil.dpToPx(context, 40.67));
        btnp.setMargins(0, DimenUtil.dpToPx(context, BUTTON_TOP_MARGIN), 0, 0);
        
        // Nine-patch images let the retry background stretch to the button's fixed size, and
        // ButtonStateDrawable switches between them while the button is pressed.
        Drawable background = new ButtonStateDrawable(
            context, "images/btn_retry_normal.9.png", "images/btn_retry_pressed.9.png");
        reloadButton.setBackgroundDrawable(background);
        ll.addView(reloadButton, btnp);
        
        addView(ll, framep);
    }
    
    /**
     * Replaces any earlier listener; the WebPopupView uses it to reload its page and hide this
     * view again.
     */
    public void setReloadOnClickListener(View.OnClickListener listener) {
        reloadButton.setOnClickListener(listener);
    }
}
