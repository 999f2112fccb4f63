/*
 * Shows the company wallet screen with the company name from the stored customer, a manager line
 * from resources, a balance and an embedded TradesFragment listing the trades. The balance starts
 * at zero and is replaced by the server value. That request runs in onStart, so the balance is
 * fetched again each time the screen comes back into view.
 */
package com.obrira.kuke.ui.mine.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.PreferenceUtil;

import retrofit.client.Response;

/**
 * 企业钱包界面
 */
public class CompanyWalletActivity extends BaseActivity {

    private TextView account; //账户余额

    private TextView companyName; //公司名

    private TextView manager; // 管理人

    public static Intent generateIntent(Context context) {
        return new Intent(context, CompanyWalletActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_wallet);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        account = (TextView) findViewById(R.id.tvAccount);
        companyName = (TextView) findViewById(R.id.tv_company_name);
        manager = (TextView) findViewById(R.id.tv_company_manager);

        // The string resource is parsed as HTML, so any markup in it is rendered as styled text.
        manager.setText(Html.fromHtml(getResources().getString(R.string.company_wallet_manager)));
        // Shows 0.0, formatted through the same string as the real balance, until the request in
        // onStart answers.
        account.setText(getString(R.string.company_account_is, 0.0f));
        companyName.setText(PreferenceUtil.getInstance().getCustomer().getCompanyName());

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy; the restored one gets this
        // context here.
        if (savedInstanceState == null) {
            TradesFragment fragment = new TradesFragment();
            // The fragment starts its detail screens with this context, so it is handed over
            // before the transaction commits.
            fragment.setContext(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        } else {
            ((TradesFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).setContext(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Queries by the stored customer's company id. Only success is overridden, so a failed
        // request leaves the previous text and goes to AppCallback's default handling.
        getAppContext().getHttpService().getCompanyAccount(PreferenceUtil.getInstance().getCustomer().getCompanyId(), new AppCallback<Float>() {
            @Override
            public void success(Float balance, Response response) {
                account.setText(getString(R.string.company_account_is, balance));
            }
        });
    }
}
