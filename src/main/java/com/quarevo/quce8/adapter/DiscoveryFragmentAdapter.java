/*
 * Adds no behaviour of its own: page count, titles and fragment lookup all come from the
 * superclass, using the arrays passed to the constructor.
 */
package com.quarevo.quce8.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The Discovery tab's pages, paged the same way as Home's categories.
 */
public class DiscoveryFragmentAdapter extends HomeCategoryFragmentAdapter {

    public DiscoveryFragmentAdapter(FragmentManager fm, int behavior, Fragment[] fragments, String[] titles) {
        super(fm, behavior, fragments, titles);
    }
}
