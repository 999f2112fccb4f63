/*
 * Robolectric test of applying for expert authentication. Three separate submissions (ID card,
 * education and professional title) are made from one AuthenticationActivity, each with a photo
 * picked through the item dialog and then the gallery. The results are read from the test server
 * state's authApplications list, in submission order, and from customer 1's ID status. The
 * dashboard is then resumed to show that the real-name field on the personal information screen is
 * locked while authentication is under way.
 */
package com.obrira.kuke.ui.mine.expert;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.meta.Authen;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.AccountTestBase;
import com.obrira.kuke.ui.mine.MyInformationActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A13: applying for expert authentication from the drawer's 认证. */
public class AuthenticationActivityTest extends AccountTestBase {

    /**
     * Clicks an image slot, picks entry 1 of the ItemsDialogFragment list, and answers the gallery
     * request with the named picture.
     */
    private static void photo(AuthenticationActivity a, int view, String name) throws Exception {
        a.findViewById(view).performClick();
        pick(a, "ItemsDialogFragment", 1);
        galleryAnswers(a, picture(a, name));
    }

    @Test
    public void applyForAuthentication() throws Exception {
        ActivityController<DashboardActivity> dashboard = dashboard("lilei", "123456");
        openDrawer(dashboard.get());
        AuthenticationActivity a = open(dashboard.get(), R.id.mine_menu_item_identify, AuthenticationActivity.class);
        ((EditText) a.findViewById(R.id.etIdNum)).setText("110101199001011234");
        // the ID card photo is missing
        a.findViewById(R.id.btnIdNum).performClick();
        // A number without its photo is refused with a toast.
        waitForToast("请上传证件照片");

        photo(a, R.id.imgIdNum, "id.jpg");
        a.findViewById(R.id.btnIdNum).performClick();
        waitForToast("提交成功，请等待审核");
        ((Spinner) a.findViewById(R.id.spinnerEducation)).setSelection(2);
        // Education spinner index 2 is what the server receives as UNDERGRADUATE, as checked
        // below.
        photo(a, R.id.imgEducation, "diploma.jpg");
        a.findViewById(R.id.btnEducation).performClick();
        ((EditText) a.findViewById(R.id.etWorkYears)).setText("5");
        ((EditText) a.findViewById(R.id.etProfessional)).setText("Android 工程师");
        photo(a, R.id.imgProfessional, "certificate.jpg");
        a.findViewById(R.id.btnProfessional).performClick();

        // The list is shared with the test server, so the condition below sees each request as it
        // arrives. The three entries are expected in the order the buttons were pressed.
        @SuppressWarnings("unchecked")
        final List<JsonObject> applications = (List<JsonObject>) stateField("authApplications");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return applications.size() == 3;
            }
        });
        assertEquals("IDCARD", applications.get(0).get("cardType").getAsString());
        assertEquals("UNDERGRADUATE", applications.get(1).get("education").getAsString());
        assertEquals("Android 工程师", applications.get(2).get("professional").getAsString());
        // Only the ID card status is read from the server; it is AUTHING after its submission.
        assertEquals(Authen.AUTHING, onServer(1).getAuthIdNum());
        settle();
        assertEquals("实名认证：认证中", ((TextView) a.findViewById(R.id.tvAuthStatus)).getText().toString());

        // back on the dashboard the open drawer reloads me: the real name is now locked
        a.finish();
        dashboard.pause().resume();
        settle();
        MyInformationActivity info = open(dashboard.get(), R.id.imgIcon, MyInformationActivity.class);
        info.findViewById(R.id.tvRealName).performClick();
        // The real-name field now answers a tap with this toast instead of opening for editing.
        waitForToast(string(R.string.real_name_authing));
    }
}
