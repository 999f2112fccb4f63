/*
 * Tests choosing course chapters for a skill. Editing hanmeimei's Android skill, the course button
 * first shows a toast while no technology is loaded, and later opens CourseChapterActivity. That
 * screen lists only Android courses, ticking the ones that hold the skill's chapters. The test
 * unticks 第1章 of 性能优化, ticks 自定义控件 and reuses a row view, then checks the course names returned to
 * the edit screen.
 */
package com.obrira.kuke.ui.courses;

import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.clickText;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.find;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.texts;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.mine.skill.EditSkillActivity;
import com.obrira.kuke.ui.mine.skill.SkillsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class CourseChapterActivityTest extends KukeTestBase {

    /**
     * Returns the course checkbox of the row laid out at that child index, so it works only for
     * rows that are currently on screen.
     */
    private static CheckBox course(ListView list, int row) {
        return (CheckBox) list.getChildAt(row).findViewById(R.id.cb_courese_view_check);
    }

    @Test
    public void pickChaptersForSkill() throws Exception {
        loginAs("hanmeimei", "654321");
        // hanmeimei's Android skill (bound to chapters of two courses), as her skills list opens it
        SkillsActivity skills = Robolectric.setupActivity(SkillsActivity.class);
        waitText(skills, "Android");
        skills.findViewById(R.id.image_edit).performClick();
        Intent editIntent = nextStarted(skills);

        // tapped before the technologies have loaded: no technology yet
        ActivityController<EditSkillActivity> controller = Robolectric.buildActivity(EditSkillActivity.class, editIntent).create();
        // The screen is only created here, not started or resumed. With no technology chosen, the
        // tap shows a toast and starts nothing.
        clickText(controller.get(), "选择课程");
        assertEquals("请选择技术方向", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        EditSkillActivity edit = controller.start().resume().visible().get();
        TextView courseNames = (TextView) edit.findViewById(R.id.tvCourseName);
        // The skill's courses are joined with a semicolon after each one.
        waitText(courseNames, "Android 入门与实战;Android 性能优化;");
        clickText(edit, "选择课程");
        Intent pick = nextStarted(edit);
        CourseChapterActivity chapters = Robolectric.buildActivity(CourseChapterActivity.class, pick).setup().get();
        final ListView list = (ListView) chapters.findViewById(R.id.course_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four rows are the Android courses; the iOS course is left out.
                return list.getChildCount() == 4;
            }
        });
        // the Android courses; those holding the skill's chapters come ticked
        List<String> shown = texts(chapters);
        assertTrue(shown.containsAll(Arrays.asList("Android 入门与实战", "Android 性能优化", "Android 自定义控件", "Android 网络编程")));
        assertFalse(shown.contains("iOS 开发基础"));
        assertTrue(course(list, 0).isChecked() && course(list, 1).isChecked());
        assertFalse(course(list, 2).isChecked());

        // unfold 性能优化 and untick its chapter; tick the course 自定义控件
        list.getChildAt(1).findViewById(R.id.ll_course_view).performClick();
        // Unfolding 性能优化 lays out its chapter rows, so after settle the chapter can be found by
        // its text.
        settle();
        ((View) find(list, "第1章 内存泄漏排查").getParent()).findViewById(R.id.cb_chapter_view_check).performClick();
        course(list, 2).performClick();
        settle();
        // the unticked 网络编程's row reused for 性能优化 (as in scrolling) leaves its chapters as they are
        list.getAdapter().getView(1, list.getChildAt(3), list);
        settle();
        chapters.findViewById(R.id.btn_select_chapter).performClick();
        // Hands the chapter screen's result back by hand against the picking intent, so the
        // request code matches.
        shadowOf(edit).receiveResult(pick, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        // 入门与实战 keeps its ticks, 性能优化 drops out after its chapter was unticked, and 自定义控件 is
        // added.
        waitText(courseNames, "Android 入门与实战;Android 自定义控件;");
    }
}
