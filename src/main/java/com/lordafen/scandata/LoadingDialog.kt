/*
 * Shows a dialog fragment with a text message that the user cannot dismiss. newInstance puts the
 * message in the arguments Bundle under "message", and onCreateView reads it back from there.
 * Create instances only through newInstance, because requireArguments throws if no arguments were
 * set.
 */
package com.lordafen.scandata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class LoadingDialog : DialogFragment() {
    private var root: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = layoutInflater.inflate(R.layout.sf_dialog_loading, container, false)
        val loadingTextView = root!!.findViewById<TextView>(R.id.loadingTextView)
        // Back press and outside touches cannot dismiss it, so the code that showed it must
        // dismiss it.
        isCancelable = false
        loadingTextView.text = requireArguments().getString("message")
        return root
    }

    companion object {
        fun newInstance(message: String?): LoadingDialog {
            val bundle = Bundle()
            bundle.putString("message", message)
            val dialog = LoadingDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
