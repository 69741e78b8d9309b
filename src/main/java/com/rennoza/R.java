package com.rennoza;

public final class R {
    private R() {}
}
