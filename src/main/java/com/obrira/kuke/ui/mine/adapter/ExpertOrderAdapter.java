/*
 * Lists orders from the expert's side in a RecyclerView, each row a CustomOrderView whose buttons
 * and tap targets are reset and rewired on every bind. Tapping the order detail picks a screen
 * from the order state: the time screen while the order is pending or running, the service report
 * screen while a report is due and blank, the completed detail screen otherwise, and for cancelled
 * orders a fetch of the cancellation record before its screen opens. Orders under or after appeal
 * also get a button that opens the appeal detail. The context given to the constructor starts
 * every screen and reaches the HTTP service.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.CancelledOrder;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.mine.order.AppealOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.CancelOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.expert.CompletedExpertOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.expert.ExpertTimeActivity;
import com.obrira.kuke.ui.mine.order.expert.ServiceReportActivity;
import com.obrira.kuke.ui.utils.UiUtils;

public class ExpertOrderAdapter extends BaseRecyclerViewAdapter<OrderView, ExpertOrderAdapter.ViewHolder> {
    private final Context context;

    public ExpertOrderAdapter(Context context) {
        super(new CompareCallback<OrderView>() {
            @Override
            public int compare(OrderView o1, OrderView o2) {
                return -1;
            }

            @Override
            public boolean areItemsTheSame(OrderView item1, OrderView item2) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(OrderView oldItem, OrderView newItem) {
                return false;
            }
        });
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item_order, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Only the first row shows its spacer; the flag is reset on each bind because holders are
        // recycled.
        viewHolder.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        OrderView item = get(position);
        viewHolder.updateView(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View emptyView;
        CustomOrderView customOrderView;

        public ViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.emptyView);
            customOrderView = (CustomOrderView) itemView.findViewById(R.id.customOrderView);
        }

        public void updateView(final OrderView orderBill) {
            // Button states are reset on every bind so nothing carries over from a recycled row;
            // button 2 is set again by the state switch below, and ends visible only for APPEALING
            // and APPEAL_FINISH.
            customOrderView.setButton1Visible(false);
            customOrderView.setButton2Visible(true);
            customOrderView.setButton3Visible(false);
            customOrderView.setIndexVisible(true);
            customOrderView.setOrderView(orderBill, true);

            customOrderView.setShowOrderDetail(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read when the tap happens, from the order this holder was bound
                    // to; a state with no case here does nothing.
                    switch (orderBill.getOrderState()) {
                        case TO_BE_PAID:
                        case TO_BE_HANDLE:
                        case UNDER_WAY:
                            context.startActivity(ExpertTimeActivity.generateIntent(context, orderBill));
                            break;
                        case EXPERT_WRITE_REPORT:
                        case TO_BE_CONFIRM:
                            // e.g. a TO_BE_CONFIRM order with a blank report opens the report
                            // screen instead of the completed detail.
                            if (StringUtils.isBlank(orderBill.getReport())) { // 服务报告
                                context.startActivity(ServiceReportActivity.generateIntent(context, orderBill));
                                break;
                            }
                            // report already written: fall through to the detail page

                        case APPEALING:
                        case APPEAL_FINISH:
                        case CHECKING:
                        case FINISH:
                            context.startActivity(CompletedExpertOrderDetailActivity.getIntent(context, orderBill));
                            break;
                        case CANCELED:
                            // The cancellation record is fetched by order id inside a ProgressTask
                            // showing "正在获取数据..." (fetching data), and its screen opens only if a
                            // record comes back; a null result opens nothing.
                            new ProgressTask<CancelledOrder>(ExpertOrderAdapter.this.context, "正在获取数据...") {
                                @Override
                                public CancelledOrder call() throws Exception {
                                    // Reaches the HTTP service through the application context,
                                    // which must be an AppContext or the cast throws.
                                    return ((AppContext) ExpertOrderAdapter.this.context.getApplicationContext()).getHttpService().getCancelledOrderByOrderId(orderBill.getOrderId());
                                }

                                @Override
                                protected void onSuccess(CancelledOrder cancelledOrder) throws Exception {
                                    if (cancelledOrder != null) {
                                        ExpertOrderAdapter.this.context.startActivity(CancelOrderDetailActivity.generateIntent(ExpertOrderAdapter.this.context, cancelledOrder));
                                    }
                                }
                            }.execute();
                            break;
                    }
                }
            });

            switch (orderBill.getOrderState()) {
                case APPEALING:
                case APPEAL_FINISH:
                    customOrderView.setButton2Visible(true);
                    customOrderView.setButton2("查看申诉", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(AppealOrderDetailActivity.generateIntent(context, orderBill)); // 查看申诉
                        }
                    });
                    customOrderView.setButton3Visible(false);
                    break;
                default:
                    customOrderView.setButton2Visible(false);
                    break;
            }

            // Runs on every bind with the current order's customer id turned into a string, so a
            // recycled holder is given the id of the row it now shows.
            UiUtils.openUserProfilePager(context, String.valueOf(orderBill.getCustomerId()), customOrderView);
        }
    }
}
