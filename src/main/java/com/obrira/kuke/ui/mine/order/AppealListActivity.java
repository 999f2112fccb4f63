/*
 * Lists every appeal recorded for one order. The OrderView arrives as a serializable Intent extra,
 * and the adapter is attached to the list at once. When an order is present, a ProgressTask
 * fetches its appeals by order id and hands them to the adapter. A result code other than SUCCESS
 * only shows a toast and leaves the list empty.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.Appeal;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.mine.adapter.AppealOrderTimelineAdapter;
import com.obrira.kuke.vo.ExecuteResult;

import java.util.List;

/**
 * 申诉列表
 */
public class AppealListActivity extends BaseActivity {

    /**
     * Builds the Intent other screens use to open this list. The order is stored under
     * EXTRA_ORDER_BILL, the same key onCreate reads back with getSerializableExtra.
     */
    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, AppealListActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL,orderBill);
        return intent;
    }

    private AppealOrderTimelineAdapter adapter;
    public static final  String EXTRA_ORDER_BILL = "orderBill";
    private OrderView orderBill;
    private ListView appealList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_list);
        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);
        appealList = (ListView) findViewById(R.id.listview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    private void initViews() {
        // The adapter is set up even when the order is null, so the list shows empty rather than
        // unbound. The query below runs only when an order was passed.
        adapter = new AppealOrderTimelineAdapter(this,orderBill);
        appealList.setAdapter(adapter);
        if (orderBill != null) {
            ProgressTask task = new ProgressTask<ExecuteResult<List<Appeal>>>(this, "查询中....") {

                @Override
                public ExecuteResult<List<Appeal>> call() throws Exception {
                    return AppealListActivity.this.getAppContext().getHttpService().getAppealsByOrderId(orderBill.getOrderId());
                }

                @Override
                protected void onSuccess(ExecuteResult<List<Appeal>> executeResult) throws Exception {
                    switch (executeResult.getResultCode()){
                        case SUCCESS:
                            List<Appeal> listAppeal =executeResult.getResult();
                            // After the adapter's items are replaced, notifyDataSetChanged makes
                            // the ListView redraw with the fetched appeals.
                            adapter.setItems(listAppeal);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            AppealListActivity.this.getAppContext().showToastShort("查询失败");
                            break;
                    }
                }
            };
            task.execute();
        }
    }
}
