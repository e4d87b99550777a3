package com.es.CEdev.base;

import android.app.Fragment;

/**
 * Base of the older screens' pages: a platform fragment, as the hosts built on {@link BaseActivity}
 * look their pages up and stack them with getFragmentManager().
 */
public class BaseFragment extends Fragment {
}
