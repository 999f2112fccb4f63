/*
 * Screen for creating a skill: it loads service types and technology categories into spinners,
 * lets the user pick a technology and course chapters for it, then submits the skill and uploads
 * its media files. Choosing a category refills the technology spinner, and choosing a technology
 * sets techName and clears the chosen chapters. onCourseClick opens the chapter picker, whose
 * answer fills selectChapters. onSubmitClick validates the form and posts the skill; on success it
 * binds the chapters and uploads the files from MediaEditFragment, and the activity finishes with
 * the skill as its result. Once the server has given the skill an id, a later submit only uploads
 * files again.
 */
package com.obrira.kuke.ui.mine.skill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.AdapterUtils;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.courses.CourseChapterActivity;
import com.obrira.kuke.ui.courses.CourseManager;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class CreateSkillActivity extends BaseActivity {

    private MediaEditFragment mediaEditFragment;
    private Spinner spinnerServiceType;
    private Spinner spinnerCategories;
    private Spinner spinnerTechnology;
    private EditText etPrice;
    /**
     * Null until the first valid submit; once the skill is added it holds the server's skill id,
     * which switches onSubmitClick to upload-only.
     */
    private Skill skill;
    private Button btnCourse = null;
    /**
     * Chapters picked for the current technology; each picker result replaces them, and they are
     * emptied when the technology changes.
     */
    private List<Courses.Chapter> selectChapters = new ArrayList<>();
    /**
     * Name of the selected technology, used for the course button label and as the chapter
     * picker's argument; null until a technology is selected.
     */
    private String techName;

    public static Intent generateIntent(Context context) {
        return new Intent(context, CreateSkillActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_skill);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();

        getAppContext().getHttpService().getAllServiceTypes(new AppCallback<List<ServiceType>>() {
            @Override
            public void success(List<ServiceType> serviceTypes, Response response) {
                spinnerServiceType.setAdapter(AdapterUtils.builderSpinnerAdapter(CreateSkillActivity.this, serviceTypes));
            }
        });

        getAppContext().getHttpService().getAllTechCategories(new AppCallback<List<TechCategory>>() {
            @Override
            public void success(List<TechCategory> techCategories, Response response) {
                spinnerCategories.setAdapter(AdapterUtils.builderSpinnerAdapter(CreateSkillActivity.this, techCategories));

                // The technology spinner starts with the first category's technologies, so the
                // returned list must hold at least one category.
                spinnerTechnology.setAdapter(AdapterUtils.builderSpinnerAdapter(CreateSkillActivity.this, techCategories.get(0).getTechnologies()));
            }
        });
    }

    private void initViews() {
        spinnerServiceType = (Spinner) findViewById(R.id.spinnerServiceType);
        spinnerCategories = (Spinner) findViewById(R.id.spinnerCategories);
        spinnerTechnology = (Spinner) findViewById(R.id.spinnerTechnology);
        btnCourse = (Button) findViewById(R.id.btn_course_chapter);
        btnCourse.setVisibility(View.VISIBLE);
        //技术选择的监听，获取技术方向name
        spinnerTechnology.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Technology tech =  (Technology)spinnerTechnology.getSelectedItem();
                techName = tech.getTechName();
                // Chapters were chosen for the technology shown before.
                selectChapters.clear();
                btnCourse.setText(getResources().getString(R.string.course_btn, techName));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the category from the adapter by position and rebuilds the technology
                // spinner with that category's technologies.
                TechCategory category = (TechCategory) spinnerCategories.getAdapter().getItem(position);
                spinnerTechnology.setAdapter(AdapterUtils.builderSpinnerAdapter(CreateSkillActivity.this, category.getTechnologies()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etPrice = (EditText) findViewById(R.id.etPrice);
        mediaEditFragment = (MediaEditFragment) getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment);
    }

    public void onSubmitClick(View view) {
        // A skill with an id was created by an earlier submit; the activity stays open after that
        // only when the upload failed, so only the files are sent again.
        if (skill != null && skill.getSkillId() > 0) {
            uploadFiles(skill.getSkillId(), mediaEditFragment.getURIs());
        } else {
            ServiceType serviceType = (ServiceType) spinnerServiceType.getSelectedItem();
            Technology technology = (Technology) spinnerTechnology.getSelectedItem();
            String price = etPrice.getText().toString();
            String desc = mediaEditFragment.getDesc();
            // Checks run in order and only the first failure is reported; for example, with no
            // service type selected, the price is not checked.
            if (serviceType == null) {
                getAppContext().showToastShort("请选择服务类型");
            } else if (technology == null) {
                getAppContext().showToastShort("请选择技术方向");
            } else if (StringUtils.isBlank(price)) {
                etPrice.setError("请输入价格");
            } else if (mediaEditFragment.getAudioTime() < 0) {
                getAppContext().showToastShort("请先录音完成");
            } else if (!StringUtils.checkNormalWord(desc)) {
                mediaEditFragment.setError(getString(R.string.tip_normal_string_input));
            } else {
                skill = new Skill();
                skill.setServiceType(serviceType);
                skill.setTechnology(technology);
                // Non-integer text such as "12.5" stops the submit with an error on the price
                // field before any request is made.
                try {
                    skill.setPrice(Integer.parseInt(price));
                } catch (NumberFormatException e) {
                    etPrice.setError("请输入正确的价格");
                    return;
                }
                skill.setCustomer(PreferenceUtil.getInstance().getCustomer());
                skill.setRemark(desc);

                new ProgressTask<ExecuteResult<Skill>>(this, "正在提交...") {
                    @Override
                    public ExecuteResult<Skill> call() throws Exception {
                        return getAppContext().getHttpService().addSkill(skill);
                    }

                    @Override
                    protected void onSuccess(ExecuteResult<Skill> executeResult) throws Exception {
                        switch (executeResult.getResultCode()) {
                            case SUCCESS:
                                // Copying the new id into skill is what makes a later submit take
                                // the upload-only branch.
                                skill.setSkillId(executeResult.getResult().getSkillId());
                                List<String> uploadFiles = mediaEditFragment.getURIs();
                                //请求上传技能课程
                                if(selectChapters.size() > 0){
                                    setSkillCourse(CreateSkillActivity.this, executeResult.getResult().getSkillId(), selectChapters);
                                }
                                // With no files, the result is set and the activity finishes at
                                // once; otherwise that happens after uploadFiles succeeds.
                                if (uploadFiles.size() > 0) {
                                    showToastShort("技能添加成功，开始上传文件");
                                    uploadFiles(skill.getSkillId(), uploadFiles);
                                } else {
                                    showToastShort("技能添加成功");
                                    setCreateResult();
                                    finish();
                                }
                                break;
                            default:
                                showToastShort("技能添加失败");
                                break;
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * 创建技能绑定课程按钮，监听
     */
     public void onCourseClick(View view){
        // techName is set only by the technology spinner's listener, so the picker opens only
        // after a technology has been selected.
        if(!StringUtils.isBlank(techName)){
            Intent intent = CourseChapterActivity.generateIntent(this, techName);
            // Request code 101 must match the check in onActivityResult.
            startActivityForResult(intent, 101);
        }else {
            Toasts.showToastInfoShort(this, "没有选择技术方向");
        }
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         if(requestCode==101 && resultCode==RESULT_OK){
             // Expects the picked chapters as a Serializable list under "select_chapter"; a
             // missing list leaves selectChapters empty.
             List<Courses.Chapter> chapters = (List<Courses.Chapter>)data.getSerializableExtra("select_chapter");
            // Cleared first so each result replaces the earlier pick instead of adding to it.
            selectChapters.clear();
             if(chapters!=null){
                  selectChapters.addAll(chapters);
              }
         }
     }
    /**
     * 请求服务器，技能绑定课程，skillId与chapter
     */
    private void setSkillCourse(BaseActivity activity, int skillID, List<Courses.Chapter> chapters){
        // The listener's boolean only picks which toast is shown.
        CourseManager.getInstance().setSkillCourse(activity, skillID, chapters, new CourseManager.OnSetSkillCourseListener() {
            @Override
            public void OnSetSkillCourseResult(boolean result) {
                if(result){
                    Toasts.showToastInfoShort(CreateSkillActivity.this, "技能绑定课程成功");
                }else {
                    Toasts.showToastInfoShort(CreateSkillActivity.this, "技能绑定课程失败");
                }
            }
        });
    }

    /**
     * Returns the created skill under the "skill" extra with RESULT_OK; it is called only right
     * before finish.
     */
    private void setCreateResult() {
        Intent intent = new Intent();
        intent.putExtra("skill", skill);
        setResult(RESULT_OK, intent);
    }

    public void uploadFiles(final int skillId, final List<String> files) {
        new ProgressTask<Void>(this, "正在上传文件...") {
            @Override
            public Void call() throws Exception {
                HttpService httpService = getAppContext().getHttpService();
                for (String filePath : files) {
                    String mimeType = filePath.endsWith(".amr") ? "audio/AMR" : "image/jpg";
                    // filePath must be an absolute file: URI string, since File(URI) rejects other
                    // URIs with IllegalArgumentException.
                    TypedFile typedFile = new TypedFile(mimeType, new File(URI.create(filePath)));
                    // Files are sent one at a time, in list order, inside the single call.
                    httpService.uploadSkillFile(skillId, typedFile);
                }

                return null;
            }

            @Override
            protected void onSuccess(Void executeResult) throws Exception {
                showToastShort("上传成功");
                setCreateResult();
                finish();
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                // A failure leaves skill with its id, so pressing submit again resends the whole
                // list, including files already sent.
                showToastShort("文件上传失败，点击提交可重新上传文件");
            }
        }.execute();
    }

}
