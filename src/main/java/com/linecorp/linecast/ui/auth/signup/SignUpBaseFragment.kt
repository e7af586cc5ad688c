/*
 * Gives sign-up fragments a shared progress dialog that is created with each view and dismissed on
 * destroy, and that subclasses toggle with showProgress and hideProgress.
 */
package com.linecorp.linecast.ui.auth.signup

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.live.R

open abstract class SignUpBaseFragment : P7BaseFragment() {
    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Dismisses a dialog left from an earlier view before replacing it, so only one instance
        // stays live.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(requireContext(), R.style.AppThemeProgressDialog)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Does nothing before onCreateView has created the dialog, or when it is already showing.
     */
    protected fun showProgress() {
        progressDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    protected fun hideProgress() {
        progressDialog?.let {
            if (it.isShowing) {
                // hide keeps the dialog instance for reuse; it is dismissed for good when replaced or in onDestroy.
                it.hide()
            }
        }
    }

    override fun onDestroy() {
        progressDialog?.dismiss()
        super.onDestroy()
    }
}
