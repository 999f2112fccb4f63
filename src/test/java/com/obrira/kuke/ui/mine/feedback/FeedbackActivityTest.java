/*
 * Robolectric test that sends two feedback texts through FeedbackActivity. Each round first shows
 * that an empty submission is refused and keeps the screen open, then that a filled submission
 * closes it. The feedbacks list in the test server state must end up holding both texts in sending
 * order, each from customer 1.
 */
package com.obrira.kuke.ui.mine.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Feedback;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.AccountTestBase;

import org.junit.Test;

import java.util.List;

/** F1: sending feedback from the drawer's 反馈. */
public class FeedbackActivityTest extends AccountTestBase {

    @Test
    public void sendFeedback() throws Exception {
        DashboardActivity dashboard = dashboard("lilei", "123456").get();
        String[] texts = {"地图上的专家太少了", "希望增加夜间服务"};
        for (String text : texts) {
            FeedbackActivity a = open(dashboard, R.id.mine_menu_item_feedback, FeedbackActivity.class);
            // nothing written yet
            clickText(a, "提交");
            waitForToast("不能提交空的内容");
            assertFalse(a.isFinishing());

            ((TextView) a.findViewById(R.id.tvEdit)).setText(text);
            clickText(a, "提交");
            // The screen is already finishing right after submit, before the success toast is
            // awaited.
            assertTrue(a.isFinishing());
            waitForToast("提交反馈成功");
        }
        @SuppressWarnings("unchecked")
        List<Feedback> stored = (List<Feedback>) stateField("feedbacks");
        assertEquals(2, stored.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(texts[i], stored.get(i).getFeedContent());
            // Each stored feedback is tied to the logged-in customer, id 1.
            assertEquals(1, stored.get(i).getCustomer().getCustomerId());
        }
    }
}
