/*
 * Shows the promotions stored by PromotionDao in a pull-to-refresh list. The list loads once on
 * the first onStart after creation and again on each swipe. Every promotion loaded is marked as
 * read and saved back. When the query returns nothing, a toast appears and the jump layout is
 * shown in place of the list.
 */
package com.obrira.kuke.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.sqlite.PromotionDao;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.dashboard.adapter.KookerAdapter;

import java.util.List;

public class KookerActivity extends BaseActivity {

    private LinearLayout jumpLayout;
    private SwipeRefreshLayout swipe;
    private int lastVisibleItem;
    private KookerAdapter adapter;

    /**
     * Set true at the end of onCreate and cleared by onStart, so the data loads once per creation
     * rather than each time the screen returns to the foreground.
     */
    private boolean first = false;

    public static Intent generateIntent(Context context) {
        return new Intent(context, KookerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kooker_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        jumpLayout = (LinearLayout) findViewById(R.id.jump_layout);

        swipe = (SwipeRefreshLayout) findViewById(R.id.kooker_scroll_view);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swiping to refresh is allowed only while the first row is fully visible. When no
                // row is fully visible the position is -1, which also disables it.
                swipe.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        adapter = new KookerAdapter(this);
        recycler.setAdapter(adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());
        first = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (first) {
            refreshData();
            first = false;
        }
    }

    public void refreshData() {
        // onPreExecute starts the spinner and opens the DAO. call queries the table sorted on
        // createTime, with the DAO's flag set to false. onSuccess marks and shows the rows, and
        // onFinally stops the spinner.
        new JupiterAsyncTask<List<Promotion>>(this) {

            PromotionDao dao;

            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
                swipe.setRefreshing(true);
                dao = new PromotionDao(KookerActivity.this.getBaseContext());
            }

            @Override
            public List<Promotion> call() throws Exception {
                return dao.queryForAll("createTime", false);
            }

            @Override
            protected void onSuccess(List<Promotion> result) throws Exception {
                if (result != null && result.size() > 0) {
                    // Each row is flagged as read and written back before it is shown.
                    for (Promotion promotion : result) {
                        promotion.setReaded(true);
                        dao.update(promotion);
                    }
                    //如果有数据，则显示数据主页
                    adapter.set(result);
                    jumpLayout.setVisibility(View.GONE);
                } else {
                    Toasts.showToastInfoShort(KookerActivity.this, "感谢您对酷客活动的关注，酷客暂未举行活动");
                    jumpLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                swipe.setRefreshing(false);
            }
        }.execute();
    }
}
