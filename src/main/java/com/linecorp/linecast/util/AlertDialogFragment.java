/*
 * Builds an AlertDialog entirely from argument Bundle keys, and decides where button, item and
 * cancel results go. onAttach looks for an AlertDialogCallback in the target fragment, then the
 * parent fragment, then the activity. If none is found it records the first non-null candidate's
 * class for the error message. When no callback was found, onCreateDialog's listener and onCancel
 * report results to the target fragment through onActivityResult. If there is neither a callback
 * nor a target fragment, dialog creation throws unless the allow flag is set.
 */
package com.linecorp.linecast.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Keys read in onCreateDialog. Each builder part is set only when its key is present.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_ICON_ID = "iconId";
    private static final String ARG_POSITIVE_BUTTON = "positiveButton";
    private static final String ARG_NEGATIVE_BUTTON = "negativeButton";
    private static final String ARG_NEUTRAL_BUTTON = "neutralButton";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_ITEMS_TYPE = "itemsType";
    private static final String ARG_ITEMS_ID = "itemsId";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_ITEMS_CHECKED_ITEM = "checkedItem";
    private static final String ARG_ITEMS_CHECKED_ITEMS = "checkedItems";
    private static final String ARG_EXTRA_ARGS = "extraArgs";
    private static final String ARG_ALLOW_NO_ALERT_DIALOG_INTERFACE = "allowNoAlertDialogInterface";

    /**
     * Values of ARG_ITEMS_TYPE; any other value adds no items.
     */
    private static final int ITEMS_TYPE_LIST = 1;
    private static final int ITEMS_TYPE_SINGLE_CHOICE = 2;
    private static final int ITEMS_TYPE_MULTI_CHOICE = 3;

    /**
     * Set in onAttach when a callback is found and cleared in onDetach. While it is non-null,
     * clicks and cancels are not sent to the target fragment.
     */
    private AlertDialogCallback mInterface;
    /**
     * Used only to name the class in the exception onCreateDialog throws.
     */
    private Class<?> mTargetClass;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getTargetFragment() instanceof AlertDialogCallback) {
            mInterface = (AlertDialogCallback) getTargetFragment();
        } else if (getParentFragment() instanceof AlertDialogCallback) {
            mInterface = (AlertDialogCallback) getParentFragment();
        } else if (getActivity() instanceof AlertDialogCallback) {
            mInterface = (AlertDialogCallback) getActivity();
        } else if (getTargetFragment() != null) {
            mTargetClass = getTargetFragment().getClass();
        } else if (getParentFragment() != null) {
            mTargetClass = getParentFragment().getClass();
        } else {
            mTargetClass = activity.getClass();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mInterface = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Bundle args = getArguments();
        // which is the DialogInterface button constant for buttons, or the item position for list
        // items, and it is passed on as the result code. The extras are added to the Intent only
        // when ARG_EXTRA_ARGS was supplied; otherwise the Intent is null.
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            if (mInterface != null) {
                return;
            }
            if (getTargetFragment() != null) {
                Intent intent = null;
                if (getArguments().containsKey(ARG_EXTRA_ARGS)) {
                    intent = new Intent();
                    intent.putExtras((Bundle) getArguments().getParcelable(ARG_EXTRA_ARGS));
                }
                getTargetFragment().onActivityResult(getTargetRequestCode(), which, intent);
            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (args.containsKey(ARG_TITLE)) {
            builder.setTitle(args.getCharSequence(ARG_TITLE));
        }
        if (args.containsKey(ARG_MESSAGE)) {
            builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        }
        if (args.containsKey(ARG_ICON_ID)) {
            builder.setIcon(args.getInt(ARG_ICON_ID));
        }

        if (args.containsKey(ARG_POSITIVE_BUTTON)) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE_BUTTON), clickListener);
        }
        if (args.containsKey(ARG_NEGATIVE_BUTTON)) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE_BUTTON), clickListener);
        }
        if (args.containsKey(ARG_NEUTRAL_BUTTON)) {
            builder.setNeutralButton(args.getCharSequence(ARG_NEUTRAL_BUTTON), clickListener);
        }

        if (args.containsKey(ARG_ITEMS_TYPE)) {
            switch (args.getInt(ARG_ITEMS_TYPE)) {
                // ARG_ITEMS_ID wins when both a resource array id and a literal array are given.
                case ITEMS_TYPE_LIST:
                    if (args.containsKey(ARG_ITEMS_ID)) {
                        builder.setItems(args.getInt(ARG_ITEMS_ID), clickListener);
                    } else if (args.containsKey(ARG_ITEMS)) {
                        builder.setItems(args.getCharSequenceArray(ARG_ITEMS), clickListener);
                    }
                    break;
                case ITEMS_TYPE_SINGLE_CHOICE:
                    // getInt returns 0 when the key is absent, so the first item starts checked.
                    int checkedItem = args.getInt(ARG_ITEMS_CHECKED_ITEM);
                    if (args.containsKey(ARG_ITEMS_ID)) {
                        builder.setSingleChoiceItems(args.getInt(ARG_ITEMS_ID), checkedItem, clickListener);
                    } else if (args.containsKey(ARG_ITEMS)) {
                        builder.setSingleChoiceItems(args.getCharSequenceArray(ARG_ITEMS),
                                checkedItem, clickListener);
                    }
                    break;
                case ITEMS_TYPE_MULTI_CHOICE:
                    DialogInterface.OnMultiChoiceClickListener multiChoiceListener = (dialog, which, isChecked) -> {
                        // AlertDialogCallback declares no callbacks, so choice changes are not forwarded
                    };
                    // This is null when no checked state was supplied.
                    boolean[] checkedItems = args.getBooleanArray(ARG_ITEMS_CHECKED_ITEMS);
                    if (args.containsKey(ARG_ITEMS_ID)) {
                        builder.setMultiChoiceItems(args.getInt(ARG_ITEMS_ID), checkedItems, multiChoiceListener);
                    } else if (args.containsKey(ARG_ITEMS)) {
                        builder.setMultiChoiceItems(args.getCharSequenceArray(ARG_ITEMS),
                                checkedItems, multiChoiceListener);
                    }
                    break;
            }
        }
        // A missing flag counts as false, so by default a callback or a target fragment is
        // required.
        boolean allowNoAlertDialogInterface = args.containsKey(ARG_ALLOW_NO_ALERT_DIALOG_INTERFACE)
                ? args.getBoolean(ARG_ALLOW_NO_ALERT_DIALOG_INTERFACE) : false;
        if (mInterface == null && getTargetFragment() == null
                && !allowNoAlertDialogInterface) {
            throw new RuntimeException(mTargetClass.getName()
                    + " must implements " + AlertDialogCallback.class.getName());
        }
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // A retained dialog must not be dismissed when its view is destroyed
        boolean hasRetainedAncestor = false;
        // Walks this fragment and every ancestor. A single retained one is enough.
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (f.getRetainInstance()) {
                hasRetainedAncestor = true;
                break;
            }
        }
        if (getDialog() != null && hasRetainedAncestor) {
            // Clearing the dismiss message means destroying the view sends no dismiss message for
            // the dialog.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancels are reported as RESULT_CANCELED with no data, and only to a target fragment when
        // no callback was found.
        if (mInterface == null && getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * A plain holder of public fields. The constructor sets the context and starts extras as an
     * empty Bundle, so callers can add extras to it directly.
     */
    public static final class ArgsBuilder {

        public Context context;
        public Fragment fragment;
        public Bundle extras;
        public int requestCode;

        /**
         * Caller should implements {@link AlertDialogCallback}.
         */
        public ArgsBuilder(Context context) {
            this.context = context;
            extras = new Bundle();
        }
    }

    /**
     * Has no methods. Implementing it is what onAttach checks for, and doing so stops results from
     * being routed to the target fragment.
     */
    public interface AlertDialogCallback {
    }
}
