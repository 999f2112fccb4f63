/*
 * Exercises the profile screen, opened as lilei from the avatar in the dashboard drawer: replacing
 * the avatar through the gallery, editing each text field plus sex, birthday and work years, the
 * refusal of every change once the account is gone, and changing the mobile after a password and
 * an SMS code. Each change goes through a tagged DialogFragment found by AccountTestBase.dialog
 * and confirmed with ok. The test then waits on screen with waitForText, because the field only
 * updates after the server answers. Results are checked on the server through onServer and in the
 * customer cached by PreferenceUtil.
 */
package com.obrira.kuke.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.meta.Sex;
import com.obrira.kuke.ui.common.fragment.dialog.DatePickerDialogFragment;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

/** A10, A11, A12: my profile, reached from the drawer header. */
public class MyInformationActivityTest extends AccountTestBase {

    /**
     * Logs in as lilei, taps the avatar (R.id.imgIcon) and starts the MyInformationActivity it
     * leads to; the base class closes the dashboard after each test.
     */
    private MyInformationActivity myInformation() throws Exception {
        return open(dashboard("lilei", "123456").get(), R.id.imgIcon, MyInformationActivity.class);
    }

    /**
     * Polls through waitFor until the view's text equals the expected string, since a field
     * changes only once the request behind it has come back.
     */
    private static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** Types the text into the edit dialog the field opens, confirms, and waits for the field to show it. */
    private static void edit(MyInformationActivity a, int field, String tag, String text) throws Exception {
        a.findViewById(field).performClick();
        AlertDialog dialog = dialog(a, tag, null);
        // The edit dialogs are found by tag rather than by a shared view id, so the text goes into
        // the first EditText in the dialog's view tree.
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        ok(dialog);
        waitForText((TextView) a.findViewById(field), text);
    }

    /**
     * Searches depth first in child order and returns the first EditText it meets, or null when
     * the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void changeAvatar() throws Exception {
        MyInformationActivity a = myInformation();
        // the gallery is left without a choice
        a.findViewById(R.id.imgIcon).performClick();
        // Item 1 of the avatar's list dialog starts the gallery pick, which galleryAnswers checks
        // is an ACTION_GET_CONTENT intent.
        pick(a, "ItemsDialogFragment", 1);
        // Passing null makes the gallery answer RESULT_CANCELED with no data, which the screen
        // reports with a toast.
        galleryAnswers(a, null);
        waitForToast("已取消选择");

        a.findViewById(R.id.imgIcon).performClick();
        pick(a, "ItemsDialogFragment", 1);
        galleryAnswers(a, picture(a, "holiday.jpg"));
        final URL face = new URL(AppContext.getCustomerFacePath(1));
        // The upload has finished once the customer's face URL serves image/jpeg; polling keeps
        // the comparison below from reading an earlier state.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "image/jpeg".equals(face.openConnection().getContentType());
            }
        });
        File cropped = new File(a.getCropParams().uri.getPath());
        // The bytes the server serves must equal, byte for byte, the cropped file the screen
        // produced.
        assertArrayEquals(read(new FileInputStream(cropped)), read(((HttpURLConnection) face.openConnection()).getInputStream()));
    }

    @Test
    public void editProfile() throws Exception {
        MyInformationActivity a = myInformation();
        edit(a, R.id.tvUserName, "EditUserNameDialogFragment", "雷子");
        edit(a, R.id.tvRealName, "EditRealNameDialogFragment", "李小雷");
        edit(a, R.id.tvAddress, "EditAddressDialogFragment", "北京市海淀区中关村");
        edit(a, R.id.tvSignature, "EditAddressDialogFragment", "专治各种闪退");
        a.findViewById(R.id.tvSex).performClick();
        pick(a, "ChooseSexDialogFragment", 2);
        waitForText((TextView) a.findViewById(R.id.tvSex), "女");

        a.findViewById(R.id.tvBirthday).performClick();
        AlertDialog dialog = dialog(a, "DatePickerDialogFragment", null);
        ((DatePickerDialogFragment) a.getSupportFragmentManager().findFragmentByTag("DatePickerDialogFragment"))
                .getDatePicker().updateDate(1991, 4, 20);
        ok(dialog);
        waitForText((TextView) a.findViewById(R.id.tvBirthday), "1991-05-20");

        // work years left blank
        a.findViewById(R.id.tvWorkYear).performClick();
        dialog = dialog(a, "EditWorkYearDialogFragment", null);
        EditText years = (EditText) dialog.findViewById(R.id.editText);
        years.setText("");
        ok(dialog);
        // An empty entry sets an error on the EditText and leaves the field at its earlier value
        // of 0年.
        assertEquals("请输入工龄", years.getError().toString());
        assertEquals("0年", ((TextView) a.findViewById(R.id.tvWorkYear)).getText().toString());
        a.findViewById(R.id.tvWorkYear).performClick(); // more years than a number holds
        // Passing the previous dialog makes the wait skip it and return only a newly shown one.
        dialog = dialog(a, "EditWorkYearDialogFragment", dialog);
        years = (EditText) dialog.findViewById(R.id.editText);
        // Eleven digits is more than an int's maximum of 2147483647 can hold, and the entry is
        // rejected with its own error message.
        years.setText("12345678901");
        ok(dialog);
        assertEquals("请输入正确的工龄", years.getError().toString());
        a.findViewById(R.id.tvWorkYear).performClick();
        dialog = dialog(a, "EditWorkYearDialogFragment", dialog);
        ((EditText) dialog.findViewById(R.id.editText)).setText("8");
        ok(dialog);
        waitForText((TextView) a.findViewById(R.id.tvWorkYear), "8年");

        // Every edit above must have reached the server, and the nickname must also be in the
        // cached customer.
        Customer server = onServer(1);
        assertEquals("雷子", server.getNickName());
        assertEquals("李小雷", server.getRealName());
        assertEquals("北京市海淀区中关村", server.getAddress());
        assertEquals("专治各种闪退", server.getSignature());
        assertEquals(Sex.FEMALE, server.getSex());
        assertEquals("1991-05-20", new SimpleDateFormat("yyyy-MM-dd").format(server.getBirthday()));
        assertEquals(8, server.getWorkYear());
        assertEquals("雷子", PreferenceUtil.getInstance().getCustomer().getNickName());
    }

    /** The account was closed meanwhile: the server refuses each change, which is said, and the profile stays as it was. */
    @Test
    public void refusedChanges() throws Exception {
        MyInformationActivity a = myInformation();
        ((java.util.List<?>) stateField("customers")).remove(state().customer(1));
        int[] fields = {R.id.tvRealName, R.id.tvAddress, R.id.tvSignature, R.id.tvWorkYear, R.id.tvBirthday, R.id.tvSex};
        // The sex field at index 5 uses a list dialog that is picked with pick, so the tags cover
        // only the first five fields.
        String[] tags = {"EditRealNameDialogFragment", "EditAddressDialogFragment", "EditAddressDialogFragment", "EditWorkYearDialogFragment", "DatePickerDialogFragment"};
        AlertDialog dialog = null;
        for (int i = 0; i < fields.length; i++) {
            TextView field = (TextView) a.findViewById(fields[i]);
            String shown = field.getText().toString();
            field.performClick();
            if (i == 5) pick(a, "ChooseSexDialogFragment", 2);
            else {
                dialog = dialog(a, tags[i], dialog);
                // Indices 0 to 3 get the text "8"; the birthday dialog at index 4 is confirmed
                // with the date it already shows.
                if (i < 4) findEditText(dialog.getWindow().getDecorView()).setText("8");
                ok(dialog);
            }
            // Lets the refused request and its toast complete before the field is compared with
            // the text it showed before the tap.
            settle();
            assertEquals("修改失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals(shown, field.getText().toString());
        }
    }

    @Test
    public void changeMobile() throws Exception {
        MyInformationActivity a = myInformation();
        a.findViewById(R.id.tvTel).performClick();
        // Changing the mobile first asks for a password; 654321 is not lilei's, so a toast refuses
        // it and no code dialog follows.
        AlertDialog dialog = dialog(a, "InputPayPasswordDialogFragment", null);
        type(dialog, R.id.etPayPassword, "654321");
        ok(dialog);
        waitForToast("登录密码输入错误，请检查");

        a.findViewById(R.id.tvTel).performClick();
        dialog = dialog(a, "InputPayPasswordDialogFragment", dialog);
        type(dialog, R.id.etPayPassword, "123456");
        ok(dialog);
        dialog = dialog(a, "SecurityCodeDialogFragment", null);
        // The code dialog starts with the current mobile, which is replaced by the new number
        // before a code is requested.
        assertEquals("13800000001", ((EditText) dialog.findViewById(R.id.etMobile)).getText().toString());
        type(dialog, R.id.etMobile, "13911112222");
        dialog.findViewById(R.id.btnGet).performClick();
        // Waits until the server holds an SMS code for the new number, then types exactly that
        // code.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server().smsCode("13911112222") != null;
            }
        });
        type(dialog, R.id.etSecurityCode, server().smsCode("13911112222"));
        ok(dialog);
        waitForText((TextView) a.findViewById(R.id.tvTel), "13911112222");
        assertEquals(string(R.string.toast_mobile_update_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("13911112222", onServer(1).getMobile());
        assertEquals("13911112222", PreferenceUtil.getInstance().getCustomer().getMobile());
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end, then closes the stream and
        // returns every byte read.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
