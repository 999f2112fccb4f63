/*
 * Shows a finished order with its settlement, service report and, when present, its evaluation,
 * plus menu actions to evaluate, appeal or share. The order arrives as a serializable extra, and
 * onCreate hands that same OrderView to each child view. onCreateOptionsMenu then uses its eat
 * time and finish time to choose which actions are visible. Sharing renders the order_detail view
 * into a bitmap and passes it to ShareManager. onDestroy releases the share manager and stops any
 * audio playing in the service report view.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.share.ShareContent;
import com.obrira.kuke.share.ShareManager;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.common.view.EvaluationView;
import com.obrira.kuke.ui.common.view.ServiceReportView;
import com.obrira.kuke.ui.common.view.SettlementView;
import com.obrira.kuke.ui.utils.UiUtils;

import java.util.Date;

public class CompletedOrderDetailActivity extends BaseActivity {
    public static final String EXTRA_ORDER_BILL = "orderBill";

    private OrderView orderBill;

    private CustomOrderView customOrderView;
    private ServiceReportView serviceReportView;
    private SettlementView settlementView;
    private EvaluationView evaluationView;

    private ShareManager shareManager;

    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, CompletedOrderDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_order_detail);
        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        settlementView = (SettlementView) findViewById(R.id.settlementView);
        serviceReportView = (ServiceReportView) findViewById(R.id.serviceReportView);
        evaluationView = (EvaluationView) findViewById(R.id.evaluationView);

        customOrderView.setOrderView(orderBill);
        settlementView.setOrderView(orderBill);
        serviceReportView.setOrderView(orderBill);

        // A null eat time marks an order that has not been evaluated yet, so the evaluation view
        // is hidden instead of being filled.
        if(orderBill.getEatTime() == null){
            //未评论
            evaluationView.setVisibility(View.GONE);
        }else{
            evaluationView.setOrderView(orderBill);
        }
        shareManager = new ShareManager(this);
        UiUtils.openUserProfilePager(this, String.valueOf(orderBill.getExpertId()), customOrderView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_completed_order_detail, menu);
        // This uses the same null-eat-time rule as onCreate, so the evaluate action appears
        // exactly when the evaluation view is hidden.
        menu.findItem(R.id.action_evaluation).setVisible(orderBill.getEatTime() == null);
        // The appeal action depends on how recently the order finished; see appealVisible.
        menu.findItem(R.id.action_appeal).setVisible(appealVisible());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Appeal and evaluate are consumed here and return true. Every other item, including share
        // and the up button, falls through to the superclass, whose return value is used.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_appeal) {
            startActivity(AppealOrderActivity.generateIntent(this, orderBill));
        } else if (id == R.id.action_evaluation) {
            startActivity(EvaluationActivity.generateIntent(this, orderBill));
        } else {
            if (id == R.id.action_share) {
                shareOrder();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareManager != null) {
            shareManager.destroy();
        }
        // Stops the service report's audio so it does not keep playing after the screen is gone.
        serviceReportView.stopMusic();
    }

    private boolean appealVisible() {
        // The distance to the finish time is taken as an absolute day count, so the direction does
        // not matter. For example, finishing 3 days ago gives 3, and 3 ≤ 7 shows the action.
        // Exactly 7 days still shows it, while 8 days ago hides it.
        return Math.abs(CalendarUtils.daysBetween(new Date(), orderBill.getFinishTime())) <= 7;
    }

    private void shareOrder() {
        shareManager.selectAndShare(getShareContent());
        // Every outcome uses the success-style toast; onError shows the error text it receives.
        shareManager.setListener(new ShareManager.OnShareListener() {
            @Override
            public void onComplete(String tag) {
                Toasts.showToastSuccess(getBaseContext(), "晒单成功", Toast.LENGTH_LONG);
            }

            @Override
            public void onCancel(String tag) {
                Toasts.showToastSuccess(getBaseContext(), "取消晒单", Toast.LENGTH_LONG);
            }

            @Override
            public void onError(String tag, String error) {
                Toasts.showToastSuccess(getBaseContext(), error, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Packs an image share: a fixed title and description, the app download URL, and a bitmap
     * snapshot of the order_detail view as currently drawn.
     */
    private ShareContent getShareContent() {
        ShareContent content = new ShareContent();
        content.setType(ShareContent.ContentType.Image);
        content.setTitle("晒个单子");
        content.setDesription("酷客专家就是牛");
        content.setUrl(ShareManager.KUKE_DOWNLOAD_URL);
        View view = findViewById(R.id.order_detail);
        Bitmap bmp = convertViewToBitmap(view);
        content.setBitmap(bmp);
        return content;
    }

    /**
     * Builds the view's drawing cache and returns that cached bitmap, which holds the view's
     * current rendered content.
     */
    public Bitmap convertViewToBitmap(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
