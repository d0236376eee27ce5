package com.solmenia.magpie.stublite;

public final class R {
    private R() {}
}
