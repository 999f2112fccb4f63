/*
 * Shows a skill passed in the intent, read-only: the service name as the title, the technology
 * name, the formatted price, the remark and the attached files through MediaView. onCreate reads
 * the extra, sets up the toolbar with an up arrow, then fills the views.
 */
package com.obrira.kuke.ui.mine.skill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.MediaView;

public class SkillDetailActivity extends BaseActivity {
    TextView tvTitle;
    TextView tvTechName;
    TextView tvPrice;
    TextView tvContent;
    MediaView mediaView;
    public static final String EXTRA_SKILL = "skill";
    private Skill skill;

    public static Intent generateIntent(Context context, Skill skill) {
        Intent intent = new Intent(context, SkillDetailActivity.class);
        // The literal key equals EXTRA_SKILL, which onCreate reads back.
        intent.putExtra("skill", skill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_skill);
        skill = (Skill) getIntent().getSerializableExtra(EXTRA_SKILL);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTechName = (TextView) findViewById(R.id.tvTechName);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvContent = (TextView) findViewById(R.id.tvContent);
        mediaView = (MediaView) findViewById(R.id.mediaView);

        // With no skill the views stay empty. A present skill must have a service type and a
        // technology, because both are read here.
        if (skill != null) {
            tvTitle.setText(skill.getServiceType().getServiceName());
            tvTechName.setText(skill.getTechnology().getTechName());
            // The price_is string resource formats the price it is given as an argument.
            tvPrice.setText(getString(R.string.price_is, skill.getPrice()));
            tvContent.setText(skill.getRemark());

            mediaView.setFileInfos(skill.getFileInfos());
        }
    }

}
