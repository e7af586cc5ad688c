/*
 * Two nullable country lists for search: main countries and all countries.
 */
package com.linecorp.linecast.apiclient.p7model

class SearchCountryView(val mainCountries: ArrayList<String>?,
                        val countries: ArrayList<String>?)
