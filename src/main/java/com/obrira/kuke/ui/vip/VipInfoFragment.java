/*
 * Shows one VIP's profile: the VipInfo passed in the fragment arguments supplies an introduction
 * image, loaded through the shared ImageLoader with the app's default options, and ten labelled
 * text rows. Each row is written by show. The view is filled once, in onCreateView, and nothing is
 * kept in fields.
 */
package com.obrira.kuke.ui.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.VipInfo;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.dashboard.VipDetailInfo;

/**
 * The "关于TA" tab of VipDetailInfo: the VIP's introduction, read from the "vip_expert" argument.
 */
public class VipInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_info, container, false);
        // The arguments must hold a VipInfo stored under ARGS_EXPERT before the fragment is
        // created, because the result is cast and used without a check.
        VipInfo vipInfo = (VipInfo) getArguments().getSerializable(VipDetailInfo.TabsFragment.ARGS_EXPERT);

        ImageLoader.getInstance().displayImage(vipInfo.getVipIntroductionImage(),
                (ImageView) view.findViewById(R.id.vip_info_image), AppContext.defaultDisplayImageOptions);
        show(view, R.id.vip_info_position, "职位：", vipInfo.getPosition());
        show(view, R.id.vip_info_work_year, "工作年限：", vipInfo.getWorkYear());
        show(view, R.id.vip_info_price, "服务价格：", vipInfo.getServicePrice());
        show(view, R.id.vip_info_response_time, "响应时间：", vipInfo.getResponseTime());
        show(view, R.id.vip_info_address, "地址：", vipInfo.getAddress());
        show(view, R.id.vip_info_industry, "所在行业：", vipInfo.getVipIntroductionIndustry());
        show(view, R.id.vip_info_technology, "擅长技术：", vipInfo.getVipIntroductionTechnology());
        show(view, R.id.vip_info_projects, "项目经验：", vipInfo.getVipIntroductionProjects());
        show(view, R.id.vip_info_content, "个人简介：", vipInfo.getVipIntroductionContent());
        show(view, R.id.vip_info_about, "关于TA：", vipInfo.getVipIntroductionAbout());
        return view;
    }

    /**
     * Prefixes the value with its label, and a null value shows the label alone. For example, a
     * null address leaves the row reading "地址：".
     */
    private void show(View view, int id, String label, String value) {
        ((TextView) view.findViewById(id)).setText(label + (value == null ? "" : value));
    }
}
