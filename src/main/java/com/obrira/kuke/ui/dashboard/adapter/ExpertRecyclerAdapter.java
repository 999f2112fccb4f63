/*
 * Lists experts for the current user, with online experts first and then nearer ones first. Each
 * ViewHolder gets the adapter's click listener when it is created. updateView fills the row with
 * the avatar, name, online badge, lowest skill price, up to three technology names ranked by how
 * many skills use them, qualifications, rating and distance. Both the sort and the distance text
 * measure from the customer stored in PreferenceUtil. That customer is read once when the sort
 * callback is built and once per holder.
 */
package com.obrira.kuke.ui.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class ExpertRecyclerAdapter extends BaseRecyclerViewAdapter<Customer, ExpertRecyclerAdapter.ViewHolder> {

    private final Context          context;
    private final OnItemClickListener listener;

    public ExpertRecyclerAdapter(final Context context, OnItemClickListener listener) {
        super(new CompareCallback<Customer>() {

            // 获取自己的客户信息
            private final Customer customer = PreferenceUtil.getInstance().getCustomer();

            @Override
            public int compare(Customer o1, Customer o2) {
                // Both distances are computed before the online check, so they are worked out even
                // when online status alone decides. For example, o1 offline at distance 1 and o2
                // online at distance 5 returns 1, putting o2 first. With both online or both
                // offline, distance 2 against distance 5 gives a negative value and the nearer one
                // comes first.
                AppContext appContext = (AppContext) context.getApplicationContext();
                double distance1 = appContext.calcDistance(customer, o1);
                double distance2 = appContext.calcDistance(customer, o2);

                // 先比较是否在线，再按照距离远近排序
                if (o2.getOnlineStatus() == OnlineStatus.ONLINE && o1.getOnlineStatus() != OnlineStatus.ONLINE) {
                    return 1;
                } else if (o1.getOnlineStatus() == OnlineStatus.ONLINE && o2.getOnlineStatus() != OnlineStatus.ONLINE) {
                    return -1;
                } else {
                    return Double.compare(distance1, distance2);
                }
            }

            @Override
            public boolean areContentsTheSame(Customer oldItem, Customer newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Customer item1, Customer item2) {
                // Sameness is object identity, so a reloaded expert object counts as a new item
                // even when equals holds for it.
                return item1 == item2;
            }
        });
        this.context = context;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                                        .inflate(R.layout.recycler_item_expert, viewGroup, false);
        // Every holder gets the same listener that was passed to the adapter's constructor.
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Customer item = get(position);
        viewHolder.updateView(item);
    }

    public class ViewHolder extends BaseViewHolder {

        /**
         * Read when the holder is created and reused for every expert it later binds.
         */
        private final Customer           customer    = PreferenceUtil.getInstance().getCustomer();
        private final ImageLoader        imageLoader = ImageLoader.getInstance();

        ImageView imgPhoto;    // 艺人头像
        TextView  imgLable;    // 在线状态标识
        TextView  tvName;      // 艺人名字
        TextView  tvPrice;     // 艺人技术价格
        TextView  tvSkills;    // 艺人技能标签
        TextView  tvQualifications; // 艺人资质信息，例如，工龄，几项认证，已服务多少单等...
        RatingBar rBarScore;   // 评分标识
        TextView  tvDistance;  // 距离信息


        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            // Click handling is registered through BaseViewHolder with the adapter's listener.
            this.setOnItemClickListener(listener);

            imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
            imgLable = (TextView) itemView.findViewById(R.id.user_status_line);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvQualifications = (TextView) itemView.findViewById(R.id.tvQualifications);
            tvSkills = (TextView) itemView.findViewById(R.id.tvSkills);
            rBarScore = (RatingBar) itemView.findViewById(R.id.rBarScore);
            tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
        }

        public void updateView(Customer expert) {
            // 用户头像
            imageLoader.displayImage(AppContext.getCustomerFacePath(expert.getCustomerId()), imgPhoto,
                                     ImageUtils.getDisplayImageOptions(expert.getSex(), expert.getTag()),
                                     ImageUtils.getListener(context,expert.getTag()));

            // 用户名字（真实姓名）
            if (expert.getRealName() != null) {
                tvName.setText(expert.getNickName() + "（" + expert.getRealName() + "）");
            } else {
                tvName.setText(expert.getNickName());
            }

            // TODO 设置用户认证信息，
            String qualifications = expert.getWorkYear() + "年工龄 | 3项认证 | 已服务" + expert.getOrderAmount() + "单";

            // 设置用户状态标识
            if (expert.getOnlineStatus() == OnlineStatus.ONLINE) {
                imgLable.setBackgroundResource(R.drawable.user_status_online_bg);
                imgLable.setText(R.string.user_status_online_text);
            } else {
                imgLable.setBackgroundResource(R.drawable.user_status_offline_bg);
                imgLable.setText(R.string.user_status_offline_text);
            }

            // 设置技能标签（先显示数量较多的几个标签）
            Set<Skill> skills = expert.getSkills();
            // A null or empty skill set takes the else branch, which clears the price and shows a
            // placeholder text instead.
            if (skills != null && skills.size() > 0) {
                StringBuilder builder = new StringBuilder();
                // Starts at the largest int so the first skill's price always replaces it; prices
                // 80, 50 and 120 leave 50.
                int minPrice = Integer.MAX_VALUE;

                ArrayList<Technology> technologies = new ArrayList<>();
                ArrayList<ServiceType> serviceTypes = new ArrayList<>();

                Technology technology;
                // Each skill also groups its technology and service type by id. The first object
                // seen for an id goes into the list, and each later match bumps the count on that
                // first instance. Technologies with ids 5, 5 and 7 give the list [5, 7], with 5
                // increased once. The counts are kept on the entity objects themselves.
                for (Skill skill : skills) {
                    if (minPrice > skill.getPrice()) {
                        minPrice = skill.getPrice();
                    }
                    technology = findInList(technologies, skill.getTechnology());
                    if (technology != null) {
                        technology.increaseCount();
                    } else {
                        technologies.add(skill.getTechnology());
                    }

                    ServiceType serviceType = findInList(serviceTypes, skill.getServiceType());
                    if (serviceType != null) {
                        serviceType.increaseCount();
                    } else {
                        serviceTypes.add(skill.getServiceType());
                    }
                }

                Collections.sort(serviceTypes, new Comparator<ServiceType>() {
                    @Override
                    public int compare(ServiceType lhs, ServiceType rhs) {
                        return (rhs.getCount() < lhs.getCount()) ? -1 :
                                ((rhs.getCount() == lhs.getCount()) ? 0 : 1);
                    }
                });
                // Sorts by descending count; Collections.sort is stable, so equal counts keep the
                // order in which the set yielded them. Counts 1, 3 and 2 become 3, 2, 1.
                Collections.sort(technologies, new Comparator<Technology>() {
                    @Override
                    public int compare(Technology lhs, Technology rhs) {
                        return (rhs.getCount() < lhs.getCount()) ? -1 :
                                ((rhs.getCount() == lhs.getCount()) ? 0 : 1);
                    }
                });

                // 按顺序，只显示3个
                for (int i = 0; i < technologies.size() && i < 3; i++) {
                    builder.append(technologies.get(i).getTechName()).append("、");
                }
                // A non-empty skill set always adds at least one technology, so the loop has
                // appended at least one name and its separator. This call drops only the trailing
                // separator, turning A、B、C、 into A、B、C.
                builder.deleteCharAt(builder.length() - 1);

                // 显示最低价格
                tvPrice.setText(context.getString(R.string.price_is, minPrice));

                // 显示“技能标签”
                tvSkills.setText(builder.toString());
            } else {
                tvPrice.setText("");
                tvSkills.setText("专家暂时未填写相关技能信息");
            }

            tvQualifications.setText(qualifications);

            // 评分
            rBarScore.setRating(expert.getScore());

            // 根据地理位置计算距离
            double distance = ((AppContext) context.getApplicationContext()).calcDistance(customer, expert);
            tvDistance.setText(AppContext.formatDistance(distance));
        }

        /**
         * Linear search by tech id that returns the first list entry with the same id, or null
         * when none matches.
         */
        private Technology findInList(List<Technology> technologies, Technology technology) {
            for (Technology t : technologies) {
                if (t.getTechId() == technology.getTechId()) {
                    return t;
                }
            }
            return null;
        }

        /**
         * Same search by service id, returning the first matching entry or null.
         */
        private ServiceType findInList(List<ServiceType> serviceTypes, ServiceType serviceType) {
            for (ServiceType serviceType1 : serviceTypes) {
                if (serviceType1.getServiceId() == serviceType.getServiceId()) {
                    return serviceType1;
                }
            }

            return null;
        }
    }
}
