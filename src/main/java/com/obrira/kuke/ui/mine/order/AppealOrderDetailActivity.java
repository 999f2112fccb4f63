/*
 * Shows one order's appeal thread and lets either party act on it. onCreate reads the OrderView
 * extra and fills the order view. initView then shows the customer's photo and name and fetches
 * all appeals for the order. The returned list drives processReasonView, which shows the remark of
 * the first APPEALLING entry, and processBtnView, which decides which action buttons and images
 * remain. onSayClick, onKefuClick and onEndClick each post a new Appeal for the same order with a
 * different state, then open AppealListActivity on success without recomputing this screen's
 * buttons.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Appeal;
import com.obrira.kuke.entity.OrderBill;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.AppealState;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.mine.adapter.AppealOrderTimelineAdapter;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * <p/>
 * 客户申述详情
 */
public class AppealOrderDetailActivity extends BaseActivity {
    private AppealOrderTimelineAdapter adapter;
    /**
     * Intent extra key: generateIntent writes the order under it and onCreate reads it back.
     */
    public static final String EXTRA_ORDER_VIEW = "orderView";

    private CustomOrderView customOrderView;
    private OrderView orderView;

    private ImageView imageViewCustomer;
    private TextView tvCustomerName;

    public static Intent generateIntent(Context context, OrderView orderView) {
        Intent intent = new Intent(context, AppealOrderDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_VIEW, orderView);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_order_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The order is read before initView runs, because the photo, name, query and profile links
        // all depend on it.
        orderView = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_VIEW);
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        customOrderView.setOrderView(orderView);

        initView();
    }

    private TextView tvReason;

    private void initView() {
        imageViewCustomer = (ImageView) findViewById(R.id.imageViewCustomer);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvReason = (TextView) findViewById(R.id.tvReason);
        // The photo, name and appeal query are skipped when no order was passed.
        if (orderView != null) {
            // Loads the customer's photo from the path AppContext builds for the customer id,
            // using the shared default display options.
            ImageLoader.getInstance().displayImage(AppContext.
                    getCustomerFacePath(orderView.getCustomerId()), imageViewCustomer, AppContext.defaultDisplayImageOptions);
            tvCustomerName.setText("客户：" + orderView.getCustomerName());
            ProgressTask task = new ProgressTask<ExecuteResult<List<Appeal>>>(this, "查询中....") {

                @Override
                public ExecuteResult<List<Appeal>> call() throws Exception {
                    return AppealOrderDetailActivity.this.getAppContext().getHttpService().getAppealsByOrderId(orderView.getOrderId());
                }

                @Override
                protected void onSuccess(ExecuteResult<List<Appeal>> executeResult) throws Exception {
                    // On SUCCESS, the reason text is filled before the buttons are adjusted, and
                    // both read the same list. Any other result code leaves the reason and buttons
                    // as laid out and shows a query-failed toast.
                    switch (executeResult.getResultCode()) {
                        case SUCCESS:
                            List<Appeal> listAppeal = executeResult.getResult();
                            /*根据状态显示理由*/
                            AppealOrderDetailActivity.this.processReasonView(listAppeal);
                            /*根据订单的所有申述状态显示哪些按钮可以点击*/
                            AppealOrderDetailActivity.this.processBtnView(listAppeal);
                            break;
                        default:
                            AppealOrderDetailActivity.this.getAppContext().showToastShort("查询失败");
                            break;
                    }
                }
            };
            task.execute();
        }
        /*设置图片点击事件处理*/
        UiUtils.openUserProfilePager(this, String.valueOf(orderView.getExpertId()), imageViewCustomer);

        UiUtils.openUserProfilePager(this, String.valueOf(orderView.getCustomerId()), imageViewCustomer);
    }

    /**
     * 判断用户是正常客户还是专家
     */
    private boolean isExpert() {
        // True when the order's expert id equals the customer id stored by PreferenceUtil, meaning
        // the signed-in user is this order's expert; false for any other user.
        return orderView.getExpertId() == PreferenceUtil.getInstance().getCustomerId();
    }

    /*是否有相应的申述状态*/
    private boolean hasState(List<Appeal> list, AppealState state) {
        // Scans the whole list without stopping early. The result is true if any appeal has the
        // given state, and false for an empty list; enum constants are compared by identity.
        boolean re = false;
        for (Appeal appeal : list) {
            if (appeal.getAppealState() == state) {
                re = true;
            }
        }
        return re;
    }

    /**
     * 控制申述按钮的行为
     */
    private void processBtnView(List<Appeal> list) {
        // State precedence: APPEAL_FINISH wins over ADJUDICATING, which wins over everything else.
        // Example: states [APPEALLING, ADJUDICATING, APPEAL_FINISH] take this branch and hide all
        // three buttons plus image1 and image2, while [APPEALLING, ADJUDICATING] take the next
        // branch.
        if (hasState(list, AppealState.APPEAL_FINISH)) {
            findViewById(R.id.btn_say).setVisibility(View.GONE);
            findViewById(R.id.btn_kefu).setVisibility(View.GONE);
            findViewById(R.id.btn_end).setVisibility(View.GONE);
            findViewById(R.id.image1).setVisibility(View.GONE);
            findViewById(R.id.image2).setVisibility(View.GONE);
        } else if (hasState(list, AppealState.ADJUDICATING)) {
            // While adjudicating, the customer-service button stays visible but disabled, and an
            // expert also loses the end button. image1 and image3 are hidden, leaving image2.
            findViewById(R.id.btn_kefu).setEnabled(false);
            if (isExpert()) {
                findViewById(R.id.btn_end).setVisibility(View.GONE);
            }
            findViewById(R.id.image1).setVisibility(View.GONE);
            findViewById(R.id.image3).setVisibility(View.GONE);
        }
        else {
            // With neither state present, for example only APPEALLING and reporting entries, only
            // an expert loses the end button. image1 is the one image left visible.
            if (isExpert()) {
                findViewById(R.id.btn_end).setVisibility(View.GONE);
            }
            findViewById(R.id.image2).setVisibility(View.GONE);
            findViewById(R.id.image3).setVisibility(View.GONE);
        }
    }

    /**
     * 显示理由
     *
     * @param list
     */
    private void processReasonView(List<Appeal> list) {
        // Takes the first APPEALLING appeal in list order and ignores any later ones.
        Appeal ap = null;
        for (Appeal appeal : list) {
            if (appeal.getAppealState() == AppealState.APPEALLING) {
                ap = appeal;
                break;
            }
        }
        // If no APPEALLING entry exists, tvReason keeps its layout text.
        if (ap != null && tvReason != null) {
            tvReason.setText(ap.getRemark());
        }
    }

    /**
     * 发布申述信息
     *
     * @param view
     */
    public void onSayClick(View view) {
        final EditText et = (EditText) findViewById(R.id.editTextSay);

        // The text is read from editTextSay at click time. Empty text gets a toast, and text
        // failing checkNormalWord is flagged on the field without a request.
        final String content = et.getText().toString();

        if (content != null && content.length() >= 1) {
            if (!StringUtils.checkNormalWord(content)) {
                et.setError(getString(R.string.tip_normal_string_input));
            } else {
                final Appeal appeal = new Appeal();
                appeal.setOrderBill(new OrderBill(orderView.getOrderId()));
                appeal.setRemark(content);
                // The state records who spoke: EXPECTER_REPORTING when the user is the order's
                // expert, otherwise CUSTOMER_REPORTING.
                appeal.setAppealState(isExpert() ? AppealState.EXPECTER_REPORTING :
                        AppealState.CUSTOMER_REPORTING);

                ProgressTask task = new ProgressTask<ExecuteResult>(this, "正在提交...") {
                    @Override
                    public ExecuteResult call() throws Exception {
                        return AppealOrderDetailActivity.this.getAppContext().getHttpService().appealOrder(appeal);
                    }

                    @Override
                    protected void onSuccess(ExecuteResult executeResult) throws Exception {
                        switch (executeResult.getResultCode()) {
                            case SUCCESS:
                                // On success, the user is taken to the full appeal list for this
                                // order instead of this screen reloading.
                                AppealOrderDetailActivity.this.startActivity(AppealListActivity.generateIntent(AppealOrderDetailActivity.this,
                                        orderView));
                                AppealOrderDetailActivity.this.getAppContext().showToastShort("提交信息成功");
                                break;
                            default:
                                AppealOrderDetailActivity.this.getAppContext().showToastShort("提交信息失败");
                                break;
                        }
                    }
                };
                task.execute();
            }
        } else {
            getAppContext().showToastShort("不能提交空的发言");
        }
    }

    /**
     * <p/>
     * 客服介入
     *
     * @param view
     */
    public void onKefuClick(View view) {
        // Requests customer-service adjudication by posting an ADJUDICATING record with a fixed
        // remark. The next time this screen loads the appeals, processBtnView disables this
        // button.
        final Appeal appeal = new Appeal();
        appeal.setOrderBill(new OrderBill(orderView.getOrderId()));
        appeal.setRemark("客服即将介入");
        appeal.setAppealState(AppealState.ADJUDICATING);

        ProgressTask task = new ProgressTask<ExecuteResult>(this, "正在提交...") {
            @Override
            public ExecuteResult call() throws Exception {
                return AppealOrderDetailActivity.this.getAppContext().getHttpService().appealOrder(appeal);
            }

            @Override
            protected void onSuccess(ExecuteResult executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        AppealOrderDetailActivity.this.startActivity(AppealListActivity.generateIntent(AppealOrderDetailActivity.this,
                                orderView));
                        AppealOrderDetailActivity.this.getAppContext().showToastShort("提交信息成功");
                        break;
                    default:
                        AppealOrderDetailActivity.this.getAppContext().showToastShort("提交信息失败");
                        break;
                }
            }
        };
        task.execute();
    }

    /**
     * 结束申诉
     *
     * @param view
     */
    public void onEndClick(View view) {
        // Ends the appeal by posting an APPEAL_FINISH record with a fixed remark. The next time
        // this screen loads the appeals, all action buttons are hidden.
        final Appeal appeal = new Appeal();
        appeal.setOrderBill(new OrderBill(orderView.getOrderId()));
        appeal.setRemark("客户结束申诉");
        appeal.setAppealState(AppealState.APPEAL_FINISH);

        ProgressTask task = new ProgressTask<ExecuteResult>(this, "正在提交...") {
            @Override
            public ExecuteResult call() throws Exception {
                return AppealOrderDetailActivity.this.getAppContext().getHttpService().appealOrder(appeal);
            }

            @Override
            protected void onSuccess(ExecuteResult executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        AppealOrderDetailActivity.this.startActivity(AppealListActivity.generateIntent(AppealOrderDetailActivity.this,
                                orderView));
                        AppealOrderDetailActivity.this.getAppContext().showToastShort("提交信息成功");
                        break;
                    default:
                        AppealOrderDetailActivity.this.getAppContext().showToastShort("提交信息失败");
                        break;
                }
            }
        };
        task.execute();
    }

    /**
     * 查看历史列表
     *
     * @param view
     */
    public void onHistoryClick(View view) {
        // Opens the appeal list for this order without posting anything.
        startActivity(AppealListActivity.generateIntent(this, orderView));
    }
}
