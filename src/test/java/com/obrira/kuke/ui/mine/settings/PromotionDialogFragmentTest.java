package com.obrira.kuke.ui.mine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.mine.chat.ChatActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PromotionDialogFragmentTest extends KukeTestBase {

    /** There is no exchange endpoint: a code is taken and the app says exchange is not open yet. */
    @Test
    public void exchangeAPromotionCode() throws Exception {
        loginAs("lilei", "123456");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ChatActivityTest.withText(settings.getWindow().getDecorView(), "活动兑换").performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText code = (EditText) dialog.findViewById(R.id.etExchangeCode);

        // no code: asked for one, the dialog stays
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("请输入兑换码", code.getError().toString());
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

        code.setText("KUKE2024");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("活动兑换暂未开放", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
    }
}
