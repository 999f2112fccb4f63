/*
 * Shows the signed-in customer's trade records as a paged list with month headers and opens the
 * related order screen when a row is tapped. One TradeQuery holds the customer id and the current
 * page. refreshData resets it to page 1 and replaces the list, while loadMore advances the page
 * when scrolling stops on the last row and appends the results. TradeAdapter renders the rows and
 * supplies the sticky headers, one per month string from formatMonth. onItemClick fetches the
 * order behind a trade again and picks a detail activity from that order's state.
 */
package com.obrira.kuke.ui.mine.wallet;

import android.content.Context;
import android.content.Intent;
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
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.CancelledOrder;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.Trade;
import com.obrira.kuke.entity.meta.TradeType;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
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

public class TradesActivity extends BaseActivity implements OnItemClickListener {
    private SwipeRefreshLayout swipe;
    private LinearLayout empty;
    private TradeAdapter tradeAdapter;
    /**
     * Position of the last visible row, updated on every scroll and compared with the item count
     * when scrolling stops to decide whether to load the next page.
     */
    private int lastVisibleItem;
    /**
     * Shared by refreshData and loadMore; its page number is changed before each request and read
     * by the background call.
     */
    private TradeQuery tradeQuery;
    /**
     * Read from preferences once in onCreate; the adapter also uses it to show the customer's own
     * face on rows that have no order.
     */
    private int customerId;

    public static Intent getIntent(Context context) {
        return new Intent(context, TradesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_recycler);
        empty = (LinearLayout) findViewById(R.id.jump_layout);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        empty.setVisibility(View.GONE);

        customerId = PreferenceUtil.getInstance().getCustomerId();
        tradeQuery = new TradeQuery();
        tradeQuery.setCustomerId(customerId);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // Pagination trigger: with 20 rows, lastVisibleItem 19 plus 1 equals the count 20, so
        // stopping the scroll there calls loadMore, while stopping anywhere higher does nothing.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == tradeAdapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward swipe in the middle of the list scrolls it instead of refreshing.
                swipe.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        tradeAdapter = new TradeAdapter(this);
        recycler.setAdapter(tradeAdapter);
        recycler.setItemAnimator(new DefaultItemAnimator());

        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(tradeAdapter);
        recycler.addItemDecoration(headersDecor);
        recycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The sticky header decoration caches header views, so each full data change must
        // invalidate them or headers from the old data would stay on screen.
        tradeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        refreshData();
    }

    /**
     * Reached through each row holder's listener, with the adapter position of the tapped row.
     */
    @Override
    public void onItemClick(View view, int position) {
        final Trade trade = tradeAdapter.get(position);
        final OrderView orderBill = trade.getOrderView();
        // Trades without an order view ignore the tap; for the rest the order is fetched again by
        // id, so the screen chosen follows the state returned by the server rather than the copy
        // held in the trade.
        if (orderBill != null) {
            getAppContext().getHttpService().getOrderViewById(orderBill.getOrderId(), new AppCallback<OrderView>() {
                @Override
                public void success(OrderView orderView, Response response) {
                    // States not listed in this switch open nothing.
                    switch (orderView.getOrderState()) {
                        case TO_BE_PAID:
                        case TO_BE_HANDLE:
                            //查看待支付、已预约
                            startActivity(OrderDetailActivity.generateIntent(TradesActivity.this, orderView));
                            break;
                        case UNDER_WAY:
                            //进行中
                            startActivity(TimeActivity.generateIntent(TradesActivity.this, orderView));
                            break;
                        case EXPERT_WRITE_REPORT:
                        case TO_BE_CONFIRM:
                            //待确认
                            startActivity(OrderCompleteActivity.generateIntent(TradesActivity.this, orderView));
                            break;
                        case APPEALING:
                        case APPEAL_FINISH:
                        case CHECKING:
                        case FINISH:
                            //申诉中、申诉完成、审核中、已完成
                            startActivity(CompletedOrderDetailActivity.generateIntent(TradesActivity.this, orderView));
                            break;
                        case CANCELED:
                            // Cancelled orders need a second request for the CancelledOrder
                            // record, and the detail screen opens only if that record is non-null.
                            new ProgressTask<CancelledOrder>(TradesActivity.this, "正在获取数据...") {
                                @Override
                                public CancelledOrder call() throws Exception {
                                    return ((AppContext) TradesActivity.this.getApplicationContext()).getHttpService()
                                            .getCancelledOrderByOrderId(orderBill.getOrderId());
                                }

                                @Override
                                protected void onSuccess(CancelledOrder cancelledOrder) throws Exception {
                                    if (cancelledOrder != null) {
                                        TradesActivity.this.startActivity(CancelOrderDetailActivity.generateIntent(TradesActivity.this, cancelledOrder));
                                    }
                                }
                            }.execute();
                            break;
                    }
                }

                @Override
                public void failure(RetrofitError cause) {
                    super.failure(cause);
                }
            });
        }
    }

    private void loadMore() {
        // The page is advanced before the request because call reads it from tradeQuery;
        // onThrowable steps it back, so the next attempt asks for the same page again.
        tradeQuery.setPage(tradeQuery.getPage() + 1);
        new JupiterAsyncTask<PageResult<Trade>>(this) {
            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<Trade> call() throws Exception {
                return TradesActivity.this.getAppContext().getHttpService().pagedTradesByCustomerId(tradeQuery);
            }

            @Override
            protected void onSuccess(PageResult<Trade> tradePageResult) throws Exception {
                final List<Trade> content = tradePageResult.getContent();
                // An empty page is reported as the end of the list and nothing is appended.
                if (content.isEmpty()) {
                    showToastShort("当前已是最后一页");
                } else {
                    tradeAdapter.addAll(content);
                }
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                tradeQuery.setPage(tradeQuery.getPage() - 1);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Clearing the spinner here covers both success and failure of the load.
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    private void refreshData() {
        // Reset to page 1 so that later loadMore calls continue from the freshly loaded first
        // page.
        tradeQuery.setPage(1);
        new JupiterAsyncTask<PageResult<Trade>>(this) {
            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<Trade> call() throws Exception {
                return TradesActivity.this.getAppContext().getHttpService().pagedTradesByCustomerId(tradeQuery);
            }

            @Override
            protected void onSuccess(PageResult<Trade> tradePageResult) throws Exception {
                final List<Trade> content = tradePageResult.getContent();
                if (content.isEmpty()) {
                    showToastShort("当前无账单记录");
                }
                // set runs even for an empty result, so rows from an earlier load are cleared.
                tradeAdapter.set(content);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    /**
     * 账单列表 adapter
     */
    class TradeAdapter extends BaseRecyclerViewAdapter<Trade, TradeAdapter.ItemViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        //今年年份,用于表头判断是否显示年份
        private final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);
        /**
         * Passed to every ItemViewHolder so that row taps reach the activity's onItemClick.
         */
        private final OnItemClickListener listener;

        public TradeAdapter(OnItemClickListener listener) {
            // The comparator orders later trade times before earlier ones; items count as the same
            // only when they are the same object, and their contents are compared with equals.
            super(new CompareCallback<Trade>() {
                @Override
                public int compare(Trade o1, Trade o2) {
                    return o2.getTradeTime().compareTo(o1.getTradeTime());
                }

                @Override
                public boolean areContentsTheSame(Trade oldItem, Trade newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(Trade item1, Trade item2) {
                    return item1 == item2;
                }
            });
            this.listener = listener;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item_trade, parent, false);
            return new ItemViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final Trade trade = get(position);
            holder.updateView(trade);
        }

        @Override
        public long getHeaderId(int i) {
            // Rows whose trade times format to the same month string get the same id and share one
            // header; for example, two trades in March of the current year both give "03月" and so
            // the same hashCode.
            final Trade trade = get(i);
            String monthFmt = formatMonth(trade.getTradeTime());
            return monthFmt.hashCode();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recycler_section_trade, viewGroup, false);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
            // onBindHeaderViewHolder casts itemView to TextView, so the root of
            // recycler_section_trade must be a TextView.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {
            final Trade trade = get(i);
            final Date tradeTime = trade.getTradeTime();
            TextView textView = (TextView) holder.itemView;
            textView.setText(formatMonth(tradeTime));
        }

        /**
         * 格式化时间为年月
         */
        private String formatMonth(Date tradeTime) {
            // THIS_YEAR is fixed when the adapter is built, so a trade from that year shows only
            // the month, such as "03月", while a trade from any other year gets the year in front
            // in the form yyyy年MM月.
            final String monthFmt;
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
                setOnItemClickListener(listener);
                imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
                text1 = (TextView) itemView.findViewById(R.id.text1);
                text2 = (TextView) itemView.findViewById(R.id.text2);
                text3 = (TextView) itemView.findViewById(R.id.text3);
                text4 = (TextView) itemView.findViewById(R.id.text4);
            }

            public void updateView(Trade trade) {
                // Money is appended to the yuan sign in its plain string form, so that form
                // decides how many decimals are shown.
                text2.setText("￥" + trade.getMoney());
                text3.setText(TimeUtil.formatDisplayTime(trade.getTradeTime()));
                // Each branch sets text4's visibility explicitly, because holders are reused and a
                // row could otherwise keep the previous row's state. The five listed types show
                // the customer's own face, with the type name in text1.
                switch (trade.getTradeType()) {
                    case DRAW:
                    case CUSTOMER_CRECHARGE:
                    case OFFICIAL_CRECHARGE:
                    case ACTIVITY_CRECHARGE:
                    case DRAW_FAILE:
                        text4.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(customerId), imgPhoto, AppContext.defaultDisplayImageOptions);
                        text1.setText(TradeType.toString(trade.getTradeType()));
                        break;
                    default:
                        final OrderView orderView = trade.getOrderView();
                        // Other types with an order view show the expert's face, "expert - service
                        // - tech" in text1 and the type name in text4; without an order view they
                        // fall back to the same display as the listed types.
                        if (orderView != null) {
                            text4.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(orderView.getExpertId()), imgPhoto, AppContext.defaultDisplayImageOptions);
                            text1.setText(orderView.getExpertName() + " - " + orderView.getServiceName() + " - " + orderView.getTechName());
                            text4.setText(TradeType.toString(trade.getTradeType()));
                        } else {
                            text4.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(customerId), imgPhoto, AppContext.defaultDisplayImageOptions);
                            text1.setText(TradeType.toString(trade.getTradeType()));
                        }
                        break;
                }
            }
        }
    }
}
