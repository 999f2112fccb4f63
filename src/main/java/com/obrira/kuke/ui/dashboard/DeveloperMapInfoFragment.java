package com.obrira.kuke.ui.dashboard;

import com.obrira.kuke.entity.Customer;

import java.util.List;

/**
 * 地图顶部信息（客户模式）：附近的专家数
 */
public class DeveloperMapInfoFragment extends MapInfoFragment<Customer> {

    /**
     * Seed before the fragment is attached.
     */
    public void setExperts(List<Customer> experts) {
        items = experts;
    }

    @Override
    protected String describe(List<Customer> experts) {
        return experts == null ? "正在查找附近的专家…" : "附近有" + experts.size() + "位专家";
    }
}
