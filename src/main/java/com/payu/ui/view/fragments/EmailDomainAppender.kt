package com.payu.ui.view.fragments

import com.payu.ui.viewmodel.EmailViewModel

class EmailDomainAppender(
    val viewModel: EmailViewModel
) : (String) -> Unit {
    override fun invoke(domain: String) {
        val email = viewModel.currentEmail
        // Keeps the part before '@' and appends the chosen domain
        viewModel.emailLiveData.value =
            email?.subSequence(0, email.indexOf('@')).toString() + domain
    }
}
