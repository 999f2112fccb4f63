/*
 * Drives the map dashboard's course button with Robolectric against the test server. It checks the
 * popup of courses, the screen of all matching courses and a chapter opening in the browser. Each
 * test logs in through DashboardMapTest.open, which keeps the dashboard in a static controller,
 * and closeDashboard tears it down after every test. The helpers coursePopup, names and rows turn
 * the popup's ListView and the laid-out RecyclerView rows into strings, so a whole list is
 * compared in one assertion.
 */
package com.obrira.kuke.ui.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.dashboard.DashboardMapTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** K1–K3: courses suggested on the map, all matching courses, a chapter in the browser. */
public class CoursesTest extends KukeTestBase {

    @After
    public void closeDashboard() {
        DashboardMapTest.close();
    }

    /** Taps the map's course button; returns the popup's list. */
    static ListView coursePopup(DashboardActivity a) {
        a.findViewById(R.id.btn_course).performClick();
        // The popup is taken from the application shadow as the latest one shown, and the
        // assertion fails the test if the click left no popup showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.lv_bot_popmenu);
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Each adapter item is cast to Courses, so the list must be backed by Courses objects.
        for (int i = 0; i < list.getCount(); i++) names.add(((Courses) list.getItemAtPosition(i)).getCouresesName());
        return names;
    }

    static List<String> rows(RecyclerView recycler, int textId) {
        // Measuring and laying out into a 1000 by 5000 area makes the recycler create child views
        // for the rows that fit. Only those children are read, so rows beyond that height would
        // not appear.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            rows.add(((TextView) recycler.getChildAt(i).findViewById(textId)).getText().toString());
        return rows;
    }

    @Test
    public void openACourseSuggestedOnTheMap() throws Exception {
        // get() unwraps the controller returned by open; the controller itself stays in
        // DashboardMapTest for closeDashboard.
        DashboardActivity a = DashboardMapTest.open("lilei", "123456").get();
        // no technology chosen yet: the recommended courses
        ListView list = coursePopup(a);
        assertEquals("[Android 入门与实战, iOS 开发基础, MySQL 数据库优化]", names(list).toString());
        // performItemClick takes a position and an id. Position 1 is the second name asserted
        // above, so the chapter screen must receive that course.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("iOS 开发基础", ((Courses) next.getSerializableExtra("courses")).getCouresesName());
        // a technology no course teaches
        DashboardMapTest.filter(a, R.id.rb1, "不限", "前端开发", "JavaScript");
        a.findViewById(R.id.btn_course).performClick();
        assertEquals("没有符合条件的相关课程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browseAllMatchingCourses() throws Exception {
        DashboardActivity a = DashboardMapTest.open("lilei", "123456").get();
        DashboardMapTest.filter(a, R.id.rb3, "不限", "移动开发", "Android");
        ListView list = coursePopup(a);
        // The popup holds three courses while the full screen opened next shows four, so the popup
        // is a shorter selection of the matching courses.
        assertEquals(3, list.getCount());
        ((android.view.View) list.getParent()).findViewById(R.id.ll_bot_popmenu_cancle).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        CourseActivity all = Robolectric.buildActivity(CourseActivity.class, next).setup().get();
        RecyclerView recycler = (RecyclerView) all.findViewById(R.id.recycler);
        List<String> rows = rows(recycler, R.id.tvCourseName);
        assertEquals(4, rows.size());
        assertTrue(rows.contains("Android 网络编程") && rows.contains("Android 性能优化"));
        // The row is found by its text rather than a fixed index, since the order of the four rows
        // is not asserted.
        recycler.getChildAt(rows.indexOf("Android 性能优化")).findViewById(R.id.itemCourse).performClick();
        next = shadowOf(all).getNextStartedActivity();
        assertEquals("Android 性能优化", ((Courses) next.getSerializableExtra("courses")).getCouresesName());
    }

    @Test
    public void watchACourseChapter() throws Exception {
        DashboardActivity a = DashboardMapTest.open("lilei", "123456").get();
        // Opens the first course in the popup; its chapter list is checked next.
        coursePopup(a).performItemClick(null, 0, 0);
        ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView recycler = (RecyclerView) chapters.findViewById(R.id.recycler);
        assertEquals("[第1章 搭建开发环境, 第2章 Activity 与布局]", rows(recycler, R.id.tv_chapter_name).toString());
        // Tapping the second chapter must start an ACTION_VIEW intent for the server's page of
        // course 101, chapter 1002.
        recycler.getChildAt(1).findViewById(R.id.tv_chapter_name).performClick();
        Intent browser = nextStarted(chapters);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertEquals(AppContext.SERVER_URL + "/course/101/1002.html", url);
        // The \A delimiter makes next() return the whole response, so the page fetched from the
        // test server is checked to be the chapter's own.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("第2章 Activity 与布局"));
        // the provider withdrew the course: no address, nothing opens
        ((List<RuankoCourse>) stateField("courses")).remove(0);
        recycler.getChildAt(0).findViewById(R.id.tv_chapter_name).performClick();
        // settle lets any reply to the tap arrive before the check that nothing was started.
        settle();
        assertNull(shadowOf(chapters).getNextStartedActivity());
    }
}
