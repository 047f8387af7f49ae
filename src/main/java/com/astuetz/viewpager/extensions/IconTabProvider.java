/*
 * Maps a page index to the resource id of that page's icon.
 */
package com.astuetz.viewpager.extensions;

public interface IconTabProvider {
    int getPageIconResId(int index);
}
