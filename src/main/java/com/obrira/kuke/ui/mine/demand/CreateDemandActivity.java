/*
 * Lets a user create a demand by picking a service type in a spinner, picking a technology in a
 * two-wheel dialog, and adding a description, audio and images through an embedded
 * MediaEditFragment. Service types and tech categories load asynchronously when the screen is
 * created. The menu's submit action validates the input, posts the demand, and then uploads each
 * attached file. The created demand stays in a field, so after a failed upload a later submit
 * skips creation and only uploads again. On success it opens DemandSubmitSucc with the chosen
 * technology's label text and finishes.
 */
package com.obrira.kuke.ui.mine.demand;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.activity.ActivityPage;
import com.obrira.kuke.core.utils.AdapterUtils;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.common.fragment.dialog.BaseDialogFragment;
import com.obrira.kuke.utils.MediaUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 新建需求页
 *
 */
@ActivityPage(actionTag = "createDemand", enterMethod = "generateIntent", paramNum = 0)
public class CreateDemandActivity extends BaseActivity {

    /**
     * Builds an explicit intent with no extras; the annotation names this method as the entry
     * point with zero parameters.
     */
    public static Intent generateIntent(Context context) {
        return new Intent(context, CreateDemandActivity.class);
    }

    /**
     * Stays null until the getAllTechCategories callback fills it, and the technology label's
     * click handler does nothing while it is null.
     */
    private List<TechCategory> techCategories;
    /**
     * Set when submit builds a new demand and replaced by the server's copy on SUCCESS; a demandId
     * above zero sends the next submit straight to the upload-only branch.
     */
    private Demand demand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_demand);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before the requests are started, because the service-type callback writes to
        // spinnerServiceType, which initViews assigns.
        initViews();

        // Until this callback sets an adapter, the spinner has no items, so getSelectedItem
        // returns null and submit asks for a service type.
        getAppContext().getHttpService().getAllServiceTypes(new AppCallback<List<ServiceType>>() {
            @Override
            public void success(List<ServiceType> serviceTypes, Response response) {
                spinnerServiceType.setAdapter(AdapterUtils.builderSpinnerAdapter(CreateDemandActivity.this, serviceTypes));
            }
        });
        getAppContext().getHttpService().getAllTechCategories(new AppCallback<List<TechCategory>>() {
            @Override
            public void success(List<TechCategory> techCategories, Response response) {
                CreateDemandActivity.this.techCategories = techCategories;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_demand, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Only the submit item is handled here; every other item, including home, goes to the
        // superclass.
        if (id == R.id.action_submit) {
            submit();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls both stop and stopMusic on the shared MediaUtils singleton when the screen is
        // destroyed.
        MediaUtils mediaUtils = MediaUtils.getInstance();
        mediaUtils.stop();
        mediaUtils.stopMusic();
    }

    private MediaEditFragment mediaEditFragment;
    private Spinner spinnerServiceType;
    private TextView tvTechnology;
    /**
     * Null until the user confirms a choice in the dialog; submit refuses to create a demand while
     * it is null.
     */
    private Technology technology;

    private void initViews() {
        spinnerServiceType = (Spinner) findViewById(R.id.spinnerServiceType);

        tvTechnology = (TextView) findViewById(R.id.tvTechnology);
        tvTechnology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap made before the categories have arrived is ignored without feedback.
                if (techCategories != null) {
                    ChooseTechnologyFragment dialogFragment = ChooseTechnologyFragment.newInstance(techCategories);
                    dialogFragment.setOnItemSelectedListener(new ChooseTechnologyFragment.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Technology _technology) {
                            // The label text set here is what is later passed on to
                            // DemandSubmitSucc as the technology name.
                            technology = _technology;
                            tvTechnology.setText(technology.getTechName());
                        }
                    });
                    dialogFragment.show(getSupportFragmentManager(), "ChooseTechnologyFragment");
                }
            }
        });

        // The fragment is declared in the layout and found by id; it supplies the description, the
        // audio time and the file URIs used by submit.
        mediaEditFragment = (MediaEditFragment) getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment);
    }

    /**
     * Has two paths: an already created demand only uploads the current URIs; otherwise the checks
     * run in a fixed order (service type, technology, audio time, description), and the first
     * failure stops the submit with a toast or field error.
     */
    private void submit() {
        if (demand != null && demand.getDemandId() > 0) {
            uploadFiles(demand.getDemandId(), mediaEditFragment.getURIs());
        } else {
            ServiceType serviceType = (ServiceType) spinnerServiceType.getSelectedItem();
            String desc = mediaEditFragment.getDesc();

            if (serviceType == null) {
                getAppContext().showToastShort("请选择服务类型");
            } else if (technology == null) {
                getAppContext().showToastShort("请选择技术方向");
            } else {
                int audioTime = mediaEditFragment.getAudioTime();
                // A negative audio time is treated as a recording still in progress and blocks the
                // submit.
                if (audioTime < 0) {
                    getAppContext().showToastShort("请先录音完成");
                } else if (!StringUtils.checkNormalWord(desc)) {
                    mediaEditFragment.setError(getString(R.string.tip_normal_string_input));
                } else {
                    Customer customer = PreferenceUtil.getInstance().getCustomer();

                    // create demand
                    demand = new Demand();
                    // The new demand holds fresh ServiceType, Technology and Customer objects
                    // built from ids only, and its location comes from the customer stored in
                    // preferences.
                    demand.setServiceType(new ServiceType(serviceType.getServiceId()));
                    demand.setTechnology(new Technology(technology.getTechId()));
                    demand.setDemandContent(desc);
                    demand.setCustomer(new Customer(customer.getCustomerId()));
                    demand.setLat(customer.getLat());
                    demand.setLng(customer.getLng());

                    new ProgressTask<ExecuteResult<Demand>>(this, "正在提交...") {
                        @Override
                        public ExecuteResult<Demand> call() throws Exception {
                            // call sends addDemand; its ExecuteResult is handed to onSuccess,
                            // which branches on the result code.
                            return getAppContext().getHttpService().addDemand(demand);
                        }

                        @Override
                        protected void onSuccess(ExecuteResult<Demand> executeResult) throws Exception {
                            switch (executeResult.getResultCode()) {
                                case SUCCESS: {
                                    // Replacing the local object with the server result gives the
                                    // demand its id, so if the upload later fails, the next submit
                                    // goes to the upload-only branch.
                                    demand = executeResult.getResult();
                                    List<String> files = mediaEditFragment.getURIs();
                                    // With no attached files, the success screen opens right away
                                    // and no upload task runs.
                                    if (files.size() > 0) {
                                        uploadFiles(demand.getDemandId(), files);
                                    } else {
                                        Intent intent = DemandSubmitSucc.generateIntent(CreateDemandActivity.this, tvTechnology.getText().toString());

                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                break;
                                // Any other result code only shows a failure toast and leaves the
                                // screen open so the user can submit again.
                                default: {
                                    showToastShort("需求提交失败");
                                }
                                break;
                            }
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Uploads the files one by one in list order inside a single task; an exception from any
     * upload ends the loop and goes to onThrowable, and only a full pass reaches onSuccess.
     */
    public void uploadFiles(final int demandId, final List<String> files) {
        new ProgressTask<Void>(this, "正在上传文件...") {
            @Override
            public Void call() throws Exception {
                HttpService httpService = getAppContext().getHttpService();

                for (String file : files) {
                    // The MIME type depends only on the extension: "rec.amr" gives audio/AMR, and
                    // any other name, such as "p.png", gives image/jpg.
                    String mimeType = file.endsWith(".amr") ? "audio/AMR" : "image/jpg";
                    // Each string must be an absolute file: URI, because new File(URI) throws
                    // IllegalArgumentException for any other form.
                    TypedFile typedFile = new TypedFile(mimeType, new File(URI.create(file)));
                    httpService.uploadDemandFile(demandId, typedFile);
                }

                return null;
            }

            @Override
            protected void onSuccess(Void executeResult) throws Exception {
                Intent intent = DemandSubmitSucc.generateIntent(CreateDemandActivity.this, tvTechnology.getText().toString());
                startActivity(intent);
                finish();
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                showToastShort("文件上传失败，点击提交可重新上传文件");
            }
        }.execute();
    }

    /**
     * A dialog with two wheels: the first lists the tech categories and the second lists the
     * technologies of the category currently shown, and the positive button reports the chosen
     * Technology to the listener.
     */
    public static class ChooseTechnologyFragment extends BaseDialogFragment {
        public static final String ARGS_TECH_CATEGORIES = "techCategories";
        private List<TechCategory> techCategories;

        public static ChooseTechnologyFragment newInstance(List<TechCategory> techCategories) {
            ChooseTechnologyFragment dialogFragment = new ChooseTechnologyFragment();
            Bundle args = new Bundle();
            // The list passed in must be Serializable at runtime, or this cast throws
            // ClassCastException.
            args.putSerializable(ARGS_TECH_CATEGORIES, (Serializable) techCategories);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reading the list from the arguments, not a field set by newInstance, keeps it
            // available when the system recreates the fragment.
            techCategories = (List<TechCategory>) getArguments().getSerializable(ARGS_TECH_CATEGORIES);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_choose_technology, null);
            initViews(view);
            return new AlertDialog.Builder(getActivity())
                .setTitle("请选择技术方向")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative index means no category is selected, so a toast is shown
                        // instead of a choice.
                        int pCurrent = wvTechCategory.getCurrentItem();
                        if (pCurrent < 0) {
                            getAppContext().showToastShort("请选择技术方向");
                        } else {
                            List<Technology> technologies = techCategories.get(pCurrent).getTechnologies();
                            // A category with a null or empty technology list produces only a
                            // toast; the AlertDialog still closes as the positive button is
                            // pressed.
                            if (technologies == null || technologies.isEmpty()) {
                                getAppContext().showToastShort("请选择技术方向");
                            } else {
                                if (listener != null) {
                                    // The technology index is safe for this category because
                                    // updateTechnologies resets the second wheel to 0 on every
                                    // category change.
                                    listener.onItemSelected(technologies.get(wvTechnology.getCurrentItem()));
                                }
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        }

        private WheelView wvTechCategory;
        private WheelView wvTechnology;

        private void initViews(View view) {
            wvTechCategory = (WheelView) view.findViewById(R.id.wvTechCategory);
            // The category wheel shows the categories in their list order, and index i on the
            // wheel maps back to techCategories.get(i).
            wvTechCategory.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), techCategories.toArray(new TechCategory[techCategories.size()])));

            wvTechnology = (WheelView) view.findViewById(R.id.wvTechnology);

            wvTechCategory.setVisibleItems(7);
            wvTechnology.setVisibleItems(7);

            // Each movement of the category wheel rebuilds the technology wheel for the new
            // category.
            wvTechCategory.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateTechnologies();
                }
            });

            // Fills the technology wheel for the category shown at start, before any wheel
            // movement.
            updateTechnologies();
        }

        private void updateTechnologies() {
            int pCurrent = wvTechCategory.getCurrentItem();
            List<Technology> technologies = techCategories.get(pCurrent).getTechnologies();
            // A null technology list is shown as an empty wheel rather than failing in toArray.
            if (technologies == null) {
                technologies = new ArrayList<>();
            }

            wvTechnology.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), technologies.toArray(new Technology[technologies.size()])));
            // Resets to the first row so the old index cannot point past the end of a shorter
            // list.
            wvTechnology.setCurrentItem(0);
        }

        public void setOnItemSelectedListener(OnItemSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * When no listener is set, confirming a valid choice has no effect.
         */
        private OnItemSelectedListener listener;

        public static interface OnItemSelectedListener {
            void onItemSelected(Technology technology);
        }
    }
}
