/*
 * Shows an order with its state and coupon rows hidden and offers a jump to evaluating it. The
 * order arrives as a serializable extra built by the static getIntent(Context, OrderView). That
 * overload is separate from Activity.getIntent(), which onCreate calls to read the extra back.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.CustomOrderView;

public class OffsetSuccessActivity extends BaseActivity {

    public static final String EXTRA_ORDER_VIEW = "orderView";
    private OrderView orderView;

    private CustomOrderView customOrderView;

    public static Intent getIntent(Context context, OrderView orderView){
        Intent intent = new Intent(context, OffsetSuccessActivity.class);
        intent.putExtra(EXTRA_ORDER_VIEW,orderView);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offset_success);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        orderView = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_VIEW);
        customOrderView = (CustomOrderView)findViewById(R.id.customOrderView);
        customOrderView.setOrderStateVisible(false);
        customOrderView.setCouponVisible(false);
        customOrderView.setOrderView(orderView);
    }

    /**
     * Opens the evaluation screen for the same order and finishes this one, so going back from
     * evaluation skips this screen.
     */
    public void onEvaluationClick(View view) {
        startActivity(EvaluationActivity.generateIntent(this, orderView));
        finish();
    }

    public void onShareClick(View view) {

    }
}
