package com.zenreria.adapter.gdt;

public final class R {
    private R() {}
}
