/*
 * Lets a user file an appeal against an order. A radio group offers preset reasons, and choosing
 * rb3 reveals a free-text remark field. onSubmitClick turns the choice into a remark and wraps it
 * in an APPEALLING Appeal tied to the order id, which a ProgressTask posts to the server. On
 * success, a RefreshOrderEvent goes out on the default EventBus and the activity closes. On
 * failure the activity stays open, so the user can submit again.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Appeal;
import com.obrira.kuke.entity.OrderBill;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.AppealState;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.vo.ExecuteResult;

import de.greenrobot.event.EventBus;

/**
 * 申诉界面
 */
public class AppealOrderActivity extends BaseActivity {

    private RadioGroup rgReason;
    private CustomOrderView customOrderView;
    private EditText etRemark;
    private OrderView orderBill;
    /**
     * Intent extra key shared by generateIntent and onCreate; both must use the same value for the
     * order to arrive.
     */
    public static final String EXTRA_ORDER_BILL = "orderBill";


    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, AppealOrderActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_order);

        // Callers must put an OrderView under EXTRA_ORDER_BILL, since initViews and onSubmitClick
        // read the order directly.
        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);
        //传过来的Model
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews() {
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        customOrderView.setOrderView(orderBill);
        rgReason = (RadioGroup) findViewById(R.id.rgReason);
        etRemark = (EditText) findViewById(R.id.etRemark);
        rgReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb3 shows the remark field. Switching to any other reason hides it again,
                // but text already typed stays in the field.
                etRemark.setVisibility(checkedId == R.id.rb3 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void onSubmitClick(final View view) {
        int buttonId = rgReason.getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button is checked, so the user is asked to choose a reason
        // before anything is built.
        if (buttonId == -1) {
            getAppContext().showToastShort("请先选择取消原因");
        } else {
            String remark;
            // For rb3, the remark is the user's own text, which must be non-blank and pass
            // StringUtils.checkNormalWord; either failure returns before a request is made. For
            // any other button, that button's label is sent as the remark.
            if (buttonId == R.id.rb3) {
                remark = etRemark.getText().toString();
                if (StringUtils.isBlank(remark)) {
                    getAppContext().showToastShort("请填写取消原因");
                    return;
                }
                if(!StringUtils.checkNormalWord(remark)){
                    etRemark.setError(getString(R.string.tip_normal_string_input));
                    return;
                }
            } else {
                /*获得点中的RadioButton的Text*/
                remark = ((RadioButton) findViewById(buttonId)).getText().toString();
            }

            final Appeal appeal = new Appeal();
            // Only the order id is sent, wrapped in a new OrderBill.
            appeal.setOrderBill(new OrderBill(orderBill.getOrderId()));
            appeal.setRemark(remark);
            appeal.setAppealState(AppealState.APPEALLING);

            // The progress message shows while call() runs appealOrder. onSuccess treats every
            // result code other than SUCCESS as a failure.
            ProgressTask task = new ProgressTask<ExecuteResult>(this, "正在提交申述信息...") {

                @Override
                public ExecuteResult call() throws Exception {
                    return AppealOrderActivity.this.getAppContext().getHttpService().appealOrder(appeal);
                }

                @Override
                protected void onSuccess(ExecuteResult executeResult) throws Exception {
                    switch (executeResult.getResultCode()) {
                        case SUCCESS:
                            AppealOrderActivity.this.getAppContext().showToastShort("提交申述信息成功");
                            EventBus.getDefault().post(new RefreshOrderEvent());
                            AppealOrderActivity.this.finish();
                            break;
                        default:
                            AppealOrderActivity.this.getAppContext().showToastShort("提交申述信息失败");
                            break;
                    }
                }
            };
            task.execute();
        }
    }
}
