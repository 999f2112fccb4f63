/*
 * Tests the expert profile screen reached by tapping the first marker's info window on the
 * dashboard map at fixed coordinates. It covers the header, the skills grouped by service type,
 * the evaluation and course tabs, following, dialling, opening a skill and opening the chat
 * profile from the avatar. openHanmeimei checks that the map led to ExpertDetailActivity and waits
 * for a skill name before returning.
 */
package com.obrira.kuke.ui.expert;

import static com.obrira.kuke.ui.expert.ExpertScreens.fromMap;
import static com.obrira.kuke.ui.expert.ExpertScreens.http;
import static com.obrira.kuke.ui.expert.ExpertScreens.texts;
import static com.obrira.kuke.ui.expert.ExpertScreens.viewWithText;
import static com.obrira.kuke.ui.expert.ExpertScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.view.MediaView;
import com.obrira.kuke.ui.mine.chat.UserProfileActivityChat;
import com.obrira.kuke.ui.mine.skill.SkillDetailActivity;
import com.obrira.kuke.vo.ResultCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The 2000dp-high screen configuration lets long lists lay out more rows at once, which texts
 * needs because it reads only views that exist.
 */
@Config(qualifiers = "h2000dp")
public class ExpertDetailActivityTest extends KukeTestBase {

    /** lilei stands by hanmeimei: her single marker opens her profile. */
    private ActivityController<ExpertDetailActivity> openHanmeimei(String user, String password) throws Exception {
        Intent intent = fromMap(user, password, 39.9087, 116.3975);
        // Fails at once if the marker tap started some other screen than the expert profile.
        assertEquals(ExpertDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ExpertDetailActivity> detail = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup();
        // A skill name showing means the skills list has loaded, so callers can read it straight
        // away.
        waitText(detail.get(), "Android");
        return detail;
    }

    @Test
    public void viewExpertProfile() throws Exception {
        ActivityController<ExpertDetailActivity> controller = openHanmeimei("lilei", "123456");
        ExpertDetailActivity detail = controller.get();
        // Name, evaluation count and order count are compared as one list, so a failure reports
        // all three together.
        assertEquals(Arrays.asList("韩梅梅（韩梅梅）", "7个评价", "已服务20单"), Arrays.asList(text(detail, R.id.tvExpertName),
                text(detail, R.id.tvEvaluate), text(detail, R.id.tvOrderCount)));
        // 服务项目: her skills by service type
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("远程协助", "技术咨询", "Android", "iOS", "200元/小时", "150元/小时")));
        // 评价详情: the newest evaluations of the first page
        viewWithText(detail.findViewById(R.id.viewpagertab), "评价详情").performClick();
        waitText(detail, "下次还找她");
        shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("王强 : 好评") && shown.contains("李雷 : 差评"));
        assertTrue(!shown.contains("响应很快，问题当天解决")); // the oldest is on page 2
        // call her
        detail.findViewById(R.id.imgTel).performClick();
        // The dial intent is read from the application's shadow rather than the activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        controller.pause().stop().destroy();
    }

    @Test
    public void followExpert() throws Exception {
        ActivityController<ExpertDetailActivity> controller = openHanmeimei("wangqiang", "111111");
        ExpertDetailActivity detail = controller.get();
        TextView attention = (TextView) detail.findViewById(R.id.tvAttention);
        attention.performClick();
        waitText(detail, "已关注");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The follow is confirmed on the server through the app's REST client, not only through
        // the label.
        assertEquals(ResultCode.SUCCESS, http().getAttentionStatus(3, 2).getResultCode());
        // following again is refused
        shadowOf(detail).clickMenuItem(R.id.action_attention);
        assertEquals("该专家已关注，不用重复关注", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void seeRecommendedCourses() throws Exception {
        ActivityController<ExpertDetailActivity> controller = openHanmeimei("lilei", "123456");
        ExpertDetailActivity detail = controller.get();
        viewWithText(detail.findViewById(R.id.viewpagertab), "推荐课程").performClick();
        waitText(detail, "Android 入门与实战");
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("iOS 开发基础") && shown.contains("Android 性能优化"));
        // A course outside her list must not show on her course tab.
        assertTrue(!shown.contains("Java 后台开发"));
        controller.pause().stop().destroy();
    }

    @Test
    public void viewExpertSkill() throws Exception {
        // wangqiang's profile, then his Java skill from 服务项目
        ActivityController<ExpertDetailActivity> detail = Robolectric.buildActivity(ExpertDetailActivity.class,
                fromMap("lilei", "123456", 39.95, 116.46)).setup();
        waitText(detail.get(), "Java");
        ExpandableListView skills = (ExpandableListView) detail.get().findViewById(R.id.listView);
        View row = viewWithText(skills, "Java");
        while (row.getParent() != skills) row = (View) row.getParent();
        int position = skills.getPositionForView(row);
        // The row's flat position and id are passed as a real tap would pass them, and the intent
        // this starts is kept for the skill screen built later.
        skills.performItemClick(row, position, skills.getItemIdAtPosition(position));
        Intent intent = nextStarted(detail.get());
        // his count agrees with his evaluations
        assertEquals("3个评价", text(detail.get(), R.id.tvEvaluate));
        viewWithText(detail.get().findViewById(R.id.viewpagertab), "评价详情").performClick();
        waitText(detail.get(), "索引优化效果明显");
        List<String> shown = texts(detail.get());
        assertTrue(shown.toString(), shown.contains("数据库优化效果明显，很专业") && shown.contains("上门及时，排障彻底"));
        // The detail screen is destroyed before the skill screen is built from the intent captured
        // earlier.
        detail.pause().stop().destroy();

        SkillDetailActivity skill = Robolectric.buildActivity(SkillDetailActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("上门服务", "Java", "180元/小时", "Java 后台上门排障"), Arrays.asList(text(skill, R.id.tvTitle),
                text(skill, R.id.tvTechName), text(skill, R.id.tvPrice), text(skill, R.id.tvContent)));
        // two photos and a voice note
        MediaView media = (MediaView) skill.findViewById(R.id.mediaView);
        assertEquals(2, media.getImageCount());
        // The voice note counts as shown when the audioView child is visible.
        assertEquals(View.VISIBLE, media.findViewById(R.id.audioView).getVisibility());
    }

    @Test
    public void openProfileFromAvatar() throws Exception {
        ActivityController<ExpertDetailActivity> detail = openHanmeimei("lilei", "123456");
        detail.get().findViewById(R.id.imgPhoto).performClick();
        Intent intent = nextStarted(detail.get());
        // The profile screen is built from the intent the avatar tap started, after the expert
        // screen is destroyed.
        detail.pause().stop().destroy();
        UserProfileActivityChat profile = Robolectric.buildActivity(UserProfileActivityChat.class, intent).setup().get();
        waitText(profile, "韩梅梅");
        // Read only after the name appears, so the signature and status come from the loaded
        // profile.
        assertEquals("十年安卓开发经验", text(profile, R.id.tvSignature));
        assertEquals("在线", text(profile, R.id.user_status_line));
    }

    /**
     * Casts without checking: an id that is not a TextView throws a ClassCastException, and a
     * missing id throws a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
