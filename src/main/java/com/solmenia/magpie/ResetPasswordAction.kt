/*
 * Sends a password-reset request for an account and email to the talk server, forwarding only a
 * ResetPasswordResponse to the view model; any other reply is dropped.
 */
package com.solmenia.magpie

import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserRequest

class ResetPasswordAction(
    private val activity: MainActivity,
    private val account: UInt,
    private val email: String
) {
    suspend operator fun invoke() {
        val event = UserRequest.userResetPassword(
            activity.viewMdl.talkServer,
            account, email
        )
        if (event != null && event is UserEvent.ResetPasswordResponse) {
            activity.viewMdl.onResponse(event)
        }
    }
}
