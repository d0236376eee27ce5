/*
 * Click handler that forwards each click to the supplied onClickLogin callback.
 */
package com.solmenia.magpie.screen

internal class LoginClickAction(
    private val onClickLogin: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onClickLogin()
    }
}
