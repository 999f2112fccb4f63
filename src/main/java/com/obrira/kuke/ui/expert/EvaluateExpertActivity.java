/*
 * Shows an expert's rating summary with tabbed lists of their evaluations below it. The activity
 * reads the expert from the intent, fills rating bars and texts for the overall, description,
 * service and response scores, and adds a TabsFragment on a fresh start. TabsFragment builds four
 * EvaluationsFragment pages, each given the expert in its arguments; the medium and bad pages also
 * carry a Score under the key score. Whenever a tab is selected, it posts a PageSelectedEvent
 * tagged evaluations.
 */
package com.obrira.kuke.ui.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.meta.Score;
import com.obrira.kuke.events.PageSelectedEvent;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.SlidingTabsFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import de.greenrobot.event.EventBus;

public class EvaluateExpertActivity extends BaseActivity {

    public static final String EXTRA_EXPERT = "expert";
    private Customer expert;
    private TextView tvAvgScore;
    private TextView tvNum;
    private TextView tvDescScore;
    private TextView tvServiceScore;
    private TextView tvResponseScore;
    private RatingBar rBarAvg;
    private RatingBar rBarDesc;
    private RatingBar rBarService;
    private RatingBar rBarResponse;

    public static Intent getIntent(Context context, Customer expert) {
        Intent intent = new Intent(context, EvaluateExpertActivity.class);
        intent.putExtra(EXTRA_EXPERT, expert);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_expert);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        expert = (Customer) getIntent().getSerializableExtra(EXTRA_EXPERT);
        initViews();
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing TabsFragment; adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, TabsFragment.newInstance(expert)).commit();
        }
    }

    private void initViews() {
        tvAvgScore = (TextView) findViewById(R.id.tvAvgScore);
        tvNum = (TextView) findViewById(R.id.tvNum);
        tvDescScore = (TextView) findViewById(R.id.tvDescScore);
        tvServiceScore = (TextView) findViewById(R.id.tvServiceScore);
        tvResponseScore = (TextView) findViewById(R.id.tvResponseScore);
        rBarAvg = (RatingBar) findViewById(R.id.rBarAvg);
        rBarDesc = (RatingBar) findViewById(R.id.rBarDesc);
        rBarService = (RatingBar) findViewById(R.id.rBarService);
        rBarResponse = (RatingBar) findViewById(R.id.rBarResponse);

        // Every score comes straight from the Customer passed in the intent; nothing on this
        // screen is loaded from the server.
        rBarAvg.setRating(expert.getScore());
        tvAvgScore.setText(getString(R.string.score_is, expert.getScore()));
        rBarDesc.setRating(expert.getDescScore());
        tvDescScore.setText(getString(R.string.score_is, expert.getDescScore()));
        rBarService.setRating(expert.getServiceScore());
        tvServiceScore.setText(getString(R.string.score_is, expert.getServiceScore()));
        rBarResponse.setRating(expert.getResponseScore());
        tvResponseScore.setText(getString(R.string.score_is, expert.getResponseScore()));
        tvNum.setText(expert.getEvaluationNum() + "个评价");
    }


    /**
     * Gets the expert through its arguments Bundle rather than a constructor, so a
     * system-recreated instance still finds it in onCreate.
     */
    public static class TabsFragment extends SlidingTabsFragment {
        private Customer expert;

        public static TabsFragment newInstance(Customer expert) {
            TabsFragment fragment = new TabsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_EXPERT, expert);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments() must be non-null here; newInstance is the shown way of setting the
            // arguments.
            expert = (Customer) getArguments().getSerializable(EXTRA_EXPERT);
        }

        /**
         * A new Bundle is made for each page, so pages do not share argument objects. The first
         * page carries no score key.
         */
        @Override
        protected void populateTabs(FragmentPagerItems pages) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(EXTRA_EXPERT, expert);
            pages.add(FragmentPagerItem.of("全部", EvaluationsFragment.class, arguments));

            arguments = new Bundle();
            arguments.putSerializable(EXTRA_EXPERT, expert);
            pages.add(FragmentPagerItem.of("好评", EvaluationsFragment.class, arguments));
            arguments.putSerializable("score", Score.GOOD);

            arguments = new Bundle();
            arguments.putSerializable(EXTRA_EXPERT, expert);
            arguments.putSerializable("score", Score.PLAIN);
            pages.add(FragmentPagerItem.of("中评", EvaluationsFragment.class, arguments));

            arguments = new Bundle();
            arguments.putSerializable(EXTRA_EXPERT, expert);
            arguments.putSerializable("score", Score.BAD);
            pages.add(FragmentPagerItem.of("差评", EvaluationsFragment.class, arguments));
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setTabBackgroundColor(getResources().getColor(R.color.black_cc));
        }

        /**
         * Posts the selected position with the evaluations tag, so subscribers on the default
         * EventBus can tell these tab changes apart by tag.
         */
        @Override
        public void onPageSelected(int position) {
            EventBus.getDefault().post(new PageSelectedEvent("evaluations", position));
        }
    }
}
