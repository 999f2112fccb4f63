/*
 * Hosts the order-completion flow in a fragment container. onCreate places an OrderConfirmFragment
 * for the order, and the up button pops that fragment back stack before leaving the activity.
 * confirmOrderFinish shows a confirmation dialog, then calls confirmOrder inside a ProgressTask.
 * On a SUCCESS result it posts RefreshOrderEvent, replaces orderBill with the order returned by
 * the server, opens EvaluationActivity with it and finishes.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.dialog.ConfirmDialogFragment;
import com.obrira.kuke.vo.ExecuteResult;

import de.greenrobot.event.EventBus;

public class OrderCompleteActivity extends BaseActivity {
    public static final String EXTRA_ORDER_BILL = "orderBill";

    private OrderView orderBill;

    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, OrderCompleteActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        // The fragment is added only on first creation. On recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContainer, OrderConfirmFragment.newInstance(orderBill))
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up pops one fragment while the back stack has entries; only when it is empty does the
        // default up handling run.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void confirmOrderFinish() {
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment
                .newInstance("提示", "确认完成订单吗？");
        dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ProgressTask<ExecuteResult<OrderView>>(OrderCompleteActivity.this, "正在确认完成订单...") {
                    @Override
                    public ExecuteResult<OrderView> call() throws Exception {
                        return OrderCompleteActivity.this.getAppContext().getHttpService().confirmOrder(orderBill.getOrderId());
                    }

                    @Override
                    protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                        switch (executeResult.getResultCode()) {
                            case SUCCESS:
                                showToastShort("确认完成成功");
                                EventBus.getDefault().post(new RefreshOrderEvent());
                                // The evaluation screen receives the server's returned order
                                // rather than the one from the Intent, so it sees the updated
                                // state.
                                orderBill = executeResult.getResult();
                                OrderCompleteActivity.this.startActivity(EvaluationActivity.generateIntent(OrderCompleteActivity.this, orderBill));
                                OrderCompleteActivity.this.finish();
                                break;
                            // Any result code other than SUCCESS only shows a failure toast; the
                            // order and the screen stay as they were.
                            default:
                                showToastShort("确认完成失败");
                                break;
                        }
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(),"ConfirmDialogFragment");
    }
}
