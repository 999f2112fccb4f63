/*
 * Lists the courses of one expert and opens a chosen course's address through an ACTION_VIEW
 * intent. loadCourse fetches the list whenever the page becomes visible with its view built,
 * triggered either from onCreateView or from setUserVisibleHint, and each load replaces the
 * adapter contents. A tap on an item reaches MyOnItemClickListener, which asks the server for that
 * course's URL through openCourse and starts the intent with the result.
 */
package com.obrira.kuke.ui.expert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.courses.adapter.CourseAdapter;
import com.obrira.kuke.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpertCourseFragment extends BaseFragment {

    private View emptyView;
    private RecyclerView recyclerView;
    private Customer expert;
    private CourseAdapter courseAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The expert argument supplies the id for the course list; openCourse sends the signed-in
        // customer's id instead.
        expert = (Customer) getArguments().getSerializable("expert");
        courseAdapter = new CourseAdapter(getBaseActivity(), new MyOnItemClickListener());
    }

    private void openCourse(final RuankoCourse course) {
        new ProgressTask<Map<String,String>>(getBaseActivity(), getString(R.string.waiting)){
            @Override
            public Map<String,String> call() throws Exception {
                // The id sent is the signed-in customer's from preferences, not the expert's, and
                // the third argument is passed as an empty string.
                int customerId = PreferenceUtil.getInstance().getCustomerId();
                return getAppContext().getHttpService().getCoursesUrl(customerId,course.getCourseRuankoId(),"");
            }

            @Override
            protected void onSuccess(Map<String,String> result) throws Exception {
                String url = result.get("url");
                // A missing or blank url ends the tap with no intent and no message.
                if (!StringUtils.isBlank(url)) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getBaseActivity().startActivity(intent);
                }
            }
        }.execute();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expert_course, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyView = view.findViewById(R.id.jump_layout);
        // A page shown before it was created (a tab tapped directly) loads here.
        if (getUserVisibleHint()) loadCourse();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change before onCreateView runs, and without the view check loadCourse
        // would reach the still-null emptyView and recyclerView. Every later change to visible
        // reloads the list.
        if (isVisibleToUser && getView() != null) {
            loadCourse();
        }
    }

    private void loadCourse() {
        new ProgressTask<List<RuankoCourse>>(getBaseActivity(), getString(R.string.waiting)) {
            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
            }

            @Override
            public List<RuankoCourse> call() throws Exception {
                return getAppContext().getHttpService().getExpertCourses(expert.getCustomerId());
            }

            @Override
            protected void onSuccess(List<RuankoCourse> ruankoCourses) throws Exception {
                // Each RuankoCourse is wrapped in Courses, the item type CourseAdapter holds.
                List<Courses> list = new ArrayList<>();
                for (RuankoCourse course : ruankoCourses) {
                    list.add(new Courses(course));
                }
                if (list.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Clearing before adding keeps repeated loads from stacking duplicates. The
                // adapter is attached only here, after a result arrives, so the list has no
                // adapter until the first load succeeds.
                courseAdapter.clear();
                courseAdapter.addAll(list);
                recyclerView.setAdapter(courseAdapter);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        }.execute();
    }


    class MyOnItemClickListener implements CourseAdapter.OnItemClickListener {
        @Override
        public void onClick(View view, Courses course, int position) {
            // Only the itemCourse view is handled; taps on any other view id fall through and are
            // ignored.
            switch (view.getId()) {
                case R.id.itemCourse://查看课程详情
                    openCourse(course.getRuankoCourse());
                    break;
            }

        }
    }
}
