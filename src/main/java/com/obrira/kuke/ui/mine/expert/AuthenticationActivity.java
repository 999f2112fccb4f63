/*
 * Lets the logged-in customer submit three separate expert certifications, for identity document,
 * education and profession, each with a cropped photo. A photo button records which section is
 * being picked and points the crop output at that section's own cache file. When CropActivity
 * reports the cropped image, it is stored in the photos array and previewed. Each submit button
 * validates its section, then runs an AuthTask that uploads the fields and photo as multipart
 * parts behind a progress dialog. On success the task refetches the customer to update the status
 * line.
 */
package com.obrira.kuke.ui.mine.expert;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.meta.Authen;
import com.obrira.kuke.entity.meta.CardType;
import com.obrira.kuke.entity.meta.Education;
import com.obrira.kuke.ui.common.CropActivity;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

import java.io.File;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Expert certification: ID card (or passport), education and profession, each submitted on its
 * own with a cropped photo of the document.
 */
public class AuthenticationActivity extends CropActivity {
    /**
     * Section indexes into both photos and imageViews, so the order of the views built in onCreate
     * must match these values.
     */
    private static final int PHOTO_ID_NUM = 0;
    private static final int PHOTO_EDUCATION = 1;
    private static final int PHOTO_PROFESSIONAL = 2;

    private Customer customer;
    private Spinner spinnerCardType;
    private Spinner spinnerEducation;
    private EditText etRealName;
    private EditText etIdNum;
    private EditText etWorkYears;
    private EditText etProfessional;
    private ImageView[] imageViews;
    /** Cropped photo per section; null until one was picked. */
    private final File[] photos = new File[3];
    /** The section whose photo is being picked. */
    private int photoIndex;

    public static Intent generateIntent(Context context) {
        return new Intent(context, AuthenticationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stored customer supplies the id for every submission and the initial status; it is
        // read only once, here.
        customer = PreferenceUtil.getInstance().getCustomer();
        spinnerCardType = (Spinner) findViewById(R.id.spinnerCardType);
        spinnerEducation = (Spinner) findViewById(R.id.spinnerEducation);
        etRealName = (EditText) findViewById(R.id.etRealName);
        etIdNum = (EditText) findViewById(R.id.etIdNum);
        etWorkYears = (EditText) findViewById(R.id.etWorkYears);
        etProfessional = (EditText) findViewById(R.id.etProfessional);
        imageViews = new ImageView[]{(ImageView) findViewById(R.id.imgIdNum),
                (ImageView) findViewById(R.id.imgEducation), (ImageView) findViewById(R.id.imgProfessional)};

        showAuthStatus(customer);
        etRealName.setText(customer.getRealName());
        // A work year of 0 or less leaves the field empty instead of showing "0".
        if (customer.getWorkYear() > 0) {
            etWorkYears.setText(String.valueOf(customer.getWorkYear()));
        }

        // Document photos are landscape, unlike the square face crop.
        getCropParams().aspectX = 3;
        // 600 by 400 keeps the 3:2 ratio set by the aspect values.
        getCropParams().aspectY = 2;
        getCropParams().outputX = 600;
        getCropParams().outputY = 400;
    }

    /** The status line: the customer's real-name authentication state. */
    private void showAuthStatus(Customer customer) {
        // A customer with no authentication state yet is shown as unauthenticated.
        Authen authen = customer.getAuthIdNum() == null ? Authen.UN_AUTH : customer.getAuthIdNum();
        ((TextView) findViewById(R.id.tvAuthStatus)).setText("实名认证：" + Authen.toString(authen));
    }

    public void onIdNumPhotoClick(View view) {
        choosePhoto(PHOTO_ID_NUM);
    }

    public void onEducationPhotoClick(View view) {
        choosePhoto(PHOTO_EDUCATION);
    }

    public void onProfessionalPhotoClick(View view) {
        choosePhoto(PHOTO_PROFESSIONAL);
    }

    /** Each section crops into a file of its own, so the three photos don't overwrite each other. */
    private void choosePhoto(int index) {
        // photoIndex must be set before the chooser opens, because onPhotoCropped reads it to know
        // which slot the result belongs to.
        photoIndex = index;
        // For section 1 this gives auth_1.jpg in the cache directory; picking again for the same
        // section overwrites that file.
        getCropParams().uri = Uri.fromFile(new File(getCacheDir(), "auth_" + index + ".jpg"));
        showChoosePhotoDialog();
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // The file is kept for upload and also decoded into that section's preview.
        photos[photoIndex] = new File(uri.getPath());
        imageViews[photoIndex].setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
    }

    public void onIdNumSubmitClick(View view) {
        final String realName = etRealName.getText().toString();
        final String idNum = etIdNum.getText().toString();
        // The checks run in order and stop at the first failure, so each tap shows only one error:
        // name, then number, then photo.
        if (StringUtils.isBlank(realName)) {
            etRealName.setError("请输入真实姓名");
        } else if (StringUtils.isBlank(idNum)) {
            etIdNum.setError("请输入证件号码");
        } else if (photos[PHOTO_ID_NUM] == null) {
            getAppContext().showToastShort("请上传证件照片");
        } else {
            // The spinner position is used as the enum ordinal, so the spinner entries must list
            // card types in CardType's declared order.
            final CardType cardType = CardType.values()[spinnerCardType.getSelectedItemPosition()];
            new AuthTask() {
                @Override
                public ExecuteResult call() throws Exception {
                    // The real name goes as a TypedString part while the document number is passed
                    // as a plain String, and the photo is sent as image/jpg; neither text is
                    // trimmed.
                    return getAppContext().getHttpService().authExpertIdNum(customer.getCustomerId(), cardType,
                            new TypedString(realName), idNum, new TypedFile("image/jpg", photos[PHOTO_ID_NUM]));
                }
            }.execute();
        }
    }

    public void onEducationSubmitClick(View view) {
        // Education needs only a photo; the level comes from the spinner by ordinal, the same way
        // as the card type.
        if (photos[PHOTO_EDUCATION] == null) {
            getAppContext().showToastShort("请上传学历证书照片");
        } else {
            final Education education = Education.values()[spinnerEducation.getSelectedItemPosition()];
            new AuthTask() {
                @Override
                public ExecuteResult call() throws Exception {
                    return getAppContext().getHttpService().authExpertEducation(customer.getCustomerId(), education,
                            new TypedFile("image/jpg", photos[PHOTO_EDUCATION]));
                }
            }.execute();
        }
    }

    public void onProfessionalSubmitClick(View view) {
        String workYears = etWorkYears.getText().toString();
        final String professional = etProfessional.getText().toString();
        if (StringUtils.isBlank(workYears)) {
            etWorkYears.setError("请输入工作年限");
        } else if (StringUtils.isBlank(professional)) {
            etProfessional.setError("请输入职业名称");
        } else if (photos[PHOTO_PROFESSIONAL] == null) {
            getAppContext().showToastShort("请上传职业证书照片");
        } else {
            // The years text is trimmed before parsing, so " 5 " gives 5; the professional name is
            // sent untrimmed.
            final int years = Integer.parseInt(workYears.trim());
            new AuthTask() {
                @Override
                public ExecuteResult call() throws Exception {
                    return getAppContext().getHttpService().authExpertProfessional(customer.getCustomerId(), years,
                            new TypedString(professional), new TypedFile("image/jpg", photos[PHOTO_PROFESSIONAL]));
                }
            }.execute();
        }
    }

    /** Submits one certification; the server reviews it later. */
    private abstract class AuthTask extends ProgressTask<ExecuteResult> {
        AuthTask() {
            // The same progress message is shown for all three submissions.
            super(AuthenticationActivity.this, "正在提交认证信息...");
        }

        @Override
        protected void onSuccess(ExecuteResult executeResult) throws Exception {
            // Only SUCCESS counts; any other result code shows the generic failure toast. The
            // photos stay in place either way, so a section can be resubmitted without picking
            // again.
            switch (executeResult.getResultCode()) {
                case SUCCESS:
                    showToastShort("提交成功，请等待审核");
                    // the status line shows the state the server now holds
                    new JupiterAsyncTask<Customer>(AuthenticationActivity.this) {
                        @Override
                        public Customer call() throws Exception {
                            return getAppContext().getHttpService().findCustomerByCustomerId(customer.getCustomerId());
                        }

                        @Override
                        protected void onSuccess(Customer now) throws Exception {
                            // A null reply leaves the previous status line untouched.
                            if (now != null) {
                                showAuthStatus(now);
                            }
                        }
                    }.execute();
                    break;
                default:
                    showToastShort("提交失败，请稍后重试");
                    break;
            }
        }
    }
}
