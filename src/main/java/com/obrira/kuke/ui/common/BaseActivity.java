/*
 * Base activity whose getAppContext casts the Application object to AppContext so subclasses can
 * reach shared app services.
 */
package com.obrira.kuke.ui.common;

import android.support.v7.app.AppCompatActivity;

import com.obrira.kuke.AppContext;

@SuppressWarnings("all")
public class BaseActivity extends AppCompatActivity {

    /**
     * 获取全局变量
     */
    public AppContext getAppContext() {
        return (AppContext)getApplication();
    }
}
