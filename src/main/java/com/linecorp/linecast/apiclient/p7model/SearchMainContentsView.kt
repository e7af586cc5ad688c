/*
 * Gathers search contents: categories, debates, lowLevelStreamViews and main countries, all
 * nullable; as a plain class it compares by identity, not value.
 */
package com.linecorp.linecast.apiclient.p7model

class SearchMainContentsView(val categories: ArrayList<Category>?,
                             val debateViews: ArrayList<SearchDebateView>?,
                             val lowLevelStreamViews: ArrayList<SearchCategoryStreamView>?,
                             val mainCountries: ArrayList<String>?)
