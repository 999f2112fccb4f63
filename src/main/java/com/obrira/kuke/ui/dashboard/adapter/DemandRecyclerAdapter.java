/*
 * Lists demands for an expert user, sorted by status and then newest first, with each row showing
 * the requesting customer, the demand title and a bid button. onBindViewHolder resets the bid
 * button and binds the row collapsed through ViewHolder.updateView. It then wires clicks for
 * expanding, bidding, opening a chat and adding the customer as a contact. updateView fills the
 * row and starts a status request whose answer may switch the button to its already-bid state. The
 * button's tag holds the demand last bound, so an answer for an earlier demand can be told apart.
 * A bid placed from the button sets the same state directly when it succeeds.
 */
package com.obrira.kuke.ui.dashboard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.common.view.MediaView;
import com.obrira.kuke.ui.mine.chat.AddContactActivity;
import com.obrira.kuke.ui.mine.chat.ChatActivity;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.utils.TimeUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.FileInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DemandRecyclerAdapter extends BaseRecyclerViewAdapter<Demand, DemandRecyclerAdapter.ViewHolder> {

    private final Context context;

    public DemandRecyclerAdapter(Context context) {
        super(new CompareCallback<Demand>() {
            @Override public int compare(Demand o1, Demand o2) {
                // Orders rows by ascending status, and within one status by descending creation
                // time: two demands of equal status created at times 10 and 20 compare with 20
                // first.
                int result = o1.getStatus().compareTo(o2.getStatus());
                if (result == 0) {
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
                // Sameness is object identity, so a reloaded demand counts as a new item even when
                // equals holds for it.
                return item1 == item2;
            }
        });
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                                        .inflate(R.layout.recycler_item_demand_expert, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Only the row at position 0 shows emptyView; visibility is set on every bind because a
        // holder can move between positions.
        viewHolder.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        final Demand item = get(position);

        // A recycled holder may still show its previous demand's bid; this demand's status decides anew.
        viewHolder.btnAccept.setText("竞标");
        // Copies the add-contact button's colors onto the bid button, undoing the red that a
        // successful bid applies, before the status lookup in updateView may set it again.
        viewHolder.btnAccept.setTextColor(viewHolder.btnAddContact.getTextColors());
        viewHolder.btnAccept.setEnabled(true);
        // Every bind starts collapsed, so an expanded state left on a recycled holder is dropped.
        viewHolder.updateView(item, false);

        viewHolder.layoutBase.setOnClickListener(new View.OnClickListener() {
            // Each toggle calls updateView again, which reloads the avatar and sends a new status
            // request besides switching the detail area.
            @Override public void onClick(View v) {
                // 展开或者收起详情区域
                if (!viewHolder.showDetail) {
                    viewHolder.updateView(item, true);
                } else {
                    viewHolder.updateView(item, false);
                }
            }
        });

        viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 执行需求竞标操作
                new ProgressTask<ExecuteResult>(context, "正在提交竞标信息...") {
                    @Override
                    public ExecuteResult call() throws Exception {
                        AppContext appContext = (AppContext) context.getApplicationContext();
                        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                        return appContext.getHttpService()
                                         .expertGetDemand(item.getDemandId(), preferenceUtil.getCustomerId());
                    }

                    @Override
                    protected void onSuccess(ExecuteResult executeResult) throws Exception {
                        switch (executeResult.getResultCode()) {
                            case SUCCESS:
                                viewHolder.btnAccept.setText("已竞标");
                                viewHolder.btnAccept.setTextColor(context.getResources().getColor(R.color.red));
                                viewHolder.btnAccept.setEnabled(false);
                                showToastShort("竞标信息已经发送给用户");
                                break;
                            default:
                                showToastShort("该需求您已竞标，请不用重复竞标");
                        }
                    }
                }.execute();
            }
        });

        viewHolder.btnDialogue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Chat and add-contact both target the demand's customer, the first by the
                // customer object and the second by its id.
                Intent intent = ChatActivity.generateIntent(context, item.getCustomer());
                context.startActivity(intent);
            }
        });

        viewHolder.btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = AddContactActivity.generateIntent(context, item.getCustomer().getCustomerId());
                context.startActivity(intent);
            }
        });

        UiUtils.openUserProfilePager(context, String.valueOf(item.getCustomer().getCustomerId()),
                                     viewHolder.imgPhoto);
    }

    /**
     * Declared as an inner, non-static class so updateView can use the adapter's context for
     * strings, colors and the status request.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View    emptyView;
        ImageView imgPhoto;    // 艺人头像
        TextView  imgStatus;   // 状态标识
        TextView  tvCustomerName; // 艺人名字
        TextView  tvCreateTime;
        View     layoutBase;
        View     layoutExpend;
        TextView tvTitle;
        TextView tvDesc;
        Button    btnAccept;
        Button    btnAddContact;
        Button    btnDialogue;
        MediaView mediaView;

        // 显示标志
        boolean                  showDetail  = false;
        private final ImageLoader imageLoader = ImageLoader.getInstance();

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
            btnAccept = (Button) itemView.findViewById(R.id.btnAccept);
            btnAddContact = (Button) itemView.findViewById(R.id.btnAddContact);
            btnDialogue = (Button) itemView.findViewById(R.id.btnDialogue);
            mediaView = (MediaView) itemView.findViewById(R.id.mediaView);
        }

        /**
         * Called on each bind and on each expand or collapse; displayDetail only decides how the
         * title and detail area are filled, and the rest of the row is rebuilt the same way both
         * times.
         */
        public void updateView(final Demand demand, boolean displayDetail) {
            // 设置是否展开详情信息
            this.showDetail = displayDetail;

            // 设置用户头像
            imageLoader.displayImage(AppContext.getCustomerFacePath(demand.getCustomer().getCustomerId()), imgPhoto,
                                     ImageUtils.getDisplayImageOptions(demand.getCustomer().getSex(),
                                                                       demand.getCustomer().getTag()),
                                     ImageUtils.getListener(context, demand.getCustomer().getTag()));

            // 设置用户状态标识
            if (OnlineStatus.ONLINE == demand.getCustomer().getOnlineStatus()) {
                imgStatus.setBackgroundResource(R.drawable.user_status_online_bg);
                imgStatus.setText(R.string.user_status_online_text);
            } else {
                imgStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
                imgStatus.setText(R.string.user_status_offline_text);
            }

            // 设置用户名字
            String realName = demand.getCustomer().getRealName();
            String name;
            // With no real name only the nickname shows; otherwise the real name follows in
            // parentheses, so nickname A and real name B give "A(B)". An empty real name still
            // takes the parenthesized form.
            if (realName == null) {
                name = demand.getCustomer().getNickName();
            } else {
                name = demand.getCustomer().getNickName() + "(" + realName + ")";
            }
            tvCustomerName.setText(name);

            tvCreateTime.setText(TimeUtil.formatDisplayTime(demand.getCreateTime()));

            // 根据不同状态来现实
            if (!displayDetail) {
                // Collapsed, the bold bracketed label of service name and technology name is
                // followed in the same title by the demand text; Html.fromHtml renders the b tags
                // as bold.
                layoutExpend.setVisibility(View.GONE);

                tvTitle.setText(Html.fromHtml("<b>" + "【" + demand.getServiceType().getServiceName()
                                              + "-" + demand.getTechnology().getTechName()
                                              + "】</b>" + demand.getDemandContent()));
            } else {
                // Expanded, the title keeps only the label and the text moves to tvDesc, shown
                // together with the attached media files.
                layoutExpend.setVisibility(View.VISIBLE);

                // 标题只显示类型和技术，内容显示在详情区域
                tvTitle.setText(Html.fromHtml("<b>" + "【" + demand.getServiceType().getServiceName()
                                              + "-" + demand.getTechnology().getTechName()
                                              + "】</b>"));

                // 显示文字内容
                String content = demand.getDemandContent();
                // Blank content is replaced by the tip_demand_null string instead of leaving the
                // description empty.
                tvDesc.setText(StringUtils.isBlank(content) ? context.getString(R.string.tip_demand_null) : content);

                // 显示图片、视频
                List<FileInfo> fileInfos = demand.getFileInfos();

                mediaView.setFileInfos(fileInfos);
            }

            // 查看状态
            btnAccept.setTag(demand);
            // Asks whether the current customer has already bid on this demand;
            // setShowExceptionTip(true) is set in onPreExecute, before the request runs.
            new JupiterAsyncTask<ExecuteResult>(context) {
                @Override
                protected void onPreExecute() throws Exception {
                    this.setShowExceptionTip(true);
                }

                @Override
                public ExecuteResult call() throws Exception {
                    AppContext appContext = (AppContext) context.getApplicationContext();
                    return appContext.getHttpService()
                                     .getDemandExpertStatus(PreferenceUtil.getInstance().getCustomerId(),
                                                            demand.getDemandId());
                }

                @Override
                protected void onSuccess(ExecuteResult executeResult) throws Exception {
                    // A late answer for a demand the holder no longer shows is dropped.
                    if (btnAccept.getTag() != demand) return;
                    // Only SUCCESS switches to the bid state; for any other code the button keeps
                    // the state it was given at bind time.
                    switch (executeResult.getResultCode()) {
                        case SUCCESS:
                            btnAccept.setText("已竞标");
                            btnAccept.setTextColor(context.getResources().getColor(R.color.red));
                            btnAccept.setEnabled(false);
                            break;
                        default:
                    }
                }
            }.execute();
        }
    }
}
