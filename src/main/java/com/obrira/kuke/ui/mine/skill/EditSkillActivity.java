/*
 * Edits an existing skill by replacing it. The form starts from the skill in the intent: the
 * spinners, the price field and the media fragment are filled from it. On create, two server
 * callbacks fill the service type and technology spinners and select the entries whose ids match
 * the skill. A background thread downloads the skill's files into the media fragment, and the
 * skill's bound chapters are loaded and shown as course names. Submit disables the old skill on
 * the server and adds a new one built from the form, then binds the chosen chapters to the new id
 * and uploads the media files. Delete asks for confirmation and returns the skill with action
 * false.
 */
package com.obrira.kuke.ui.mine.skill;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.AdapterUtils;
import com.obrira.kuke.core.utils.FileUtils;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressLoading;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.RuankoChapter;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.entity.meta.SkillStatus;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.common.fragment.dialog.ConfirmDialogFragment;
import com.obrira.kuke.ui.courses.CourseChapterActivity;
import com.obrira.kuke.ui.courses.CourseManager;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.FileInfo;
import com.obrira.kuke.vo.ResultCode;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class EditSkillActivity extends BaseActivity {

    /**
     * Intent key for the incoming Skill. It is also the key setEditResult uses in its result, and
     * setCreateResult uses the same literal value.
     */
    public static final String EXTRA_SKILL = "skill";

    private Spinner spinnerServiceType;
    private Spinner spinnerTechnology;
    private EditText etPrice;
    private MediaEditFragment mediaEditFragment;
    private TextView tvCourseName;
    /**
     * The skill the form works on. Submit replaces it with a new unsaved Skill, which gets the
     * server id once the add succeeds.
     */
    private Skill skill;
    /**
     * Null until a submit passes validation, then the skill being replaced. Together with a
     * positive id on skill, it marks that the add already succeeded.
     */
    private Skill oldSkill;

    /**
     * Chapters bound to the skill. loadCourseInfo fills it from the server, the chapter picker
     * replaces it, and after a successful add it is bound to the new skill id.
     */
    private List<Courses.Chapter> selectChapters = new ArrayList<>();

    /**
     * getSerializableExtra in both activities casts the extra back to Skill, so the Skill must
     * travel as a Serializable.
     */
    public static Intent generateIntent(Context context, Skill skill) {
        Intent intent = new Intent(context, EditSkillActivity.class);
        intent.putExtra(EXTRA_SKILL, skill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_skill);

        // initViews reads the price and remark from this skill, so the extra must be present
        // before that call.
        skill = (Skill) getIntent().getSerializableExtra(EXTRA_SKILL);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();

        // Both lists arrive asynchronously. Until they do, a spinner has no adapter,
        // getSelectedItem returns null, and submit stops at the matching toast.
        getAppContext().getHttpService().getAllServiceTypes(new AppCallback<List<ServiceType>>() {
            @Override
            public void success(List<ServiceType> serviceTypes, Response response) {
                spinnerServiceType.setAdapter(AdapterUtils.builderSpinnerAdapter(EditSkillActivity.this, serviceTypes));
                // The first entry with the same id is selected. If no entry matches, the spinner
                // keeps the first item it shows after an adapter is set.
                for (int i = 0; i < serviceTypes.size(); i++) {
                    if (skill.getServiceType().getServiceId() == serviceTypes.get(i).getServiceId()) {
                        spinnerServiceType.setSelection(i);
                        break;
                    }
                }
            }
        });
        getAppContext().getHttpService().getAllTechnologies(new AppCallback<List<Technology>>() {
            @Override
            public void success(List<Technology> technologies, Response response) {
                spinnerTechnology.setAdapter(AdapterUtils.builderSpinnerAdapter(EditSkillActivity.this, technologies));
                for (int i = 0; i < technologies.size(); i++) {
                    if (skill.getTechnology().getTechId() == technologies.get(i).getTechId()) {
                        spinnerTechnology.setSelection(i);
                        break;
                    }
                }
            }
        });

        // This runs after initViews because the fragment it feeds is looked up there.
        initMediaEditFragment();
        mediaEditFragment.setOnDeleteListener(new MediaEditFragment.OnDeleteListener() {
            @Override
            public void onDeleteAudio(String path) {

            }

            @Override
            public void onDeleteImage(String image) {

            }
        });
        loadCourseInfo();
    }


    /**
     * Fetches the chapters bound to the skill id in a background task. On success, each
     * RuankoChapter becomes a Courses.Chapter that carries its course id when the chapter has a
     * course. An empty result keeps the current selection, and a null result also skips refreshing
     * the course label.
     */
    public void loadCourseInfo() {
        if (skill != null) {
            new JupiterAsyncTask<List<RuankoChapter>>(getBaseContext()) {
                @Override
                public List<RuankoChapter> call() throws Exception {
                    return getAppContext().getHttpService().getCharpterListBySkillId(skill.getSkillId());
                }

                @Override
                protected void onSuccess(List<RuankoChapter> result) throws Exception {
                    if (result != null) {
                        if (result.size() > 0) {
                            // The list is cleared first so that a repeated load does not duplicate
                            // chapters.
                            selectChapters.clear();
                            for (RuankoChapter chapter : result) {
                                Courses.Chapter cpt = new Courses.Chapter(chapter);
                                if (chapter.getCourseRuanko() != null) {
                                    cpt.setCoureseID(chapter.getCourseRuanko().getCourseRuankoId());
                                }
                                selectChapters.add(cpt);
                            }
                        }
                        updateChapter();
                    }
                }
            }.execute();
        }
    }

    /**
     * Collects the distinct course ids in first-seen order, looks up each course in a background
     * task, and puts a ";" after every name found. For example, chapters in courses A, A and B
     * give "A;B;". Courses that come back null are left out. An empty selection leaves the label
     * unchanged.
     */
    private void updateChapter() {
        if (selectChapters != null && selectChapters.size() > 0) {
            final List<String> courseIds = new ArrayList<String>();
            for (Courses.Chapter chapter : selectChapters) {
                // contains compares with equals, so chapters without a course id add at most one
                // null id.
                if (!courseIds.contains(chapter.getCoureseID())) {
                    courseIds.add(chapter.getCoureseID());
                }
            }

            new JupiterAsyncTask<String>(getBaseContext()) {
                @Override
                public String call() throws Exception {
                    StringBuilder builder = new StringBuilder();
                    for (String id : courseIds) {
                        RuankoCourse course = getAppContext().getHttpService().queryCourseByRuankoId(id);
                        if (course != null) {
                            builder.append(course.getCourseName() + ";");
                        }
                    }
                    return builder.toString();
                }

                @Override
                protected void onSuccess(String courseNames) throws Exception {
                    if (tvCourseName != null) {
                        tvCourseName.setText(courseNames);
                    }
                }
            }.execute();
        }
    }

    /**
     * Finds the views and fills the form from the skill. The price is turned into a string by
     * appending to "", so 200 shows as "200", and a null remark shows as an empty description.
     */
    private void initViews() {
        spinnerServiceType = (Spinner) findViewById(R.id.spinnerServiceType);
        spinnerTechnology = (Spinner) findViewById(R.id.spinnerTechnology);
        etPrice = (EditText) findViewById(R.id.etPrice);
        mediaEditFragment = (MediaEditFragment) getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment);
        etPrice.setText(skill.getPrice() + "");
        mediaEditFragment.setDesc(skill.getRemark() == null ? "" : skill.getRemark());
        tvCourseName = (TextView) findViewById(R.id.tvCourseName);
    }

    /**
     * Turns each file's stored server path into a URL under AppContext.SERVER_URL, changing
     * backslashes to slashes, so upload\a.jpg becomes SERVER_URL/upload/a.jpg. A new thread
     * downloads the files while a progress dialog is shown. Nothing happens when the skill or its
     * file list is null.
     */
    private void initMediaEditFragment() {
        if (skill != null) {
            final List<FileInfo> list = skill.getFileInfos();
            if (list != null) {
                final List<String> urlList = new ArrayList<>();
                for (FileInfo fileInfo : list) {
                    String url = AppContext.SERVER_URL + "/" + fileInfo.getFilePath().replace("\\", "/");
                    urlList.add(url);
                }
                final ProgressLoading loading = new ProgressLoading(this, getString(R.string.data_loading));
                loading.show();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        FileUtils.downloadFile(EditSkillActivity.this, urlList, new FileUtils.DownLoadCallback() {
                            @Override
                            public void onError(String reason) {

                            }

                            @Override
                            public void onSuccess(final List<String> filePaths) {
                                // The download callbacks touch the dialog and the fragment, which
                                // are views, so each one is posted to the UI thread with
                                // runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.close();
                                        mediaEditFragment.setFilePath(filePaths);
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.close();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final int currentProgress, final int maxProgress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.updateProgress(currentProgress, maxProgress);
                                    }
                                });
                            }
                        });
                    }
                }.start();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_skill, menu);
        return true;
    }

    /**
     * On confirm, the delete item calls deleteSkill in a ProgressTask. Only a SUCCESS code sets
     * the edit result with action false and finishes; any other code only shows a toast. Every
     * other item, such as the up arrow, goes to BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed;
        if (item.getItemId() == R.id.action_delete) {
            ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance("提示", "确认删除吗？");
            dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new ProgressTask<ExecuteResult>(EditSkillActivity.this, "正在删除...") {
                        @Override
                        public ExecuteResult call() throws Exception {
                            return getAppContext().getHttpService().deleteSkill(skill.getSkillId());
                        }

                        @Override
                        protected void onSuccess(ExecuteResult executeResult) throws Exception {
                            switch (executeResult.getResultCode()) {
                                case SUCCESS:
                                    showToastShort("删除成功");
                                    setEditResult(false);
                                    finish();
                                    break;
                                default:
                                    showToastShort("删除失败");
                                    break;
                            }
                        }
                    }.execute();

                }
            });
            dialogFragment.show(getSupportFragmentManager(), "ConfirmDialogFragment");
            // true tells the framework that the delete item was handled here.
            isProcessed = true;
        } else {
            isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    /**
     * Result intent holding the skill and an "action" flag: false after a delete, true after a
     * successful replace. A later setResult call replaces this result.
     */
    private void setEditResult(boolean action) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SKILL, skill);
        intent.putExtra("action", action);
        setResult(RESULT_OK, intent);
    }


    /**
     * The checks run in this order and stop at the first failure. A negative audio time means a
     * recording is still unfinished. Once the replacement has an id, submitting only re-sends the
     * files, the retry named in the upload failure toast.
     */
    public void onSubmitClick(View view) {
        // This path skips every form check and sends the fragment's current URIs. Files added
        // since the failed upload are therefore sent as well.
        if (oldSkill != null && skill.getSkillId() > 0) {
            uploadFiles(skill.getSkillId(), mediaEditFragment.getURIs());
            return;
        }
        // These are null while the server lists have not filled the spinners.
        ServiceType serviceType = (ServiceType) spinnerServiceType.getSelectedItem();
        Technology technology = (Technology) spinnerTechnology.getSelectedItem();
        String price = etPrice.getText().toString();
        String remark = mediaEditFragment.getDesc();

        if (serviceType == null) {
            getAppContext().showToastShort("请选择服务类型");
            return;
        } else if (technology == null) {
            getAppContext().showToastShort("请选择技术方向");
            return;
        } else if (StringUtils.isBlank(price)) {
            etPrice.setError("请输入价格");
            return;
        } else if (mediaEditFragment.getAudioTime() < 0) {
            getAppContext().showToastShort("请先录音完成");
            return;
        } else if (!StringUtils.checkNormalWord(remark)) {
            mediaEditFragment.setError(getString(R.string.tip_normal_string_input));
            return;
        }
        // parseInt rejects decimals and values outside the int range, so "12.5" or "99999999999"
        // set the price error.
        final int priceValue;
        try {
            priceValue = Integer.parseInt(price);
        } catch (NumberFormatException e) {
            etPrice.setError("请输入正确的价格");
            return;
        }

        // oldSkill is the same object that came in through the intent, so disabling it also
        // changes that instance. A submit that failed keeps it as the skill to replace.
        if (oldSkill == null) {
            oldSkill = skill;
        }
        // The status is set on the local object before the request, so the update sent in call()
        // carries the disabled status.
        oldSkill.setSkillStatus(SkillStatus.DISABLE);

        // A new Skill starts without an id or file infos; its id comes from the add result.
        skill = new Skill();
        skill.setServiceType(serviceType);
        skill.setTechnology(technology);
        skill.setPrice(priceValue);
        skill.setCustomer(new Customer(PreferenceUtil.getInstance().getCustomerId()));
        skill.setRemark(remark);
        new ProgressTask<ExecuteResult<Skill>>(this, "正在提交...") {

            @Override
            public ExecuteResult<Skill> call() throws Exception {
                HttpService httpService = getAppContext().getHttpService();
                // The old skill is disabled first, and the new one is added only if that update
                // succeeds. A failed update therefore never creates a new skill, and a failed add
                // enables the old one again.
                ExecuteResult<Skill> executeResult = httpService.updateSkill(oldSkill);
                // When the update fails, the update's result is returned; otherwise the add's
                // result is returned. The result of the re-enable call is not checked.
                if (executeResult.getResultCode() == ResultCode.SUCCESS) {
                    executeResult = getAppContext().getHttpService().addSkill(skill);
                    if (executeResult.getResultCode() != ResultCode.SUCCESS) {
                        oldSkill.setSkillStatus(SkillStatus.ENABLE);
                        httpService.updateSkill(oldSkill);
                    }
                }

                return executeResult;
            }

            @Override
            protected void onSuccess(ExecuteResult<Skill> executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        // The new id is needed for the chapter binding, for the uploads and for
                        // the retry check at the top of submit.
                        skill.setSkillId(executeResult.getResult().getSkillId());
                        List<String> uploadFiles = mediaEditFragment.getURIs();
                        // Set before the upload starts, so leaving after a failed upload still
                        // returns the new skill with action true.
                        setEditResult(true);

                        // 技能绑定课程
                        if (selectChapters.size() > 0) {
                            // The binding runs on its own, and its toast does not affect the
                            // upload or finish steps.
                            setSkillCourse(EditSkillActivity.this, skill.getSkillId(), selectChapters);
                        }

                        // With no files, the create result is set and the activity closes at once.
                        if (uploadFiles.size() > 0) {
                            showToastShort("技能修改成功，开始上传文件");
                            EditSkillActivity.this.uploadFiles(skill.getSkillId(), uploadFiles);
                        } else {
                            showToastShort("技能修改成功");
                            setCreateResult();
                            finish();
                        }
                        break;
                    default:
                        showToastShort("修改失败");
                        break;

                }
            }
        }.execute();
    }

    /**
     * Sends the files one at a time to the given skill id. A path ending in ".amr" goes as
     * audio/AMR, and any other path goes as image/jpg, a .png included. Each path must be an
     * absolute file URI string, because File(URI) accepts only the file scheme. If a call throws,
     * the loop stops; files sent before that stay on the server, and a retry sends the whole list
     * again. An empty list goes straight to the success toast and finish.
     */
    public void uploadFiles(final int skillId, final List<String> files) {
        new ProgressTask<Void>(this, "正在上传文件...") {

            @Override
            public Void call() throws Exception {
                HttpService httpService = getAppContext().getHttpService();
                for (String filePath : files) {
                    String mimeType = filePath.endsWith(".amr") ? "audio/AMR" : "image/jpg";
                    TypedFile file = new TypedFile(mimeType, new File(URI.create(filePath)));
                    httpService.uploadSkillFile(skillId, file);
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
                // Pressing submit again sends the files again to the skill just created.
                showToastShort("文件上传失败，点击提交可重新上传文件");
            }
        }.execute();
    }

    /**
     * Result holding the new skill with its server id under "skill" and the replaced, now disabled
     * skill under "skill_old".
     */
    private void setCreateResult() {
        Intent data = new Intent();
        data.putExtra("skill", skill);
        data.putExtra("skill_old", oldSkill);
        setResult(RESULT_OK, data);
    }

    /**
     * The chapter picker is opened for the selected technology's name, with the current selection
     * passed in. A missing or blank name shows the technology toast instead. Request code 101 is
     * matched in onActivityResult.
     */
    public void onCourseEditClick(View view) {
        Technology technology = (Technology) spinnerTechnology.getSelectedItem();
        if (technology != null && !StringUtils.isBlank(technology.getTechName())) {
            Intent intent = CourseChapterActivity.generateIntent(this, technology.getTechName(), selectChapters);
            startActivityForResult(intent, 101);
        } else {
            getAppContext().showToastShort("请选择技术方向");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK counts. A null "select_chapter" list keeps the current
        // selection; otherwise the selection is replaced as a whole, not merged, and the course
        // label is rebuilt.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            List<Courses.Chapter> chapterList = (List<Courses.Chapter>) data.getSerializableExtra("select_chapter");
            if (chapterList != null) {
                selectChapters.clear();
                selectChapters.addAll(chapterList);
                updateChapter();
            }
        }
    }

    /**
     * 设置绑定技能课程
     */
    private void setSkillCourse(BaseActivity instance, int skillId, List<Courses.Chapter> chapters) {
        // Called only after a successful add, with the new skill id, so the chapters are bound to
        // the replacement and not to the disabled skill.
        CourseManager.getInstance().setSkillCourse(instance, skillId, chapters, new CourseManager.OnSetSkillCourseListener() {
            @Override
            public void OnSetSkillCourseResult(boolean result) {
                if (result) {
                    Toasts.showToastInfoShort(getBaseContext(), "技能绑定课程成功");
                } else {
                    Toasts.showToastInfoShort(getBaseContext(), "技能绑定课程失败");
                }
            }
        });
    }

}
