/*
 * Fragment base that casts the host activity to BaseActivity and its Application to AppContext;
 * getAppContext returns null while detached.
 */
package com.obrira.kuke.ui.common.fragment;

import android.support.v4.app.Fragment;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.ui.common.BaseActivity;

public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public AppContext getAppContext(){
        return getActivity()!=null?(AppContext) getActivity().getApplication():null;
    }
}
