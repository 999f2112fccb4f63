/*
 * Drives the promotions screen with Robolectric in two states. First the local promotion table is
 * emptied, and the screen alone shows the empty-state toast and a visible jump layout. Then the
 * dashboard fetches promotions and shows an unread badge of 3. Opening the list from the dashboard
 * lists three titles newest first and hides the jump layout, and after the dashboard resumes the
 * badge is gone.
 */
package com.obrira.kuke.ui.dashboard;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.sqlite.PromotionDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class KookerActivityTest extends KukeTestBase {

    @Test
    public void browsePromotions() throws Exception {
        android.content.Intent next = loginAs("lilei", "123456");
        // nothing fetched yet on this device (the table outlives a test): none → the empty text
        new PromotionDao(RuntimeEnvironment.getApplication()).deleteAll();
        // No dashboard has run yet in this test and the table was just cleared, so this instance
        // sees no promotions and takes the empty branch.
        KookerActivity empty = Robolectric.setupActivity(KookerActivity.class);
        settle();
        assertEquals("感谢您对酷客活动的关注，酷客暂未举行活动", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.jump_layout).getVisibility());

        // the map fetches the promotions: all unread
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        final TextView unread = (TextView) dashboard.get().findViewById(R.id.activityNum);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unread.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("3", unread.getText().toString());

        // 活动: the list, newest first; seen, they are read
        dashboard.get().findViewById(R.id.view_activity).performClick();
        // Robolectric does not launch started activities, so the intent captured from the
        // dashboard's click is replayed into a freshly built KookerActivity.
        KookerActivity kooker = Robolectric.buildActivity(KookerActivity.class, nextStarted(dashboard.get())).setup().get();
        final RecyclerView list = (RecyclerView) kooker.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals("酷客技术沙龙报名", title(list, 0));
        assertEquals("COE实训季：天天领优惠券", title(list, 1));
        assertEquals("新用户注册送好礼", title(list, 2));
        assertEquals(View.GONE, kooker.findViewById(R.id.jump_layout).getVisibility());
        // The badge is checked only after a pause and resume of the dashboard, once the list has
        // been shown, and it is expected hidden (GONE) rather than showing 0.
        dashboard.pause().resume();
        assertEquals(View.GONE, unread.getVisibility());
        // The dashboard controller is destroyed explicitly; the two KookerActivity instances are
        // left as built.
        dashboard.pause().stop().destroy();
    }

    static String title(RecyclerView list, int position) throws Exception {
        // Scrolling and settling first lays the row out, because findViewHolderForAdapterPosition
        // returns null for a row that is not attached and the chained call would then throw a
        // NullPointerException.
        list.scrollToPosition(position);
        settle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.kooker_activity_item_title)).getText().toString();
    }
}
