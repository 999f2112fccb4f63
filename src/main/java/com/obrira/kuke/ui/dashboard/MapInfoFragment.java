package com.obrira.kuke.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.fragment.BaseFragment;

import java.util.List;

/**
 * 地图顶部信息：附近找到的条数，由模式决定说法
 */
public abstract class MapInfoFragment<T> extends BaseFragment {

    protected List<T> items;
    private TextView tvInfo;

    /**
     * After each fetch; may arrive before the view exists.
     */
    public void setInfo(List<T> items) {
        this.items = items;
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
            tvInfo.setText(describe(items));
        }
    }

    /** The strip's text; items is null until the first fetch answers. */
    protected abstract String describe(List<T> items);
}
