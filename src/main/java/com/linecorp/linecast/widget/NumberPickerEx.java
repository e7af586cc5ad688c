/*
 * Extends the platform NumberPicker so its selection dividers and wheel colour can be styled from
 * layout attributes. It does this by writing the base class's private fields through reflection.
 * Every constructor runs the base constructor and then applyAttributes, which reads the styled
 * values and hands them to the reflective setters, so they replace what the base constructor set.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.annotation.RequiresApi;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.util.DisplayUtil;

import java.lang.reflect.Field;

public class NumberPickerEx extends NumberPicker {

    public NumberPickerEx(Context context) {
        super(context);
        applyAttributes(context, null, 0, 0);
    }

    public NumberPickerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    public NumberPickerEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NumberPickerEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Index 0 is the selector colour, 1 the divider drawable, 2 the divider height and 3 the
        // distance between dividers. Missing values fall back to 2 dp, 48 dp and opaque white, and
        // a missing drawable leaves the base divider in place.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.NumberPickerEx, defStyleAttr, defStyleRes);
        if (attributes == null) {
            return;
        }

        Drawable selectionDivider = attributes.getDrawable(1);
        if (selectionDivider != null) {
            setSelectionDivider(selectionDivider);
        }
        int selectionDividerHeight = attributes.getDimensionPixelSize(2, DisplayUtil.dpToPx(2f));
        setSelectionDividerHeight(selectionDividerHeight);
        int selectionDividerDistance = attributes.getDimensionPixelSize(3, DisplayUtil.dpToPx(48f));
        setSelectionDividersDistance(selectionDividerDistance);
        int selectorColor = attributes.getColor(0, 0xffffffff);
        setSelectorColor(selectorColor);

        attributes.recycle();
    }

    /**
     * Writes the base field directly, without requesting a redraw or a new layout.
     */
    public void setSelectionDividersDistance(int selectionDividerDistance) {
        setPrivateField("mSelectionDividersDistance", selectionDividerDistance);
    }

    @Override
    public void setSelectionDividerHeight(int selectionDividerHeight) {
        setPrivateField("mSelectionDividerHeight", selectionDividerHeight);
    }

    public void setSelectionDivider(Drawable selectionDivider) {
        setPrivateField("mSelectionDivider", selectionDivider);
    }

    /**
     * Sets the wheel paint's colour first, then the text colour of the first EditText child.
     * Returns true only when such a child exists, although the paint has changed either way; a
     * reflection failure is printed and returns false.
     */
    private boolean setSelectorColor(int selectorColor) {
        try {
            Field wheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            wheelPaintField.setAccessible(true);
            ((Paint)wheelPaintField.get(this)).setColor(selectorColor);

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof EditText) {
                    ((EditText)view).setTextColor(selectorColor);
                    invalidate();
                    return true;
                }
            }

            return false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finds NumberPicker's declared field by exact name and sets it on this instance. A name with
     * no match does nothing, and a failed write is printed and ignored.
     */
    private void setPrivateField(String fieldName, Object value) {
        final Field[] declaredFields = NumberPicker.class.getDeclaredFields();
        Field field;
        for (Field decField : declaredFields) {
            if (decField.getName().equals(fieldName)) {
                field = decField;
                field.setAccessible(true);
                try {
                    field.set(this, value);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Both report the click as handled without calling the base method, so the base click
     * handling, including click listeners, is not run by these calls.
     */
    @Override
    public boolean performClick() {
        return true;
    }

    @Override
    public boolean performLongClick() {
        return true;
    }
}
