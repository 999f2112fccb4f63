/*
 * Shows the signed-in customer's demands in a pull-to-refresh, paged list, where each row can be
 * expanded and can close, delete or inspect the bids on its demand. A single DemandQuery holds the
 * customer id and current page: refreshData resets it to page 1 and replaces the list, and
 * loadMore advances it and appends. The next page is requested when scrolling stops on the last
 * row. Row actions go through confirmation dialogs to closeDemand or deleteDemand, which call
 * refreshData on success. The list therefore reloads from page 1 after each change and every time
 * the screen starts.
 */
package com.obrira.kuke.ui.mine.demand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.page.PageResult;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.DemandExpert;
import com.obrira.kuke.entity.meta.DemandStatus;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.common.view.MediaView;
import com.obrira.kuke.ui.dashboard.ExpertListActivity;
import com.obrira.kuke.ui.mine.chat.ChatsActivity;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.MediaUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.utils.TimeUtil;
import com.obrira.kuke.vo.DemandQuery;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.FileInfo;
import com.obrira.kuke.widget.KukeAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the list, the paging state and the network tasks; the inner adapter calls back into it for
 * close and delete actions.
 */
public class DemandsActivity extends BaseActivity {

    private SwipeRefreshLayout swipe;
    private DemandAdapter adapter;
    /**
     * Shared by every fetch: both refreshData and loadMore send this same object, so its page
     * number is the only paging state.
     */
    private DemandQuery demandQuery;
    /**
     * Adapter position of the last row seen on screen, refreshed on every scroll event and read
     * once scrolling stops.
     */
    private int lastVisibleItem;

    /**
     * Shown only when a refresh returns no demands, offering a shortcut to create one.
     */
    private LinearLayout jumpLayout;
    private TextView tvText;
    private Button btnCreateDemanGo;

    public static Intent generateIntent(Context context) {
        return new Intent(context, DemandsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_recycler);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new DemandAdapter(this);
        // The customer id is set once here, so later fetches only change the page.
        demandQuery = new DemandQuery();
        demandQuery.setCustomerId(PreferenceUtil.getInstance().getCustomerId());
        initViews();
    }

    private void initViews() {
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pulling down always restarts from page 1 instead of fetching the next page.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

        });
        jumpLayout = (LinearLayout) findViewById(R.id.jump_layout);
        tvText = (TextView) findViewById(R.id.tv_text);
        // Both this empty-state button and the toolbar add action open the same creation screen.
        btnCreateDemanGo = (Button)findViewById(R.id.btn_coupons_go);
        btnCreateDemanGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = CreateDemandActivity.generateIntent(DemandsActivity.this);
                startActivity(intent);
            }
        });

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 rows and row 9 visible when scrolling settles, 9 + 1 == 10, so
                // the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Pull-to-refresh only works while the first row is fully visible, so a downward
                // drag inside the list scrolls it instead of refreshing.
                swipe.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }

        });

        recycler.setAdapter(adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Reloading on every start means the list reflects demands created or changed on other screens
     * once the user comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_demands, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action is handled here; any other item, such as the up arrow, goes to the base
        // class.
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_add) {
            Intent intent = CreateDemandActivity.generateIntent(this);
            startActivity(intent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback on the shared MediaUtils instance, so audio started from a row does not
        // outlive the screen.
        MediaUtils.getInstance().stopMusic();
    }

    /**
     * Replaces the adapter contents with the first page, minus deleted demands, and toggles the
     * empty-state layout.
     */
    public void refreshData() {
        // Resetting the page first keeps a later loadMore counting from 1 again.
        demandQuery.setPage(1);
        new JupiterAsyncTask<PageResult<Demand>>(this) {

            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<Demand> call() throws Exception {
                return getAppContext().getHttpService().pagedDemands(demandQuery);
            }

            @Override
            protected void onSuccess(PageResult<Demand> pageResult) throws Exception {
                List<Demand> demands = pageResult.getContent();

                int len = demands.size();
                // Walking backwards keeps indices valid while removing: for statuses [DELETE,
                // DELETE, OPEN], forward removal at 0 would shift the second DELETE into index 0
                // and skip it.
                for (int i = len - 1; i >= 0; i--) {
                    Demand demand = demands.get(i);
                    if (demand.getStatus() == DemandStatus.DELETE) {
                        demands.remove(i);
                    }
                }

                adapter.set(demands);
                // Emptiness is checked after filtering, so a page holding only deleted demands
                // still shows the empty-state layout.
                if (demands.size() == 0) {
                    getAppContext().showToastLong(R.string.demand_null_tip);
                    jumpLayout.setVisibility(View.VISIBLE);
                    tvText.setText(R.string.demands_null);
                    btnCreateDemanGo.setText(R.string.creat_demands);
                }else {
                    jumpLayout.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure, so the spinner never stays on.
                swipe.setRefreshing(false);
            }

        }.execute();
    }

    /**
     * Increments the page before the request so the query sent carries the next page number.
     */
    public void loadMore() {
        demandQuery.setPage(demandQuery.getPage() + 1);
        new JupiterAsyncTask<PageResult<Demand>>(this) {

            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public PageResult<Demand> call() throws Exception {
                return getAppContext().getHttpService().pagedDemands(demandQuery);
            }

            @Override
            protected void onSuccess(PageResult<Demand> pageResult) throws Exception {
                List<Demand> demands = pageResult.getContent();
                // An empty page leaves the adapter untouched and only shows a short toast.
                if (demands.isEmpty()) {
                    showToastShort("没有更多需求");
                } else {
                    // 过滤掉状态为删除的需求
                    for (int i = demands.size() - 1; i >= 0; i--) {
                        Demand demand = demands.get(i);
                        if (demand.getStatus() == DemandStatus.DELETE) {
                            demands.remove(i);
                        }
                    }

                    adapter.addAll(demands);
                }

            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                // Rolls the page back after a failed request, so the next attempt asks for the
                // same page again instead of skipping it.
                demandQuery.setPage(demandQuery.getPage() - 1);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                swipe.setRefreshing(false);
            }

        }.execute();
    }

    /**
     * Deletes on the server behind a progress dialog, then reloads from page 1 on success; any
     * other result code only shows a failure toast.
     */
    public void deleteDemand(final Demand demand) {
        new ProgressTask<ExecuteResult>(this, "正在删除需求...") {
            @Override
            public ExecuteResult call() throws Exception {
                return getAppContext().getHttpService().deleteDemand(demand.getDemandId());
            }

            @Override
            protected void onSuccess(ExecuteResult executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        showToastShort("删除需求成功！");
                        refreshData();
                        break;
                    default:
                        showToastShort("删除需求失败！");
                        break;
                }
            }
        }.execute();
    }

    /**
     * Works like deleteDemand but closes the demand; every non-success code is reported with the
     * same message that the demand already has bids.
     */
    public void closeDemand(final Demand demand) {
        new ProgressTask<ExecuteResult>(this, "正在关闭需求...") {
            @Override
            public ExecuteResult call() throws Exception {
                return getAppContext().getHttpService().closeDemand(demand.getDemandId());
            }

            @Override
            protected void onSuccess(ExecuteResult executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        showToastShort("关闭需求成功");
                        refreshData();
                        break;
                    default:
                        showToastShort("该需求已被竞标，不能关闭");
                        break;
                }
            }
        }.execute();
    }

    /**
     * Keeps the rows in an order set by the comparator below and binds each row's expand toggle
     * and action buttons.
     */
    private class DemandAdapter extends BaseRecyclerViewAdapter<Demand, DemandAdapter.ViewHolder> {

        private final Context context;

        public DemandAdapter(Context context) {
            super(new BaseRecyclerViewAdapter.CompareCallback<Demand>() {

                @Override
                public int compare(Demand o1, Demand o2) {
                    // Status comes first; as DemandStatus is an enum, compareTo follows the
                    // declaration order of its constants.
                    int result = o1.getStatus().compareTo(o2.getStatus());
                    if (result == 0) {
                        // Operands are swapped so that, within the same status, the later creation
                        // time sorts first.
                        result = o2.getCreateTime().compareTo(o1.getCreateTime());
                    }
                    return result;
                }

                @Override
                public boolean areContentsTheSame(Demand oldItem, Demand newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(Demand item1, Demand item2) {
                    /*
                     * 对象引用比较
                     */
                    return item1 == item2;
                }

            });
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.recycler_item_demand, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {

            // Only the first row shows emptyView, so the spacer appears above the top item only.
            viewHolder.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            final Demand item = get(position);
            // Every bind starts collapsed, so a recycled holder does not carry over another row's
            // expanded state.
            viewHolder.updateView(item, false);

            // Listeners are set again on each bind so that they capture the Demand now at this
            // position, not the one bound earlier.
            viewHolder.layoutBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showDetail holds the current state, so each tap switches between collapsed
                    // and expanded.
                    if (!viewHolder.showDetail) {
                        viewHolder.updateView(item, true);
                    } else {
                        viewHolder.updateView(item, false);
                    }
                }
            });

            viewHolder.btnExpert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fetches the bidding experts for this demand and opens the expert list only
                    // if at least one exists.
                    new ProgressTask<List<DemandExpert>>(context, "正在查询竞标专家...") {

                        @Override
                        public List<DemandExpert> call() throws Exception {
                            return getAppContext().getHttpService().getDemandExpertsByDemandId(
                                    item.getDemandId());
                        }

                        @Override
                        protected void onSuccess(List<DemandExpert> demandExperts)
                                throws Exception {
                            if (demandExperts.isEmpty()) {
                                showToastShort("当前无专家竞标");
                            } else {
                                // Each DemandExpert is reduced to its expert Customer because the
                                // expert list screen is built from customers; the demand id goes
                                // along as an extra.
                                List<Customer> experts = new ArrayList<Customer>();
                                for (DemandExpert demandExpert : demandExperts) {
                                    experts.add(demandExpert.getExpert());
                                }
                                Intent intent = ExpertListActivity.generateIntent(context, experts);
                                intent.putExtra("demandId",item.getDemandId());
                                startActivity(intent);
                            }
                        }

                    }.execute();
                }
            });

            viewHolder.btnMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the general chat list, not a chat tied to this demand.
                    context.startActivity(ChatsActivity.generateIntent(context));
                }
            });

            viewHolder.btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The branch matches the label set in updateView: CLOSED and SOLVED rows show
                    // delete, all other statuses show close.
                    DemandStatus status = item.getStatus();
                    if( status==DemandStatus.CLOSED || status==DemandStatus.SOLVED ){
                        dialogDeleteDemand(item);
                    }else{
                        dialogCloseDemand(item);
                    }
                }
            });
        }

        /**
         * Asks for confirmation before closeDemand; cancelling only dismisses the dialog.
         */
        private void dialogCloseDemand(final Demand item) {
            new KukeAlertDialog(DemandsActivity.this).builder().setTitle("关闭提醒")
                    .setMsg("该操作将关闭该条需求，需求关闭后，仅您可查询到该条需求，是否继续")
                    .setPositiveButton("确认关闭", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDemand(item);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }

        /**
         * Asks for confirmation before deleteDemand; the negative button does nothing besides
         * dismissing.
         */
        protected void dialogDeleteDemand(final Demand item) {

            new KukeAlertDialog(DemandsActivity.this).builder().setTitle("删除提醒")
                    .setMsg("该操作将删除该条需求，需求删除后，您将不能再查询到该条需求，是否继续")
                    .setPositiveButton("确认删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDemand(item);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

        }

        /**
         * Holds the row's views plus its expanded flag, which the row click listener reads to
         * toggle.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageLoader imageLoader = ImageLoader.getInstance();
            /**
             * Mirrors the last displayDetail passed to updateView.
             */
            boolean showDetail = false;
            View emptyView;
            ImageView imgPhoto;
            TextView tvCustomerName;
            TextView tvCreateTime;
            View layoutBase;
            View layoutExpend;
            TextView tvTitle;
            TextView tvDesc;
            Button btnExpert;
            Button btnMessage;
            Button btnClose;
            MediaView mediaView;
            LinearLayout buttonBar;
            TextView imgStatus;
            View line;
            View vertical_line;
            ImageView imgDemandStatus;

            public ViewHolder(View itemView) {
                super(itemView);
                emptyView = itemView.findViewById(R.id.emptyView);
                imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
                imgStatus = (TextView) itemView.findViewById(R.id.user_status_line);
                tvCustomerName = (TextView) itemView.findViewById(R.id.tvCustomerName);
                tvCreateTime = (TextView) itemView.findViewById(R.id.tvCreateTime);
                layoutBase = itemView.findViewById(R.id.layoutBase);
                layoutExpend = itemView.findViewById(R.id.layoutExpend);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
                btnExpert = (Button) itemView.findViewById(R.id.btnExpert);
                imgDemandStatus = (ImageView)itemView.findViewById(R.id.demand_status_img);
                btnMessage = (Button) itemView.findViewById(R.id.btnMessage);
                btnClose = (Button) itemView.findViewById(R.id.btnClose);
                mediaView = (MediaView) itemView.findViewById(R.id.mediaView);
                buttonBar = (LinearLayout) itemView.findViewById(R.id.buttonBar);
                line =  itemView.findViewById(R.id.message_demand_line_2);
                vertical_line = itemView.findViewById(R.id.demand_lay_vertical_line);
            }

            /**
             * Fills the row from the demand and shows either the collapsed summary or the expanded
             * detail, recording the choice in showDetail.
             */
            public void updateView(Demand demand, boolean displayDetail) {
                showDetail = displayDetail;

                // CLOSED and SOLVED rows show a status image and a delete label, and SOLVED also
                // uses a different bid-count prefix; every other status hides the image, shows the
                // close label and makes the button bar visible.
                switch (demand.getStatus()) {
                    case CLOSED:
                        btnExpert.setText("竞标人数:" + demand.getAcceptAmount());
                        imgDemandStatus.setVisibility(View.VISIBLE);
                        imgDemandStatus.setImageResource(R.drawable.demand_close);
                        btnClose.setText(R.string.demand_delete);
                        break;
                    case SOLVED:
                        btnExpert.setText("专家" + demand.getAcceptAmount());
                        imgDemandStatus.setVisibility(View.VISIBLE);
                        imgDemandStatus.setImageResource(R.drawable.demand_finish);
                        btnClose.setText(R.string.demand_delete);
                        break;
                    default:
                        btnExpert.setText("竞标人数:" + demand.getAcceptAmount());
                        imgDemandStatus.setVisibility(View.GONE);
                        btnClose.setText(R.string.demand_close);
                        buttonBar.setVisibility(View.VISIBLE);
                        break;
                }

                // The avatar is loaded from a path built from the customer id, with display
                // options and listener chosen by the customer's sex and tag.
                imageLoader
                        .displayImage(AppContext.getCustomerFacePath(demand.getCustomer()
                                        .getCustomerId()),
                                imgPhoto,
                                ImageUtils.getDisplayImageOptions(demand.getCustomer().getSex(),
                                        demand.getCustomer()
                                                .getTag()),
                                ImageUtils.getListener(getAppContext(), demand
                                        .getCustomer().getTag()));

                // Any online status other than ONLINE is shown as offline.
                if (OnlineStatus.ONLINE == demand.getCustomer().getOnlineStatus()) {
                    imgStatus.setBackgroundResource(R.drawable.user_status_online_bg);
                    imgStatus.setText(R.string.user_status_online_text);
                } else {
                    imgStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
                    imgStatus.setText(R.string.user_status_offline_text);
                }

                tvCustomerName.setText(demand.getCustomer().getNickName());
                tvCreateTime.setText(TimeUtil.formatDisplayTime(demand.getCreateTime()));

                // Collapsed, the bold service and technology header and the demand text share one
                // line; expanded, the header stands alone and the text moves to tvDesc.
                if (!displayDetail) {
                    layoutExpend.setVisibility(View.GONE);
                    tvTitle.setText(Html.fromHtml("<b>【" + demand.getServiceType().getServiceName()
                            + "-" + demand.getTechnology().getTechName() + "】</b>"
                            + demand.getDemandContent()));
                } else {
                    layoutExpend.setVisibility(View.VISIBLE);
                    tvTitle.setText(Html.fromHtml("<b>【" + demand.getServiceType().getServiceName()
                            + "-" + demand.getTechnology().getTechName() + "】</b>"));

                    String content = demand.getDemandContent();
                    // Blank content, including whitespace only, is replaced by a placeholder
                    // string so the description area is never empty.
                    tvDesc.setText(StringUtils.isBlank(content) ? getString(R.string.tip_demand_null)
                            : content);

                    List<FileInfo> fileInfos = demand.getFileInfos();
                    // The attachments are only passed to the media view in the expanded state.
                    mediaView.setFileInfos(fileInfos);
                }
                // Runs on every update, whether collapsed or expanded, passing the customer id as
                // a string along with the avatar view.
                UiUtils.openUserProfilePager(context,
                        String.valueOf(demand.getCustomer().getCustomerId()), imgPhoto);
            }

        }

    }

}
