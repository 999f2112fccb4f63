/*
 * Shows the screen that follows a submitted demand and lists courses related to the chosen
 * technology. The technology name arrives as an intent extra and is used as the tag of a course
 * request, which runs on the first onStart only. The request result, wrapped as Courses, replaces
 * the adapter's empty list, or the course section is hidden when nothing matches. Tapping a course
 * item opens its chapter list.
 */
package com.obrira.kuke.ui.mine.demand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.courses.ChapterListActivity;
import com.obrira.kuke.ui.courses.adapter.CourseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DemandSubmitSucc extends BaseActivity {

    /**
     * The key of the extra holding the technology label text from CreateDemandActivity.
     */
    public static final String TECHNOLOGY = "technology";

    public static Intent generateIntent(Context context, String technology) {
        Intent intent = new Intent(context, DemandSubmitSucc.class);
        // Stored as Serializable and read back in onCreate with getSerializableExtra and a cast to
        // String.
        intent.putExtra(TECHNOLOGY, (Serializable) technology);
        return intent;
    }
    private List<Courses> cousrses;
    private CourseAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout lay;
    private String technology;
    /**
     * Set true in onCreate and cleared once the fetch starts, so a later onStart on the same
     * instance does not fetch again.
     */
    private boolean first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demand_submit_success);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        first = true;
        technology = (String)getIntent().getSerializableExtra(TECHNOLOGY);
        cousrses = new ArrayList<>();
        lay = (LinearLayout)findViewById(R.id.course_lay);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CourseAdapter(this, new MyOnItemClickListener());
        // The adapter starts with the empty list; the course data arrives later in onSuccess.
        adapter.addAll(cousrses);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // The Up button just finishes this screen.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (first) {
            final String techNames = technology;
            new JupiterAsyncTask<List<Courses>>(this) {
                @Override
                public List<Courses> call() throws Exception {
                    return getCoursesList(techNames);
                }

                @Override
                protected void onSuccess(List<Courses> courses) throws Exception {
                    // An empty result hides the whole course_lay section instead of showing an
                    // empty list.
                    if (courses.size() > 0) {
                        adapter.set(courses);
                        adapter.notifyDataSetChanged();
                    } else {
                        lay.setVisibility(View.GONE);
                    }
                }
            }.execute();
            first = false;
        }
    }

    class MyOnItemClickListener implements CourseAdapter.OnItemClickListener {
        @Override
        public void onClick(View v, Courses courses, int position) {
            // Only clicks on the itemCourse view open a chapter list; clicks on any other view id
            // are ignored.
            switch (v.getId()) {
                case R.id.itemCourse: {
                    Intent intent = ChapterListActivity.generateIntent(DemandSubmitSucc.this, courses);

                    startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Runs inside the task's call, requests courses by tag, and wraps each RuankoCourse in
     * Courses; a null or empty response yields an empty list, which then hides the course section.
     */
    private List<Courses> getCoursesList(String tag) {

        List<Courses> cousrses = new ArrayList<Courses>();
        List<RuankoCourse> coursesList = getAppContext().getHttpService().getCourseByTag(tag);
        if (coursesList != null && coursesList.size() > 0) {
            for(RuankoCourse course : coursesList){
                Courses ruanCourse = new Courses(course);
                cousrses.add(ruanCourse);
            }
        }

        return cousrses;
    }
}
