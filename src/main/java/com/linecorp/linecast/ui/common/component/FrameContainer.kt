/*
 * Plain FrameLayout subclass, built from a Context only, adding no behavior.
 */
package com.linecorp.linecast.ui.common.component

import android.content.Context
import android.widget.FrameLayout

class FrameContainer(context: Context) : FrameLayout(context)
