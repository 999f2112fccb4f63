/*
 * Closes out a service for the expert. It shows the order's begin and end times and pause minutes,
 * prefills the billed hours from the order, and recomputes the refund or top-up and the total as
 * the hours are edited. On confirm, it checks the hours and the report text, uploads each attached
 * media file, and then calls finishOrder with the hours converted to minutes. On success it
 * broadcasts the finish, returns to the dashboard and closes.
 */
package com.obrira.kuke.ui.mine.order.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.vo.ExecuteResult;

import java.io.File;
import java.net.URI;
import java.util.Date;

import retrofit.mime.TypedFile;

public class FinishServiceActivity extends BaseActivity {

    /**
     * Key for the OrderView extra. ExpertTimeActivity.endTime fills it with the order the server
     * returned when timing ended.
     */
    public static final String EXTRA_ORDER_BILL = "orderBill";

    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, FinishServiceActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    private OrderView orderBill;
    private CustomOrderView customOrderView;
    private TextView tvBeginServiceTime;
    private TextView tvEndServiceTime;
    private TextView tvServicePauseTime;
    private TextView tvChangePrice;
    private TextView tvTotal;

    private EditText etHours;
    private MediaEditFragment mediaEditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_service);
        this.orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        customOrderView.setOrderView(orderBill);

        final Date beginServiceTime = orderBill.getBeginServiceTime();
        final Date endServiceTime = orderBill.getEndServiceTime();
        tvBeginServiceTime.setText(CalendarUtils.formatTime(beginServiceTime));
        tvEndServiceTime.setText(CalendarUtils.formatTime(endServiceTime));

        // The initial billed hours come from the order, and the same value fills etHours and feeds
        // the first updatePrice call.
        final int hours = orderBill.calcHours();

        etHours.setText("" + hours);
        tvServicePauseTime.setText(orderBill.calcPauseMinutes() + " 分钟");

        etHours.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String num = editable.toString();
                try {
                    final int hours = Integer.parseInt(num);
                    updatePrice(hours);
                } catch (NumberFormatException e) {
                }
            }
        });
        updatePrice(hours);
    }

    /**
     * Compares the money paid with the price of the billed hours. With price 100, money 300 and
     * buyHour 3: 2 hours gives a refund of 100; 3 hours gives backMoney 0 and diffHours 0, so a
     * top-up of 0 is shown; 5 hours gives a top-up of 2 × 100 = 200. The line is hidden only when
     * backMoney is not positive but diffHours still is.
     */
    public void updatePrice(int hours) {
        final int backMoney = orderBill.getMoney() - orderBill.getPrice() * hours;
        int diffHours = orderBill.getBuyHour() - hours;

        if (backMoney > 0) {
            tvChangePrice.setVisibility(View.VISIBLE);
            tvChangePrice.setText("退款给客户：￥" + backMoney);
        } else if (diffHours <= 0) {
            tvChangePrice.setVisibility(View.VISIBLE);
            tvChangePrice.setText("客户补差：￥" + Math.abs(diffHours) * orderBill.getPrice());
        } else {
            tvChangePrice.setVisibility(View.INVISIBLE);
        }

        // The total is price × hours whichever branch above was taken.
        tvTotal.setText("共合计：￥" + orderBill.getPrice() * hours);
    }

    private void initViews() {
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        tvBeginServiceTime = (TextView) findViewById(R.id.tvBeginServiceTime);
        tvEndServiceTime = (TextView) findViewById(R.id.tvEndServiceTime);
        tvServicePauseTime = (TextView) findViewById(R.id.tvServicePauseTime);
        tvChangePrice = (TextView) findViewById(R.id.tvChangePrice);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        etHours = (EditText) findViewById(R.id.etHours);
        // The media fragment comes from the layout. It supplies the report text and the attached
        // file URIs that onConfirmClick uses.
        mediaEditFragment = (MediaEditFragment) getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment);
        mediaEditFragment.setBackground(R.drawable.border_shape);
    }

    /**
     * Both checks run before any request, so an hours error and a report error can show at the
     * same time. The request is sent only when both pass.
     */
    public void onConfirmClick(View view) {
        final String hours = etHours.getText().toString();
        final String report = mediaEditFragment.getDesc();

        boolean pass = true;

        if (StringUtils.isBlank(hours)) {
            etHours.setError("请输入时间");
            pass = false;
        } else {
            try {
                Integer.parseInt(hours);
            } catch (NumberFormatException e) {
                etHours.setError("设置的时间不正确");
                pass = false;
            }
        }
        if (!StringUtils.checkNormalWord(report)) {
            mediaEditFragment.setError(getString(R.string.tip_normal_string_input));
            pass = false;
        }

        if (pass) {
            new ProgressTask<ExecuteResult>(this, "正在结束服务...") {

                @Override
                public ExecuteResult call() throws Exception {
                    final HttpService httpService = getAppContext().getHttpService();
                    // Files are uploaded one by one before finishOrder. If an upload throws, call
                    // ends there and finishOrder is never sent. Names ending in .amr are sent as
                    // audio and everything else as a JPEG image.
                    for (String uri : mediaEditFragment.getURIs()) {
                        String mimeType = "image/jpg";
                        if (uri.endsWith(".amr")) {
                            mimeType = "audio/AMR";
                        }
                        TypedFile file = new TypedFile(mimeType, new File(URI.create(uri)));
                        httpService.uploadServiceReportFile(orderBill.getOrderId(), file);
                    }

                    // The hours are sent as minutes, so 2 hours go out as 120.
                    return httpService.finishOrder(orderBill.getOrderId(), Integer.parseInt(hours) * 60, report);
                }

                @Override
                protected void onSuccess(ExecuteResult executeResult) throws Exception {
                    switch (executeResult.getResultCode()) {
                        case SUCCESS:
                            showToastShort("结束服务成功");
                            // Tells the customer's timer screen (TimeActivity) to open the confirmation.
                            sendBroadcast(new Intent("com.obrira.kuke.service.finish").putExtra("orederId", orderBill.getOrderId()));
                            Intent intent = DashboardActivity.generatIntent(FinishServiceActivity.this);
                            intent.putExtra("toExpertOrdersActivity", "toExpertOrdersActivity");
                            // CLEAR_TOP reuses a dashboard already in the task and removes the
                            // activities above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            FinishServiceActivity.this.finish();
                            break;
                        default:
                            showToastShort("结束服务失败");
                            break;
                    }
                }
            }.execute();
        }
    }

}
