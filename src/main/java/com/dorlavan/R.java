package com.dorlavan;

public final class R {

    private R() {
        /* do nothing */
    }
}
