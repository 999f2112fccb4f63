/*
 * Shows a paged list of the current customer's orders, optionally filtered by an order state
 * passed in the fragment arguments, with pull-to-refresh and load-more on scrolling to the bottom.
 * onCreate builds the shared OrderQuery and adapter and registers on the EventBus. onCreateView
 * wires the views and runs the first refreshData. refreshData resets the query to page one and
 * replaces the list, while loadMore advances the page and appends, rolling the page back when
 * nothing comes back or the request fails. A RefreshOrderEvent from the bus reloads the first
 * page.
 */
package com.obrira.kuke.ui.mine.order;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.page.PageResult;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.dashboard.VIPActivity;
import com.obrira.kuke.ui.mine.adapter.OrderAdapter;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.OrderQuery;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OrdersFragment extends BaseFragment {

    /**
     * Argument key whose value is read back as a Serializable OrderState; when it is absent the
     * query carries no state filter.
     */
    public static final String ARGS_ORDER_STATE = "orderState";

    /**
     * Stays null without arguments, which the empty-result branch in refreshData treats as the
     * all-orders list.
     */
    private OrderState orderState;

    /**
     * Shared by refreshData and loadMore: both change its page and the background call() reads it,
     * so the page is set before each task executes.
     */
    private OrderQuery orderQuery;
    private OrderAdapter adapter;
    /**
     * Adapter position of the last visible row, updated on every scroll and compared with the item
     * count once scrolling stops.
     */
    private int lastVisibleItem;

    private SwipeRefreshLayout swipe;
    //没有订单时跳转页面
    private LinearLayout jumpLayout;
    private TextView tvText;
    private Button btnLeaderGo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderQuery = new OrderQuery();
        // The customer id is read once here, so this fragment keeps querying for the customer
        // stored at creation time.
        orderQuery.setCustomerId(PreferenceUtil.getInstance().getCustomerId());

        //获取订单状态
        Bundle args = getArguments();
        if (args != null) {
            orderState = (OrderState) args.getSerializable(ARGS_ORDER_STATE);
            orderQuery.setOrderState(orderState);
        }

        adapter = new OrderAdapter(getBaseActivity());
        // Registered in onCreate and unregistered in onDestroy, so RefreshOrderEvent is delivered
        // over the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_recycler_view, container, false);

        //刷新控件初始化
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        //刷新事件
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        //没有订单时的跳转页面
        jumpLayout = (LinearLayout) view.findViewById(R.id.jump_layout);
        tvText = (TextView) view.findViewById(R.id.tv_text);
        btnLeaderGo = (Button) view.findViewById(R.id.btn_coupons_go);
        btnLeaderGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable from the empty-orders layout; it opens the VIP screen.
                startActivity(VIPActivity.generateIntent(getActivity()));
            }
        });

        //RecyclerView
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);
        //滚动事件
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {//滚动到底部加载更多
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when the list is at rest on its last row, e.g. with 10
                // items the last visible position must be 9.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == adapter.getItemCount()) {
                    loadMore();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                //如果“第一个完全可见Item”处于第一个的位置，则允许下拉刷新，否则禁止下拉刷新
                swipe.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        recycler.setAdapter(adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());

        // Each new view starts from page one with a fresh request.
        refreshData();

        return view;
    }

    //刷新
    public void refreshData() {
        // Back to page one so that onSuccess replaces the adapter content instead of appending.
        orderQuery.setPage(1);
        new JupiterAsyncTask<PageResult<OrderView>>(getActivity()) {

            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<OrderView> call() throws Exception {
                return OrdersFragment.this.getAppContext().getHttpService()
                        .pagedOrderBills(orderQuery);
            }

            @Override
            protected void onSuccess(PageResult<OrderView> pageResult) throws Exception {
                // An empty first page picks a message by the filter; for the state-specific lists
                // the VIP button is hidden, for the all-states list its visibility is left as it
                // is.
                if (pageResult.getContent().isEmpty()) {
                    if (orderState == null) {//全部状态
                        jumpLayout.setVisibility(View.VISIBLE);
                        tvText.setText(R.string.order_null_all);
                    } else if (orderState == OrderState.TO_BE_PAID) {//待付款
                        jumpLayout.setVisibility(View.VISIBLE);
                        tvText.setText(R.string.order_null_tobepaid);
                        btnLeaderGo.setVisibility(View.GONE);
                    } else if (orderState == OrderState.UNDER_WAY) {//进行中
                        jumpLayout.setVisibility(View.VISIBLE);
                        tvText.setText(R.string.order_null_underway);
                        btnLeaderGo.setVisibility(View.GONE);
                    } else if (orderState == OrderState.FINISH) {//已完成
                        jumpLayout.setVisibility(View.VISIBLE);
                        tvText.setText(R.string.order_null_finish);
                        btnLeaderGo.setVisibility(View.GONE);
                    } else {
                        // Any other state shows no empty layout, only the empty list.
                        jumpLayout.setVisibility(View.GONE);
                    }
                } else {
                    jumpLayout.setVisibility(View.GONE);
                }

                // Replaces the whole list, even with an empty page, dropping any pages loaded by
                // loadMore.
                adapter.set(pageResult.getContent());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    public void loadMore() {
        // The page is advanced before the request because call() reads it from orderQuery on the
        // background thread.
        orderQuery.setPage(orderQuery.getPage() + 1);
        new JupiterAsyncTask<PageResult<OrderView>>(getActivity()) {

            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<OrderView> call() throws Exception {
                return OrdersFragment.this.getAppContext().getHttpService().pagedOrderBills(orderQuery);
            }

            @Override
            protected void onSuccess(PageResult<OrderView> pageResult) throws Exception {
                List<OrderView> orderBills = pageResult.getContent();
                if (orderBills.isEmpty()) {
                    showToastShort("当前已是最后一页");
                    // Undo the advance: at page 3, an empty page 4 sets the page back to 3, so the
                    // next scroll to the bottom asks for page 4 again.
                    orderQuery.setPage(orderQuery.getPage() - 1);
                } else {
                    adapter.addAll(orderBills);
                }
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                // Same rollback on a failed request, so a retry asks for the same page.
                orderQuery.setPage(orderQuery.getPage() - 1);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure, so the spinner started in onPreExecute always
                // stops.
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    //刷新事件
    public void onEventMainThread(RefreshOrderEvent event) {
        // Posted by PayOrderActivity.checkResult after a successful payment, so every registered
        // order list reloads from page one.
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
