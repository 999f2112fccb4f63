/*
 * Base dialog fragment that gives subclasses typed access to the app's AppContext application
 * object.
 */
package com.obrira.kuke.ui.common.fragment.dialog;

import android.support.v4.app.DialogFragment;

import com.obrira.kuke.AppContext;

public class BaseDialogFragment extends DialogFragment {
    public AppContext getAppContext() {
        // Casts the hosting activity's application, so it only works while the fragment is
        // attached to an activity.
        return  (AppContext) getActivity().getApplication();
    }
}
