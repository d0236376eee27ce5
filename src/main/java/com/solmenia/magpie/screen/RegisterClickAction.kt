/*
 * Handles a register click by checking the name, email and password states, in that order. The
 * first check that fails posts an InfoMessageChanged UI event with a localized message to the view
 * model, and no later check runs. onClickRegister is called with the current values only when all
 * three checks pass.
 */
package com.solmenia.magpie.screen

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solmenia.magpie.R
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Constants

internal class RegisterClickAction(
    private val viewMdl: PieViewModel,
    private val context: Context,
    private val onClickRegister: (name: String, email: String, password: UInt) -> Unit,
    private val inputNameState: MutableState<String>,
    private val inputEmailState: MutableState<String>,
    private val inputPasswordState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        if (!validateName(inputNameState)) {
            // Every failure message uses the same INFO_MSG_TIMEOUT duration.
            viewMdl.onUI(UIEvent.InfoMessageChanged(context.getString(R.string.invalid_name_msg), Constants.INFO_MSG_TIMEOUT))
        } else if (!validateEmail(inputEmailState)) {
            viewMdl.onUI(UIEvent.InfoMessageChanged(context.getString(R.string.invalid_email_msg), Constants.INFO_MSG_TIMEOUT))
        } else if (!validatePassword(inputPasswordState)) {
            viewMdl.onUI(UIEvent.InfoMessageChanged(context.getString(R.string.invalid_password_msg), Constants.INFO_MSG_TIMEOUT))
        } else {
            // The password is held as an Int, and toUInt reinterprets a negative value as a large
            // unsigned number, so -1 becomes 4294967295.
            onClickRegister(
                inputNameState.value,
                inputEmailState.value,
                inputPasswordState.intValue.toUInt()
            )
        }
    }
}
