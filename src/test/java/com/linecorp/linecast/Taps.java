package com.linecorp.linecast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Finding what a screen shows and tapping it, for screens whose lists need a layout pass to show rows. */
public final class Taps {

    private Taps() {
    }

    /** Lays the screen out at a phone's size, so that lists bind their visible rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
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
        target.performClick();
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
