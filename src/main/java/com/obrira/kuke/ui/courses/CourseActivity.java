package com.obrira.kuke.ui.courses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.courses.adapter.CourseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows every course of the given list; a tap on a course opens its chapter list.
 */
public class CourseActivity extends BaseActivity {

    private static final String COURSES = "courses";

    public static Intent generateIntent(Context context, List<Courses> courses) {
        Intent intent = new Intent(context, CourseActivity.class);
        intent.putExtra(COURSES, new ArrayList<Courses>(courses));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("推荐课程");

        @SuppressWarnings("unchecked")
        List<Courses> courses = (List<Courses>) getIntent().getSerializableExtra(COURSES);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CourseAdapter adapter = new CourseAdapter(this, new CourseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, Courses course, int position) {
                if (v.getId() == R.id.itemCourse) {
                    startActivity(ChapterListActivity.generateIntent(CourseActivity.this, course));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.set(courses);
    }
}
