/*
 * Opens the expert list from a grouped marker on the map and checks each row's texts and the
 * detail screen that a row opens. ExpertScreens.fromMap logs in at the given point and returns the
 * intent the marker started, and texts reads a row's text views in order. The controller is
 * destroyed at the end so that the screen does not outlive the test.
 */
package com.obrira.kuke.ui.dashboard;

import static com.obrira.kuke.ui.expert.ExpertScreens.fromMap;
import static com.obrira.kuke.ui.expert.ExpertScreens.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class ExpertListActivityTest extends KukeTestBase {

    @Test
    public void browseExperts() throws Exception {
        // between hanmeimei and wangqiang both experts share one marker, which opens the list
        Intent intent = fromMap("lilei", "123456", 39.935, 116.44);
        assertEquals(ExpertListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ExpertListActivity> controller = Robolectric.buildActivity(ExpertListActivity.class, intent).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler);
        // Both experts share the marker at this point, so the list built from its intent has two
        // rows.
        assertEquals(2, list.getChildCount());
        // online both: the nearer first, with the lowest price and the technologies
        assertEquals(Arrays.asList("王强（王强）", "在线", "120元/小时", "Java、数据库", "6年工龄 | 3项认证 | 已服务8单", "2.4km"),
                texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("韩梅梅（韩梅梅）", "在线", "150元/小时", "Android、iOS", "10年工龄 | 3项认证 | 已服务20单", "3.8km"),
                texts(list.getChildAt(1)));
        // Tapping the second row must open the detail for customer id 2, the expert shown in that
        // row.
        list.getChildAt(1).performClick();
        Intent detail = nextStarted(controller.get());
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((Customer) detail.getSerializableExtra(ExpertDetailActivity.EXTRA_EXPERT)).getCustomerId());
        controller.pause().stop().destroy();
    }
}
