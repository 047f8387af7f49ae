package no.dalletro.ui.special;

/**
 * Implemented by a pager adapter whose tabs show an icon and a title, both by resource id.
 */
public interface TabResourceProvider {
    int getIconResId(int position);

    int getTitleResId(int position);
}
