package com.obrira.kuke.ui.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.BaseActivity;

/**
 * Hosts the two steps of binding a bank card: step 1 replaces itself with step 2 in the same
 * container, and step 2 finishes this activity on success.
 */
public class AddBankCardActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, AddBankCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, AddBankCardStep1Fragment.newInstance()).commit();
        }
    }
}
