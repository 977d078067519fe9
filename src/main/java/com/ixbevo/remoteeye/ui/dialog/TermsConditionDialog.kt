/*
 * Dialog fragment for the terms screen, built only through newInstance, which hands it the
 * listener. It inflates its layout, turns off cancelling, finds the three buttons and forwards
 * each click to the matching listener callback. The dialog never dismisses itself on a click, so
 * what happens next depends entirely on the listener.
 */
package com.ixbevo.remoteeye.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixbevo.remoteeye.R

class TermsConditionDialog : DialogFragment() {

    companion object {
        fun newInstance(listener: TermsConditionDialogListener): TermsConditionDialog {
            val dialog = TermsConditionDialog()
            // The listener lives only in this field and is not saved in arguments, so only
            // instances made here have one.
            dialog.listener = listener
            return dialog
        }
    }

    lateinit var readButton: Button
    lateinit var acceptButton: Button
    lateinit var rejectButton: Button
    lateinit var tvTermConditions: TextView

    private lateinit var listener: TermsConditionDialogListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy that the framework restores, as on rotation, has no listener; the recreated
        // splash screen shows a new one.
        if (!::listener.isInitialized) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_terms_conditions, container, true)
        // With cancelling off, Back and outside taps cannot close the dialog, so the user has to
        // choose through the buttons.
        setCancelable(false)
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        // Views must be found first, since setLayout touches the lateinit buttons and would throw
        // if they were unset.
        setLayout()
    }

    private fun findViews(view: View) {
        acceptButton =  view.findViewById(R.id.btnAccept)
        rejectButton = view.findViewById(R.id.btnReject)
        readButton = view.findViewById(R.id.btnRead)
        tvTermConditions = view.findViewById(R.id.tvTermConditions)
    }

    private fun setLayout() {
        // Read leaves the dialog showing.
        readButton.setOnClickListener { listener.onReadClick() }
        acceptButton.setOnClickListener{ listener.onAcceptClick() }
        rejectButton.setOnClickListener { listener.onRejectClick() }
    }

}
