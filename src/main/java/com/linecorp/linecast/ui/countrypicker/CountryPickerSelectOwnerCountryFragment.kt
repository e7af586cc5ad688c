/*
 * Shows a searchable country list with a letter slide bar, through which the user picks an owner
 * country. It is backed by a CountryPickerViewModel scoped to the host activity, so other
 * fragments of that activity share the same state. onCreateView inflates and binds the layout,
 * then onActivityCreated runs initView before initViewModel. Typing in the search box filters
 * countries and rebuilds sections and rows on the view model, and the result replaces the
 * adapter's items. Tapping a row marks it selected and asks for confirmation, and
 * selectOwnerCountry launches a search coroutine whose result either makes the row the only entry
 * of countryRows or restores the previous selection.
 */
package com.linecorp.linecast.ui.countrypicker

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.ButterKnife
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.databinding.CountryPickerBinding2
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.linecast.ui.common.listing.ListingAdapter
import com.linecorp.linecast.util.ClickableTextUtils
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.live.R
import kotlinx.android.synthetic.main.fragment_country_picker_select.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onEditorAction

class CountryPickerSelectOwnerCountryFragment : Fragment()
    , CountryPickerSlideBar.OnLetterChangeListener
    , CountrySelectListener {

    // Set from the inflated view in onCreateView, and initView dereferences it with !!, so it must
    // be bound before onActivityCreated runs.
    var dataBinding: CountryPickerBinding2? = null

    // Taken from the activity, not the fragment, so the instance is shared across the activity. If
    // the fragment has no activity on first access, lazy caches null and every later use is
    // skipped.
    private val countryPickerViewModel: CountryPickerViewModel? by lazy {
        activity?.run {
            ViewModelProviders
                .of(this)
                .get(CountryPickerViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_country_picker_select, container, false)
        dataBinding = DataBindingUtil.bind(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView runs before initViewModel, and both rely on viewLifecycleOwner, which exists
        // once onCreateView has returned a view.
        initView()
        initViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        ButterKnife.unbind(this)
    }

    // Null or empty letters are ignored, and so is every letter while sections is null. A found
    // section index is shifted by frequentItems.size because frequent items come first in the
    // list: with 3 frequent items and a letter at section index 2, the list scrolls to position 5,
    // aligned to the top. A letter with no matching section scrolls to the top.
    override fun onLetterChange(letter: String?) {
        letter ?: return
        if (TextUtils.isEmpty(letter)) return
        countryPickerViewModel?.sections ?: return
        // change text view(big letter)
        requireView().tv_letter.visibility = View.VISIBLE
        requireView().tv_letter.text = letter
        // select recycler pos
        val index = countryPickerViewModel?.sections!!.indexOf(LetterItem2(letter))
        if (index != -1) {
            (requireView().pick_recycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index + countryPickerViewModel?.frequentItems!!.size, 0)
        } else {
            (requireView().pick_recycler.layoutManager as LinearLayoutManager).scrollToPosition(0)
        }
    }

    // Hides the big letter overlay shown by onLetterChange.
    override fun onReset() {
        requireView().tv_letter.visibility = View.GONE
    }

    // Taps on an already-selected country, or on a row already in countryRows, do nothing.
    // Otherwise the tapped item is marked selected and each row in countryRows is unselected
    // before the confirmation dialog opens. Both dialog listeners receive the item and this
    // fragment.
    override fun onCountryItemSelectEvent(pickItem: CountryPickItem) {
        if (pickItem?.country?.get()?.isSelected() == true) {
            return
        }
        if (countryPickerViewModel?.countryRows?.contains(pickItem) == true) {
            return
        }
        if (pickItem != null) {
            pickItem.country.get()?.selected?.set(true)
            countryPickerViewModel?.countryRows?.forEach {
                it.country.get()!!.selected.set(false)
            }
            UiUtil.askOkCancelWithButtons(context, LineCastApp.getInstance()
                .getString(R.string.liveglobal_signup_popup_confirmcountry, pickItem.country.get()?.getName()),
                    CountryConfirmListener(pickItem, getString(R.string.liveglobal_signup_button_confirm), this, pickItem),
                    CountryCancelListener(pickItem, getString(R.string.common_cancel), this, pickItem))
        }
    }

    private fun initViewModel() {
        countryPickerViewModel?.isRefreshing?.let {
            // requestLayout on the parent lets the search bar re-measure after the cancel button
            // appears or disappears.
            it.observe(viewLifecycleOwner, Observer {
                requireView().search_edit_cancel.visibility = if (it) View.VISIBLE else View.GONE
                requireView().search_edit_cancel.parent?.requestLayout()
            })
        }
    }

    fun initView() {
        // init frequent selected
        arguments?.run {
            // The code in the arguments is matched case-insensitively against locale. Both Country
            // entries among the frequent items and the full countries list are checked, so one
            // country can be marked in both places.
            val selectedCountryCode = getString(A_SELECTED_COUNTRY_CODE)
            if (!ClickableTextUtils.isBlank(selectedCountryCode)) {
                countryPickerViewModel?.run {
                    this.frequentItems.forEach {
                        if (it is Country && selectedCountryCode.toLowerCase() == it.locale.toLowerCase()) {
                            it.selected.set(true)
                        }
                    }
                    this.countries.forEach {
                        if (selectedCountryCode.toLowerCase() == it.locale.toLowerCase()) {
                            it.selected.set(true)
                        }
                    }
                }
            }
        }

        // The slide bar's content is rebuilt on every change: "☆" first, then the section titles,
        // and invalidate redraws it.
        countryPickerViewModel?.sectionTitles?.observe(viewLifecycleOwner, Observer<ArrayList<String>> {
            val slideBar = dataBinding!!.slideBar
            slideBar.mContentList.clear()
            slideBar.mContentList.add("☆")
            slideBar.mContentList.addAll(it)
            slideBar.invalidate()
        })
        // init adapter
        // -- get selected item position
        val adapter = ListingAdapter(context!!)
        adapter.listener = this
        // Adapter order is frequent items followed by sections, which
        // CountryListUtils.addCountryList expands together with countryRows.
        val allItems = ArrayList<CountryItem>()
        countryPickerViewModel?.frequentItems?.let { allItems.addAll(it) }
        countryPickerViewModel?.sections?.let { allItems.addAll(it) }
        val allRows = CountryListUtils.addCountryList(allItems, countryPickerViewModel?.countryRows)
        // With no selected row this stays 0, so the list opens at the top. The first selected
        // CountryPickItem wins.
        var selectedPos = 0
        if (allRows != null) {
            for (index in allRows.indices) {
                val listItem = allRows[index]
                if (listItem is CountryPickItem && listItem.country.get()?.selected?.get() == true) {
                    selectedPos = index
                    break
                }
            }
        }
        adapter.setItems(allRows)

        requireView().pick_recycler.adapter = adapter


        requireView().pick_recycler.layoutManager = LinearLayoutManager(context)
        if (selectedPos >= 0 && selectedPos < adapter.itemCount) {
            requireView().pick_recycler.scrollToPosition(selectedPos)
        }

        requireView().et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs on every edit with the trimmed text. The lambda's result becomes the
                // adapter's new item list.
                updateSearchCountryList(
                        s.toString().trim()) { searchString ->
                    countryPickerViewModel?.run {
                        val allItems = ArrayList<CountryItem>()
                        // Search source
                        this.allCountries.clear()
                        // A country matches when its name or sort key contains the text, ignoring
                        // case. allCountries is cleared first, so it holds only the current
                        // matches.
                        this.countries.forEach {
                            if (it.getName()!!.toLowerCase().contains(searchString.toLowerCase()) ||
                                    it.getSortKey()!!.toLowerCase().contains(searchString.toLowerCase())
                            ) {
                                this.allCountries.add(it)
                            }
                        }

                        // isLoading is true whenever there is search text, and isEmpty only when
                        // searching finds nothing. For example, text with no matches sets both to
                        // true. Clearing the text sets both to false and brings back all frequent
                        // items.
                        isLoading.set(searchString.isNotEmpty())
                        isEmpty.set(isLoading.get() && this.allCountries.size == 0)

                        if (!isLoading.get()) {
                            allItems.addAll(this.frequentItems)
                        } else {
                            val frequentSearchedRows = ArrayList<CountryItem>()
                            this.frequentItems.forEach {
                                // SearchTextItem entries pass regardless of the text. The frequent
                                // block is added only when more than one item passes, so a lone
                                // passing item is dropped.
                                if (it is SearchTextItem ||
                                        it!!.getName()!!.toLowerCase().contains(searchString.toLowerCase()) ||
                                        it.getSortKey()!!.toLowerCase().contains(searchString.toLowerCase())
                                ) {
                                    frequentSearchedRows.add(it)
                                }
                            }
                            if (frequentSearchedRows.size > 1) allItems.addAll(frequentSearchedRows)
                        }
                        // Add sections
                        this.sections = CountryListUtils.buildSections(this.allCountries)
                        allItems.addAll(this.sections ?: listOf())
                        // Add rows (formatting adapter)
                        CountryListUtils.addCountryList(allItems, this.countryRows)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Enter only hides the keyboard, because filtering already happens live in the text
        // watcher.
        requireView().et_search.onEditorAction(Dispatchers.Main) { _, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideKeyboardFromView(context, requireView().et_search)
            }
        }

        dataBinding!!.slideBar.setOnLetterChangeListener(this)

        requireView().toolbar.setNavigationOnClickListener {
            activity!!.onBackPressed()
        }
        requireView().search_edit_text_clear.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty string, which restores the
            // unfiltered list.
            requireView().et_search.setText("")
        }
        requireView().search_edit_cancel.setOnClickListener {
            requireView().et_search.setText("")
            KeyboardUtils.hideKeyboardFromView(activity!!, requireView().et_search)
        }

        dataBinding?.setViewModel(countryPickerViewModel)

        // The layout listener receives the activity and the shared view model.
        view?.addOnLayoutChangeListener(CountryLayoutListener(requireActivity(), countryPickerViewModel))
    }

    // Calls dataUpdate synchronously and replaces the adapter's items with its result. The
    // recycler's adapter must be the ListingAdapter set in initView, or the cast throws.
    fun updateSearchCountryList(searchString: String, dataUpdate: (String) -> List<ListItem>?) {
        (requireView().pick_recycler.adapter as ListingAdapter).setItems(dataUpdate(searchString))
    }

    // The launch uses viewModelScope, so it can finish after this fragment's view is gone. On
    // success countryRows holds only this item. On failure the item is unselected and every row in
    // countryRows is selected again, undoing the reset done in onCountryItemSelectEvent.
    fun selectOwnerCountry(pickItem: CountryPickItem) {
        countryPickerViewModel?.run {
            // Throws if the item has no country or the country has no name.
            val countryName = pickItem.country.get()!!.getName()!!
            viewModelScope.launch(block = CountrySearchCoroutine(countryName) {
                if (it.isSuccess && pickItem.country.get() != null) {
                    countryPickerViewModel?.countryRows?.clear()
                    countryPickerViewModel?.countryRows?.add(pickItem)
                }
                if (it.isFailure) {
                    pickItem.country.get()!!.selected.set(false)
                    countryPickerViewModel?.countryRows?.forEach {
                        it.country.get()!!.selected.set(true)
                    }
                }
            })
        }
    }


    class CountryHolder(@JvmField var country: Country)

    companion object {
        /**
         * Argument key written by newInstance and read back in initView.
         */
        private const val A_SELECTED_COUNTRY_CODE = "selectedCountryCode"

        /**
         * The code passed here is matched by locale in initView to pre-select and scroll to that
         * country.
         */
        fun newInstance(selectedCountryCode: String): CountryPickerSelectOwnerCountryFragment {
            val args = Bundle()
            args.putString(A_SELECTED_COUNTRY_CODE, selectedCountryCode)
            val fragment = CountryPickerSelectOwnerCountryFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
