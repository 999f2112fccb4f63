/*
 * Checks the suggested courses on the post-submit screen. Opened for the technology 数据库, it lists
 * two courses, and a tap on one starts ChapterListActivity with that course as the "courses"
 * extra. Opened for a technology with no course, it hides the course block. The courses arrive
 * after setup, so each check first waits for the list or the block to change.
 */
package com.obrira.kuke.ui.mine.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.ui.courses.ChapterListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

// a tall screen, so that every row of the lists is laid out
@Config(qualifiers = "h2000dp")
public class DemandSubmitSuccTest extends KukeTestBase {

    @Test
    public void coursesSuggestedForTheDemandsTechnology() throws Exception {
        loginAs("lilei", "123456");
        DemandSubmitSucc screen = Robolectric.buildActivity(DemandSubmitSucc.class,
                DemandSubmitSucc.generateIntent(RuntimeEnvironment.getApplication(), "数据库")).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two laid-out rows mean the courses have arrived.
                return list.getChildCount() == 2;
            }
        });
        // the adapter sets no order among courses
        List<String> names = new ArrayList<String>();
        // The names are collected and checked as a set, and the row to tap is found by its name.
        for (int i = 0; i < 2; i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCourseName)).getText().toString());
        assertTrue(names.containsAll(Arrays.asList("Java 后台开发", "MySQL 数据库优化")));

        // indexOf gives the child index of the MySQL course, whichever order the two rows came in.
        list.getChildAt(names.indexOf("MySQL 数据库优化")).findViewById(R.id.itemCourse).performClick();
        Intent next = nextStarted(screen);
        assertEquals(ChapterListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MySQL 数据库优化", ((Courses) next.getSerializableExtra("courses")).getCouresesName());

        // no course for the technology: the course block is hidden
        final DemandSubmitSucc none = Robolectric.buildActivity(DemandSubmitSucc.class,
                DemandSubmitSucc.generateIntent(RuntimeEnvironment.getApplication(), "JavaScript")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hidden block is the sign that the empty course result has been handled.
                return none.findViewById(R.id.course_lay).getVisibility() == View.GONE;
            }
        });
    }
}
