/*
 * Groups a flat list of skills under their service types for an expandable list, with one group
 * per service type and its skills as children. setItems rebuilds an ordered list of service types
 * plus a map from service id to that service's skills, and every count, item and id lookup goes
 * through both. Group rows cycle through three colored icons with an expanded variant, and child
 * rows show edit and delete icons only in the self-skill mode fixed at construction. Those icons
 * forward the tapped skill to a listener that can be set at any time.
 */
package com.obrira.kuke.ui.mine.adapter;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.Skill;

import java.util.ArrayList;
import java.util.List;

public class SkillAdapter extends BaseExpandableListAdapter {
    /**
     * The mode values accepted as type; any value other than EXPERT_SKILL shows the edit and
     * delete icons.
     */
    private static final int SELF_SKILL = 0; //自定义技能
    private static final int EXPERT_SKILL = 1; //专家技能
    /**
     * Indexed in parallel with groupExpandImages, so both arrays must keep the same length and
     * color order.
     */
    private static final int[] groupImages = new int[]{R.drawable.skill_green, R.drawable.skill_yellow, R.drawable.skill_blue};
    private static final int[] groupExpandImages = new int[]{R.drawable.skill_expend_green, R.drawable.skill_expend_yellow, R.drawable.skill_expend_blue};
    /**
     * Holds service types in the order they are first met in setItems; group positions index into
     * this list.
     */
    private final List<ServiceType> serviceTypes = new ArrayList<>();
    /**
     * Maps a service id to its skills; filled only together with serviceTypes, so each listed
     * service id has an entry.
     */
    private final SimpleArrayMap<Integer, List<Skill>> map = new SimpleArrayMap<>();

    private final Context context;
    private final LayoutInflater inflater;
    private int type = SELF_SKILL;
    ChildClickListener childClickListener;

    public SkillAdapter(Context context, int type) {
        this.context = context;
        // Replaces the SELF_SKILL default; it must be set before any child view is created because
        // ChildViewHolder reads it once.
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Clears both structures and regroups, e.g. skills A and C of service 1 and B of service 2,
     * given as A, B, C, yield groups [1: A, C] and [2: B]; an empty list leaves no groups.
     */
    public void setItems(List<Skill> skills) {
        serviceTypes.clear();
        map.clear();
        for (Skill skill : skills) {
            ServiceType serviceType = skill.getServiceType();
            List<Skill> subSkills = map.get(serviceType.getServiceId());
            if (subSkills == null) {
                subSkills = new ArrayList<>();
                map.put(serviceType.getServiceId(), subSkills);
                serviceTypes.add(serviceType);
            }
            subSkills.add(skill);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return serviceTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ServiceType serviceType = getGroup(groupPosition);
        // Reads the child list from the map by the group's service id, not by position.
        return map.get(serviceType.getServiceId()).size();
    }

    @Override
    public ServiceType getGroup(int groupPosition) {
        return serviceTypes.get(groupPosition);
    }

    @Override
    public Skill getChild(int groupPosition, int childPosition) {
        ServiceType serviceType = getGroup(groupPosition);
        return map.get(serviceType.getServiceId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Service ids serve as group ids and skill ids as child ids, which hasStableIds declares
        // stable.
        return getGroup(groupPosition).getServiceId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getSkillId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group_item_service, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        ServiceType serviceType = getGroup(groupPosition);
        holder.update(serviceType);

        // Group positions 0, 1, 2, 3 get green, yellow, blue, green, each in its expanded form
        // when the group is open.
        final int num = groupPosition % groupImages.length;
        holder.imageView.setImageResource(isExpanded ? groupExpandImages[num] : groupImages[num]);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_child_item_skill, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        Skill skill = getChild(groupPosition, childPosition);
        holder.update(skill);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setChildClickListener(ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    class GroupViewHolder {
        TextView title;
        TextView content;
        ImageView imageView;

        public GroupViewHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.tvTitle);
            this.content = (TextView) view.findViewById(R.id.tvContent);
            this.imageView = (ImageView) view.findViewById(R.id.image_menu);
        }

        public void update(ServiceType serviceType) {
            if (serviceType != null){
                title.setText(serviceType.getServiceName());
                // The count text shows how many skills this service has in the current grouping.
                final int num = map.get(serviceType.getServiceId()).size();
                final String countText = context.getString(R.string.skill_num, num);
                content.setText(countText);
            }
        }
    }

    class ChildViewHolder {
        TextView tvTechName;
        TextView tvPrice;
        ImageView imageEdit;
        ImageView imageDelete;

        public ChildViewHolder(View view) {
            tvTechName = (TextView) view.findViewById(R.id.tvTechName);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            imageEdit = (ImageView) view.findViewById(R.id.image_edit);
            imageDelete = (ImageView) view.findViewById(R.id.image_delete);
            // Applied once per inflated view; reused views keep it, which holds because type never
            // changes after construction.
            switch (type) {
                case EXPERT_SKILL:
                    imageEdit.setVisibility(View.GONE);
                    imageDelete.setVisibility(View.GONE);
                    break;
                case SELF_SKILL:
                default:
                    imageEdit.setVisibility(View.VISIBLE);
                    imageDelete.setVisibility(View.VISIBLE);
                    break;
            }
        }

        public void update(final Skill skill) {
            tvTechName.setText(skill.getTechnology().getTechName());
            tvPrice.setText(context.getString(R.string.price_is, skill.getPrice()));
            // Listeners are rebound on each update so a reused row acts on the skill it now shows;
            // the listener field is read at click time, so one set later still takes effect.
            imageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childClickListener != null) {
                        childClickListener.OnEdit(skill);
                    }
                }
            });
            imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childClickListener != null) {
                        childClickListener.OnDelete(skill);
                    }
                }
            });
        }
    }

    /**
     * Receives the skill whose edit or delete icon was tapped; neither call is made while no
     * listener is set.
     */
    public interface ChildClickListener {
        void OnEdit(Skill skill);
        void OnDelete(Skill skill);
    }
}
