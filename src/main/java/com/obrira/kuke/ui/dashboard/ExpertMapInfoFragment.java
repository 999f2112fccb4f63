package com.obrira.kuke.ui.dashboard;

import com.obrira.kuke.entity.Demand;

import java.util.List;

/**
 * 地图顶部信息（专家模式）：附近的需求数
 */
public class ExpertMapInfoFragment extends MapInfoFragment<Demand> {

    /**
     * Seed before the fragment is attached.
     */
    public void setDemands(List<Demand> demands) {
        items = demands;
    }

    @Override
    protected String describe(List<Demand> demands) {
        return demands == null ? "正在查找附近的需求…" : "附近有" + demands.size() + "个需求";
    }
}
