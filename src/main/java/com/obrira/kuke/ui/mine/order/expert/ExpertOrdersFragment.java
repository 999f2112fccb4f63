/*
 * Lists the current user's expert orders in one OrderState, or in all states when the state
 * argument is null, paging through the HTTP service. refreshData resets the shared OrderQuery to
 * page 1 and replaces the adapter's rows. loadMore appends the next page when scrolling stops on
 * the last row. Both drive the same swipe spinner and share the page counter in orderQuery. An
 * empty first page shows a per-state placeholder, and RefreshOrderEvent posts on EventBus trigger
 * a full reload between registration in onCreate and unregistration in onDestroy.
 */
package com.obrira.kuke.ui.mine.order.expert;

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
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.dashboard.DemandListActivity;
import com.obrira.kuke.ui.mine.adapter.ExpertOrderAdapter;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.OrderQuery;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ExpertOrdersFragment extends BaseFragment {
    /**
     * Argument key for the order state filter; a null value means all states, which is the only
     * case whose empty placeholder shows the demand button.
     */
    public static final String ARGS_ORDER_STATE = "orderState";
    private SwipeRefreshLayout swipe;
    private ExpertOrderAdapter adapter;

    /**
     * Written on every scroll in onScrolled and read when scrolling goes idle to decide whether to
     * page.
     */
    private int lastVisibleItem;

    /**
     * One query object shared by refreshData and loadMore; its page field is the paging cursor
     * both of them move.
     */
    private OrderQuery orderQuery;

    private OrderState orderState;

    private LinearLayout jumpLayout;

    private Button btnLeaderGo;

    private TextView tvText;

    /**
     * Taken from the "listDemands" argument and may be null; the button handler checks this before
     * opening the demand list.
     */
    private List<Demand> listDemands;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderQuery = new OrderQuery();
        orderQuery.setCustomerId(PreferenceUtil.getInstance().getCustomerId());
        // Requires an arguments bundle: getArguments() is dereferenced directly, so creating the
        // fragment without one fails here.
        orderState = (OrderState) getArguments().getSerializable(ARGS_ORDER_STATE);
        orderQuery.setOrderState(orderState);
        listDemands = (List<Demand>) getArguments().getSerializable("listDemands");
        adapter = new ExpertOrderAdapter(getActivity());
        // Registration here is paired with the unregister in onDestroy; EventBus delivers
        // RefreshOrderEvent to onEventMainThread in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_recycler_view, container, false);
        jumpLayout = (LinearLayout) view.findViewById(R.id.jump_layout);
        tvText = (TextView) view.findViewById(R.id.tv_text);
        btnLeaderGo = (Button) view.findViewById(R.id.btn_coupons_go);
        btnLeaderGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no demands to show, a short toast replaces opening an empty list.
                if (listDemands == null || listDemands.isEmpty()) {
                    getAppContext().showToastShort("当前附近无需求信息");
                } else {
                    startActivity(DemandListActivity.generateIntent(getActivity(), listDemands));
                }
            }
        });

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
                // Pages only at the very end: with 20 rows, the last visible index 19 gives 19 + 1
                // == 20 and calls loadMore. An empty adapter never matches, because 0 + 1 != 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Pull-to-refresh is enabled only while row 0 is fully visible, so dragging down
                // mid-list scrolls instead of starting a refresh.
                swipe.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        recycler.setAdapter(adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // The first load runs only after swipe and the adapter are set up, because onPreExecute
        // and onSuccess touch both.
        refreshData();
        return view;
    }

    public void refreshData() {
        // Resets the cursor so a refresh always starts from the first page; a later loadMore then
        // asks for page 2.
        orderQuery.setPage(1);
        new JupiterAsyncTask<PageResult<OrderView>>(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<OrderView> call() throws Exception {
                return ExpertOrdersFragment.this.getAppContext().getHttpService().pagedExpertOrderBills(orderQuery);
            }

            @Override
            protected void onSuccess(PageResult<OrderView> pageResult) throws Exception {
                // An empty first page chooses a placeholder text by state; a state outside the
                // four handled ones hides the placeholder entirely.
                if (pageResult.getContent().isEmpty()) {
                    if (orderState == null) {//全部
                        jumpLayout.setVisibility(View.VISIBLE);
                        tvText.setText(R.string.expert_order_null_all);
                        btnLeaderGo.setVisibility(View.VISIBLE);
                    } else if (orderState == OrderState.TO_BE_PAID) {//待支付
                        jumpLayout.setVisibility(View.VISIBLE);
                        tvText.setText(R.string.expert_order_null_tobepaid);
                        btnLeaderGo.setVisibility(View.GONE);
                    } else if (orderState == OrderState.UNDER_WAY) {//进行中
                        jumpLayout.setVisibility(View.VISIBLE);
                        tvText.setText(R.string.expert_order_null_underway);
                        btnLeaderGo.setVisibility(View.GONE);
                    } else if (orderState == OrderState.FINISH) {//已完成
                        jumpLayout.setVisibility(View.VISIBLE);
                        tvText.setText(R.string.expert_order_null_finish);
                        btnLeaderGo.setVisibility(View.GONE);
                    } else {
                        jumpLayout.setVisibility(View.GONE);
                    }
                } else {
                    jumpLayout.setVisibility(View.GONE);
                }
                // set replaces the rows even when the page is empty, so stale orders from an
                // earlier load are cleared.
                adapter.set(pageResult.getContent());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success and failure alike, so the spinner turned on in onPreExecute
                // is always turned off.
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    public void loadMore() {
        // The page is advanced before the request. onThrowable (and an empty page) rolls it back so
        // the same page is requested again. For example, if page 3 fails, the counter returns to 2
        // and the next scroll asks for 3 again.
        orderQuery.setPage(orderQuery.getPage() + 1);
        new JupiterAsyncTask<PageResult<OrderView>>(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<OrderView> call() throws Exception {
                return ExpertOrdersFragment.this.getAppContext().getHttpService().pagedExpertOrderBills(orderQuery);
            }

            @Override
            protected void onSuccess(PageResult<OrderView> pageResult) throws Exception {
                List<OrderView> orderBills = pageResult.getContent();
                if (orderBills.isEmpty()) {
                    showToastShort("当前已是最后一页");
                    orderQuery.setPage(orderQuery.getPage() - 1);
                } else {
                    // Non-empty pages are appended after the rows already shown, keeping the
                    // earlier pages in place.
                    adapter.addAll(orderBills);
                }
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                // Undoes the increment made before the request, so the page number stays equal to
                // the last page actually loaded.
                orderQuery.setPage(orderQuery.getPage() - 1);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    /**
     * EventBus calls this on the main thread, so refreshData can touch views directly; any posted
     * RefreshOrderEvent restarts the list from page 1.
     */
    public void onEventMainThread(RefreshOrderEvent event) {
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops refresh events from reaching a destroyed fragment and its
        // views.
        EventBus.getDefault().unregister(this);
    }
}
