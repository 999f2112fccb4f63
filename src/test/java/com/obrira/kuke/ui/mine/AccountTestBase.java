package com.obrira.kuke.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.dashboard.DashboardMapTest;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers of the account area's tests: dashboard and drawer, dialogs, toasts, the server's view of a customer. */
public abstract class AccountTestBase extends KukeTestBase {

    /** Logs in through the login screen and starts the dashboard it leads to (closed after the test). */
    protected static ActivityController<DashboardActivity> dashboard(String user, String password) throws Exception {
        return DashboardMapTest.open(user, password);
    }

    /** The dashboard's map listens to the location device, so it goes at the end of each test. */
    @After
    public void closeDashboard() {
        DashboardMapTest.close();
    }

    /** Opens the drawer as a person does: the toolbar's navigation button, then the slide. */
    public static void openDrawer(DashboardActivity a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20; i++) { // the frames of the slide (nothing draws here)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(a.findViewById(R.id.navigation_drawer)));
    }

    /** Taps the view and starts the screen it leads to, as the system would. */
    protected static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) throws Exception {
        from.findViewById(viewId).performClick();
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The dialog the fragment under the tag shows, once it shows one other than previous. */
    protected static AlertDialog dialog(final AppCompatActivity activity, final String tag, final Dialog previous) throws Exception {
        final AlertDialog[] shown = new AlertDialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                shown[0] = f == null ? null : (AlertDialog) f.getDialog();
                return shown[0] != null && shown[0] != previous && shown[0].isShowing();
            }
        });
        return shown[0];
    }

    /** Picks the item of the list dialog shown under the tag. */
    protected static void pick(AppCompatActivity a, String tag, int which) throws Exception {
        ListView list = dialog(a, tag, null).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** The gallery (supplied by the host) answers the pick with the picture, or is cancelled when null. */
    protected static void galleryAnswers(Activity a, File picture) {
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(Uri.fromFile(picture)));
    }

    protected static File picture(Activity a, String name) throws Exception {
        File file = new File(a.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
    protected static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view of the activity that shows this text. */
    protected static void clickText(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The customer as the server has it now. */
    protected static Customer onServer(int customerId) {
        return ((AppContext) RuntimeEnvironment.getApplication()).getHttpService().findCustomerByCustomerId(customerId);
    }
}
