/*
 * Opens the evaluation list of the expert behind the first marker on the map. It checks the header
 * count and average score, the paging of the 全部 tab and the filtering of the 差评 tab. Paging is
 * driven by ExpertScreens.dragUp on the RecyclerView. The first drag loads the rest of the
 * evaluations, seven in all, and the second reaches the oldest one and brings the last-page toast.
 * Tab contents are read through currentPage, so only the shown tab's views are searched.
 */
package com.obrira.kuke.ui.expert;

import static com.obrira.kuke.ui.expert.ExpertScreens.currentPage;
import static com.obrira.kuke.ui.expert.ExpertScreens.dragUp;
import static com.obrira.kuke.ui.expert.ExpertScreens.fromMap;
import static com.obrira.kuke.ui.expert.ExpertScreens.texts;
import static com.obrira.kuke.ui.expert.ExpertScreens.viewWithText;
import static com.obrira.kuke.ui.expert.ExpertScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class EvaluateExpertActivityTest extends KukeTestBase {

    @Test
    public void readEvaluationsByRating() throws Exception {
        ActivityController<ExpertDetailActivity> detail = Robolectric.buildActivity(ExpertDetailActivity.class,
                fromMap("lilei", "123456", 39.9087, 116.3975)).setup();
        detail.get().findViewById(R.id.tvEvaluate).performClick();
        Intent intent = nextStarted(detail.get());
        // The expert screen is destroyed once its evaluation intent is captured; only the
        // evaluation screen stays alive.
        detail.pause().stop().destroy();
        ActivityController<EvaluateExpertActivity> controller = Robolectric.buildActivity(EvaluateExpertActivity.class, intent).setup();
        EvaluateExpertActivity activity = controller.get();
        assertEquals("7个评价", ((TextView) activity.findViewById(R.id.tvNum)).getText().toString());
        assertEquals("4.8分", ((TextView) activity.findViewById(R.id.tvAvgScore)).getText().toString());

        // 全部: the newest five, then the rest when scrolled to the end
        waitText(currentPage(activity.getWindow().getDecorView()), "下次还找她");
        // The oldest evaluation is absent from the first page and appears only after scrolling.
        assertFalse(texts(currentPage(activity.getWindow().getDecorView())).contains("响应很快，问题当天解决"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // The first drag reaches the end of the loaded rows and starts the next page; the wait
        // holds until the adapter has all seven items.
        dragUp(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 7;
            }
        });
        // The second drag scrolls onto the appended rows, so the oldest is bound, and a further
        // page request at the end produces the last-page toast.
        dragUp(list);
        waitText(list, "响应很快，问题当天解决");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前已是最后一页".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // 差评: only the bad one
        viewWithText(activity.findViewById(R.id.viewpagertab), "差评").performClick();
        waitText(currentPage(activity.getWindow().getDecorView()), "约定时间迟到了");
        List<String> bad = texts(currentPage(activity.getWindow().getDecorView()));
        // The bad tab shows the bad evaluation's author line and none of the good texts.
        assertTrue(bad.toString(), bad.contains("李雷 : 差评") && !bad.contains("下次还找她"));
        controller.pause().stop().destroy();
    }
}
