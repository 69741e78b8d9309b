package com.galranor.scatesdk;

public final class R {

    // Private constructor to prevent instantiation
    private R() {}
}
