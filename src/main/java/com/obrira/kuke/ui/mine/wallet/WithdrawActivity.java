/*
 * Collects a withdrawal request: the user picks one of their bank cards loaded from the server,
 * enters an amount and the pay password, and submits. LimitDecimalTextWatcher limits the amount
 * field while typing. On submit, checkInput builds a fresh FireEye rule set from the cached
 * customer's balance and tests it before the Draw is sent through a ProgressTask. A SUCCESS result
 * code shows a toast and closes the screen; any other code shows one failure toast.
 */
package com.obrira.kuke.ui.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.AdapterUtils;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.BankCard;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Draw;
import com.obrira.kuke.fireeye.FireEye;
import com.obrira.kuke.fireeye.FireEyeEnv;
import com.obrira.kuke.fireeye.Form;
import com.obrira.kuke.fireeye.StaticPattern;
import com.obrira.kuke.fireeye.ValuePattern;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

import java.util.List;

import retrofit.client.Response;

public class WithdrawActivity extends BaseActivity {
    /**
     * Cached customer, read once in onCreate. Its balance sets both the hint and the maximum rule,
     * and the whole object is sent with the request.
     */
    private Customer  customer;
    private EditText  etMoney;
    private EditText  etPayPassword;
    private Spinner   spinnerBankCard;
    private FireEye   fireEye;

    public static Intent getIntent(Context context) {
        return new Intent(context, WithdrawActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customer = PreferenceUtil.getInstance().getCustomer();

        spinnerBankCard = (Spinner) findViewById(R.id.spinnerBankCard);
        etMoney = (EditText) findViewById(R.id.etMoney);
        etMoney.setHint("当前可提现" + customer.getAccount() + "元");
        etMoney.addTextChangedListener(new LimitDecimalTextWatcher(etMoney));

        etPayPassword = (EditText) findViewById(R.id.etPayPassword);

        // Until this request succeeds the spinner has no adapter, so getSelectedItem returns null
        // and a submit shows the choose-card toast. The same happens when the server returns an
        // empty list.
        getAppContext().getHttpService().getBankCardsByCustomerId(customer.getCustomerId(), new AppCallback<List<BankCard>>() {
            @Override
            public void success(List<BankCard> bankCards, Response response) {
                spinnerBankCard.setAdapter(AdapterUtils.builderSpinnerAdapter(WithdrawActivity.this, bankCards));
            }
        });
    }

    /**
     * Rebuilt on every submit. The rules are: an amount must be present, at least 100 and no more
     * than the cached balance, and a pay password must be present.
     */
    private void checkInput() {
        View view = findViewById(R.id.withdraw_form);
        Form form = new Form(view);
        fireEye = new FireEye(this);

        fireEye.add(form.byId(R.id.etMoney), ValuePattern.Required.setMessage("必须输入提现金额"));
        fireEye.add(form.byId(R.id.etMoney), ValuePattern.MinValue.setValue(100L).setMessage("提现最小金额为100"));
        fireEye.add(form.byId(R.id.etMoney), ValuePattern.MaxValue.setValue(customer.getAccount()).setMessage("您最大提现金额为" + customer.getAccount()));
        fireEye.add(form.byId(R.id.etPayPassword), StaticPattern.Required.setMessage("必须输入支付密码"));
        FireEyeEnv.setVerbose(true);
    }

    public void onSubmitClick(View view) {
        checkInput();
        // When no card is selected the request is not sent, even if validation passed.
        final BankCard bankCard = (BankCard) spinnerBankCard.getSelectedItem();
        final String priceStr = etMoney.getText().toString();
        final String payPwd = etPayPassword.getText().toString();

        boolean passed = fireEye.test(true).passed;

        if (bankCard == null) {
            getAppContext().showToastShort("请选择银行卡");
        } else if (passed) {
            final Draw draw = new Draw();
            draw.setCardId(bankCard.getCardId());
            // The amount text is parsed as a float, for example "150.5" becomes 150.5f.
            draw.setMoney(Float.parseFloat(priceStr));
            draw.setCustomer(customer);
            draw.setPayPassword(payPwd);
            new ProgressTask<ExecuteResult<Draw>>(this, "正在提交...") {
                @Override
                public ExecuteResult<Draw> call() throws Exception {
                    // Runs the addDraw request; onSuccess then receives its ExecuteResult.
                    return getAppContext().getHttpService().addDraw(draw);
                }

                @Override
                protected void onSuccess(ExecuteResult<Draw> result) throws Exception {
                    // Only SUCCESS closes the screen. Every other code, a wrong password included,
                    // leaves the form filled in for another try.
                    switch (result.getResultCode()) {
                        case SUCCESS:
                            showToastShort("提交成功");
                            finish();
                            break;
                        default:
                            showToastShort("提现失败，或密码错误");
                            break;
                    }
                }
            }.execute();
        }
    }
}
