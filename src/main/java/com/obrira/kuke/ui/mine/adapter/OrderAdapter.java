/*
 * Lays out a user's orders as recycler rows, each drawn by a CustomOrderView whose detail link and
 * two buttons depend on the order's state. onBindViewHolder shows a spacer only above the first
 * row, then updateView resets the buttons, routes the detail click to a screen chosen by state and
 * wires state-specific actions. In-progress orders also fetch the service time in the background
 * and hide cancelling once the allowed time has passed. Each holder remembers the order it shows
 * so a late reply for a recycled row is dropped. Appeals are offered only within seven days of
 * finishing.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.CancelledOrder;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.mine.order.AppealOrderActivity;
import com.obrira.kuke.ui.mine.order.AppealOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.CancelOrderActivity;
import com.obrira.kuke.ui.mine.order.CancelOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.CompletedOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.EvaluationActivity;
import com.obrira.kuke.ui.mine.order.OrderCompleteActivity;
import com.obrira.kuke.ui.mine.order.OrderDetailActivity;
import com.obrira.kuke.ui.mine.order.PayOrderActivity;
import com.obrira.kuke.ui.mine.order.TimeActivity;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.PreferenceUtil;

import java.util.Date;

/**
 * @Description:我的订单列表适配器
 */
public class OrderAdapter extends BaseRecyclerViewAdapter<OrderView, OrderAdapter.ViewHolder> {

    /**
     * Used both to start the order screens and, through getAppContext or getApplicationContext, to
     * reach the HTTP service.
     */
    private final BaseActivity context;

    public OrderAdapter(BaseActivity context) {
        super(new CompareCallback<OrderView>() {
            @Override
            public int compare(OrderView o1, OrderView o2) {
                return -1;
            }

            @Override
            public boolean areContentsTheSame(OrderView oldItem, OrderView newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(OrderView item1, OrderView item2) {
                return false;
            }
        });
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //第一步：导入布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_order, parent, false);
        //第二步：获得ViewHolder
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Only the first row shows the spacer view, so the list has a gap above its top item.
        viewHolder.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        OrderView item = get(position);
        viewHolder.updateView(item);//第三步：更新数据
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View emptyView;
        CustomOrderView customOrderView;
        final Customer customer;
        OrderView bound; // the order the row shows now

        public ViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.emptyView);
            customOrderView = (CustomOrderView) itemView.findViewById(R.id.customOrderView);
            // Read once per holder from the stored preferences when the holder is created.
            customer = PreferenceUtil.getInstance().getCustomer();
        }

        public void updateView(final OrderView orderBill) {
            // Recorded before any async work starts, so a callback can tell whether this row still
            // shows the same order.
            bound = orderBill;
            customOrderView.setOrderView(orderBill);
            // Defaults are reset on every bind because a recycled holder may still carry the
            // visibility of the order it showed before; the state switch below then overrides
            // them.
            customOrderView.setButton1Visible(false);
            customOrderView.setButton2Visible(true);
            customOrderView.setButton3Visible(true);
            customOrderView.setIndexVisible(true);

            // The whole detail area opens a different screen per state; states not listed here,
            // such as APPEAL_CANCELING, start nothing on click.
            customOrderView.setShowOrderDetail(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (orderBill.getOrderState()) {
                        case TO_BE_PAID://待支付
                        case TO_BE_HANDLE://待接单
                            //跳转到订单详情
                            context.startActivity(OrderDetailActivity.generateIntent(context, orderBill));
                            break;
                        case UNDER_WAY://进行中
                            //跳转到服务时间界面
                            context.startActivity(TimeActivity.generateIntent(context, orderBill));
                            break;
                        case EXPERT_WRITE_REPORT://专家写服务报告
                        case TO_BE_CONFIRM://待确认完成
                            //跳转到订单完成（确认完成界面）
                            context.startActivity(OrderCompleteActivity.generateIntent(context, orderBill));
                            break;
                        case APPEALING://申诉中
                        case APPEAL_FINISH://协商通过
                        case CHECKING://待评价
                        case FINISH://已完成（已评价）
                            //跳转到已完成详情界面
                            context.startActivity(CompletedOrderDetailActivity.generateIntent(context, orderBill));
                            break;
                        // Cancelled orders first load the cancellation record with a progress
                        // dialog, and the detail screen opens only when that record comes back
                        // non-null.
                        case CANCELED:
                            new ProgressTask<CancelledOrder>(context, "正在获取数据...") {
                                @Override
                                public CancelledOrder call() throws Exception {
                                    return ((AppContext) context.getApplicationContext()).getHttpService().getCancelledOrderByOrderId(orderBill.getOrderId());
                                }

                                @Override
                                protected void onSuccess(CancelledOrder cancelledOrder) throws Exception {
                                    if (cancelledOrder != null)
                                        context.startActivity(CancelOrderDetailActivity.generateIntent(context, cancelledOrder));
                                }
                            }.execute();
                            break;
                    }
                }
            });

            // Sets up the two action buttons for the current state; button 1 stays hidden for
            // every state.
            switch (orderBill.getOrderState()) {
                case TO_BE_PAID://待支付
                    customOrderView.setButton2("取消订单", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转取消订单
                            context.startActivity(CancelOrderActivity.getIntent(context, orderBill));
                        }
                    });
                    customOrderView.setButton3("立即支付", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到订单支付
                            context.startActivity(PayOrderActivity.generateIntent(context, orderBill));
                        }
                    });
                    break;
                case UNDER_WAY://进行中
                {
                    // Read from preferences as minutes and turned into milliseconds below before
                    // it is compared with the service time.
                    final int maxTime = PreferenceUtil.getInstance().getOrderCancelMaxTime();
                    // The service time arrives later, so button 2 first shows as the cancel button
                    // from the fall-through case and may be hidden once the reply comes.
                    new JupiterAsyncTask<Long>(context) {
                        @Override
                        public Long call() throws Exception {
                            return context.getAppContext().getHttpService().getOrderServiceTime(orderBill.getOrderId());
                        }

                        @Override
                        protected void onSuccess(Long baseTime) throws Exception {
                            // A negative service time, or a row bound to another order since,
                            // leaves button 2 as the synchronous code below set it.
                            if (baseTime >= 0 && bound == orderBill){
                                // With a limit of 30 minutes, 30 * 60 * 1000 = 1,800,000, so a
                                // service time of 1,500,000 ms keeps cancel visible and 2,000,000
                                // ms hides it.
                                boolean withinTime = baseTime <= maxTime * 60 * 1000;
                                customOrderView.setButton2Visible(withinTime);
                            }
                        }
                    }.execute();
                }
                // 继续执行待接单的按钮设置
                case TO_BE_HANDLE://待接单
                    // Reached both for orders waiting to be accepted and, by fall-through without
                    // a break, for in-progress orders, so both offer cancelling and hide button 3.
                    customOrderView.setButton2("取消订单", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转取消订单
                            context.startActivity(CancelOrderActivity.getIntent(context, orderBill));
                        }
                    });
                    customOrderView.setButton3Visible(false);
                    break;
                case EXPERT_WRITE_REPORT://待写报告
                    //正在写报告
                    customOrderView.setButton2Visible(false);
                    customOrderView.setButton3Visible(false);
                    break;
                case TO_BE_CONFIRM://待确认完成
                    customOrderView.setButton2("确认完成", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到订单完成
                            context.startActivity(OrderCompleteActivity.generateIntent(context, orderBill));
                        }
                    });
                    // Passing 0 days means an order awaiting confirmation always shows the appeal
                    // button.
                    setAppealButton(orderBill, 0); //申诉按钮
                    break;
                case CANCELED://已取消
                case APPEAL_CANCELING://申诉取消
                    customOrderView.setButton2Visible(false);
                    customOrderView.setButton3Visible(false);
                    break;
                case APPEALING://申诉中
                case APPEAL_FINISH://申诉结束
                    customOrderView.setButton2("查看申诉", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳到申诉详情页
                            context.startActivity(AppealOrderDetailActivity.generateIntent(context, orderBill));
                        }
                    });
                    customOrderView.setButton3Visible(false);
                    break;
                case CHECKING://待评价
                case FINISH://已完成
                    // The evaluate button shows only while the order has no eat time; otherwise it
                    // is hidden and keeps no new listener.
                    customOrderView.setButton2Visible(orderBill.getEatTime() != null ? false : true);
                    if (orderBill.getEatTime() == null){
                        customOrderView.setButton2("评价", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转到评价
                                context.startActivity(EvaluationActivity.generateIntent(context, orderBill));
                            }
                        });
                    }
                    //已完成订单允许申诉
                    int currentDays = Math.abs(CalendarUtils.daysBetween(new Date(), orderBill.getFinishTime()));
                    // The absolute day gap counts whether the finish time is before or after now,
                    // e.g. finished 3 days ago keeps the appeal button, 8 days hides it.
                    setAppealButton(orderBill, currentDays);
                    break;

            }

            // Passes the expert id as text together with the order view.
            UiUtils.openUserProfilePager(context, String.valueOf(orderBill.getExpertId()), customOrderView);
        }

        /**
         * Shows button 3 as the appeal action only when days is 7 or fewer; above that it is
         * hidden and gets no listener.
         */
        private void  setAppealButton(final OrderView orderBill, int days){
            boolean visible = days > 7 ? false : true;
            customOrderView.setButton3Visible(visible);
            if (visible){
                customOrderView.setButton3("申述", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到订单申述
                        context.startActivity(AppealOrderActivity.generateIntent(context, orderBill));
                    }
                });
            }
        }
    }
}
