package com.solmenia.magpie;

/**
 * Declares no members, so any use of it can rest only on the type itself.
 */
public final class PieApp_ComponentTreeDeps {
}
