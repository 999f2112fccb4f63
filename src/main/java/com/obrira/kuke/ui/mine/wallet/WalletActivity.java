/*
 * Shows the signed-in customer's wallet: a balance line, a tab pager with bank cards and coupons,
 * a menu entry to the bill list, and buttons that open the recharge and withdraw screens. onCreate
 * fills the balance from the customer cached in PreferenceUtil. onStart then asks the HTTP service
 * for the current balance and writes it to both the label and the cached customer, so later
 * screens read the fresh figure. Withdrawal needs a stored pay password and at least one card in
 * the bank-card tab's adapter. Each start also asks TutorialsManager for a tutorial step, and
 * onDestroy clears the manager's showing flag.
 */
package com.obrira.kuke.ui.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.SlidingTabsFragment;
import com.obrira.kuke.ui.tutorials.TutorialsManager;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.widget.KukeAlertDialog;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import retrofit.client.Response;

public class WalletActivity extends BaseActivity {
    /**
     * Balance label, set from cached data in onCreate and again when the network balance arrives
     * in onStart.
     */
    private TextView tvAccount;

    public static Intent generateIntent(Context context) {
        return new Intent(context, WalletActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvAccount = (TextView) findViewById(R.id.tvAccount);

        // The cached balance is shown at once, so the label is not empty while the request in
        // onStart is pending.
        tvAccount.setText(getString(R.string.account_is, PreferenceUtil.getInstance().getCustomer().getAccount()));

        // Only on first creation: after a configuration change the fragment manager restores
        // TabsFragment itself, so adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new TabsFragment()).commit();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including when the user comes back from recharge or withdraw, so
        // the balance refreshes afterwards. Only success is handled here, so on failure the cached
        // figure stays.
        getAppContext().getHttpService().getCustomerAccount(PreferenceUtil.getInstance().getCustomer().getCustomerId(), new AppCallback<Float>() {
            @Override
            public void success(Float account, Response response) {
                tvAccount.setText(getString(R.string.account_is, account));
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                Customer customer = preferenceUtil.getCustomer();
                // Saving the updated customer lets WithdrawActivity, which reads the cached
                // customer for its hint and maximum amount, work from the new balance.
                customer.setAccount(account);
                preferenceUtil.saveCustomer(customer);
            }
        });

        checkShowUseTutorials();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared manager's isShowing flag so that a dialog left open when this screen
        // went away does not block later tutorial steps.
        TutorialsManager.close();
        super.onDestroy();
    }

    private void checkShowUseTutorials() {
        // getInstance reuses one static manager but replaces its listener and context with this
        // activity's on every call.
        TutorialsManager tutorialsManager = TutorialsManager.getInstance(this, new TutorialsManager.OnNextListener() {
            @Override
            public void onNext(String currentType, int currentStep) {
                if (TutorialsManager.TYPE_EXPERT.equals(currentType)) {
                    switch (currentStep) {
                    }
                }
            }
        });

        // showTutorials repeats its own checks on the start and finish flags, the stored step and
        // the face, so this call shows nothing unless all of them match.
        if (!tutorialsManager.isTutorialsFinish()) {
            tutorialsManager.showTutorials(TutorialsManager.FACE_MONEY, 4);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wallet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the bill item is handled here; every other item, including the up arrow, goes to
        // the base class.
        switch (item.getItemId()) {
            case R.id.action_bill:
                startActivity(TradesActivity.getIntent(this));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void onRechargeClick(View view) {
        startActivity(RechargeActivity.getIntent(this));
    }

    public void onWithdrawClick(View view) {
        // The checks run in order. With no pay password the user gets a toast. With no bound card
        // a dialog offers to add one. Only when both pass does the withdraw screen open.
        String payPassword = PreferenceUtil.getInstance().getPayPassword();
        if (payPassword == null) {
            getAppContext().showToastShort("请先设置支付密码");
        } else if (BankCardsFragment.adapter.getItemCount() == 0) {
            new KukeAlertDialog(this).builder().setTitle("温馨提示")
                .setMsg("提现时需先绑定银行卡。您还未绑定任何银行卡，请先绑定银行卡再进行提现")
                .setPositiveButton("去绑定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(AddBankCardActivity.getIntent(getAppContext()));
                    }
                }).setNegativeButton("暂不绑定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
        } else {
            startActivity(WithdrawActivity.getIntent(this));
        }
    }

    /**
     * Tab pager inside the wallet, with bank cards first and coupons second, in the order they are
     * added to pages.
     */
    public static class TabsFragment extends SlidingTabsFragment {
        @Override
        protected void populateTabs(FragmentPagerItems pages) {
            pages.add(FragmentPagerItem.of("银行卡", BankCardsFragment.class));
            pages.add(FragmentPagerItem.of("代金券", CouponsFragment.class));
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setTabBackgroundColor(getResources().getColor(R.color.black_cc));
        }
    }
}
