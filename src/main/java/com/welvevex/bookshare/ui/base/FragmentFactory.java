/*
 * Hands out one lazily created, cached fragment per known tag, so navigation reuses the same
 * instance instead of building a new one each time. The cache lives in static fields, so it is
 * shared by every caller and lasts as long as the class stays loaded.
 */
package com.welvevex.bookshare.ui.base;

import android.util.Log;

import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.ui.message.MessageRecentActivity;
import com.welvevex.bookshare.ui.person.JAPPersonFragment;
import com.welvevex.bookshare.ui.publish.JAPSearchBookFragment;
import com.welvevex.bookshare.ui.publish.ManualInputFragment;
import com.welvevex.bookshare.ui.publish.ScanInputFragment;

import java.util.HashMap;
import java.util.Map;

public enum FragmentFactory {
    INSTANCE;
    private Map<String, BaseFragment> frags = new HashMap<String, BaseFragment>();
    private static HomeFragment homeFragment;
    private static JAPPersonFragment personFragment;
    private static MessageRecentActivity messageFragment;
    private static ScanInputFragment scanInputFragment;
    private static ManualInputFragment manualInputFragment;
    private static JAPSearchBookFragment searchBookFragment;

    /**
     * Tags are compared in order against each fragment's FRAGMENT_TAG. An unknown tag returns
     * null, and a null tag throws NullPointerException from equals.
     */
    public static BaseFragment getFragmentByTag(String tag) {
        BaseFragment fragment = null;
        Log.d("FragmentFactory", "new " + tag);
        if (tag.equals(HomeFragment.FRAGMENT_TAG)) {
            // Created on the first request only; later calls with the same tag return this
            // instance.
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            fragment = homeFragment;
        } else if (tag.equals(JAPPersonFragment.FRAGMENT_TAG)) {
            if (personFragment == null) {
                personFragment = new JAPPersonFragment();
            }
            fragment = personFragment;
        } else if (tag.equals(MessageRecentActivity.FRAGMENT_TAG)) {
            if (messageFragment == null) {
                // Stored as MessageRecentActivity but returned as a BaseFragment, so that class
                // must extend BaseFragment.
                messageFragment = new MessageRecentActivity();
            }
            fragment = messageFragment;
        } else if (tag.equals(ScanInputFragment.FRAGMENT_TAG)) {
            if (scanInputFragment == null) {
                scanInputFragment = new ScanInputFragment();
            }
            fragment = scanInputFragment;
        } else if (tag.equals(JAPSearchBookFragment.FRAGMENT_TAG)) {
            if (searchBookFragment == null) {
                searchBookFragment = new JAPSearchBookFragment();
            }
            fragment = searchBookFragment;
        } else if (tag.equals(ManualInputFragment.FRAGMENT_TAG)) {
            if (manualInputFragment == null) {
                manualInputFragment = new ManualInputFragment();
            }
            fragment = manualInputFragment;
        }
        return fragment;
    }

}
