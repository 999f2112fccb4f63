package com.obrira.kuke.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.ui.common.fragment.BaseFragment;

import java.util.List;

/**
 * 地图顶部信息（客户模式）：附近的专家数
 */
public class DeveloperMapInfoFragment extends BaseFragment {

    private List<Customer> experts;
    private TextView tvInfo;

    /**
     * Seed before the fragment is attached.
     */
    public void setExperts(List<Customer> experts) {
        this.experts = experts;
    }

    /**
     * After each fetch; may arrive before the view exists.
     */
    public void setInfo(List<Customer> experts) {
        this.experts = experts;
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
            tvInfo.setText(experts == null ? "正在查找附近的专家…" : "附近有" + experts.size() + "位专家");
        }
    }
}
