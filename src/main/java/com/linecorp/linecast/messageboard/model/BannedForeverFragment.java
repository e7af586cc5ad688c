/*
 * Shows a permanent-ban screen: when built with a reason argument, it opens an information dialog
 * with that reason, and the dialog's callback finishes the hosting activity. newInstance stores
 * the reason in the arguments bundle, onCreate reads it back and raises the dialog, and
 * onCreateView only inflates the static layout.
 */
package com.linecorp.linecast.messageboard.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.p7creator.BaseFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

public class BannedForeverFragment extends BaseFragment{
    private static final String ARG_PARAM = "reason";
    private String bannedReason;

    public BannedForeverFragment() {
    }

    /**
     * Use this factory rather than the bare constructor, because without arguments onCreate shows
     * no dialog at all.
     */
    public static BannedForeverFragment newInstance(String reason) {
        BannedForeverFragment fragment = new BannedForeverFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The literal key must stay equal to ARG_PARAM, which newInstance writes; if the two
            // drift apart, the reason read here is null.
            bannedReason= getArguments().getString("reason");
            UiUtil.showInformWithCallbacks(getContext(), bannedReason, (Runnable) null, new Runnable() {
                @Override public void run() {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banned_forever, container, false);
        return view;
    }

}
