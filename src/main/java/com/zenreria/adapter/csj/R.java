package com.zenreria.adapter.csj;

public final class R {
    private R() {
    }
}
