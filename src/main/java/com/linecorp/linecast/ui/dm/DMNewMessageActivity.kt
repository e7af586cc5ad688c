/*
 * Builds the screen for choosing who to message. It creates a StreamerSearchViewModel through an
 * inner factory, seeds its history, and copies three LiveData load states into the view model's
 * observable holders. It then binds the view model, a compose-button state and this activity, as
 * MenuListener, into the layout. Each pageState change resets the name, display-id and following
 * cursors, then shows either the search container or the pager container. The pageState observer
 * reads both fragment fields, which are assigned at the end of onCreate; LiveData delivers to
 * observers only once the activity is started, so that order holds.
 */
package com.linecorp.linecast.ui.dm

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.databinding.DmFragmentBinding
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.dm.callback.MenuListener
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel
import com.linecorp.linecast.ui.dm.chatlist.LoadState
import com.linecorp.linecast.ui.dm.repository.DirectMessageNewMessageController
import com.linecorp.live.R

class DMNewMessageActivity : AppCompatActivity(), MenuListener {
    lateinit var dMNewMessageActivityViewModel: StreamerSearchViewModel
    /**
     * Assigned from the fragment manager at the end of onCreate and used by the FollowingPage
     * branch of the pageState observer.
     */
    lateinit var dMNewMessageSearchFragment: DMNewMessageSearchFragment
    lateinit var dMNewMessageFollowingFragment: DMNewMessageFollowingFragment
    lateinit var apngManager: RecyclerItemViewApngManager

    /**
     * Backs the layout's dmPost variable; onCreate sets it hidden and disabled, with the
     * write-message title.
     */
    private val composeButtonState = ActionBarViewState()

    /**
     * The factory ignores modelClass and always builds StreamerSearchViewModel with the
     * given controller. The cast to T is unchecked.
     */
    inner class ViewModelFactory2(private val repository: DirectMessageNewMessageController)
        : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return StreamerSearchViewModel(repository) as T
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this activity's lifecycle and handed to the view model further down.
        apngManager = RecyclerItemViewApngManager(lifecycle)
        val repository = DirectMessageNewMessageController(this)
        // ViewModelProviders keeps the same view model across activity recreation, so the factory
        // runs only the first time and later onCreate calls receive the existing instance.
        dMNewMessageActivityViewModel = ViewModelProviders
            .of(this, ViewModelFactory2(repository))
            .get(StreamerSearchViewModel::class.java)

        // Because the view model may be reused, history is cleared first so a recreation does not
        // append the two entries again.
        dMNewMessageActivityViewModel.history.clear()
        dMNewMessageActivityViewModel.history.add(getString(R.string.settings_profile_name))
        dMNewMessageActivityViewModel.history.add(getString(R.string.liveglobal_profile_desc_userid))

        // Translates the view model's LoadState into the holder's LoadState, with Retry mapped to
        // PROGRESS_RETRY; null values are ignored.
        dMNewMessageActivityViewModel.followingState.observe(this, Observer {
            it ?: return@Observer
            when(it) {
                StreamerSearchViewModel.LoadState.Progress -> {
                    dMNewMessageActivityViewModel.followingHolder.state.set(LoadState.PROGRESS)
                }
                StreamerSearchViewModel.LoadState.Retry -> {
                    dMNewMessageActivityViewModel.followingHolder.state.set(LoadState.PROGRESS_RETRY)
                }
                StreamerSearchViewModel.LoadState.Success -> {
                    dMNewMessageActivityViewModel.followingHolder.state.set(LoadState.SUCCESS)
                }
                StreamerSearchViewModel.LoadState.Error -> {
                    dMNewMessageActivityViewModel.followingHolder.state.set(LoadState.ERROR)
                }
                StreamerSearchViewModel.LoadState.LoadNextError -> {
                    dMNewMessageActivityViewModel.followingHolder.state.set(LoadState.LOAD_NEXT_ERROR)
                }
            }
        })

        // Same mapping as the following state, applied to the name search holder.
        dMNewMessageActivityViewModel.nameLoadState.observe(this, Observer {
            it ?: return@Observer
            val holder = dMNewMessageActivityViewModel.nameHolder
            when(it) {
                StreamerSearchViewModel.LoadState.Progress -> holder.state.set(LoadState.PROGRESS)
                StreamerSearchViewModel.LoadState.Retry -> holder.state.set(LoadState.PROGRESS_RETRY)
                StreamerSearchViewModel.LoadState.Success -> holder.state.set(LoadState.SUCCESS)
                StreamerSearchViewModel.LoadState.Error -> holder.state.set(LoadState.ERROR)
                StreamerSearchViewModel.LoadState.LoadNextError -> holder.state.set(LoadState.LOAD_NEXT_ERROR)
            }
        })

        // Same mapping again, applied to the display-id search holder.
        dMNewMessageActivityViewModel.displayIdLoadState.observe(this, Observer {
            it ?: return@Observer
            val holder = dMNewMessageActivityViewModel.displayIdHolder
            when(it) {
                StreamerSearchViewModel.LoadState.Progress -> holder.state.set(LoadState.PROGRESS)
                StreamerSearchViewModel.LoadState.Retry -> holder.state.set(LoadState.PROGRESS_RETRY)
                StreamerSearchViewModel.LoadState.Success -> holder.state.set(LoadState.SUCCESS)
                StreamerSearchViewModel.LoadState.Error -> holder.state.set(LoadState.ERROR)
                StreamerSearchViewModel.LoadState.LoadNextError -> holder.state.set(LoadState.LOAD_NEXT_ERROR)
            }
        })

        dMNewMessageActivityViewModel.apngManager = apngManager
        // LiveData keeps this value, so the pageState observer registered later still receives
        // FollowingPage once the activity starts.
        dMNewMessageActivityViewModel.pageState.value = StreamerSearchViewModel.Page.FollowingPage

        // The binding is typed nullable, so each later use goes through a safe call.
        val binding: DmFragmentBinding? = DataBindingUtil.setContentView(
            this, R.layout.dm_new_message_activity
        )

        composeButtonState.visible.set(false)
        composeButtonState.enabled.set(false)
        composeButtonState.title.set(getString(R.string.liveglobal_messages_button_writemessage))
        binding?.setDmPost(composeButtonState)
        binding?.setDmList(dMNewMessageActivityViewModel)
        // Passing this activity as dmSearch lets the layout call the MenuListener methods below.
        binding?.setDmSearch(this)

        dMNewMessageActivityViewModel.pageState.observe(this, Observer {
            binding.apply {
                // Every page change, null included, resets all three cursors: hasNext becomes
                // true, loaded items, loading and text are cleared, so the next page pages from
                // its start.
                dMNewMessageActivityViewModel.nameCursor.hasNext = true
                dMNewMessageActivityViewModel.nameCursor.hasLoadedItems = false
                dMNewMessageActivityViewModel.nameCursor.isLoading = false
                dMNewMessageActivityViewModel.nameCursor.text = null
                dMNewMessageActivityViewModel.displayIdCursor.hasNext = true
                dMNewMessageActivityViewModel.displayIdCursor.hasLoadedItems = false
                dMNewMessageActivityViewModel.displayIdCursor.isLoading = false
                dMNewMessageActivityViewModel.displayIdCursor.text = null
                dMNewMessageActivityViewModel.followingCursor.isLoading = false
                dMNewMessageActivityViewModel.followingCursor.hasNext = true
                dMNewMessageActivityViewModel.followingCursor.text = null
                dMNewMessageActivityViewModel.followingCursor.hasLoadedItems = false
            }
            // A null page stops here, after the cursors have already been reset.
            if(it == null) return@Observer
            when(it) {
                StreamerSearchViewModel.Page.SearchPage -> {
                    binding?.pagerContainer?.visibility = View.GONE
                    binding?.searchContainer?.visibility = View.VISIBLE
                    // The search page shows the search container and marks the view model as
                    // loading and refreshing.
                    dMNewMessageActivityViewModel.loading.set(true)
                    dMNewMessageActivityViewModel.refreshing.value = true
                }
                StreamerSearchViewModel.Page.FollowingPage -> {
                    binding?.pagerContainer?.visibility = View.VISIBLE
                    binding?.searchContainer?.visibility = View.GONE
                    dMNewMessageActivityViewModel.loading.set(false)
                    // Switching to the following page hides the keyboard, clears the search page,
                    // then loads the first page of the following list.
                    dMNewMessageSearchFragment.hideKeyboard()
                    dMNewMessageSearchFragment.clearSearchPage()
                    dMNewMessageFollowingFragment.loadFirst(false)
                }
                else -> {
                }
            }
        })

        // Both tags must exist in the layout with these fragment types, because the non-null casts
        // fail otherwise.
        dMNewMessageSearchFragment = supportFragmentManager.findFragmentByTag("search_fragment") as DMNewMessageSearchFragment
        dMNewMessageFollowingFragment = supportFragmentManager.findFragmentByTag("following_fragment") as DMNewMessageFollowingFragment
    }


    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the mini player is attached to the content root each time the
        // activity returns to the foreground.
        val miniPlayerManager = LineCastApp.getInstance()
            .pipPlayer
        miniPlayerManager
            .showMiniPlayer(findViewById<View>(android.R.id.content) as ViewGroup)
    }
    override fun backEvent(v: View) {
        // The layout's back control uses the default back handling, which this activity does not
        // override.
        super.onBackPressed()
    }

    override fun menuItemEvent1(v: View) {
    }

    override fun menuItemEvent2(v: View) {
    }

    override fun profileEvent(v: View) {
    }

}
