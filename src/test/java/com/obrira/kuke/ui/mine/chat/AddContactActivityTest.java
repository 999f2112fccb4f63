/*
 * Drives the add-contact screen end to end under Robolectric. An expert profile's add-contact tap
 * yields the intent that starts AddContactActivity, whose list first shows that profile's
 * customer. The test then checks, in order, that an empty search raises an alert, that a search by
 * mobile number lists several customers, that adding one's own row is refused, and that confirming
 * the add dialog for another row ends in the success toast. addButton ties the list checks to row
 * actions by locating a row through one of its texts.
 */
package com.obrira.kuke.ui.mine.chat;

import static com.obrira.kuke.ui.expert.ExpertScreens.fromMap;
import static com.obrira.kuke.ui.expert.ExpertScreens.texts;
import static com.obrira.kuke.ui.expert.ExpertScreens.viewWithText;
import static com.obrira.kuke.ui.expert.ExpertScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class AddContactActivityTest extends KukeTestBase {

    /** The add button of the row showing this mobile. */
    private static View addButton(AddContactActivity activity, String mobile) {
        // Finds the view showing the mobile, then climbs parents until it reaches a direct child
        // of the list, which is the whole row. The add button is then searched only inside that
        // row, so another row's button cannot be returned.
        View row = viewWithText(activity.findViewById(R.id.list), mobile);
        while (row.getParent() != activity.findViewById(R.id.list)) row = (View) row.getParent();
        return row.findViewById(R.id.addButton);
    }

    @Test
    public void addChatContact() throws Exception {
        // from hanmeimei's profile: she is shown, ready to add
        ActivityController<ExpertDetailActivity> detail = Robolectric.buildActivity(ExpertDetailActivity.class,
                fromMap("lilei", "123456", 39.9087, 116.3975)).setup();
        detail.get().findViewById(R.id.imgContactAdd).performClick();
        ActivityController<AddContactActivity> controller = Robolectric.buildActivity(AddContactActivity.class,
                nextStarted(detail.get())).setup();
        // The profile screen is needed only for the intent it started, so it is torn down before
        // the add screen is used.
        detail.pause().stop().destroy();
        final AddContactActivity add = controller.get();
        waitText(add.findViewById(R.id.list), "韩梅梅");

        // an empty search is refused
        viewWithText(add.getWindow().getDecorView(), "搜索").performClick();
        assertEquals(add.getString(R.string.Please_enter_a_username),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a search by mobile finds everyone; lilei cannot add himself
        ((EditText) add.findViewById(R.id.edit_note)).setText("1380000");
        viewWithText(add.getWindow().getDecorView(), "搜索").performClick();
        waitText(add.findViewById(R.id.list), "王强");
        assertTrue(texts(add.findViewById(R.id.list)).containsAll(java.util.Arrays.asList("李雷", "韩梅梅", "13800000003")));
        addButton(add, "13800000001").performClick();
        assertEquals(add.getString(R.string.not_add_myself),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // wangqiang, with the default reason
        addButton(add, "13800000003").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The add request completes after the click returns, so the test polls until the latest
        // toast carries the success text rather than asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        controller.pause().stop().destroy();
    }
}
