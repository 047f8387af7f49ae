package com.astuetz.viewpager.extensions;

public interface d {
    /**
     * Takes an int index and returns an int; nothing here limits the result.
     */
    int a(int index);
}
