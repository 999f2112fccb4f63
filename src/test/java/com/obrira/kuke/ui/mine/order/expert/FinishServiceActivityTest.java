/*
 * Robolectric test of the screen where an expert closes a service. An ended order is fetched
 * straight from the server, and the screen pre-fills the hours, recomputes the customer's extra
 * charge and the total as the hours change, and refuses an empty entry. With hours, a description
 * and two photos it submits, moves the order to TO_BE_CONFIRM on the server and returns to the
 * dashboard, which then opens the expert's orders.
 */
package com.obrira.kuke.ui.mine.order.expert;

import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.pickPhotos;
import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.putPictures;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.clickText;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.http;
import static com.obrira.kuke.ui.mine.skill.SkillsActivityTest.waitFinish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.dashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FinishServiceActivityTest extends KukeTestBase {

    @Test
    public void finishTheService() throws Exception {
        loginAs("hanmeimei", "654321");
        // the timer of lilei's order 3 (1 hour bought at 150) ended: the screen ExpertTimeActivity opens then
        OrderView ended = http().endServiceOrder(3).getResult();
        FinishServiceActivity finish = Robolectric.buildActivity(FinishServiceActivity.class,
                FinishServiceActivity.generateIntent(RuntimeEnvironment.getApplication(), ended)).setup().get();
        EditText hours = (EditText) finish.findViewById(R.id.etHours);
        TextView change = (TextView) finish.findViewById(R.id.tvChangePrice);
        assertEquals("1", hours.getText().toString()); // the timed hours, rounded up
        // One hour bought and one hour timed leaves no difference to pay.
        assertEquals("客户补差：￥0", change.getText().toString());

        // With the hours cleared, submitting only sets an error on the field; the server state
        // stays EXPERT_WRITE_REPORT.
        hours.setText("");
        clickText(finish, "确认完成服务");
        assertEquals("请输入时间", hours.getError().toString());
        assertEquals(OrderState.EXPERT_WRITE_REPORT, ExpertOrdersActivityTest.order(3).getOrderState());

        // Typing alone recomputes both figures: 2 hours at 150 makes the extra charge (2 − 1) ×
        // 150 = 150 and the total 2 × 150 = 300.
        hours.setText("2");
        assertEquals("客户补差：￥150", change.getText().toString());
        assertEquals("共合计：￥300", ((TextView) finish.findViewById(R.id.tvTotal)).getText().toString());
        ((MediaEditFragment) finish.getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment)).setDesc("讲解了证书与上架审核");
        // Two picture files are made available and then picked through the media fragment, which
        // gives the two attached files counted below.
        putPictures("f1.jpg", "f2.jpg");
        pickPhotos(finish, "f1.jpg", "f2.jpg");
        clickText(finish, "确认完成服务");
        // The screen closes only after the server accepts, so the checks that follow read the
        // finished order.
        waitFinish(finish);
        assertEquals("结束服务成功", ShadowToast.getTextOfLatestToast());
        OrderView done = ExpertOrdersActivityTest.order(3);
        assertEquals(OrderState.TO_BE_CONFIRM, done.getOrderState());
        assertEquals(2, done.getActualHours());
        assertEquals("讲解了证书与上架审核", done.getReport());
        assertEquals(2, done.getFileInfos().size());

        // back to the dashboard, which opens the expert's orders
        Intent home = nextStarted(finish);
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back the dashboard already in the task and clears the
        // screens above it, instead of stacking a new dashboard.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup();
        // A dashboard opened with that intent goes straight on to start ExpertOrdersActivity.
        assertEquals(ExpertOrdersActivity.class.getName(), nextStarted(dashboard.get()).getComponent().getClassName());
        dashboard.pause().stop().destroy();
    }
}
