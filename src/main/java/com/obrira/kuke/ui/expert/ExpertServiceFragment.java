/*
 * Lists an expert's skills in an expandable list, loaded from the server with getExpertSkills and
 * refreshable by pulling down. A load starts when the view is created with an empty adapter, when
 * the tab becomes visible with a view and an empty adapter, or on a pull. When the FROM argument
 * equals EXPERT_SKILL, onAttach casts the host to ExpertDetailActivity and each loaded list is
 * also handed to it through FragmentCallBack. Tapping a child opens that skill's detail screen,
 * and tearing down the view stops music through MediaUtils.
 */
package com.obrira.kuke.ui.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.mine.adapter.SkillAdapter;
import com.obrira.kuke.ui.mine.skill.SkillDetailActivity;
import com.obrira.kuke.utils.MediaUtils;

import java.util.List;

/**
 * 专家服务内容
 */
public class ExpertServiceFragment extends BaseFragment {

    private Customer expert;
    private SwipeRefreshLayout swipe;
    private ExpandableListView expandableListView;
    private SkillAdapter skillAdapter;
    /**
     * Value compared with the FROM argument, and also passed to SkillAdapter.
     */
    static final int EXPERT_SKILL = 1;
    /**
     * Bundle.getInt returns 0 when FROM is absent, so tabs built without it never get a callback.
     */
    private int from;
    private FragmentCallBack fragmentCallBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter outlives the view, so a recreated view reuses loaded items and skips the
        // reload in onCreateView.
        expert = (Customer) getArguments().getSerializable(ExpertDetailActivity.TabsFragment.ARGS_EXPERT);
        skillAdapter = new SkillAdapter(getActivity(), EXPERT_SKILL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expert_service, container, false);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        expandableListView = (ExpandableListView) view.findViewById(R.id.listView);
        expandableListView.setAdapter(skillAdapter);
        // Returning true consumes the click so the list's default toggle does not run on top of
        // this one; expanding is animated, collapsing is not.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if (parent.isGroupExpanded(groupPosition)) parent.collapseGroup(groupPosition);
                else parent.expandGroup(groupPosition, true);
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The skill comes straight from the adapter by group and child position.
                Skill skill = skillAdapter.getChild(groupPosition, childPosition);
                Intent intent = SkillDetailActivity.generateIntent(getActivity(), skill);
                startActivity(intent);

                return true;
            }
        });

        if (skillAdapter.getGroupCount() == 0) refresh();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before the view exists; the getView check keeps refresh() from
        // touching swipe and the list while they are still null.
        if (isVisibleToUser && getView() != null && skillAdapter.getGroupCount() == 0) {
            refresh();
        }
    }

    private void refresh() {
        new JupiterAsyncTask<List<Skill>>(getActivity()) {


            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
            }

            @Override
            public List<Skill> call() throws Exception {
                return getAppContext().getHttpService().getExpertSkills(expert.getCustomerId());
            }

            @Override
            protected void onSuccess(List<Skill> skills) throws Exception {
                // An empty result still goes to the callback and the adapter, so the host's skills
                // becomes empty and buying stays blocked.
                if (skills.isEmpty()) showToastShort("该专家当前未添加技能信息");
                if (EXPERT_SKILL == from) {
                    fragmentCallBack.callbackGetSkills(skills);
                }
                skillAdapter.setItems(skills);

                // Every group is opened after the items are set, e.g. three groups expand indices
                // 0, 1 and 2.
                for (int i = 0; i < skillAdapter.getGroupCount(); i++)
                    expandableListView.expandGroup(i);
            }


            @Override
            protected void onFinally() throws RuntimeException {
                swipe.setRefreshing(false);
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MediaUtils.getInstance().stopMusic();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        from = getArguments().getInt(ExpertDetailActivity.TabsFragment.FROM);
        // from is read here because onAttach runs before onCreate and refresh(); only a host that
        // is ExpertDetailActivity can be used with EXPERT_SKILL, or the cast throws.
        if (EXPERT_SKILL == from) fragmentCallBack = (ExpertDetailActivity)activity;
    }
}
