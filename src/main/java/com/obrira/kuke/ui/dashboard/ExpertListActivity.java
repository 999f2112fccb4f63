package com.obrira.kuke.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.DividerItemDecoration;
import com.obrira.kuke.ui.dashboard.adapter.ExpertRecyclerAdapter;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;
import com.obrira.kuke.ui.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the given experts (online first, then nearest). A tap opens the expert's details; a
 * "demandId" extra from the caller (bids on a demand) is passed on to them.
 */
public class ExpertListActivity extends BaseActivity implements OnItemClickListener {

    private static final String EXPERTS = "experts";

    private ExpertRecyclerAdapter adapter;
    private int demandId;

    public static Intent generateIntent(Context context, List<Customer> experts) {
        Intent intent = new Intent(context, ExpertListActivity.class);
        intent.putExtra(EXPERTS, new ArrayList<Customer>(experts));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("专家列表");

        demandId = getIntent().getIntExtra(ExpertDetailActivity.DEMAND_ID, -1);
        @SuppressWarnings("unchecked")
        List<Customer> experts = (List<Customer>) getIntent().getSerializableExtra(EXPERTS);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new ExpertRecyclerAdapter(this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.set(experts);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = ExpertDetailActivity.generateIntent(this, adapter.get(position));
        if (demandId > 0) {
            intent.putExtra(ExpertDetailActivity.DEMAND_ID, demandId);
        }
        startActivity(intent);
    }
}
