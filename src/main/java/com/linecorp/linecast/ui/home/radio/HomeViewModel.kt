/*
 * An empty ViewModel with no state or methods of its own.
 */
package com.linecorp.linecast.ui.home.radio

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel()
