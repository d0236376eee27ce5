/*
 * Key function that ignores its item and always returns null.
 */
package com.solmenia.magpie.screen

val ItemKeyNone: (Any?) -> Any? = { null }
