/*
 * Lets the user pick a payment method from a radio group and shows the personal and company
 * balances on their options. The company option is visible only when PreferenceUtil reports a
 * company user, and getPayWay maps the checked button back to a PayWay.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.utils.PreferenceUtil;

public class PayWayView extends LinearLayout {

    private RadioGroup rgPayWay;
    private RadioButton rbBalance;
    private RadioButton rbCompanyBalance;

    public PayWayView(Context context) {
        super(context);
        initViews(context);
    }

    public PayWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PayWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pay_way_view, this, true);
        rgPayWay = (RadioGroup) findViewById(R.id.rgPayWay);
        rbBalance = (RadioButton) findViewById(R.id.rbBalance);
        rbCompanyBalance = (RadioButton) findViewById(R.id.rbCompanyBalance);

        if(PreferenceUtil.getInstance().isCompanyUser()){
            rbCompanyBalance.setVisibility(VISIBLE);
        }else{
            rbCompanyBalance.setVisibility(GONE);
        }
    }

    /**
     * The float is appended as Java prints it, so 10f appears as 10.0 after the label.
     */
    public void setBalance(float balance) {
        rbBalance.setText("余额：" + balance);
    }

    public void setCompanyBalance(float balance){
        rbCompanyBalance.setText("企业钱包："+balance);
    }

    /**
     * Returns null when nothing is checked, since the group then reports -1, or when the checked
     * id is none of the four mapped buttons.
     */
    public PayWay getPayWay() {
        int id = rgPayWay.getCheckedRadioButtonId();
        return id == R.id.rbCompanyBalance? PayWay.COMPANYACCOUNT:
                id == R.id.rbBalance ? PayWay.ACCOUNT
                : id == R.id.rbAlipay ? PayWay.ALIPAY
                        : id == R.id.rbWXpay ? PayWay.WEIXIN : null;
    }
}
