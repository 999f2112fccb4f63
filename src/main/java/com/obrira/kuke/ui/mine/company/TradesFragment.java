/*
 * Lists a customer's company trades as a paged, pull-to-refresh list, newest first, grouped under
 * sticky month headers. refreshData asks for page 1 and replaces the adapter's content. loadMore
 * runs when scrolling stops on the last row, asks for the next page and appends it. Both send the
 * same TradeQuery on a JupiterAsyncTask, and its page number is the state they share. Tapping a
 * trade fetches its order again and opens a detail screen chosen by order state, using the context
 * the host passes in through setContext, which must happen before any tap.
 */
package com.obrira.kuke.ui.mine.company;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.page.PageResult;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.CancelledOrder;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.Trade;
import com.obrira.kuke.entity.meta.TradeType;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.common.view.DividerItemDecoration;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.ui.mine.order.CancelOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.CompletedOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.OrderCompleteActivity;
import com.obrira.kuke.ui.mine.order.OrderDetailActivity;
import com.obrira.kuke.ui.mine.order.TimeActivity;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.utils.TimeUtil;
import com.obrira.kuke.vo.TradeQuery;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TradesFragment extends BaseFragment implements OnItemClickListener {

    /**
     * Read from preferences when the view is created. It filters the trade query and supplies the
     * avatar for trades not tied to an order.
     */
    private int customerId;

    private SwipeRefreshLayout swipe;

    /**
     * Holds the page number shared by refreshData and loadMore; each request sends the value it
     * has when the call runs.
     */
    private TradeQuery tradeQuery;

    /**
     * Written in onScrolled and read when scrolling goes idle, to tell whether the last row is on
     * screen.
     */
    private int lastVisibleItem;

    private TradeAdapter tradeAdapter;

    private LinearLayout empty;

    /**
     * Supplied by the hosting activity rather than taken from the fragment's attachment.
     * onItemClick uses it to build and start the detail screens.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_swipe_recycler, container, false);
        empty = (LinearLayout) view.findViewById(R.id.jump_layout);
        empty.setVisibility(View.GONE);
        customerId = PreferenceUtil.getInstance().getCustomerId();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The shared layout carries a toolbar of its own; it is hidden so only the host's bar
        // shows.
        toolbar.setVisibility(View.GONE);

        tradeQuery = new TradeQuery();
        tradeQuery.setCustomerId(customerId);

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page once scrolling comes to rest with the last row showing. With
                // 20 rows and lastVisibleItem 19, 19 + 1 equals 20 and loadMore runs. An empty
                // list never matches: lastVisibleItem starts at 0, and 0 + 1 is not 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == tradeAdapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward drag lower in the list scrolls instead of reloading page 1.
                swipe.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        tradeAdapter = new TradeAdapter(TradesFragment.this);
        recycler.setAdapter(tradeAdapter);
        recycler.setItemAnimator(new DefaultItemAnimator());

        // The sticky month headers come from the adapter's getHeaderId and header-binding methods.
        // The decoration caches them, so the observer below clears that cache whenever the adapter
        // reports a full data change.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(tradeAdapter);
        recycler.addItemDecoration(headersDecor);
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        tradeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        // First load, so page 1 appears as soon as the view is built.
        refreshData();
        return view;
    }

    /**
     * Trades without an order view do nothing on tap. For the others, the order is fetched again
     * by id, so the screen is chosen from its current state rather than the state stored in the
     * trade. States not listed in the switch open nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        Trade trade = tradeAdapter.get(position);
        final OrderView orderBill = trade.getOrderView();
        if (null != orderBill) {

            getAppContext().getHttpService().getOrderViewById(orderBill.getOrderId(), new AppCallback<OrderView>() {
                @Override
                public void success(final OrderView orderView, Response response) {
                    switch (orderView.getOrderState()) {

                        case TO_BE_PAID: // 待支付
                        case TO_BE_HANDLE: //待服务
                            startActivity(OrderDetailActivity.generateIntent(context, orderView));
                            break;
                        case UNDER_WAY: // 服务中（待上下课）
                            startActivity(TimeActivity.generateIntent(context, orderView));
                            break;
                        case TO_BE_CONFIRM: // 待确认
                        case EXPERT_WRITE_REPORT: //老师待评价
                            startActivity(OrderCompleteActivity.generateIntent(context, orderView));
                            break;
                        case APPEALING:  //申诉中
                        case APPEAL_FINISH:
                        case CHECKING:  //校订中
                        case FINISH: //已完成
                            startActivity(CompletedOrderDetailActivity.generateIntent(context, orderView));
                            break;
                        // A cancelled order opens its detail only when a cancellation record is
                        // found, fetched off the main thread. The cancel reason is also shown as a
                        // toast.
                        case CANCELED: {
                            new JupiterAsyncTask<CancelledOrder>(context) {
                                @Override
                                public CancelledOrder call() throws Exception {
                                    return getAppContext().getHttpService().getCancelledOrderByOrderId(orderView.getOrderId());
                                }

                                @Override
                                protected void onSuccess(CancelledOrder cancelledOrder) throws Exception {
                                    if (null != cancelledOrder) {
                                        Toasts.showToastInfoShort(context, cancelledOrder.getCancelReason());
                                        startActivity(CancelOrderDetailActivity.generateIntent(context, cancelledOrder));
                                    }
                                }
                            }.execute();
                            break;
                        }
                    }
                }

                @Override
                public void failure(RetrofitError cause) {
                    // Only delegates to AppCallback's default failure handling; no screen opens.
                    super.failure(cause);
                }
            });
        }
    }

    /**
     * Advances the page before the request so call() sends the new number. On an error,
     * onThrowable steps it back: a failure on page 3 returns the counter to 2, and the next scroll
     * asks for page 3 again. An empty page shows a last-page toast and appends nothing.
     */
    private void loadMore() {
        int nextPage = tradeQuery.getPage() + 1;
        tradeQuery.setPage(nextPage);
        new JupiterAsyncTask<PageResult<Trade>>(getActivity()) {

            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<Trade> call() throws Exception {
                return getAppContext().getHttpService().pagedCompanyTradesByCustomerId(tradeQuery);
            }

            @Override
            protected void onSuccess(PageResult<Trade> result) throws Exception {
                List<Trade> trades = result.getContent();
                if (trades.isEmpty()) {
                    showToastShort("当前已是最后一页");
                } else {
                    tradeAdapter.addAll(trades);
                }
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                tradeQuery.setPage(tradeQuery.getPage() - 1);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or error, so the spinner shown in onPreExecute always stops.
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    /**
     * Resets to page 1 and replaces the adapter's whole content with the result, even when it is
     * empty, so a refresh clears rows loaded earlier; an empty result also shows a no-records
     * toast. With no onThrowable override here, an error leaves the page at 1.
     */
    private void refreshData() {
        tradeQuery.setPage(1);
        new JupiterAsyncTask<PageResult<Trade>>(getActivity()) {

            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<Trade> call() throws Exception {
                return getAppContext().getHttpService().pagedCompanyTradesByCustomerId(tradeQuery);
            }

            @Override
            protected void onSuccess(PageResult<Trade> result) throws Exception {
                List<Trade> trades = result.getContent();
                if (trades.isEmpty()) {
                    showToastShort("当前无账单记录");
                }
                tradeAdapter.set(trades);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Stops the spinner after success or error alike.
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    /**
     * Keeps trades in the order set by the compare callback and gives each row a month label for
     * the sticky headers.
     */
    class TradeAdapter extends BaseRecyclerViewAdapter<Trade, TradeAdapter.ItemViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        /**
         * Captured once when the adapter is built. formatMonth compares each trade's year against
         * it to decide whether the year is printed.
         */
        private final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

        private final OnItemClickListener listener;

        public TradeAdapter(OnItemClickListener listener) {
            super(new BaseRecyclerViewAdapter.CompareCallback<Trade>() {

                @Override
                public int compare(Trade o1, Trade o2) {
                    // Compares o2 to o1, so later trade times sort first: a trade from the 5th
                    // comes before one from the 2nd of the same month.
                    return o2.getTradeTime().compareTo(o1.getTradeTime());
                }

                @Override
                public boolean areContentsTheSame(Trade oldItem, Trade newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(Trade item1, Trade item2) {
                    // Uses identity, not equals, so two distinct Trade objects count as different
                    // items even when their fields match.
                    return item1 == item2;
                }
            });
            this.listener = listener;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_trade, parent, false);
            return new ItemViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            Trade trade = get(position);
            holder.updateView(trade);

        }

        @Override
        public long getHeaderId(int i) {
            Trade trade = get(i);
            String monthFmt = formatMonth(trade.getTradeTime());
            return monthFmt.hashCode();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_section_trade, viewGroup, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {
            Trade trade = get(i);
            Date tradeTime = trade.getTradeTime();
            // The header layout's root view is itself the TextView that receives the label.
            TextView textView = (TextView) holder.itemView;
            textView.setText(formatMonth(tradeTime));
        }

        private String formatMonth(Date tradeTime) {
            String monthFmt;
            if (THIS_YEAR == CalendarUtils.getYear(tradeTime)) {
                monthFmt = CalendarUtils.getSimpleDateFormat("MM月").format(tradeTime);
            } else {
                monthFmt = CalendarUtils.getSimpleDateFormat("yyyy年MM月").format(tradeTime);
            }
            return monthFmt;
        }

        public class ItemViewHolder extends BaseViewHolder {
            ImageView imgPhoto;
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;

            public ItemViewHolder(View itemView, OnItemClickListener listener) {
                super(itemView);
                // Taps on the row go to the listener passed in, which is the fragment.
                setOnItemClickListener(listener);

                imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
                text1 = (TextView) itemView.findViewById(R.id.text1);
                text2 = (TextView) itemView.findViewById(R.id.text2);
                text3 = (TextView) itemView.findViewById(R.id.text3);
                text4 = (TextView) itemView.findViewById(R.id.text4);
            }

            /**
             * Withdrawals and the three recharge types have no order: they hide text4, show the
             * customer's own avatar and put the type name in text1. Every other type reads the
             * order view for the expert avatar and an expert, service and tech label, and moves
             * the type to text4; that branch needs a non-null order view. text4 visibility is set
             * in both branches because holders are reused between rows.
             */
            public void updateView(Trade trade) {
                text2.setText("￥" + trade.getMoney());
                text3.setText(TimeUtil.formatDisplayTime(trade.getTradeTime()));
                switch (trade.getTradeType()) {
                    case DRAW:
                    case CUSTOMER_CRECHARGE:
                    case OFFICIAL_CRECHARGE:
                    case ACTIVITY_CRECHARGE:
                        text4.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(customerId), imgPhoto, AppContext.defaultDisplayImageOptions);
                        text1.setText(TradeType.toString(trade.getTradeType()));
                        break;
                    default:
                        text4.setVisibility(View.VISIBLE);
                        OrderView orderView = trade.getOrderView();
                        ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(orderView.getExpertId()), imgPhoto, AppContext.defaultDisplayImageOptions);
                        text1.setText(orderView.getExpertName() + " - " + orderView.getServiceName() + " - " + orderView.getTechName());
                        text4.setText(TradeType.toString(trade.getTradeType()));
                        break;
                }
            }
        }

    }

}
