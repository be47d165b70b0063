package com.telvetec.wisleapp.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: a support-library Fragment, so they live in a FragmentActivity's pager.
 */
public class BaseFragment extends Fragment {
}
