/*
 * Text helpers for TextViews: a whitespace-only check, a setter that makes the end of a label
 * tappable, and counts of user-perceived characters. makeSuffixClickable needs three parts working
 * together: LinkMovementMethod, a ClickableSpan over the suffix, and a touch listener that keeps
 * taps in the empty area after the text from firing the link. The BreakIterator methods count
 * character clusters rather than chars, so a surrogate pair counts once.
 */
package com.linecorp.linecast.util;

import android.annotation.SuppressLint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.linecorp.live.R;

import java.text.BreakIterator;

public final class ClickableTextUtils {

    /**
     * Returns true for null, for "" because the loop never runs, and for strings made only of
     * Character.isWhitespace characters such as " \t\n". Any other character returns false at
     * once.
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0, length = s.length(); i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Make LinkView
     *
     * @param textView The TextView based on LinkView
     * @param topText The leading text
     * @param bottomText The text appended after topText that becomes clickable
     * @param onClick The callback action when clicked
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void makeSuffixClickable(TextView textView, @NonNull String topText, @NonNull String bottomText, Runnable onClick) {
        // Without the movement method, touches on a ClickableSpan never reach onClick, and the
        // span would only be coloured.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(topText);
        spanStr.append(bottomText);

        // The span starts at lastIndexOf(bottomText). The text ends with bottomText, so no later
        // match can fit, and the start is always topText.length(), even when topText also contains
        // bottomText. Example: "Read more" + "more" spans 9..13. An empty bottomText gives an
        // empty span at the end.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the standard link colour and underline. Only the colour is then
                // replaced with blue_04.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(textView.getContext(), R.color.blue_04));
            }
        }, spanStr.toString().lastIndexOf(bottomText), spanStr.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spanStr);
        // Returning true consumes the event before TextView's own onTouchEvent, where
        // LinkMovementMethod would fire the span. Returning false lets it through. Only DOWN and
        // UP are checked.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP: {
                        if (!(v instanceof TextView)) {
                            return false;
                        }

                        TextView widget = (TextView) v;
                        Layout layout = widget.getLayout();
                        if (layout == null) {
                            return false;
                        }

                        int line = layout.getLineForVertical((int) event.getY());
                        // Touches below the text clamp to the last line. A touch right of that
                        // line's end reports the full text length, which is the case consumed
                        // below.
                        int offset = layout.getOffsetForHorizontal(line, event.getX());
                        if (offset != textView.length()) {
                            // touch is on the text; let the movement method handle it
                            return false;
                        }

                        // touch is past the end of the text; consume it so the link is not triggered
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Each next() steps past one character cluster until DONE, so "" gives 0 and "ab" gives 2.
     */
    public static int countCharacters(String targetString) {
        int charCount = 0;
        BreakIterator boundary = BreakIterator.getCharacterInstance();
        boundary.setText(targetString);
        while (boundary.next() != BreakIterator.DONE) {
            charCount++;
        }

        return charCount;
    }

    /**
     * Returns the char offset just after the eleventh character cluster, usable as a substring
     * end. A string with fewer clusters gives BreakIterator.DONE, which is -1.
     */
    public static int findCharacterBoundary(String targetString) {
        BreakIterator boundary = BreakIterator.getCharacterInstance();
        boundary.setText(targetString);
        return boundary.next(11);
    }
}
