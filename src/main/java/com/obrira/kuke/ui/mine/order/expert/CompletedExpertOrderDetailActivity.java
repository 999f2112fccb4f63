/*
 * Shows the detail screen for one completed expert order. getIntent packs an OrderView into the
 * launch Intent, and onCreate reads it back under the same key. onCreate then hands that one
 * object to each section view, and hides the evaluation section when the order has no eat time. It
 * also wires the order and customer views to user profiles via the expert and customer ids.
 * onDestroy stops the report view's music, so playback does not outlive the screen.
 */
package com.obrira.kuke.ui.mine.order.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.common.view.CustomerInfoView;
import com.obrira.kuke.ui.common.view.EvaluationView;
import com.obrira.kuke.ui.common.view.ServiceReportView;
import com.obrira.kuke.ui.common.view.SettlementView;
import com.obrira.kuke.ui.utils.UiUtils;

public class CompletedExpertOrderDetailActivity extends BaseActivity {

    public static final String EXTRA_ORDER_BILL = "orderBill";

    private OrderView orderBill;

    private CustomOrderView customOrderView;
    private CustomerInfoView customerInfoView;
    private SettlementView settlementView;
    private ServiceReportView serviceReportView;
    private EvaluationView evaluationView;

    /**
     * onCreate reads the order back with getSerializableExtra under EXTRA_ORDER_BILL, so launching
     * through this method keeps the key on both sides the same.
     */
    public static Intent getIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, CompletedExpertOrderDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_expert_order_detail);

        // The activity needs this extra: every section setup below dereferences orderBill, so a
        // launch without it fails in onCreate.
        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        customerInfoView = (CustomerInfoView) findViewById(R.id.customerInfoView);
        settlementView = (SettlementView) findViewById(R.id.settlementView);
        serviceReportView = (ServiceReportView) findViewById(R.id.serviceReportView);
        evaluationView = (EvaluationView) findViewById(R.id.evaluationView);
        // All four views receive the same OrderView instance; only the order view gets the extra
        // true flag.
        customOrderView.setOrderView(orderBill, true);
        customerInfoView.setOrderView(orderBill);
        settlementView.setOrderView(orderBill);
        serviceReportView.setOrderView(orderBill);

        // The evaluation section is shown only when the order has an eat time; otherwise it is
        // removed from layout with GONE and never given the order.
        if (orderBill.getEatTime() == null) {
            evaluationView.setVisibility(View.GONE);
        } else {
            evaluationView.setOrderView(orderBill);
        }
        UiUtils.openUserProfilePager(this, String.valueOf(orderBill.getExpertId()), customOrderView);
        UiUtils.openUserProfilePager(this, String.valueOf(orderBill.getCustomerId()), customerInfoView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        serviceReportView.stopMusic();
    }
}
