/*
 * Robolectric test of the promotion-code exchange dialog on the settings screen. exchange clicks
 * the menu entry, types a code, presses OK and lets the server answer. The test then checks three
 * outcomes: an empty code marks the field and keeps the dialog open, an unknown code is reported
 * by a toast, and a known code opens that promotion's detail page.
 */
package com.obrira.kuke.ui.mine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.ui.dashboard.KookerActivityDetail;
import com.obrira.kuke.ui.mine.chat.ChatActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PromotionDialogFragmentTest extends KukeTestBase {

    /** P4: the code is a promotion's number; its page opens, an unknown one is told, an empty one asked for. */
    @Test
    public void exchangeAPromotionCode() throws Exception {
        loginAs("lilei", "123456");
        // The screen is set up directly, with no dashboard in front; the login above is all it
        // needs.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        AlertDialog dialog = exchange(settings, "");
        assertEquals("请输入兑换码", ((EditText) dialog.findViewById(R.id.etExchangeCode)).getError().toString());
        // The dialog is still attached after OK, so it stays on screen for a correction; it is
        // dismissed by hand so it cannot interfere with the next exchange.
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
        dialog.dismiss();

        exchange(settings, "99");
        assertEquals("没有该活动，请核对兑换码", ShadowToast.getTextOfLatestToast());

        // Code 3 matches a promotion, and its Promotion object travels to the detail page under
        // EXTRA_PROMOTION.
        exchange(settings, "3");
        Intent page = nextStarted(settings);
        assertEquals(KookerActivityDetail.class.getName(), page.getComponent().getClassName());
        assertEquals("酷客技术沙龙报名", ((Promotion) page.getSerializableExtra(KookerActivityDetail.EXTRA_PROMOTION)).getTitle());
    }

    /** 活动兑换 with the code typed in; returns the dialog. */
    private static AlertDialog exchange(SettingsActivity settings, String code) throws Exception {
        // The menu entry is found by its visible text in the window's views and not by an id.
        ChatActivityTest.withText(settings.getWindow().getDecorView(), "活动兑换").performClick();
        settle();
        // The newest dialog is the one this click just opened; settle() above gives it time to
        // appear.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etExchangeCode)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle() lets the server answer before the caller checks toasts or started intents.
        settle();
        return dialog;
    }
}
