/*
 * Shows the stored customer profile and lets the user change the avatar, nickname, real name, sex,
 * birthday, address, signature, work years and mobile number. onCreate loads one Customer from
 * PreferenceUtil, and initViews fills the text views from it. Each click handler opens a dialog
 * whose callback starts a ProgressTask: call() sends the request through the HTTP service, and
 * onSuccess writes an accepted value into the shared Customer, the matching view and the saved
 * copy. Changing the mobile number is a chain of a login-password dialog, a server check of that
 * password, a security-code dialog and then the update request, while two nested dialog fragments
 * collect the password and the work years and return them through listener interfaces.
 */
package com.obrira.kuke.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.meta.Authen;
import com.obrira.kuke.entity.meta.Sex;
import com.obrira.kuke.ui.common.CropActivity;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;
import com.obrira.kuke.ui.common.fragment.dialog.DatePickerDialogFragment;
import com.obrira.kuke.ui.common.fragment.dialog.EditTextDialogFragment;
import com.obrira.kuke.ui.common.fragment.dialog.ItemsDialogFragment;
import com.obrira.kuke.ui.mine.settings.SecurityCodeDialogFragment;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.mime.TypedFile;

/**
 * Screen for viewing and editing the signed-in customer's profile. Every edit follows one pattern:
 * open a dialog, send the change in a ProgressTask, then once the server accepts it update the
 * in-memory customer, the view and the copy stored by PreferenceUtil.
 */
public class MyInformationActivity extends CropActivity {

    /**
     * Log tag, used only when logging the path of a cropped photo.
     */
    private static final String TAG = MyInformationActivity.class.getName();

    /**
     * Views are bound once in initViews; the edit handlers write to them only after the server
     * accepts a change.
     */
    private ImageView imgIcon;
    private TextView tvUserName;
    private TextView tvAddress;
    private TextView tvSignature;
    private TextView tvSex;
    private TextView tvBirthday;

    /**
     * The single in-memory profile, read in onCreate. Every successful edit mutates it and then
     * saves the whole object through preferenceUtil, so this copy and the stored copy change
     * together. Its customer id keys most requests.
     */
    private Customer customer;
    private final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();

    private TextView tvTel;
    /**
     * Display format for the birthday; for example, 5 March 1990 shows as 1990-03-05. The birthday
     * request builds its date string with CalendarUtils.formatDate instead.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView tvWorkYear;
    /**
     * Badge view whose visibility and background are set by loadCustomerFace from the expert flag
     * and tag.
     */
    private TextView tvLable;
    private TextView tvRealName;

    /**
     * Builds an explicit intent with no extras, because the screen reads its data from
     * PreferenceUtil rather than from the intent.
     */
    @NonNull
    public static Intent generateIntent(@NonNull final Context context) {
        return new Intent(context, MyInformationActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This must run before initViews, which dereferences customer for every field.
        customer = preferenceUtil.getCustomer();

        initViews();
    }

    /**
     * Binds every view and fills it from customer. Null real name, mobile, address and signature
     * show as empty text, and a null birthday shows as empty instead of being formatted. Work
     * years get the 年 suffix, so 5 shows as "5年". Finally, loadCustomerFace draws the avatar and
     * the badge.
     */
    private void initViews() {
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        tvLable = (TextView) findViewById(R.id.tvLable);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvRealName = (TextView) findViewById(R.id.tvRealName);
        tvTel = (TextView) findViewById(R.id.tvTel);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvWorkYear = (TextView) findViewById(R.id.tvWorkYear);

        final String nickName = customer.getNickName();
        tvUserName.setText(nickName);

        final String realName = customer.getRealName();
        tvRealName.setText(realName == null ? "" : realName);

        final String mobile = customer.getMobile();
        tvTel.setText(mobile == null ? "" : mobile);

        tvSex.setText(Sex.toString(customer.getSex()));

        final Date birthday = customer.getBirthday();
        tvBirthday.setText(birthday != null ? dateFormat.format(birthday) : "");

        final String address = customer.getAddress();
        tvAddress.setText(address == null ? "" : address);

        final String signature = customer.getSignature();
        tvSignature.setText(signature == null ? "" : signature);

        tvWorkYear.setText(customer.getWorkYear() + "年");

        loadCustomerFace();
    }

    /**
     * Click handler for the avatar that opens the choose-photo dialog from CropActivity; the
     * cropped image comes back as a Uri in the override below.
     */
    public void onImgIconClick(final View view) {
        showChoosePhotoDialog();
    }

    /**
     * Uploads the file at the Uri's path as a TypedFile of type "image/jpg" for this customer id.
     * onSuccess does not inspect the returned ExecuteResult; it only refreshes the avatar.
     */
    @Override
    public void onPhotoCropped(final Uri uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.getPath());

        new ProgressTask<ExecuteResult>(this, "正在上传头像...") {
            @Override
            public ExecuteResult call() throws Exception {
                final TypedFile typedFile = new TypedFile("image/jpg", new File(uri.getPath()));
                return MyInformationActivity.this.getAppContext().getHttpService().changeCustomerFace(customer.getCustomerId(), typedFile);
            }

            @Override
            protected void onSuccess(final ExecuteResult executeResult) throws Exception {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                // The face URL is built from the customer id alone, so it is the same before and
                // after the upload. Emptying both the disk and memory caches of the shared
                // ImageLoader makes the next displayImage fetch the new picture instead of the
                // cached one. This clears every cached image, not only this face.
                imageLoader.clearDiskCache();
                imageLoader.clearMemoryCache();
                loadCustomerFace();
            }
        }.execute();
    }

    /**
     * Displays the avatar with options chosen from sex and tag, then sets the badge. An expert
     * tagged "coe" gets the coe_lable background with its text cleared, any other expert keeps the
     * badge's existing text and background but made visible, and a non-expert gets INVISIBLE,
     * which hides the badge but keeps its space in the layout.
     */
    public void loadCustomerFace() {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(AppContext.getCustomerFacePath(customer.getCustomerId()), imgIcon, ImageUtils.getDisplayImageOptions(customer.getSex(), customer.getTag()));

        if (customer.isExpert()) {
            if ("coe".equals(customer.getTag())) {
                tvLable.setBackgroundResource(R.drawable.coe_lable);
                tvLable.setText(null);
                tvLable.setVisibility(View.VISIBLE);

            } else {
                tvLable.setVisibility(View.VISIBLE);
            }

        } else {
            tvLable.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens a text dialog prefilled with the nickname; the entered text goes to both the chat nick
     * and the server in one background task.
     */
    public void onEditUserNameClick(final View view) {
        final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance("用户昵称", customer.getNickName(), 1);
        dialogFragment.setOnUpdateListener(new EditTextDialogFragment.OnUpdateListener() {
            @Override
            public void onUpdate(final String text) {
                new ProgressTask<Boolean>(MyInformationActivity.this, "正在提交信息...") {
                    @Override
                    public Boolean call() throws Exception {
                        try {
                            // The chat nick is updated first, and any exception from it is only
                            // printed, so the server request on the next line still runs
                            // regardless of that outcome.
                            EMChatManager.getInstance().updateCurrentUserNick(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return MyInformationActivity.this.getAppContext().getHttpService().updateNickName(customer.getCustomerId(), text);
                    }

                    @Override
                    protected void onSuccess(final Boolean success) throws Exception {
                        // On true, both customerName and nickName take the new text. A false
                        // result is reported as the nickname already existing, not as a general
                        // failure.
                        if (success) {
                            customer.setCustomerName(text);
                            customer.setNickName(text);
                            tvUserName.setText(text);
                            preferenceUtil.saveCustomer(customer);
                            showToastShort("修改成功");

                        } else {
                            showToastShort("该昵称已存在");
                        }
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "EditUserNameDialogFragment");
    }

    /**
     * The real name is locked only when one is already set and the auth state is AUTHING or
     * AUTHED. With a null or empty real name, the dialog opens whatever the state; for example, an
     * empty name with AUTHED still allows editing.
     */
    public void onEditRealNameClick(final View view) {
        if (customer.getRealName() != null && customer.getRealName().length() > 0) {
            if (customer.getAuthIdNum() == Authen.AUTHING) {
                getAppContext().showToastLong(R.string.real_name_authing);
                return;
            }

            if (customer.getAuthIdNum() == Authen.AUTHED) {
                getAppContext().showToastLong(R.string.real_name_authed);
                return;
            }
        }

        final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance("真实姓名", customer.getRealName(), 2);
        dialogFragment.setOnUpdateListener(new EditTextDialogFragment.OnUpdateListener() {
            @Override
            public void onUpdate(final String text) {
                new ProgressTask<Boolean>(MyInformationActivity.this, "正在提交信息...") {
                    @Override
                    public Boolean call() throws Exception {
                        return MyInformationActivity.this.getAppContext().getHttpService().updateRealName(customer.getCustomerId(), text);
                    }

                    @Override
                    protected void onSuccess(final Boolean success) throws Exception {
                        // As in every edit here, the customer, the view and the saved copy change
                        // only on true; false leaves all three as they were.
                        if (success) {
                            customer.setRealName(text);
                            tvRealName.setText(text);
                            preferenceUtil.saveCustomer(customer);
                            showToastShort("修改成功");
                        } else {
                            showToastShort("修改失败");
                        }
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "EditRealNameDialogFragment");
    }

    /**
     * Opens a text dialog prefilled with the address, which may be null here, unlike the signature
     * dialog, which receives "" for null.
     */
    public void onEditAddressClick(final View view) {
        final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance("地址", customer.getAddress(), true, 3);
        dialogFragment.setOnUpdateListener(new EditTextDialogFragment.OnUpdateListener() {
            @Override
            public void onUpdate(final String text) {
                new ProgressTask<Boolean>(MyInformationActivity.this, "正在提交信息...") {
                    @Override
                    public Boolean call() throws Exception {
                        return MyInformationActivity.this.getAppContext().getHttpService().updateAddress(customer.getCustomerId(), text);
                    }

                    @Override
                    protected void onSuccess(final Boolean success) throws Exception {
                        if (success) {
                            customer.setAddress(text);
                            tvAddress.setText(text);
                            preferenceUtil.saveCustomer(customer);
                            showToastShort("修改成功");
                        } else {
                            showToastShort("修改失败");
                        }
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "EditAddressDialogFragment");
    }

    /**
     * The tapped index is used directly as an ordinal of Sex, so the order of R.array.sex must
     * match Sex.values(). For example, picking the second item sends and stores Sex.values()[1].
     * The index is read in both call() and onSuccess.
     */
    public void onEditSexClick(final View view) {
        final ItemsDialogFragment dialogFragment = ItemsDialogFragment.newInstance(getResources().getStringArray(R.array.sex));
        dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                new ProgressTask<Boolean>(MyInformationActivity.this, "正在提交信息...") {
                    @Override
                    public Boolean call() throws Exception {
                        return MyInformationActivity.this.getAppContext().getHttpService().updateSex(customer.getCustomerId(), Sex.values()[which]);
                    }

                    @Override
                    protected void onSuccess(final Boolean success) throws Exception {
                        if (success) {
                            customer.setSex(Sex.values()[which]);
                            tvSex.setText(Sex.toString(customer.getSex()));
                            preferenceUtil.saveCustomer(customer);
                            showToastShort("修改成功");
                        } else {
                            showToastShort("修改失败");
                        }
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "ChooseSexDialogFragment");
    }

    /**
     * The picker starts at the stored birthday or, when none is set, at the current date from
     * Calendar.getInstance().
     */
    public void onEditBirthdayClick(final View view) {
        final Calendar calendar = Calendar.getInstance();
        final Date birthday = customer.getBirthday();

        if (birthday != null) {
            calendar.setTime(birthday);
        }

        final DatePickerDialogFragment dialogFragment = DatePickerDialogFragment.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialogFragment.setPosivite(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final DatePicker datePicker = dialogFragment.getDatePicker();
                // DatePicker months and Calendar.MONTH are both zero-based, so the values copy
                // across unchanged; March is 2 on both sides.
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

                // The same calendar, captured by the task, supplies the date string for the
                // request in call() and the Date stored in onSuccess.
                new ProgressTask<Boolean>(MyInformationActivity.this, "正在提交信息...") {
                    @Override
                    public Boolean call() throws Exception {
                        return MyInformationActivity.this.getAppContext().getHttpService().updateBirthday(customer.getCustomerId(), CalendarUtils.formatDate(calendar.getTime()));
                    }

                    @Override
                    protected void onSuccess(final Boolean success) throws Exception {
                        if (success) {
                            customer.setBirthday(calendar.getTime());
                            tvBirthday.setText(dateFormat.format(customer.getBirthday()));
                            preferenceUtil.saveCustomer(customer);
                            showToastShort("修改成功");
                        } else {
                            showToastShort("修改失败");
                        }
                    }
                }.execute();

                // The dialog closes right after the task starts, without waiting for the server's
                // answer.
                dialog.dismiss();
            }
        });
        dialogFragment.setNegative(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "DatePickerDialogFragment");
    }

    /**
     * First step of a mobile change. The entered login password goes to validateLoginPwd, and only
     * a valid password leads on to the security-code dialog.
     */
    public void onEditTelClick(final View view) {
        final InputPasswordDialogFragment dialogFragment = InputPasswordDialogFragment.newInstance();
        dialogFragment.setOnValidateListener(new InputPasswordDialogFragment.OnValidateListener() {
            @Override
            public void onValidate(final String password) {
                validateLoginPwd(password);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "InputPayPasswordDialogFragment");
    }

    /**
     * Checks the password against the customer id held by preferenceUtil, not the in-memory
     * customer's id. True opens the security-code dialog; false shows a toast and ends the flow.
     */
    public void validateLoginPwd(final String password) {
        new ProgressTask<Boolean>(this, "正在验证登录密码...") {
            @Override
            public Boolean call() throws Exception {
                return MyInformationActivity.this.getAppContext().getHttpService().checkLoginPassword(preferenceUtil.getCustomerId(), password);
            }

            @Override
            protected void onSuccess(final Boolean valid) throws Exception {
                if (valid) {
                    showSecurityCodeDialog();

                } else {
                    MyInformationActivity.this.getAppContext().showToastShort("登录密码输入错误，请检查");
                }
            }
        }.execute();
    }

    /**
     * Opens the security-code dialog prefilled with the current mobile. updateMobile receives the
     * tel and code that the dialog reports, and onCancel does nothing, so cancelling simply ends
     * the flow.
     */
    private void showSecurityCodeDialog() {
        final SecurityCodeDialogFragment securityCodeDialogFragment = SecurityCodeDialogFragment.newInstance(customer.getMobile());
        securityCodeDialogFragment.setOnValidateListener(new SecurityCodeDialogFragment.OnValidateListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onValidate(final String tel, final String securityCode) {
                updateMobile(tel, securityCode);
            }
        });
        securityCodeDialogFragment.show(getSupportFragmentManager(), "SecurityCodeDialogFragment");
    }

    /**
     * Sends the security code, the customer id from preferenceUtil and the new number. Only
     * SUCCESS changes the view, the customer and the saved copy. ERROR shows the wrong-code toast,
     * and any other result code is reported as the number already being registered.
     */
    public void updateMobile(final String tel, final String securityCode) {
        new ProgressTask<ExecuteResult>(this, getString(R.string.mobile_updating)) {
            @Override
            public ExecuteResult call() throws Exception {
                return MyInformationActivity.this.getAppContext().getHttpService().updateCustomerMobile(securityCode, preferenceUtil.getCustomerId(), tel);
            }

            @Override
            protected void onSuccess(final ExecuteResult executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        showToastShort(MyInformationActivity.this.getString(R.string.toast_mobile_update_success));
                        tvTel.setText(tel);
                        customer.setMobile(tel);
                        preferenceUtil.saveCustomer(customer);
                        break;

                    case ERROR:
                        showToastShort(R.string.toast_security_code_incorrect);
                        break;

                    default:
                        showToastShort(R.string.toast_mobile_registered);
                        break;
                }
            }
        }.execute();
    }

    /**
     * A null signature is replaced by "" before it is handed to the dialog.
     */
    public void onEditSignatureClick(final View view) {
        String signature = customer.getSignature();
        if (signature == null) {
            signature = "";
        }
        final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance("个性签名", signature, true, 4);
        dialogFragment.setOnUpdateListener(new EditTextDialogFragment.OnUpdateListener() {
            @Override
            public void onUpdate(final String text) {
                new ProgressTask<Boolean>(MyInformationActivity.this, "正在提交信息...") {
                    @Override
                    public Boolean call() throws Exception {
                        return MyInformationActivity.this.getAppContext().getHttpService().updateSignature(customer.getCustomerId(), text);
                    }

                    @Override
                    protected void onSuccess(Boolean success) throws Exception {
                        if (success) {
                            customer.setSignature(text);
                            tvSignature.setText(text);
                            preferenceUtil.saveCustomer(customer);
                            showToastShort("修改成功");
                        } else {
                            showToastShort("修改失败");
                        }
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "EditAddressDialogFragment");
    }

    /**
     * Opens the work-years dialog prefilled with the current integer; the listener receives the
     * parsed value, and the change is sent in the same way as the other edits.
     */
    public void onEditWorkYearClick(final View view) {
        final EditWorkYearDialogFragment dialogFragment = EditWorkYearDialogFragment.newInstance(customer.getWorkYear());
        dialogFragment.setOnEditWorkYearListener(new EditWorkYearDialogFragment.OnEditWorkYearListener() {
            @Override
            public void onUpdate(final int workYear) {
                new ProgressTask<Boolean>(MyInformationActivity.this, "正在提交信息...") {
                    @Override
                    public Boolean call() throws Exception {
                        return MyInformationActivity.this.getAppContext().getHttpService().updateWorkYear(customer.getCustomerId(), workYear);
                    }

                    @Override
                    protected void onSuccess(Boolean success) throws Exception {
                        if (success) {
                            customer.setWorkYear(workYear);
                            // Same display format as initViews, so 3 shows as "3年".
                            tvWorkYear.setText(workYear + "年");
                            preferenceUtil.saveCustomer(customer);
                            showToastShort("修改成功");
                        } else {
                            showToastShort("修改失败");
                        }
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "EditWorkYearDialogFragment");
    }

    /**
     * Dialog that collects the login password. The listener is held only in a field that the
     * activity sets through setOnValidateListener after newInstance.
     */
    public static class InputPasswordDialogFragment extends BaseDialogFragment {

        private OnValidateListener listener;

        @NonNull
        public static InputPasswordDialogFragment newInstance() {
            return new InputPasswordDialogFragment();
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_password, null);
            final EditText etPayPassword = (EditText) view.findViewById(R.id.etPayPassword);

            return new AlertDialog.Builder(getActivity())
                    .setTitle("输入登录密码")
                    .setView(view)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final String password = etPayPassword.getText().toString();
                            // Blank input, as judged by StringUtils.isBlank, marks the field with
                            // an error and passes false to cheatSystem. Non-blank input goes to
                            // the listener, if one is set, and then passes true. The cancel button
                            // also passes true.
                            if (StringUtils.isBlank(password)) {
                                etPayPassword.setError("请输入登录密码");
                                AppContext.cheatSystem(dialog, false);

                            } else {
                                if (listener != null) {
                                    listener.onValidate(password);
                                }
                                AppContext.cheatSystem(dialog, true);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            AppContext.cheatSystem(dialog, true);
                        }
                    }).create();
        }

        public void setOnValidateListener(final OnValidateListener listener) {
            this.listener = listener;
        }

        public interface OnValidateListener {
            void onValidate(String password);
        }
    }

    /**
     * Dialog for entering work years as a whole number, opened with the current value.
     */
    public static class EditWorkYearDialogFragment extends BaseDialogFragment {

        public static final String ARGS_WORK_YEAR = "workYear";

        private OnEditWorkYearListener listener;

        @NonNull
        public static EditWorkYearDialogFragment newInstance(final int workYear) {
            // The starting value travels in the arguments Bundle, which the fragment keeps, rather
            // than in a field, and onCreateDialog reads it back from there.
            final EditWorkYearDialogFragment dialogFragment = new EditWorkYearDialogFragment();
            final Bundle args = new Bundle();
            args.putInt(ARGS_WORK_YEAR, workYear);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Bundle.getInt yields 0 if the key is missing.
            final int workYear = getArguments().getInt(ARGS_WORK_YEAR);

            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_work_year, null);
            final EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setText(String.valueOf(workYear));

            return new AlertDialog.Builder(getActivity())
                    .setTitle("工龄")
                    .setView(view)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final String text = editText.getText().toString();
                            if (StringUtils.isBlank(text)) {
                                editText.setError("请输入工龄");
                                return;
                            }

                            // Text that is not a decimal int, or that is outside the int range,
                            // does not reach the listener either.
                            final int workYear;
                            try {
                                // Examples: "07" parses to 7 and "-3" to -3, while "2.5" or "3年"
                                // throw NumberFormatException and set the error instead.
                                workYear = Integer.parseInt(text);
                            } catch (NumberFormatException e) {
                                editText.setError("请输入正确的工龄");
                                return;
                            }
                            // With no listener set, the parsed value is dropped.
                            if (listener != null) {
                                listener.onUpdate(workYear);
                            }
                        }
                    })
                    .setNegativeButton("取消", null).create();
        }

        public void setOnEditWorkYearListener(final OnEditWorkYearListener listener) {
            this.listener = listener;
        }

        public interface OnEditWorkYearListener {
            void onUpdate(final int workYear);
        }
    }
}
