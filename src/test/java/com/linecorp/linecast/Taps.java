package com.linecorp.linecast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.util.ReflectionHelpers;

/** Finding what a screen shows and tapping it, for screens whose lists need a layout pass to show rows. */
public final class Taps {

    private Taps() {
    }

    /** Lays the screen out at a phone's size, so that lists bind their visible rows. */
    public static void layout(Activity activity) {
        layoutWindow(activity.getWindow().getDecorView());
    }

    /**
     * Lays a window out as the phone's window manager does: a side that fills the display (an activity's, or a
     * dialog's that asks for it) measures exactly 1080x1920, a side of a fixed size exactly that size, a side that
     * wraps its content at most the display's.
     */
    private static void layoutWindow(View root) {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        root.measure(side(params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width, 1080),
                side(params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height, 1920));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private static int side(int size, int display) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(display, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(size == ViewGroup.LayoutParams.MATCH_PARENT ? display : size,
                View.MeasureSpec.EXACTLY);
    }

    /**
     * Taps a control as a user does: lays its window out at a phone's size (1080x1920) and fails unless the view and
     * its parents are shown, it has a size, and it lies inside the window (or inside a list, pager or scroll view
     * that the user scrolls to it, which itself lies inside the window), it or a child draws something (a text, an
     * image, a background or its own drawing), it is enabled and no other clickable view drawn above it takes a finger
     * at its centre; then clicks it.
     */
    public static void tap(View view) {
        enabled(view);
        view.performClick();
    }

    /** Holds a control down as a user does, where a user could see it (see {@link #tap}); true if it took the press. */
    public static boolean longPress(View view) {
        enabled(view);
        return view.performLongClick();
    }

    /** Fails unless a user could see the control and it takes a touch (a disabled control takes none). */
    private static void enabled(View view) {
        shown(view);
        if (!draws(view)) {
            throw new AssertionError(describe(view) + " draws nothing: no text, image or background");
        }
        if (!view.isEnabled()) {
            throw new AssertionError(describe(view) + " is disabled");
        }
        uncovered(view);
    }

    /** Whether a user sees anything of a view: a text or hint, an image, a background, or its own drawing. */
    private static boolean draws(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        if (paints(view.getBackground()) || paints(view.getForeground())) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) {
                return true;
            }
            for (android.graphics.drawable.Drawable d : text.getCompoundDrawables()) {
                if (paints(d)) {
                    return true;
                }
            }
            if (view instanceof android.widget.CompoundButton
                    && paints(((android.widget.CompoundButton) view).getButtonDrawable())) {
                return true;
            }
        }
        if (view instanceof android.widget.ImageView && paints(((android.widget.ImageView) view).getDrawable())) {
            return true;
        }
        for (Class<?> type = view.getClass(); !type.getName().startsWith("android"); type = type.getSuperclass()) {
            try {
                type.getDeclaredMethod("onDraw", android.graphics.Canvas.class);
                return true; // a view that draws itself
            } catch (NoSuchMethodException e) {
                // look at its superclass
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (draws(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean paints(android.graphics.drawable.Drawable drawable) {
        return drawable != null && !(drawable instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) drawable).getAlpha() == 0);
    }

    /** Fails if a finger at the control's centre would press another clickable view drawn above it. */
    private static void uncovered(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        View child = view;
        while (child.getParent() instanceof View) {
            View parent = (View) child.getParent();
            x += child.getLeft() + child.getTranslationX() - parent.getScrollX();
            y += child.getTop() + child.getTranslationY() - parent.getScrollY();
            if (x < 0 || y < 0 || x >= parent.getWidth() || y >= parent.getHeight()) {
                return; // the centre lies off a list that the user scrolls to it first
            }
            child = parent;
        }
        View hit = hit(child, x, y, view);
        if (hit != view) {
            String under = describe(hit);
            for (ViewParent p = hit.getParent(); hit.getId() == View.NO_ID && p instanceof View; p = p.getParent()) {
                if (((View) p).getId() != View.NO_ID) {
                    under += " in " + describe((View) p);
                    break;
                }
            }
            throw new AssertionError(describe(view) + " lies under " + under + " at its centre " + (int) x + "," + (int) y);
        }
    }

    /**
     * The view that takes a touch at a point of a view (in its own coordinates) as touch dispatch picks it: its shown
     * children that hold the point, topmost drawn first, then the view itself if it is clickable (the target always).
     */
    private static View hit(View view, float x, float y, View target) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            // a group with its own drawing order (a pager with a page transformer) takes touches in that order
            boolean ordered = ReflectionHelpers.callInstanceMethod(group, "isChildrenDrawingOrderEnabled");
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(ordered ? group.getChildDrawingOrder(i) : i));
            }
            children.sort(Comparator.comparingDouble(View::getZ)); // stable: drawing order among equal heights
            for (int i = children.size() - 1; i >= 0; i--) {
                View child = children.get(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight()) {
                    View hit = hit(child, cx, cy, target);
                    if (hit != null) {
                        return hit;
                    }
                }
            }
        }
        return view == target || view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Fails unless a user could see the view at a phone's size (see {@link #tap}). */
    public static void shown(View view) {
        if (!view.isAttachedToWindow()) {
            throw new AssertionError(describe(view) + " is on no window");
        }
        layoutWindow(view.getRootView());
        String name = describe(view);
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new AssertionError(name + " has no size");
        }
        // The view's bounds in the coordinates of each ancestor in turn, up to the window.
        float left = 0;
        float top = 0;
        float right = view.getWidth();
        float bottom = view.getHeight();
        View child = view;
        while (true) {
            if (child.getVisibility() != View.VISIBLE) {
                throw new AssertionError(name + " is not shown: " + describe(child) + " is hidden");
            }
            if (child.getWidth() <= 0 || child.getHeight() <= 0) {
                throw new AssertionError(name + " is not shown: " + describe(child) + " has no size");
            }
            if (!scrolls(child) && (right <= 0 || bottom <= 0 || left >= child.getWidth() || top >= child.getHeight())) {
                throw new AssertionError(name + " lies outside " + describe(child) + " (" + (int) left + ","
                        + (int) top + " - " + (int) right + "," + (int) bottom + " in " + child.getWidth() + "x"
                        + child.getHeight() + ")");
            }
            if (scrolls(child)) {
                // The user scrolls the list to the view: from here on the list itself must be on the screen.
                left = 0;
                top = 0;
                right = child.getWidth();
                bottom = child.getHeight();
            }
            ViewParent parent = child.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            float dx = child.getLeft() + child.getTranslationX() - ((View) parent).getScrollX();
            float dy = child.getTop() + child.getTranslationY() - ((View) parent).getScrollY();
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
            child = (View) parent;
        }
    }

    private static boolean scrolls(View view) {
        return view instanceof android.widget.ScrollView || view instanceof android.widget.HorizontalScrollView
                || view instanceof androidx.core.widget.NestedScrollView || view instanceof android.widget.AbsListView
                || view instanceof RecyclerView || view instanceof androidx.viewpager.widget.ViewPager;
    }

    private static String describe(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            id = "#" + view.getId(); // an id the view was given in code, as a preference row's
        }
        return view.getClass().getSimpleName() + id;
    }

    /** Taps the nearest clickable view around the first shown text that contains the given text. */
    public static void tapText(Activity activity, String text) {
        layout(activity);
        TextView view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no text '" + text + "' in " + Screens.texts(activity));
        }
        View target = view;
        while (!target.hasOnClickListeners()) {
            ViewParent parent = target.getParent();
            if (!(parent instanceof View)) {
                throw new AssertionError("nothing clickable around '" + text + "'");
            }
            target = (View) parent;
        }
        tap(target);
    }

    private static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of every row of a list, each row made and bound by the list's own adapter (so rows show even where
     * the list has no room on the screen).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<String> rowTexts(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            out.addAll(Screens.texts(holder.itemView));
        }
        return out;
    }

    /** Taps the row of a list that shows the given text, the row made and bound by the list's own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void tapRow(RecyclerView list, String text) {
        shown(list);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView view = findText(holder.itemView, text);
            if (view != null) {
                View target = view;
                while (!target.hasOnClickListeners() && target != holder.itemView) {
                    target = (View) target.getParent();
                }
                if (!target.isEnabled()) {
                    throw new AssertionError(describe(target) + " is disabled");
                }
                target.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows '" + text + "'");
    }

    /** The shown texts of a view and its children, in view order. */
    public static List<String> texts(View view) {
        return Screens.texts(view);
    }

    /** The first fragment of the given type on the screen, child fragments included, or null. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
