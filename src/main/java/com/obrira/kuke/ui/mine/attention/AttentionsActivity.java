/*
 * Lists the experts the signed-in customer follows and lets the user open or unfollow each one.
 * onCreate sets up the toolbar, the go button and a RecyclerView backed by the nested
 * AttentionAdapter. It then asks the HTTP service for the followed customers of the id stored in
 * PreferenceUtil and hands the reply to the adapter. Row taps reach onItemClick through each
 * ViewHolder, and a row's cancel icon calls cancelAttention. jumpLayout and tvText are shared by
 * the load callback and cancelAttention, which both show the layout when the list is empty and
 * hide it otherwise.
 */
package com.obrira.kuke.ui.mine.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.common.view.DividerItemDecoration;
import com.obrira.kuke.ui.dashboard.ExpertListActivity;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import retrofit.client.Response;

public class AttentionsActivity extends BaseActivity implements OnItemClickListener {

    /**
     * The single adapter created in onCreate; the load callback, cancelAttention and onItemClick
     * all read or change its list.
     */
    private AttentionAdapter adapter;
    /**
     * Shown when the followed list is empty and hidden otherwise; both the load callback and
     * cancelAttention toggle it.
     */
    private LinearLayout jumpLayout;
    private TextView tvText;
    private Button btnCreateAttentionGo;

    /**
     * Builds an intent with no extras, so the listExperts extra read in onCreate is absent and the
     * go button shows its toast instead of opening the expert list.
     */
    public static Intent generateIntent(Context context) {
        return new Intent(context, AttentionsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The expert list for the go button comes from a serializable extra named listExperts; the
        // cast is unchecked, so a caller that sets this key must put a List of Customer under it.
        @SuppressWarnings("unchecked")
        final List<Customer> listExperts = (List<Customer>) getIntent()
                .getSerializableExtra("listExperts");

        jumpLayout = (LinearLayout) findViewById(R.id.jump_layout);
        tvText = (TextView) findViewById(R.id.tv_text);
        btnCreateAttentionGo = (Button) findViewById(R.id.btn_coupons_go);

        btnCreateAttentionGo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A null or empty list shows a short toast instead of opening ExpertListActivity.
                if (listExperts != null && !listExperts.isEmpty()) {
                    Intent intent = ExpertListActivity.generateIntent(
                            AttentionsActivity.this, listExperts);
                    startActivity(intent);
                } else {
                    getAppContext().showToastShort("当前附近无专家");
                }
            }
        });

        // 专家列表
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));

        // The activity itself is the item click listener handed to every ViewHolder, so row taps
        // end in onItemClick.
        adapter = new AttentionAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The request uses the customer saved in PreferenceUtil, so a signed-in customer must be
        // stored before this screen opens.
        getAppContext().getHttpService().getAttentionCustomers(
                PreferenceUtil.getInstance().getCustomer().getCustomerId(),
                new AppCallback<List<Customer>>() {
                    @Override
                    public void success(List<Customer> customers, Response response) {

                        // Only a non-null empty list counts as empty: it shows a long toast and
                        // the jump layout. A null or non-empty reply hides the layout, and either
                        // way the reply is passed to adapter.set.
                        if (customers != null && customers.size() == 0) {
                            getAppContext().showToastLong(R.string.expert_attention_null_tip);
                            jumpLayout.setVisibility(View.VISIBLE);
                            tvText.setText(R.string.expert_attention);
                        } else {
                            jumpLayout.setVisibility(View.GONE);
                        }

                        adapter.set(customers);
                    }
                });
    }

    /**
     * Unfollows the expert on the server. The expert's row is dropped from the adapter only after a
     * SUCCESS result code; pos may be stale by then, so the row is found by the expert. Any other
     * code leaves the row in place and shows no message.
     */
    public void cancelAttention(final Customer expert, final int pos) {
        // call() sends the delete request with the current customer's id and the expert's id;
        // onSuccess handles the returned ExecuteResult.
        final ProgressTask<ExecuteResult> itemDeleteTask = new ProgressTask<ExecuteResult>(this,
                "正在取消关注...") {

            @Override
            public ExecuteResult call() throws Exception {
                Customer currentCustomer = PreferenceUtil.getInstance().getCustomer();
                return getAppContext()
                        .getHttpService()
                        .deleteAttention(currentCustomer.getCustomerId(), expert.getCustomerId());
            }

            @Override
            protected void onSuccess(ExecuteResult result) throws Exception {
                switch (result.getResultCode()) {
                    case SUCCESS:
                        adapter.remove(expert);
                        showToastShort("取消关注成功");

                        // Same empty check as the load callback, but on the adapter's count after
                        // removal: removing the only remaining row gives 0 and shows the jump
                        // layout again.
                        if (adapter.getItemCount() == 0) {
                            jumpLayout.setVisibility(View.VISIBLE);
                            tvText.setText(R.string.expert_attention);
                        } else {
                            jumpLayout.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        itemDeleteTask.execute();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the adapter's current list, so the detail screen gets the customer
        // shown in that row.
        final Customer expert = adapter.get(position);
        final Intent intent = ExpertDetailActivity.generateIntent(this, expert);
        startActivity(intent);

    }

    /**
     * RecyclerView adapter over Customer rows; it passes the listener to each ViewHolder and wires
     * each row's cancel icon to cancelAttention.
     */
    public class AttentionAdapter extends
            BaseRecyclerViewAdapter<Customer, AttentionAdapter.ViewHolder> {
        private final OnItemClickListener listener;

        public AttentionAdapter(OnItemClickListener listener) {
            // compare orders customers by getAccount with Float.compare, lower first: for accounts
            // 2.5 and 5.0 it returns a negative number. Two items count as the same only when they
            // are the same object, while their contents match by equals.
            super(new CompareCallback<Customer>() {
                @Override
                public int compare(Customer o1, Customer o2) {
                    return Float.compare(o1.getAccount(), o2.getAccount());
                }

                @Override
                public boolean areContentsTheSame(Customer oldItem, Customer newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(Customer item1, Customer item2) {
                    return item1 == item2;
                }
            });

            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.recycler_item_attention, viewGroup, false);
            // Every holder gets the same listener, the activity passed to the constructor.
            return new ViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            final Customer expert = get(position);
            viewHolder.updateView(expert);

            // The click listener is set again on each bind, so a recycled row acts on the expert
            // it shows now, not the one it showed before.
            viewHolder.attentionCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAttention(expert, position);
                }
            });
        }

        public class ViewHolder extends BaseViewHolder {
            ImageView imgPhoto;
            TextView imgStatus;
            TextView tvExpertName;
            RatingBar rBarScore;
            ImageView attentionCancel;

            /**
             * Registers the click listener through BaseViewHolder before looking up the child
             * views.
             */
            public ViewHolder(View itemView, OnItemClickListener listener) {
                super(itemView);

                setOnItemClickListener(listener);

                imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
                imgStatus = (TextView) itemView.findViewById(R.id.user_status_line);
                tvExpertName = (TextView) itemView.findViewById(R.id.tvExpertName);
                rBarScore = (RatingBar) itemView.findViewById(R.id.rBarScore);
                attentionCancel = (ImageView) itemView.findViewById(R.id.attention_cancel);
            }

            public void updateView(Customer expert) {

                // The avatar URL is built from the customer id; the display options and the load
                // listener depend on the expert's sex and tag.
                ImageLoader.getInstance().displayImage(
                        AppContext.getCustomerFacePath(expert.getCustomerId()),
                        imgPhoto,
                        ImageUtils.getDisplayImageOptions(expert.getSex(), expert.getTag()),
                        ImageUtils.getListener(AttentionsActivity.this, expert.getTag()));

                // Only ONLINE shows the online badge; every other status, null included, shows the
                // offline one.
                if (OnlineStatus.ONLINE == expert.getOnlineStatus()) {
                    imgStatus.setBackgroundResource(R.drawable.user_status_online_bg);
                    imgStatus.setText(R.string.user_status_online_text);
                } else {
                    imgStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
                    imgStatus.setText(R.string.user_status_offline_text);
                }

                tvExpertName.setText(expert.getNickName());
                rBarScore.setRating(expert.getScore());
            }
        }
    }
}
