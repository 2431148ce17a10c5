package com.welvevex.bookshare.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the tab and publish fragments. Hosts (MainActivity, PublishActivity) keep them as
 * BaseFragment and forward onActivityResult to the current one.
 */
public class BaseFragment extends Fragment {

    /** Log tag, the simple name of the concrete fragment. */
    protected final String TAG = getClass().getSimpleName();

}
