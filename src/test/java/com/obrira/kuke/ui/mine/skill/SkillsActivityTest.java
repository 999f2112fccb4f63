/*
 * Drives the skills screens under Robolectric. Each test logs in and opens the skills list from
 * the dashboard drawer. It then builds the create, edit or chapter-picking activity from the
 * Intent that the previous screen started, and hands that activity's result back with
 * receiveResult, as the system would. Results are checked on screen through the static
 * text-walking helpers and on the server through http(). The dashboard controller that openSkills
 * builds is kept in a field so that closeDashboard can destroy it after each test, while the
 * static helpers hold no state.
 */
package com.obrira.kuke.ui.mine.skill;

import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.pickPhotos;
import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.putPictures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.RuankoChapter;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.common.view.MediaView;
import com.obrira.kuke.ui.courses.CourseChapterActivity;
import com.obrira.kuke.ui.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** S1–S4; its static helpers serve the other tests of the expert-orders-and-skills area too. */
public class SkillsActivityTest extends KukeTestBase {
    /**
     * Set by openSkills and torn down by closeDashboard after each test; it stays null in a test
     * that fails before the list is opened.
     */
    private ActivityController<DashboardActivity> dashboard;

    /**
     * Returns the HttpService that the application object hands out, so the assertions can read
     * server-side state directly.
     */
    public static HttpService http() {
        return ((AppContext) RuntimeEnvironment.getApplication()).getHttpService();
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // An invisible view hides its whole subtree, so neither it nor any of its descendants adds
        // text.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        // Children are walked by index and recursed depth-first, so a row whose label comes before
        // its price yields the label first, then the price.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    public static List<String> texts(Activity a) {
        // Starting from the decor view walks everything in the activity's window, not only the
        // content layout.
        return texts(a.getWindow().getDecorView());
    }

    /** The visible view under root showing this text, or null. */
    public static View find(View root, String text) {
        // Invisible subtrees are skipped as in texts(), so a hidden view with the same text is
        // never returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The match is on the whole text, so searching for "200" does not match a view showing
        // "200元/小时".
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        // The search returns the first depth-first match, so when several rows show the same text,
        // the earliest one wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static void clickText(Activity a, String text) {
        // When no visible view shows the text, find returns null and this throws
        // NullPointerException, which fails the test.
        find(a.getWindow().getDecorView(), text).performClick();
    }

    /** Waits until the screen shows the text somewhere. */
    public static void waitText(final Activity a, final String text) throws Exception {
        // The whole window is walked again on each check, so text that appears after the call is
        // still found.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(a).contains(text);
            }
        });
    }

    /** Waits until the view shows exactly this text. */
    public static void waitText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
    }

    public static void waitFinish(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isFinishing becomes true once the activity has called finish(), for example
                // after a submit that the server accepted.
                return a.isFinishing();
            }
        });
    }

    /** The dialog of the screen's ConfirmDialogFragment. */
    public static AlertDialog confirmDialog(FragmentActivity a) throws Exception {
        // settle() runs first so that a dialog fragment committed by the preceding click is in the
        // manager; if no fragment has this tag, the lookup returns null and getDialog throws.
        settle();
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment")).getDialog();
    }

    private static void waitSpinner(final Spinner spinner, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked for null first, because the spinner has none until the
                // screen fills it; the count must then match exactly.
                return spinner.getAdapter() != null && spinner.getAdapter().getCount() == count;
            }
        });
    }

    /** hanmeimei opens 技能 from the dashboard's drawer. */
    private SkillsActivity openSkills() throws Exception {
        return openSkills("hanmeimei", "654321", "200元/小时");
    }

    /** The expert opens 技能 from the dashboard's drawer and sees the price. */
    private SkillsActivity openSkills(String user, String password, String price) throws Exception {
        // loginAs supplies the launch Intent, and setup() takes the dashboard through create,
        // start and resume.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs(user, password)).setup();
        dashboard.get().findViewById(R.id.mine_menu_item_skills).performClick();
        // The skills screen is built from the Intent that the drawer click started, rather than
        // being launched by the framework.
        SkillsActivity skills = Robolectric.buildActivity(SkillsActivity.class, nextStarted(dashboard.get())).setup().get();
        // Waiting for the price shows that the list has loaded the user's skills before the test
        // reads it.
        waitText(skills, price);
        return skills;
    }

    @After
    public void closeDashboard() {
        // The dashboard is torn down in lifecycle order; this is skipped when the field was never
        // set.
        if (dashboard != null) dashboard.pause().stop().destroy();
    }

    @Test
    public void browseMySkills() throws Exception {
        List<String> shown = texts(openSkills());
        // grouped by service type; wangqiang's skills are not shown
        assertTrue(shown.containsAll(Arrays.asList("远程协助", "1项技能", "Android", "200元/小时", "技术咨询", "iOS", "150元/小时")));
        // Java is another expert's skill, so its absence shows that the list holds only the
        // logged-in expert's skills.
        assertFalse(shown.contains("Java"));
    }

    @Test
    public void createSkillWithPhotosAndChapters() throws Exception {
        SkillsActivity skills = openSkills();
        // clickMenuItem calls the options-menu handler, which starts the create screen;
        // createIntent is kept so the result can be handed back to the list later.
        shadowOf(skills).clickMenuItem(R.id.action_add);
        Intent createIntent = nextStarted(skills);
        CreateSkillActivity create = Robolectric.buildActivity(CreateSkillActivity.class, createIntent).setup().get();
        Spinner services = (Spinner) create.findViewById(R.id.spinnerServiceType);
        Spinner categories = (Spinner) create.findViewById(R.id.spinnerCategories);
        // Both spinners must hold their three entries before setSelection, so that the indices
        // refer to loaded items.
        waitSpinner(services, 3);
        waitSpinner(categories, 3);
        services.setSelection(1); // 上门服务
        categories.setSelection(1); // 后端开发: Java, 数据库
        // settle() lets the category change refill the technology spinner before its selection is
        // set.
        settle();
        ((Spinner) create.findViewById(R.id.spinnerTechnology)).setSelection(1);
        settle();
        // Technology index 1 within 后端开发 is 数据库, and the chapter button's label names the chosen
        // technology.
        assertEquals("选择课程（数据库）", ((TextView) create.findViewById(R.id.btn_course_chapter)).getText().toString());

        // no price: refused, nothing sent
        EditText price = (EditText) create.findViewById(R.id.etPrice);
        clickText(create, "提交");
        assertEquals("请输入价格", price.getError().toString());
        // Expert 2 still has its two original skills, which shows that the refused submit sent
        // nothing.
        assertEquals(2, http().getExpertSkills(2).size());

        // Eleven digits pass the non-empty check but fail the price-format check, which produces a
        // different error.
        price.setText("12345678901");
        clickText(create, "提交");
        assertEquals("请输入正确的价格", price.getError().toString());
        price.setText("260");
        ((MediaEditFragment) create.getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment)).setDesc("慢查询分析");
        // The two MediaEditFragmentTest helpers attach s1.jpg and s2.jpg; they reappear below as
        // the two file infos of the saved skill.
        putPictures("s1.jpg", "s2.jpg");
        pickPhotos(create, "s1.jpg", "s2.jpg");
        // the chapters for 数据库: tick the course "MySQL 数据库优化"
        create.findViewById(R.id.btn_course_chapter).performClick();
        Intent pick = nextStarted(create);
        CourseChapterActivity chapters = Robolectric.buildActivity(CourseChapterActivity.class, pick).setup().get();
        waitText(chapters, "MySQL 数据库优化");
        assertTrue(texts(chapters).contains("Java 后台开发"));
        ((CheckBox) ((ListView) chapters.findViewById(R.id.course_list)).getChildAt(1).findViewById(R.id.cb_courese_view_check)).performClick();
        chapters.findViewById(R.id.btn_select_chapter).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());

        clickText(create, "提交");
        waitFinish(create);
        // The new skill is found by its unique price of 260; if none matches, added stays null and
        // the next assertion throws.
        Skill added = null;
        for (Skill s : http().getExpertSkills(2))
            if (s.getPrice() == 260) added = s;
        // toString joins the service type and the technology with a hyphen.
        assertEquals("上门服务-数据库", added.toString());
        assertEquals("慢查询分析", added.getRemark());
        assertEquals(2, added.getFileInfos().size());
        List<RuankoChapter> bound = http().getCharpterListBySkillId(added.getSkillId());
        // Exactly one chapter is bound to the new skill: the first chapter of the ticked course.
        assertEquals(1, bound.size());
        assertEquals("第1章 索引与执行计划", bound.get(0).getChapterTitle());

        // back in the list: the new skill under 上门服务
        shadowOf(skills).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitText(skills, "260元/小时");
        assertTrue(texts(skills).contains("上门服务"));
    }

    /** Taps 编辑 on the row of wangqiang's Java skill. */
    private static Intent editJava(SkillsActivity skills) throws Exception {
        // The search starts at the row's price text and climbs through its parents until it
        // reaches the view that holds the edit icon, which is the row itself.
        View row = find(skills.getWindow().getDecorView(), "180元/小时");
        while (row.findViewById(R.id.image_edit) == null) row = (View) row.getParent();
        row.findViewById(R.id.image_edit).performClick();
        return nextStarted(skills);
    }

    @Test
    public void editSkill() throws Exception {
        // wangqiang's Java skill, with two photos and a voice note
        SkillsActivity skills = openSkills("wangqiang", "111111", "180元/小时");
        Intent editIntent = editJava(skills);
        EditSkillActivity edit = Robolectric.buildActivity(EditSkillActivity.class, editIntent).setup().get();
        EditText price = (EditText) edit.findViewById(R.id.etPrice);
        assertEquals("180", price.getText().toString());
        Spinner techs = (Spinner) edit.findViewById(R.id.spinnerTechnology);
        // The skill's category offers five technologies, and Java being preselected shows that the
        // edit screen restored the stored skill.
        waitSpinner(techs, 5);
        assertEquals("Java", techs.getSelectedItem().toString());
        final MediaView media = (MediaView) edit.findViewById(R.id.mediaView);
        // The photos and the voice note may reach the MediaView after setup, so the test waits for
        // both before submitting.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return media.getImageCount() == 2 && media.getAudioPath() != null;
            }
        });

        // These are the same two price checks as on create: an empty price, then an eleven-digit
        // one.
        price.setText("");
        clickText(edit, "提交");
        assertEquals("请输入价格", price.getError().toString());
        price.setText("12345678901");
        clickText(edit, "提交");
        assertEquals("请输入正确的价格", price.getError().toString());

        price.setText("230");
        clickText(edit, "提交");
        waitFinish(edit);
        // the old skill is disabled, a new one with its files takes its place
        List<Skill> mine = http().getExpertSkills(3);
        assertEquals(2, mine.size());
        for (Skill s : mine) assertTrue(s.getSkillId() != 3);
        assertEquals(230, mine.get(1).getPrice());
        // The replacement carries three files: the two photos plus the voice note.
        assertEquals(3, mine.get(1).getFileInfos().size());
        shadowOf(skills).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitText(skills, "230元/小时");
        // The old price is gone, so the disabled skill is no longer listed.
        assertFalse(texts(skills).contains("180元/小时"));
    }

    /** The Java skill made into a second 远程协助-数据库 is refused and stays; made 远程协助-Java it is replaced. */
    @Test
    public void editRefusedThenDoneOtherwise() throws Exception {
        SkillsActivity skills = openSkills("wangqiang", "111111", "180元/小时");
        EditSkillActivity edit = Robolectric.buildActivity(EditSkillActivity.class, editJava(skills)).setup().get();
        Spinner techs = (Spinner) edit.findViewById(R.id.spinnerTechnology);
        waitSpinner(techs, 5);
        // Both spinners must be filled, and then settled, before their selections are set.
        waitSpinner((Spinner) edit.findViewById(R.id.spinnerServiceType), 3);
        settle();
        ((Spinner) edit.findViewById(R.id.spinnerServiceType)).setSelection(0);
        techs.setSelection(3);
        clickText(edit, "提交");
        settle();
        // A refusal shows only a toast, and the count of 2 shows that nothing was added or
        // disabled on the server.
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, http().getExpertSkills(3).size());

        // Technology 2 is Java, and 远程协助-Java clashes with none of the expert's skills, so the
        // same screen now succeeds.
        techs.setSelection(2);
        clickText(edit, "提交");
        waitFinish(edit);
        List<Skill> mine = http().getExpertSkills(3);
        assertEquals(2, mine.size());
        assertEquals("远程协助-Java", mine.get(1).toString());
    }

    /** Chapters picked for Android are dropped when the skill becomes one of 后端开发. */
    @Test
    public void chaptersGoWithTheirTechnology() throws Exception {
        SkillsActivity skills = openSkills();
        shadowOf(skills).clickMenuItem(R.id.action_add);
        CreateSkillActivity create = Robolectric.buildActivity(CreateSkillActivity.class, nextStarted(skills)).setup().get();
        Spinner categories = (Spinner) create.findViewById(R.id.spinnerCategories);
        waitSpinner(categories, 3);
        settle();
        // With the default category still selected, the picker lists the Android courses; row 0 is
        // ticked below.
        create.findViewById(R.id.btn_course_chapter).performClick();
        Intent pick = nextStarted(create);
        CourseChapterActivity chapters = Robolectric.buildActivity(CourseChapterActivity.class, pick).setup().get();
        waitText(chapters, "Android 入门与实战");
        ((CheckBox) ((ListView) chapters.findViewById(R.id.course_list)).getChildAt(0).findViewById(R.id.cb_courese_view_check)).performClick();
        chapters.findViewById(R.id.btn_select_chapter).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        // Switching the category to 后端开发 after picking is what should drop the Android chapters.
        categories.setSelection(1);
        settle();
        ((EditText) create.findViewById(R.id.etPrice)).setText("260");
        clickText(create, "提交");
        waitFinish(create);
        settle();
        // The new skill comes third, at index 2, after the two original ones; with only the
        // category changed, the defaults give 远程协助-Java.
        Skill added = http().getExpertSkills(2).get(2);
        assertEquals("远程协助-Java", added.toString());
        // No chapters are bound, so the Android chapters picked earlier were not sent with the
        // backend skill.
        assertEquals(0, http().getCharpterListBySkillId(added.getSkillId()).size());
    }

    @Test
    public void deleteSkill() throws Exception {
        final SkillsActivity skills = openSkills();
        // findViewById returns the first delete icon in the hierarchy, which is on the Android
        // row.
        skills.findViewById(R.id.image_delete).performClick(); // Android
        // The delete is sent only after the confirm dialog's positive button is clicked.
        confirmDialog(skills).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !texts(skills).contains("Android");
            }
        });
        assertTrue(texts(skills).contains("iOS"));
        // One skill is left on the server for expert 2: iOS.
        assertEquals(1, http().getExpertSkills(2).size());
    }
}
