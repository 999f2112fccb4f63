/*
 * Shows a list of VIP services, each row with a name, a price and an introduction that expands and
 * collapses. The constructor hands the base adapter its comparison rules. onCreateViewHolder
 * inflates a row, and onBindViewHolder fetches the item by position and passes it to
 * ViewHolder.updateView. Each holder ties the expand state to an arrow icon, and taps on either
 * the introduction or the arrow go through the same toggle.
 */
package com.obrira.kuke.ui.vip;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;

/**
 * VIP 服务列表 适配器
 */
public class VipServiceAdapter extends BaseRecyclerViewAdapter<VipService, VipServiceAdapter.ViewHolder> {

    public VipServiceAdapter() {
        // Items are compared by service name with String.compareTo, so a null name throws. Item
        // identity is reference equality, while content sameness uses VipService.equals.
        super(new CompareCallback<VipService>() {
            @Override
            public int compare(VipService t1, VipService t2) {
                return t1.getServiceName().compareTo(t2.getServiceName());
            }

            @Override
            public boolean areContentsTheSame(VipService oldItem, VipService newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(VipService item1, VipService item2) {
                return item1 == item2;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are built from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_vip_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VipService vipService = get(position);
        holder.updateView(vipService);
    }

    public class ViewHolder extends BaseViewHolder {

        /**
         * Only key 0 is written, and it records whether this holder's introduction is expanded.
         * The flag belongs to the holder, so it follows the recycled view rather than an item
         * position.
         */
        private final SparseBooleanArray mExpanded = new SparseBooleanArray();

        TextView textVipServiceName;

        TextView textVipServicePrice;

        ExpandableTextView textVipServiceIntroduction;

        ImageView serviceOrientation;

        public ViewHolder(View itemView) {
            super(itemView);
            textVipServiceName = (TextView) itemView.findViewById(R.id.vip_service_item_name);
            textVipServicePrice = (TextView) itemView.findViewById(R.id.vip_service_item_price);
            textVipServiceIntroduction = (ExpandableTextView) itemView.findViewById(R.id.vip_service_item_introduction);
            serviceOrientation = (ImageView) itemView.findViewById(R.id.vip_service_item_orientation);

            // The expand and collapse callbacks switch the arrow between its up and down images,
            // and a click on the text calls toggle.
            textVipServiceIntroduction.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    mExpanded.put(0, true);
                    serviceOrientation.setImageResource(R.drawable.vip_service_item_up);
                }
            }).setOnCollapseListener(new ExpandableTextView.OnCollapseListener() {
                @Override
                public void onCollapse(ExpandableTextView view) {
                    mExpanded.put(0, false);
                    serviceOrientation.setImageResource(R.drawable.vip_service_item_down);
                }
            }).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textVipServiceIntroduction.toggle();
                }
            });

            serviceOrientation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards an arrow tap to the introduction's own click listener, so both
                    // views share one toggle path.
                    textVipServiceIntroduction.performClick();
                }
            });
        }

        /**
         * Sets only the three texts; the expanded state and the arrow image stay as the recycled
         * view left them.
         */
        public void updateView(VipService vipService) {
            textVipServiceName.setText(vipService.getServiceName());
            textVipServicePrice.setText(vipService.getServicePrice());
            textVipServiceIntroduction.setText(vipService.getServiceIntroduction());
        }
    }

}
