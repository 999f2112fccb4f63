package com.obrira.kuke.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.dashboard.adapter.DemandRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the given demands for an expert to bid on; the rows carry their own bid, chat and
 * add-contact buttons.
 */
public class DemandListActivity extends BaseActivity {

    private static final String DEMANDS = "demands";

    public static Intent generateIntent(Context context, List<Demand> demands) {
        Intent intent = new Intent(context, DemandListActivity.class);
        intent.putExtra(DEMANDS, new ArrayList<Demand>(demands));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("需求列表");

        @SuppressWarnings("unchecked")
        List<Demand> demands = (List<Demand>) getIntent().getSerializableExtra(DEMANDS);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DemandRecyclerAdapter adapter = new DemandRecyclerAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.set(demands);
    }
}
