package com.obrira.kuke.ui.mine.order.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.vo.ExecuteResult;

import java.io.File;
import java.net.URI;

import de.greenrobot.event.EventBus;
import retrofit.mime.TypedFile;

/**
 * 专家补写服务报告：文字加照片、录音
 */
public class ServiceReportActivity extends BaseActivity {

    public static final String EXTRA_ORDER_BILL = "orderBill";

    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, ServiceReportActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    private OrderView orderBill;
    private MediaEditFragment mediaEditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_report);
        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("服务报告");

        ((CustomOrderView) findViewById(R.id.customOrderView)).setOrderView(orderBill, true);
        mediaEditFragment = (MediaEditFragment) getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment);
        mediaEditFragment.setBackground(R.drawable.border_shape);
    }

    public void onSubmitClick(View view) {
        final String report = mediaEditFragment.getDesc();
        if (StringUtils.isBlank(report) || !StringUtils.checkNormalWord(report)) {
            mediaEditFragment.setError(getString(R.string.tip_normal_string_input));
            return;
        }

        new ProgressTask<ExecuteResult>(this, "正在提交服务报告...") {

            @Override
            public ExecuteResult call() throws Exception {
                final HttpService httpService = getAppContext().getHttpService();
                // Files go up one at a time before the report text, as in FinishServiceActivity.
                for (String uri : mediaEditFragment.getURIs()) {
                    String mimeType = "image/jpg";
                    if (uri.endsWith(".amr")) {
                        mimeType = "audio/AMR";
                    }
                    httpService.uploadServiceReportFile(orderBill.getOrderId(), new TypedFile(mimeType, new File(URI.create(uri))));
                }
                return httpService.serviceReport(orderBill.getOrderId(), report);
            }

            @Override
            protected void onSuccess(ExecuteResult executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        showToastShort("提交服务报告成功");
                        // The order lists reload, so the order no longer opens this form.
                        EventBus.getDefault().post(new RefreshOrderEvent());
                        finish();
                        break;
                    default:
                        showToastShort("提交服务报告失败");
                        break;
                }
            }
        }.execute();
    }
}
