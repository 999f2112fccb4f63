/*
 * Lets the user narrow a search by radius, service type, technology category and technologies,
 * starting from a GeometryQuery passed in the intent or, if none is given, one built from the
 * stored customer with a 5000 radius. onCreate picks the radius button and starts two network
 * loads. One load adds service radio buttons and the other fills the category list, each
 * preselecting what the query already holds. Choosing a category fills the technology grid, and
 * checkbox state lives on the Technology objects. Pressing OK returns the choices as intent extras
 * and also saves their names in the "filter" SharedPreferences, but only when both loads have
 * finished.
 */
package com.obrira.kuke.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterBaseAdapter;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.GeometryQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.client.Response;

public class FilterActivity extends BaseActivity {

    private RadioGroup rangeRG;

    private RadioGroup rgService;

    private ListView listView;

    private ArrayAdapter<TechCategory> techCategoryAdapter;

    private TechnologyAdapter technologyAdapter;

    /**
     * Set at the end of the service type callback; together with techCategoryLoaded it decides
     * whether OK returns a result.
     */
    private boolean serviceTypeLoaded = false;

    private boolean techCategoryLoaded = false;

    /**
     * 最后选择的类别位置，如该值为-1，则表示表示初始状态，或者不存在最后的选择位置
     */
    private int oldCheckPosition = -1;

    public static final String EXTRA_GEOMETRY_QUERY = "geometryQuery";

    public static final String INTENT_RADIUS = "radius";

    public static final String INTENT_TECH_CATEGORY = "techGategory";
    public static final String INTENT_SERVICE_TYPE = "serviceType";
    public static final String INTENT_TECHNOLOGIES = "technologies";

    private GeometryQuery geometryQuery;

    /**
     * Null until the service type call succeeds; getSelectedServiceType returns null while it is
     * unset.
     */
    private List<ServiceType> serviceTypes;

    public static final String SHARE_PREFERENCE_NAME = "filter";
    private SharedPreferences filter;

    public static Intent generateIntent(Context context, GeometryQuery geometryQuery) {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra(EXTRA_GEOMETRY_QUERY, geometryQuery);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        geometryQuery = (GeometryQuery) getIntent().getSerializableExtra(EXTRA_GEOMETRY_QUERY);

        if (geometryQuery == null) {
            geometryQuery = generateGeometryQuery();
        }

        // Holds the display names written by getData under the keys Radius, CategoryName,
        // ServiceName and TechName.
        filter = getAppContext().getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);

        initViews();


        int range = geometryQuery.getRadius();

        int checkId;
        // Maps the query radius to a button. Any value not listed, such as 3000 or the -1 that rb1
        // yields, selects rb1; pressing OK on rb1 returns -1.
        switch (range) {
            case 2000:
                checkId = R.id.rb2;
                break;
            case 5000:
                checkId = R.id.rb3;
                break;
            case 10000:
                checkId = R.id.rb4;
                break;
            case 20000:
                checkId = R.id.rb5;
                break;
            default:
                checkId = R.id.rb1;
                break;
        }

        rangeRG.check(checkId);

        getAppContext().getHttpService().getAllServiceTypes(new AppCallback<List<ServiceType>>(this) {
            @Override
            public void success(List<ServiceType> serviceTypes, Response response) {
                // Adds an id-0 entry and sorts the list by id in ascending order, so the entry
                // lands at index 0 unless a real id is negative. getData later saves id 0 as an
                // empty ServiceName.
                ServiceType service = new ServiceType();
                service.setServiceId(0);
                service.setServiceName("不限");
                serviceTypes.add(service);
                Collections.sort(serviceTypes, new Comparator<ServiceType>() {
                    @Override
                    public int compare(ServiceType lhs, ServiceType rhs) {
                        return Integer.valueOf(lhs.getServiceId()).compareTo(Integer.valueOf(rhs.getServiceId()));
                    }
                });
                FilterActivity.this.serviceTypes = serviceTypes;

                Resources res = getResources();
                // The loop starts at 1, so the entry at index 0 gets no button here.
                // getSelectedServiceType maps a button's child index in rgService straight to an
                // index in this list, so child i must match entry i.
                for (int i = 1; i < serviceTypes.size(); i++) {
                    ServiceType serviceType = serviceTypes.get(i);
                    RadioButton radioButton = new RadioButton(FilterActivity.this);

                    radioButton.setBackgroundResource(R.drawable.btn_filter_distance);

                    radioButton.setButtonDrawable(R.color.transparent);

                    radioButton.setGravity(Gravity.CENTER);
                    radioButton.setText(serviceType.getServiceName());
                    ColorStateList csl = res.getColorStateList(R.color.filter_radio_font_color);
                    radioButton.setTextColor(csl);
                    radioButton.setPadding((int) res.getDimension(R.dimen.filter_radio_pading), radioButton.getPaddingTop(), (int) res.getDimension(R.dimen.filter_radio_pading), radioButton.getPaddingBottom());
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins((int) res.getDimension(R.dimen.filter_radio_margin), 0, 0, 0);
                    // RadioGroup gives an id to any child added without one, which is why the
                    // check by getId comes after addView.
                    rgService.addView(radioButton, params);
                    if(geometryQuery.getServiceId() == serviceType.getServiceId()){
                        rgService.check(radioButton.getId());
                    }
                }

                //只有在serviceTypes与ListView的TechCategories全部加载完成后，才返回筛选结果
                serviceTypeLoaded = true;
            }
        });


        getAppContext().getHttpService().getAllTechCategories(new AppCallback<List<TechCategory>>(this) {
            @Override
            public void success(List<TechCategory> techCategories, Response response) {
                techCategoryAdapter.addAll(techCategories);

                // A category id of 0 means the query names no category, so nothing is preselected
                // and the grid stays empty.
                int categoryId = geometryQuery.getCategoryId();
                if (categoryId != 0) {
                    for (int i = 0; i < techCategories.size(); i++) {
                        if (techCategories.get(i).getCategoryId() == categoryId) {
                            listView.setItemChecked(i, true);
                            // oldCheckPosition is set before refreshGrid, because refreshGrid
                            // clears the grid while the value is still -1.
                            oldCheckPosition = i;
                            refreshGrid(i);
                            break;
                        }
                    }
                }
                //只有在serviceTypes与ListView的TechCategories全部加载完成后，才返回筛选结果
                techCategoryLoaded = true;
            }
        });


    }

    private void initViews() {
        rangeRG = (RadioGroup) findViewById(R.id.rangeRG);
        rgService = (RadioGroup) findViewById(R.id.rgService);

        listView = (ListView) findViewById(R.id.listView);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        techCategoryAdapter = new ArrayAdapter<TechCategory>(this, R.layout.filter_list_item);

        listView.setAdapter(techCategoryAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the checked row again unchecks it; refreshGrid then sees -1, clears
                // every technology flag in that category and empties the grid.
                if (oldCheckPosition == position) {//实现取消选择功能
                    listView.setItemChecked(position, false);
                    oldCheckPosition = -1;
                } else {
                    listView.setItemChecked(position, true);
                    oldCheckPosition = position;
                }

                refreshGrid(position);
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridView);
        technologyAdapter = new TechnologyAdapter();

        gridView.setAdapter(technologyAdapter);
    }

    public static GeometryQuery generateGeometryQuery() {
        GeometryQuery query = new GeometryQuery();

        Customer customer = PreferenceUtil.getInstance().getCustomer();

        query.setCustomerId(PreferenceUtil.getInstance().getCustomerId());
        if (customer != null) {
            query.setLat(customer.getLat());
            query.setLng(customer.getLng());
        }
        //初始化范围
        query.setRadius(5000);
        return query;
    }

    /**
     * Each call resets the checked flags of the category's technologies from the query's techId
     * array, so a tick made before switching to another category is lost. Only the category on
     * show adds to getSelectedTechnologies.
     */
    public void refreshGrid(int position) {
        TechCategory techCategory = techCategoryAdapter.getItem(position);

        List<Technology> technologies = techCategory.getTechnologies();

        // The grid is cleared when the category has no technologies or no category is selected.
        // Flags are cleared too, so showing the category again restores only the query's choices.
        if (technologies == null || technologies.isEmpty() || oldCheckPosition == -1) {
            if (technologies != null) {
                for (Technology technology : technologies) {
                    technology.setChecked(false);
                }
            }
            technologyAdapter.clear();
        } else {
            for (Technology technology : technologies) {
                technology.setChecked(isTechnologyChecked(technology.getTechId()));
            }
            technologyAdapter.setItems(technologies);
        }
    }

    /**
     * Linear search of the query's techId array; a null array gives false.
     */
    public boolean isTechnologyChecked(int techId) {
        int techIds[] = geometryQuery.getTechId();
        if (techIds != null) {
            for (int i : techIds) {
                if (i == techId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean result = true;
        if (item.getItemId() == R.id.action_ok) {
            // If either load has not finished, no result is set and the activity closes with the
            // default canceled result.
            if (serviceTypeLoaded && techCategoryLoaded) {
                setResult(RESULT_OK, getData());
            }
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Builds the result and saves the same choices by name, committing each edit on its own. An
     * empty category or service (id 0) is saved as an empty string.
     */
    public Intent getData() {
        Intent intent = new Intent();

        intent.putExtra(INTENT_RADIUS, getSelectedRadius());

        filter.edit().putInt("Radius", getSelectedRadius()).commit();

        int position = listView.getCheckedItemPosition();

        if (position != ListView.INVALID_POSITION) {
            intent.putExtra(INTENT_TECH_CATEGORY, techCategoryAdapter.getItem(position));
            filter.edit().putString("CategoryName",techCategoryAdapter.getItem(position).getCategoryName()).commit();
        }else {
            filter.edit().putString("CategoryName","").commit();
        }

        ServiceType serviceType = getSelectedServiceType();
        if (serviceType != null) {

            intent.putExtra(INTENT_SERVICE_TYPE, serviceType);
            if(serviceType.getServiceId()!=0){
                filter.edit().putString("ServiceName",serviceType.getServiceName()).commit();
            }else {
                filter.edit().putString("ServiceName","").commit();
            }
        }
        List<Technology> technologies = getSelectedTechnologies();
        if (technologies.size() > 0) {
            intent.putExtra(INTENT_TECHNOLOGIES, (Serializable)technologies);

            Set<String> strings = new HashSet<String>();
            for(int i=0;i<technologies.size();i++){
                strings.add(technologies.get(i).getTechName());
            }
            // Stores the names of the checked technologies; duplicate names collapse into one
            // entry of the set.
            filter.edit().putStringSet("TechName",strings).commit();
        }else {
            // With no technology checked, the extra is set to null and the TechName key is
            // removed, since putting a null set works like remove.
            intent.putExtra(INTENT_TECHNOLOGIES, (Serializable)null);
            filter.edit().putStringSet("TechName",null).commit();
        }

        return intent;
    }

    /**
     * rb1 gives -1. If no button is checked, the result falls back to 5000, the same default as
     * generateGeometryQuery.
     */
    public int getSelectedRadius() {
        int radio;
        int checkId = rangeRG.getCheckedRadioButtonId();
        switch (checkId) {
            case R.id.rb1:
                radio = -1;
                break;
            case R.id.rb2:
                radio = 2000;
                break;
            case R.id.rb3:
                radio = 5000;
                break;
            case R.id.rb4:
                radio = 10000;
                break;
            case R.id.rb5:
                radio = 20000;
                break;
            default:
                radio = 5000;
                break;
        }
        return radio;
    }

    public ServiceType getSelectedServiceType() {
        int checkId = rgService.getCheckedRadioButtonId();
        if (checkId == View.NO_ID || serviceTypes == null) {
            return null;
        }

        // Finds the checked button's position among the children and returns the service at that
        // same index.
        for (int i = 0; i < rgService.getChildCount(); i++) {
            View rb = rgService.getChildAt(i);
            if (rb.getId() == checkId) {
                return serviceTypes.get(i);
            }
        }
        return null;
    }

    public List<Technology> getSelectedTechnologies() {
        List<Technology> technologies = new ArrayList<>();
        // Reads the flags set by the checkbox listeners in TechnologyAdapter, so the result
        // reflects only the category shown in the grid.
        for (Technology technology : technologyAdapter.getItems()) {
            if (technology.isChecked()) {
                technologies.add(technology);
            }
        }
        return technologies;
    }

    public class TechnologyAdapter extends JupiterBaseAdapter<Technology> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.grid_item_technology, null);
            }

            final Technology technology = getItem(position);

            // The inflated grid item is itself the CheckBox, so convertView is cast directly.
            CheckBox checkBox = (CheckBox) convertView;
            checkBox.setText(technology.getTechName());
            // A reused box still has the listener of its previous technology: it goes before the state is set.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(technology.isChecked());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the state back to the shared Technology object, where
                    // getSelectedTechnologies reads it.
                    technology.setChecked(isChecked);
                }
            });

            return convertView;
        }
    }
}
