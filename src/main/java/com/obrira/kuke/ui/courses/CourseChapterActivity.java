/*
 * Lets the user pick chapters from the courses that match a chapter label and returns the picks to
 * the caller. generateIntent passes the label and, if given, the ids of chapters already chosen.
 * onCreate reads these, and getCourseList asks CourseManager for the courses, marks as checked the
 * chapters whose ids were passed in (and their courses), and fills a ListView through
 * CourseChapterAdapter. Both the toolbar's back arrow and the select button go through
 * onBackPressed, which stores the adapter's selected chapters as the activity result under
 * SELECT_CHAPTER_CODE.
 */
package com.obrira.kuke.ui.courses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.Courses.Chapter;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.courses.adapter.CourseChapterAdapter;

import java.io.Serializable;
import java.util.List;

public class CourseChapterActivity extends BaseActivity {
    private ListView courseList;
    private LinearLayout emptyLayout;
    private Button btnSelectChapter;

    private CourseChapterAdapter adapter = null;
    /**
     * These are the ids passed in via SELECT_CHAPTER_LIST; the field is null when the caller gave
     * no earlier selection, and then no chapter starts checked.
     */
    private String[] selectChapterIds = null;
    public static final String SELECT_CHAPTER_CODE = "select_chapter";
    public static final String SELECT_CHAPTER_LIST = "select_chapter_list";
    public static final String CHAPTERLABLE_CODE = "chapterLable";
    public static final int OPEN_PAGER_CODE =101;

    public static Intent generateIntent(Context context, String chapterLable) {
        Intent intent = new Intent(context,CourseChapterActivity.class);
        intent.putExtra(CHAPTERLABLE_CODE,chapterLable);
        return intent;
    }

    /**
     * Only chapter ids are sent, not the Chapter objects: chapters with ids "4" and "9" become the
     * array {"4","9"}. A null list adds no SELECT_CHAPTER_LIST extra, while an empty list adds an
     * empty array.
     */
    public static Intent generateIntent(Context context, String chapterLable, List<Chapter> selectChapter) {
        Intent intent = new Intent(context,CourseChapterActivity.class);
        intent.putExtra(CHAPTERLABLE_CODE,chapterLable);
        if (selectChapter != null) {
            String[] selectChapterList = new String[selectChapter.size()];
            for (int i = 0; i < selectChapter.size(); i++) {
                selectChapterList[i] = selectChapter.get(i).getChapterId();
            }
            intent.putExtra(SELECT_CHAPTER_LIST, selectChapterList);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coures_chapter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        String chapterLable = intent.getStringExtra(CHAPTERLABLE_CODE);
        selectChapterIds = intent.getStringArrayExtra(SELECT_CHAPTER_LIST);

        // The navigation arrow goes through onBackPressed so the selection is returned the same
        // way as with the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        courseList = (ListView)findViewById(R.id.course_list);
        emptyLayout = (LinearLayout) findViewById(R.id.jump_layout);
        btnSelectChapter = (Button)findViewById(R.id.btn_select_chapter);

        btnSelectChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A blank or missing label skips loading, so the list stays empty and the empty layout
        // keeps whatever visibility the layout file gives it.
        if (!StringUtils.isBlank(chapterLable)) {
            getCourseList(chapterLable);
        }
    }

    private void getCourseList(String chapterLable) {
        CourseManager.getInstance().getCourses(this,chapterLable,
                new CourseManager.OnGetCoursesListener() {
                    @Override
                    public void onGetCourses(List<Courses> coursesList) {
                        // A null or empty result shows the empty layout and returns before any
                        // adapter is set.
                        if (coursesList == null || coursesList.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }

                        // This pre-checks each chapter whose id is in selectChapterIds, and a
                        // course is checked when at least one of its chapters is. For example, ids
                        // {"3"} against a course holding chapters "2" and "3" check chapter "3"
                        // and that course only.
                        for (Courses courses : coursesList) {
                            List<Chapter> chapterList = courses.getChapters();
                            for (Chapter chapter : chapterList) {
                                if (isChapterSelected(chapter)) {
                                    chapter.setIsCheck(true);
                                    courses.setIsCheck(true);
                                }
                            }
                        }

                        initAdapter(coursesList);
                    }
                });

    }

    /**
     * The method scans every passed id with equals, so a duplicate id still gives true; it returns
     * false whenever no ids were passed.
     */
    private boolean isChapterSelected(Chapter chapter) {
        boolean isSelect = false;
        if (selectChapterIds != null) {
            for (String id : selectChapterIds) {
                if (id.equals(chapter.getChapterId())) {
                    isSelect = true;
                }
            }
        }
        return isSelect;
    }

    private void initAdapter(List<Courses> coursesList) {


        // The first successful load creates the adapter and attaches it to the ListView; later
        // calls only notify the existing adapter.
        if (adapter == null) {
            adapter = new CourseChapterAdapter(CourseChapterActivity.this,
                    coursesList);
            courseList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {       //返回所选的章节
        setResultChapter();
        finish();
        super.onBackPressed();
    }

    /**
     * RESULT_OK is set only when an adapter exists and returns a non-null list; otherwise no
     * result is set here. The list is cast to Serializable so it can go into the extra.
     */
    private void setResultChapter() {
        if (adapter != null) {
            List<Chapter> selectChapter = adapter.getSelectChapter();
            if (selectChapter != null) {
                Intent intent = new Intent();
                intent.putExtra(SELECT_CHAPTER_CODE, (Serializable) selectChapter);
                setResult(RESULT_OK,intent);
            }
        }
    }
}
