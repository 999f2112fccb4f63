/*
 * Robolectric test of evaluating finished order 7. A text alone is refused until the description
 * rating is set. Then three ratings, the text and one photo are submitted. The photo is placed
 * with putPictures and chosen with pickPhotos, both from MediaEditFragmentTest. The server order
 * is checked for the text, a GOOD score and one file, and the finished tab is polled until the
 * row's evaluate button hides.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.pickPhotos;
import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.putPictures;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.Score;

import org.junit.Test;

import java.util.concurrent.Callable;

public class EvaluationActivityTest extends OrderTestBase {

    /** O10: rate a finished order three ways with a text and a photo; unrated, it asks for the first rating. */
    @Test
    public void evaluateAnOrder() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        final RecyclerView finished = tab(orders, 3);
        final EvaluationActivity evaluation = open(orders, row(finished, "20261104100007").findViewById(R.id.button2), EvaluationActivity.class);
        ((EditText) evaluation.findViewById(R.id.etDesc)).setText("上架流程讲得很清楚");
        clickText(evaluation, "提交评价");
        // With no rating set, the refusal names the description rating.
        waitForToast("请对描述相符进行评分");

        ((RatingBar) evaluation.findViewById(R.id.rBarDesc)).setRating(5);
        ((RatingBar) evaluation.findViewById(R.id.rBarService)).setRating(4);
        ((RatingBar) evaluation.findViewById(R.id.rBarResponse)).setRating(5);
        // The picture is placed before pickPhotos selects it by the same name.
        putPictures("store_page.jpg");
        pickPhotos(evaluation, "store_page.jpg");
        clickText(evaluation, "提交评价");
        waitForToast("上传成功");
        assertTrue(evaluation.isFinishing());

        OrderView evaluated = onServer(7);
        assertEquals("上架流程讲得很清楚", evaluated.getEvaluation());
        // Ratings of 5, 4 and 5 come back from the server as Score.GOOD.
        assertEquals(Score.GOOD, evaluated.getScore());
        assertEquals(1, evaluated.getEvaluationFiles().size());
        // the list no longer offers to evaluate it
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The row is looked up again on each check, since the list may rebind it after the
                // evaluation.
                return !shown(row(finished, "20261104100007"), R.id.button2);
            }
        });
    }
}
