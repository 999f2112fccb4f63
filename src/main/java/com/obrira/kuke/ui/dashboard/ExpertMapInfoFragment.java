package com.obrira.kuke.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.ui.common.fragment.BaseFragment;

import java.util.List;

/**
 * 地图顶部信息（专家模式）：附近的需求数
 */
public class ExpertMapInfoFragment extends BaseFragment {

    private List<Demand> demands;
    private TextView tvInfo;

    /**
     * Seed before the fragment is attached.
     */
    public void setDemands(List<Demand> demands) {
        this.demands = demands;
    }

    /**
     * After each fetch; may arrive before the view exists.
     */
    public void setInfo(List<Demand> demands) {
        this.demands = demands;
        showInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tvInfo = (TextView) inflater.inflate(R.layout.fragment_map_info, container, false);
        showInfo();
        return tvInfo;
    }

    private void showInfo() {
        if (tvInfo != null) {
            tvInfo.setText(demands == null ? "正在查找附近的需求…" : "附近有" + demands.size() + "个需求");
        }
    }
}
