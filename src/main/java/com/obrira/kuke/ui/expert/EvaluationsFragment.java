/*
 * Shows one expert's evaluations as a paged list, optionally filtered by a score, with
 * pull-to-refresh and load-more on scroll. onCreate builds the EvaluationQuery from the fragment
 * arguments and registers for EventBus. The first load fires through onEvent, reached from
 * onCreateView, setUserVisibleHint or a posted PageSelectedEvent, and only while nothing has
 * loaded yet. refreshData resets the query to page 1 and replaces the adapter contents, while
 * loadMore advances the page and appends. Both tasks share the query object and use the swipe
 * spinner's refreshing state as the busy flag that keeps scroll-triggered loads from overlapping.
 */
package com.obrira.kuke.ui.expert;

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
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.Score;
import com.obrira.kuke.events.PageSelectedEvent;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.common.view.EvaluationView;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.vo.EvaluationQuery;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EvaluationsFragment extends BaseFragment {

    /**
     * Argument keys: the expert entry must hold a Customer, and the score entry holds an optional
     * Score used as the filter.
     */
    public static final String ARGS_EXPERT = "expert";
    public static final String ARGS_SCORE = "score";

    private EvaluationQuery evaluationQuery;
    private EvaluationAdapter adapter;

    /**
     * Tab position this fragment answers to in PageSelectedEvent, derived in onCreate from the
     * score filter.
     */
    private int currentPageIndex;
    private SwipeRefreshLayout swipe;
    /**
     * Adapter position of the last visible row, refreshed on every scroll so the idle check can
     * tell whether the end of the list is showing.
     */
    private int lastVisibleItem;

    private LinearLayout empty;
    private TextView message;
    private Button go;

    /**
     * True until the first refreshData succeeds, so a failed first load leaves it set and the next
     * page selection retries. It is false before onCreate runs, which keeps setUserVisibleHint
     * from reaching onEvent before the adapter exists.
     */
    private boolean firstRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Customer expert = (Customer) args.getSerializable(ARGS_EXPERT);
        Score score = (Score) args.getSerializable(ARGS_SCORE);
        // No score means the unfiltered tab at index 0; otherwise each Score constant sits one tab
        // later, so the constant with ordinal 0 maps to tab 1.
        currentPageIndex = score == null ? 0 : score.ordinal() + 1;
        assert expert != null;
        evaluationQuery = new EvaluationQuery();
        // The expert argument is required, because its customer id scopes every request this
        // fragment makes.
        evaluationQuery.setCustomerId(expert.getCustomerId());
        evaluationQuery.setScore(score);

        adapter = new EvaluationAdapter();
        firstRefresh = true;
        // Paired with the unregister in onDestroy, so onEvent can be called for as long as the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_recycler_view, container, false);

        empty = (LinearLayout) view.findViewById(R.id.jump_layout);
        message = (TextView) view.findViewById(R.id.tv_text);
        go = (Button) view.findViewById(R.id.btn_coupons_go);
        // The shared empty layout carries a button this list does not use, so it is hidden.
        go.setVisibility(View.GONE);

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
                // Loads the next page once scrolling stops with the last adapter item visible and
                // no load is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount() && !swipe.isRefreshing()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward swipe in mid-list scrolls instead of refreshing.
                swipe.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        recycler.setAdapter(adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // The first tab is made visible before onCreate, when setUserVisibleHint cannot load it yet.
        if (getUserVisibleHint()) onEvent(new PageSelectedEvent("evaluations", 0));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The event passed here always carries tab 0, so this path only loads the unfiltered tab;
        // filtered tabs wait for a PageSelectedEvent posted with their own index.
        if (isVisibleToUser && firstRefresh) {
            onEvent(new PageSelectedEvent("evaluations", 0));
        }
    }

    public void refreshData() {
        // Restarts at page 1 on every refresh, discarding whatever page loadMore had advanced to.
        evaluationQuery.setPage(1);

        new JupiterAsyncTask<PageResult<OrderView>>(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<OrderView> call() throws Exception {
                return getAppContext().getHttpService().pagedEvaluations(evaluationQuery);
            }

            @Override
            protected void onSuccess(PageResult<OrderView> pageResult) throws Exception {
                // Cleared only on success, so onEvent stops issuing automatic loads once one has
                // returned.
                firstRefresh = false;
                adapter.set(pageResult.getContent());
                // Checked after set, so an empty first page shows the empty message and a
                // non-empty one hides it again.
                if (adapter.getItemCount() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    message.setText(R.string.evaluation_empty);
                } else {
                    empty.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    public void loadMore() {
        // The page advances before the request so call() asks for the next page; onThrowable
        // undoes this on failure, e.g. a failed request for page 3 returns the query to page 2.
        evaluationQuery.setPage(evaluationQuery.getPage() + 1);

        new JupiterAsyncTask<PageResult<OrderView>>(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<OrderView> call() throws Exception {
                return getAppContext().getHttpService().pagedEvaluations(evaluationQuery);
            }

            @Override
            protected void onSuccess(PageResult<OrderView> pageResult) throws Exception {
                List<OrderView> orderBills = pageResult.getContent();
                // An empty page means the end was reached, so only a short toast is shown and
                // nothing is appended.
                if (orderBills.isEmpty()) {
                    showToastShort("当前已是最后一页");
                } else {
                    adapter.addAll(orderBills);
                }
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                evaluationQuery.setPage(evaluationQuery.getPage() - 1);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                swipe.setRefreshing(false);
            }
        }.execute();
    }


    public void onEvent(PageSelectedEvent evt) {
        // All four conditions must hold: the event names this screen, it targets this fragment's
        // tab, no load has succeeded yet and the list is empty. As a result, repeated tab
        // selections do not reload.
        if ("evaluations".equals(evt.getWhich())
                && currentPageIndex == evt.getTabIndex()
                && firstRefresh && adapter.getItemCount() == 0) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Adapter over OrderView rows; the callback passed to BaseRecyclerViewAdapter decides
     * ordering, item identity and content equality.
     */
    static class EvaluationAdapter extends BaseRecyclerViewAdapter<OrderView, EvaluationAdapter.ViewHolder> {

        public EvaluationAdapter() {
            super(new CompareCallback<OrderView>() {
                @Override
                public int compare(OrderView o1, OrderView o2) {
                    // Every pair compares as -1, reporting the first argument as ordered before
                    // the second whatever its content.
                    return -1;
                }

                @Override
                public boolean areContentsTheSame(OrderView oldItem, OrderView newItem) {
                    return oldItem.equals(newItem);
                }

                // Identity is by reference, so an equal OrderView returned by a later request
                // counts as a different item.
                @Override
                public boolean areItemsTheSame(OrderView item1, OrderView item2) {
                    return item1 == item2; // 就简单地判断地址了
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item_evaluation, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only the first row shows emptyView. Every other row hides it explicitly, because a
            // recycled holder may still carry the visibility set for an earlier position.
            holder.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            OrderView orderView = get(position);
            holder.updateView(orderView);
        }

        class ViewHolder extends BaseViewHolder {

            View emptyView;
            EvaluationView evaluationView;

            public ViewHolder(View itemView) {
                super(itemView);
                emptyView = itemView.findViewById(R.id.emptyView);
                evaluationView = (EvaluationView) itemView.findViewById(R.id.evaluationView);
            }

            /**
             * All row rendering is delegated to EvaluationView.
             */
            public void updateView(OrderView orderView) {
                evaluationView.setOrderView(orderView);
            }
        }
    }
}
