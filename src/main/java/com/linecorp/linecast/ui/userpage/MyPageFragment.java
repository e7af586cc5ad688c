/*
 * Hosts a child container that shows either a login page or the signed-in user's home content, and
 * load() decides which one. When logged out, load() swaps in MyPageLoginFragment. When a content
 * child already exists, it asks that child to update. Otherwise it shows progress, fetches the
 * user home, copies a few values into the session and replaces the container with
 * MyPageEndNewFragment. load() runs from onStart, when the fragment is unhidden, from the reload
 * button and from a successful LoginEvent. It needs loadingViewChanger, so it only works between
 * onCreateView and onDestroyView, the same span in which the fragment is registered on the default
 * EventBus.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserHome;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.ScrollToTopable;
import com.linecorp.linecast.ui.NotificationBadgeManager;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.userpage.flags.PlaceholderMarker;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyPageFragment extends P7BaseFragment implements ScrollToTopable, ErrorView.ReloadListener {
    /**
     * Created in onCreateView and released in onDestroyView; load() and every response callback
     * use it, so they rely on a live view.
     */
    LoadingViewChanger loadingViewChanger;

    public static MyPageFragment newInstance() {
        return new MyPageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View return_view = inflater.inflate(R.layout.mypage_fragment, container, false);

        loadingViewChanger = new LoadingViewChanger();
        // The root hosts the loading and error views, the container is the content area, and this
        // fragment is the reload listener, so the error view's reload button ends in
        // onClickReloadButton().
        loadingViewChanger.bindViews(return_view, return_view.findViewById(R.id.container), this);

        // Paired with the unregister in onDestroyView; because onLoginEvent is a sticky
        // subscriber, registering here also delivers the latest posted LoginEvent right away.
        EventBus.getDefault().register(this);
        LineCastApp.getStorage().refresh();
        return return_view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the screen either refreshes existing content or
        // fetches it again.
        load();

        // Screen tracking here is limited to a visible fragment while the process lifecycle
        // reports it is not in the background.
        if(isVisible() && !LineCastApp.getProcessLifecycle().isInBackground()) {
            if(LoginHelper.isLoggedIn()) {
                LineCastApp.getEventTracker().logPage("My Page");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationBadgeManager.getInstance().fetchDirectMessageCount();
        LineCastApp.getReviewController().showIfReady(getChildFragmentManager());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        this.loadingViewChanger.release();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the transition to shown reloads and logs; hiding does nothing beyond the
        // superclass.
        if(!hidden) {
            load();

            if(LoginHelper.isLoggedIn()) {
                LineCastApp.getEventTracker().logPage("My Page");
            }

            if (LoginHelper.isLoggedIn()) {
                NotificationBadgeManager.getInstance().refresh();
            }
        }
    }

    /**
     * The checks run in this order: login state first, then an existing content child is refreshed
     * in place, then a duplicate request is refused while progress is showing.
     */
    private void load() {
        if(!LoginHelper.isLoggedIn()) {
            showLoginPage();
            return;
        }

        // With the content child present, no request is made here; that child's updateContent()
        // does the refresh.
        if (getChildFragmentManager().findFragmentByTag("MyPageEndNewFragment") != null) {
            ((MyPageEndNewFragment) getChildFragmentManager().findFragmentByTag("MyPageEndNewFragment")).updateContent();
            return;
        }

        // Progress is the in-flight marker: a second call while a request is pending returns, so
        // onStart and onHiddenChanged firing together send one request.
        if(loadingViewChanger.isProgressShowing()) {
            return;
        }
        loadingViewChanger.showProgress();

        P7UserService.getHome(new LifecycleObservedApiSubscriber<ResultContainer<UserHome>>(this) {
            @Override
            public void onResult(ResultContainer<UserHome> container) {
                hideLoading();

                UserHome user = container.getResult();
                LineCastApp.getSession().setUserLevel(user.getStreamer().getUserLevel());
                LineCastApp.getSession().setProfileImageUrl(user.getStreamer().getProfileImageUrl());

                // Only the first profile image's oid is stored; a null or empty list leaves the
                // session's previous value untouched.
                if (user.getProfileImageInfoList() != null && user.getProfileImageInfoList().getProfileImageInfos() != null && user.getProfileImageInfoList().getProfileImageInfos().size() > 0) {
                    LineCastApp.getSession().setMainObsOid(user.getProfileImageInfoList().getProfileImageInfos().get(0).getOid());
                }

                // showContentPage already calls showContent(), so the next line repeats it.
                showContentPage(user);
                loadingViewChanger.showContent();
            }

            private void hideLoading() {
                loadingViewChanger.hideProgress();
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                hideLoading();
                loadingViewChanger.showError(
                        ErrorMapper.iconForError(e),
                        ErrorMapper.messageForError(e),
                        R.string.common_reload
                );
            }

            @Override
            public boolean onForbidden(HeaderResponse headerResponse) {
                // A forbidden response falls back to the login page, and content is shown so the
                // progress view does not stay up.
                showLoginPage();
                loadingViewChanger.showContent();
                return true;
            }
        });
    }

    /**
     * The tag "MyPageEndNewFragment" is the key that load() and showLoginPage() look up.
     * commitAllowingStateLoss lets a late response commit even after the host's state was saved.
     */
    private void showContentPage(UserHome home) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, MyPageEndNewFragment.newInstance(home), "MyPageEndNewFragment")
                .commitAllowingStateLoss();
        loadingViewChanger.showContent();
    }

    private void showLoginPage() {
        // While the home content is attached, this method leaves it in place and does not swap in
        // the login page.
        if(getChildFragmentManager().findFragmentByTag("MyPageEndNewFragment") != null) {
            return;
        }

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new MyPageLoginFragment(), MyPageLoginFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClickReloadButton() {
        load();
    }

    @Override
    public void scrollToTop() {
        // MyRecentViewingFragment subscribes to PlaceholderMarker and scrolls only if it is the
        // tab visible to the user.
        EventBus.getDefault().post(new PlaceholderMarker());
    }

    /**
     * Sticky, so a successful login posted before this fragment registered still triggers a load
     * once it registers.
     */
    @Subscribe(sticky = true)
    public void onLoginEvent(LoginEvent e) {
        if (e.isLoginSuccess()) {
            load();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login page starts its activities through this fragment, so hand results back to it
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(MyPageLoginFragment.FRAGMENT_TAG);
        // Only the login child gets forwarded results; when it is absent, default handling
        // applies.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
