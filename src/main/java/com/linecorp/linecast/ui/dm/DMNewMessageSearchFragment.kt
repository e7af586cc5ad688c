/*
 * Runs a people search for starting a new message inside a two-level tab pager, sharing a
 * StreamerSearchViewModel with its host activity. Observers on that model drive the view:
 * refreshing enables or disables the search box, query either starts name and display-id searches
 * or resets the hint and hides the tabs, and searchPage feeds loaded results back into the model.
 * The search box writes query when the keyboard's search action fires, and the bound layout calls
 * back into the SearchEventListener methods for cancel and clear.
 */
package com.linecorp.linecast.ui.dm

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.linecorp.linecast.R as LinecastR
import com.linecorp.linecast.databinding.DmTabsBinding
import com.linecorp.linecast.ui.dm.callback.SearchEventListener
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.live.R

class DMNewMessageSearchFragment : Fragment(), SearchEventListener {

    lateinit var editText: EditText
    lateinit var dMNewMessageActivityViewModel: StreamerSearchViewModel
    lateinit var searchAdapter: SearchTypePagerAdapter
    var layoutManager: LinearLayoutManager? = null

    override fun searchBarEvent(v: View) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.dm_new_message_search_fragment, container, false)
        val binding = DataBindingUtil.bind<DmTabsBinding>(rootView)

        // The model is scoped to the activity, so this fragment and its activity read and write
        // the same LiveData; activity!! throws if the fragment is not attached.
        dMNewMessageActivityViewModel = ViewModelProviders.of(activity!!).get(StreamerSearchViewModel::class.java)

        // LiveData delivers to these observers only once the view lifecycle is started, after the
        // binding block below has assigned editText, so the lateinit field is set when they run.
        dMNewMessageActivityViewModel.refreshing.observe(viewLifecycleOwner, Observer {
            if (it) {
                setupSearchEditText()
            } else {
                editText.isEnabled = false
                editText.clearFocus()
            }
        })

        dMNewMessageActivityViewModel.query.observe(viewLifecycleOwner, Observer {
            if (!TextUtils.isEmpty(it)) {
                dMNewMessageActivityViewModel.searchByName(false)
                dMNewMessageActivityViewModel.searchByDisplayId(false)
                view!!.findViewById<TabLayout>(LinecastR.id.tabLayout).visibility = View.VISIBLE
                view!!.findViewById<View>(LinecastR.id.lines).visibility = View.VISIBLE
            } else {
                // TextUtils.isEmpty treats null as empty, so clearing query to null also lands
                // here.
                dMNewMessageActivityViewModel.queryField.set(getString(R.string.liveglobal_newmessage_desc_searchfornewpeople))
                dMNewMessageActivityViewModel.progressVisible.set(true)
                view!!.findViewById<TabLayout>(LinecastR.id.tabLayout).visibility = View.INVISIBLE
                view!!.findViewById<View>(LinecastR.id.lines).visibility = View.INVISIBLE
            }
        })

        dMNewMessageActivityViewModel.searchPage.observe(viewLifecycleOwner, Observer {
            // Loaded pages are passed on only while not on FollowingPage; results arriving there
            // are dropped.
            if (dMNewMessageActivityViewModel.pageState.value != StreamerSearchViewModel.Page.FollowingPage) {
                dMNewMessageActivityViewModel.onPageLoaded(it)
            }
        })

        searchAdapter = SearchTypePagerAdapter(this)
        binding?.run {
            setTabAdapter(searchAdapter)
            viewPager.adapter = searchAdapter
            setListState(dMNewMessageActivityViewModel)
            setSearchHandler(this@DMNewMessageSearchFragment)
            editText = searchBarBinding.searchEditText
            // Each tab gets an inflated custom view whose title is taken from the model's history
            // list at the tab's position.
            TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.customView = getCustomTabView(activity, position)
            }).attach()
        }
        return rootView
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideKeyboard(activity)
    }

    /**
     * Only a SearchPage state switches to FollowingPage; any other state is left as is.
     */
    override fun searchCancelEvent(v: View) {
        if (dMNewMessageActivityViewModel.pageState.value == StreamerSearchViewModel.Page.SearchPage) {
            dMNewMessageActivityViewModel.pageState.value = StreamerSearchViewModel.Page.FollowingPage
        }
    }

    override fun searchClearEvent(v: View) {
        clearSearchPage()
        KeyboardUtils.showKeyboard(activity)
    }

    /**
     * Setting query to null makes the query observer take its empty branch, which hides the tabs
     * and lines.
     */
    fun clearSearchPage() {
        editText.setText(null)
        dMNewMessageActivityViewModel.query.value = null
        dMNewMessageActivityViewModel.progressVisible.set(true)
        dMNewMessageActivityViewModel.queryField.set(getString(R.string.liveglobal_newmessage_desc_searchfornewpeople))
    }

    /**
     * Emptying the text fires onTextChanged, which hides the clear button before the keyboard is
     * dismissed.
     */
    fun hideKeyboard() {
        editText.setText(null)
        val hostContext = context
        KeyboardUtils.hideKeyboardFromView(hostContext, editText)
    }

    private fun setupSearchEditText() {
        // Enabling, focusing and showing the keyboard are delayed by 300 ms rather than done at
        // once.
        editText.postDelayed({
            editText.isEnabled = true
            editText.isFocusable = true
            editText.requestFocus()
            KeyboardUtils.showKeyboard(activity)
        }, 300)

        editText.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                view!!.findViewById<ViewPager2>(LinecastR.id.viewpager).currentItem = 0
                // Trim ASCII whitespace/control characters, then leading/trailing ideographic spaces
                dMNewMessageActivityViewModel.query.value = editText.text.toString().trim { it <= ' ' }.replace("(^\u3000+)|(\u3000+$)".toRegex(), "")
                KeyboardUtils.hideKeyboard(activity)
                // Returning true consumes the search action; any other action returns false, so
                // the default handling applies.
                return@OnEditorActionListener true
            }
            false
        })

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text changes can arrive when the fragment is no longer alive, and then the clear
                // button state is not touched.
                if (!FragmentUtils.isAlive(this@DMNewMessageSearchFragment)) return
                dMNewMessageActivityViewModel.clearVisible.set(!TextUtils.isEmpty(s))
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // The listener is a stateless singleton object and acts only on the view it is given.
        editText.onFocusChangeListener = FocusKeyboardListener
        editText.setOnClickListener {
            // Tapping the box clears the query, which hides the tabs again through the query
            // observer.
            dMNewMessageActivityViewModel.query.value = null
        }
    }

    private object FocusKeyboardListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Showing the keyboard is posted so that it runs after the focus change has
                // finished.
                view.post { KeyboardUtils.showKeyboardForView(view.context, view) }
            } else {
                KeyboardUtils.hideKeyboardFromView(view.context, view)
            }
        }
    }

    /**
     * The history list must hold an entry for every tab position, or the lookup throws.
     */
    private fun getCustomTabView(context: Context?, position: Int): View {
        val tab = LayoutInflater.from(context).inflate(R.layout.tab_text_search_page_custom, null)
        val title = tab.findViewById<View>(androidx.media.R.id.title) as TextView
        title.text = dMNewMessageActivityViewModel.history[position]
        return tab
    }

}
