/*
 * Shows an order's written service report and its attached audio and images. setOrderView fills
 * it: the report text goes to a TextView and the order's file records go to the embedded
 * MediaView.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.vo.FileInfo;

import java.util.List;

public class ServiceReportView extends LinearLayout {

    private TextView tvReport;

    private MediaView mediaView;

    public ServiceReportView(Context context) {
        super(context);
        initViews(context);
    }

    public ServiceReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ServiceReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.service_report_view, this, true);
        tvReport = (TextView) findViewById(R.id.tvReport);
        mediaView = (MediaView) findViewById(R.id.mediaView);
    }

    public void setOrderView(OrderView orderView) {
        String report = orderView.getReport();
        // A blank report sets empty text, so a reused view does not keep the previous order's
        // report.
        if (StringUtils.isNotBlank(report)) {
            tvReport.setText(report);
        } else {
            tvReport.setText("");
        }

        List<FileInfo> fileInfos = orderView.getFileInfos();
        mediaView.setFileInfos(fileInfos);
    }

    /**
     * Forwards to the media view so the attached audio can be stopped from outside this view.
     */
    public void stopMusic() {
        mediaView.stopMusic();
    }
}
