/*
 * A full-screen attendance page: a toolbar with back navigation above CheckInMenuFragment in page
 * mode, placed in content_area as a child fragment. The page starts white with a black title. It
 * switches to a blue background, a white title and a different back icon when a CheckInMenuEvent
 * asks for the close button, which the menu posts after each successful load. It also asks
 * LevelUpManager to show any pending streamer level-up on resume and on each LevelUpEvent.
 */
package com.linecorp.linecast.ui.userpage.attendance;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.level.LevelUpEvent;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.live.R;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CheckInPageFragment extends P7BaseFragment {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.content_area)
    ViewGroup checkInContent;
    @Bind(R.id.check_in_group)
    ViewGroup checkInContainer;
    FragmentTransaction fragmentTransaction;

    public static CheckInPageFragment newInstance() {
        return new CheckInPageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in_page, container, false);
        ButterKnife.bind(this, view);

        toolbar.setTitle(R.string.checkin_title);
        initPageView(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation goes through the activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        addCheckInMenu();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the page is stopped
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LevelUpManager.getInstance().showPendingStreamerLevelUp(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * true selects the blue scheme used once the menu reports a load; false gives the initial
     * white one.
     */
    private void initPageView(boolean isComplete) {

        if (isComplete) {
            checkInContainer.setBackgroundColor(getResources().getColor(R.color.blue_check_in));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.img_live_actionbar_back_02_direction);
        } else {
            checkInContainer.setBackgroundColor(getResources().getColor(R.color.white));
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setNavigationIcon(R.drawable.img_live_actionbar_back_direction);
        }
    }

    @Subscribe
    public void onCheckInItemEvent(CheckInMenuFragment.CheckInMenuEvent event) {
        if (event.showCloseButton) {
            initPageView(true);
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, whatever thread posted the event, since it may
     * show UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLevelUpEvent(LevelUpEvent event) {
        LevelUpManager.getInstance().showPendingStreamerLevelUp(getActivity());
    }

    private void addCheckInMenu() {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        // newInstance(false) keeps the menu scrollable, unlike the popup in
        // CheckInPageDialogFragment.
        fragmentTransaction.replace(R.id.content_area, CheckInMenuFragment.newInstance(false));
        fragmentTransaction.commit();
    }
}
