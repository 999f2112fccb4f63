/*
 * Runs the expert's side of a service order, with its controls set by the order state that
 * generateIntent passes in. For a waiting order, it offers a QR scan, and the scanned code is sent
 * to begin the service. For an order under way, it shows a running or paused clock, a button to
 * pause or apply to start, and an end button that leads to FinishServiceActivity. The shown time
 * is rebuilt from the server: updateChronometer reloads the order into orderBill and its elapsed
 * service time into base. It runs again whenever a TimerUpdateEvent for this order arrives on
 * EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.obrira.kuke.ui.mine.order.expert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.core.zxing.MipcaActivityCapture;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.ServiceTimeType;
import com.obrira.kuke.events.OrderCancelEvent;
import com.obrira.kuke.events.TimerUpdateEvent;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.dialog.ConfirmDialogFragment;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.common.view.CustomerInfoView;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;

import de.greenrobot.event.EventBus;

public class ExpertTimeActivity extends BaseActivity {
    /**
     * Intent extra key for the order. onCreate reads it back with getSerializableExtra, so
     * generateIntent is the way to start this screen with a usable order.
     */
    public static final String EXTRA_ORDER_BILL = "orderBill";
    /**
     * Request code for the QR scan. onActivityResult acts only on a RESULT_OK that arrives under
     * this code.
     */
    public static final int SCANNIN_GREQUEST_CODE = 1;

    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, ExpertTimeActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    /**
     * Serves only as a once-a-second tick source. startTimeShow blanks its own text, and the tick
     * listener writes the time into btnTimer.
     */
    private Chronometer chronometer;
    private CustomerInfoView customerInfoView;
    private Button btnFinishTime;
    private Button btnStartScan;
    /**
     * Starts as the intent's copy and is replaced by the server's copy after each successful
     * updateChronometer. The tick listener and the click handlers read whichever copy was fetched
     * last.
     */
    private OrderView orderBill;
    private CustomOrderView customOrderView;
    private TextView btnTimer;
    private View layoutTimer;
    private TextView tvTimerDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_time);
        // Assigned before initViews, which hands it to customOrderView and reads its expert and
        // customer ids.
        this.orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // Registered here and unregistered only in onDestroy, so the onEvent handlers keep firing
        // while the screen is stopped.
        EventBus.getDefault().register(this);
        customerInfoView.setOrderView(orderBill);

        // The intent's state picks the layout. UNDER_WAY opens the timer view, TO_BE_HANDLE shows
        // only the scan button, and any other state gets a read-only detail view with all controls
        // hidden.
        switch (orderBill.getOrderState()) {
            case UNDER_WAY:
                startTimeShow();
                break;
            case TO_BE_HANDLE:
                getSupportActionBar().setTitle(getString(R.string.order_wait_start));
                layoutTimer.setVisibility(View.GONE);
                btnFinishTime.setVisibility(View.GONE);

                btnStartScan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scanner opens only when the app reports a usable camera. Otherwise a
                        // short toast appears and nothing else happens.
                        if(getAppContext().checkCamera()) {
                            startActivityForResult(MipcaActivityCapture.generateIntent(ExpertTimeActivity.this), SCANNIN_GREQUEST_CODE);
                        }else {
                            getAppContext().showToastShort("当前相机不可用");
                        }

                    }
                });
                break;
            default:
                getSupportActionBar().setTitle(getString(R.string.order_detail));
                btnStartScan.setVisibility(View.GONE);
                layoutTimer.setVisibility(View.GONE);
                btnFinishTime.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Local wall-clock time in ms from which the elapsed service time counts, set to now minus the
     * server's elapsed time. It stays 0 until the first time fetch succeeds, and onStart reads
     * that 0 as "clock never set".
     */
    private long base;

    private void startTimeShow() {
        getSupportActionBar().setTitle(getString(R.string.order_timing));
        btnStartScan.setVisibility(View.GONE);
        layoutTimer.setVisibility(View.VISIBLE);
        btnFinishTime.setVisibility(View.VISIBLE);
        // An empty format leaves the chronometer's own text blank. Its tick callbacks still fire,
        // and btnTimer shows the time instead.
        chronometer.setFormat("");

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                // While the service is counting, the display is live: with base set 90000 ms in
                // the past, formatMiss gets 90 seconds, and the value grows by one each tick. When
                // paused, the order's stored total time is shown, frozen until the next fetch
                // replaces orderBill.
                if (ServiceTimeType.START_SERVICE_TIME == orderBill.getServiceTimeType()) {
                    long totaltime = System.currentTimeMillis() - base;
                    btnTimer.setText(AppContext.formatMiss((int) (totaltime / 1000)));
                    tvTimerDes.setText("点击暂停计时");
                } else {
                    btnTimer.setText(AppContext.formatMiss((int) (orderBill.getTotalTime() / 1000)));
                    tvTimerDes.setText("点击申请开始计时");
                }
            }
        });
        // setTiming wires the end button right away. The clock itself only starts once
        // updateChronometer has learned the elapsed time.
        setTiming();
        updateChronometer();
    }

    private void updateChronometer() {
        if (orderBill != null) {
            // Two chained requests run here: the order first, then its elapsed service time, but
            // only if the order is still under way. A failed or empty order response returns
            // without touching the screen.
            new JupiterAsyncTask<ExecuteResult<OrderView>>(getBaseContext()) {
                @Override
                public ExecuteResult<OrderView> call() throws Exception {
                    return getAppContext().getHttpService().getServiceOrder(orderBill.getOrderId());
                }

                @Override
                protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                    final OrderView orderView = executeResult.getResult();
                    if (orderView == null || executeResult.getResultCode() != ResultCode.SUCCESS) {
                        return;
                    }

                    // Replacing orderBill here changes which branch the tick listener and
                    // timerClickListener take from now on.
                    orderBill = orderView;
                    if (orderView.getOrderState() == OrderState.UNDER_WAY) {
                        new JupiterAsyncTask<Long>(getBaseContext()) {
                            @Override
                            public Long call() throws Exception {
                                return getAppContext().getHttpService().getOrderServiceTime(orderBill.getOrderId());
                            }

                            @Override
                            protected void onSuccess(Long baseTime) throws Exception {
                                // A negative elapsed time is ignored, leaving base and the clock
                                // as they were.
                                if (baseTime >= 0) {
                                    // Rebases the local count on the server's elapsed time, so the
                                    // display stays right after pauses or after the screen is
                                    // reopened.
                                    base = System.currentTimeMillis() - baseTime;
                                    chronometer.setBase(baseTime);

                                    if (orderBill.getServiceTimeType() == ServiceTimeType.START_SERVICE_TIME) {
                                        Toasts.showToastInfoShort(getBaseContext(), "服务计时中");
                                        chronometer.start();
                                    } else {
                                        Toasts.showToastInfoShort(getBaseContext(), "服务计时暂停");
                                        chronometer.stop();
                                    }

                                }
                            }
                        }.execute();
                    } else if (orderView.getOrderState() == OrderState.TO_BE_HANDLE) {
                        // The order has gone back to waiting, which means the timing was
                        // cancelled, so the screen closes after a toast.
                        Toasts.showToastInfoShort(getBaseContext(), "服务计时取消");
                        finish();
                    } else {
                        // Any state other than under way or waiting closes the screen without a
                        // message.
                        ExpertTimeActivity.this.finish();
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ticking restarts after onStop only if a server time has been applied (base non-zero) and
        // the service is counting. A paused order stays stopped.
        if (base != 0 && ServiceTimeType.START_SERVICE_TIME == orderBill.getServiceTimeType())
            chronometer.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ticking stops whenever the screen is hidden. base is kept, so the elapsed value is still
        // correct when onStart resumes the clock.
        chronometer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only events for this order trigger a full refetch, including the one this screen posts after
     * a successful pause request.
     */
    public void onEvent(TimerUpdateEvent evt) {
        if (evt == null || orderBill == null) {
            return;
        }
        if (evt.getOrderId() == orderBill.getOrderId()) {
            updateChronometer();
        }
    }

    /**
     * Closes the screen with a toast when the cancelled order is this one. Events for other orders
     * are ignored.
     */
    public void onEvent(OrderCancelEvent evt) {
        if (evt == null || orderBill == null) {
            return;
        }
        if (evt.getOrderId() == orderBill.getOrderId()) {
            Toasts.showToastInfoShort(getBaseContext(), "订单已取消");
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan does nothing. The scanned text is sent to the server only
        // after the expert confirms the dialog, and pressing cancel drops the scan.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SCANNIN_GREQUEST_CODE:
                    new AlertDialog.Builder(this)
                            .setTitle("请确认")
                            .setMessage("服务计费即将开始。\n请专家确认已准备好开始服务。开始服务后，客户若不满意，15分钟内客户有权利取消订单。")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Bundle bundle = data.getExtras();
                                            // The scanner returns its decoded text under the
                                            // "result" extra, and that text is passed to
                                            // beginServiceOrder as the bill code.
                                            final String billCode = bundle.getString("result");
                                            new ProgressTask<ExecuteResult<OrderView>>(ExpertTimeActivity.this, "正在开始计时...") {

                                                @Override
                                                public ExecuteResult<OrderView> call() throws Exception {
                                                    return getAppContext().getHttpService().beginServiceOrder(billCode);
                                                }

                                                @Override
                                                protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                                                    // On success this screen just closes rather than
                                                    // switching to the timer view. Any other result code
                                                    // only shows a failure toast.
                                                    switch (executeResult.getResultCode()) {
                                                        case SUCCESS:
                                                            ExpertTimeActivity.this.finish();
                                                            break;
                                                        default:
                                                            getAppContext().showToastShort("开始计时失败");
                                                            break;
                                                    }
                                                }
                                            }.execute();
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    break;
            }
        }

    }

    /**
     * Ends the timing on the server. Only on success does it stop the clock, open
     * FinishServiceActivity with the order the server returned, and close this screen, so the
     * finish screen works from the server's end state.
     */
    public void endTime() {
        new ProgressTask<ExecuteResult<OrderView>>(ExpertTimeActivity.this, "正在结束计时...") {

            @Override
            public ExecuteResult<OrderView> call() throws Exception {
                return getAppContext().getHttpService().endServiceOrder(orderBill.getOrderId());
            }

            @Override
            protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        chronometer.stop();
                        // Tells the customer's timer screen (TimeActivity) that the expert ended the timing.
                        sendBroadcast(new Intent("com.obrira.kuke.service.end").putExtra("orederId", orderBill.getOrderId()));
                        startActivity(FinishServiceActivity.generateIntent(ExpertTimeActivity.this, executeResult.getResult()));
                        ExpertTimeActivity.this.finish();
                        break;
                    default:
                        getAppContext().showToastShort("结束计时失败");
                        break;
                }
            }
        }.execute();


    }

    /**
     * Called from startTimeShow. The end button calls endTime only after the expert confirms in
     * ConfirmDialogFragment, and dismissing the dialog changes nothing.
     */
    private void setTiming() {
        getSupportActionBar().setTitle(R.string.title_activity_expert_time);
        btnFinishTime.setText("结束计时");
        btnFinishTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance("结束计时", "服务结束计时，请确认！");
                dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        endTime();
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "ConfirmDialogFragment");
            }

        });
    }

    /**
     * Toggles the server-side timer for this order. A counting service sends a pause request, and
     * a paused one sends an application to start, which the customer must answer.
     */
    private View.OnClickListener timerClickListener = new View.OnClickListener() {
        // Set in onPreExecute from the order's current time type and read in onSuccess. It lives
        // on the listener rather than on the task, so each click overwrites it.
        private boolean needUpdata = false;

        @Override
        public void onClick(View view) {
            if (orderBill != null) {
                new JupiterAsyncTask<ExecuteResult>(ExpertTimeActivity.this) {

                    @Override
                    protected void onPreExecute() throws Exception {
                        if (ServiceTimeType.START_SERVICE_TIME == orderBill.getServiceTimeType()) {
                            needUpdata = true;
                            Toasts.showToastInfoShort(getBaseContext(), "正在提交暂停计时申请");
                        } else {
                            needUpdata = false;
                            Toasts.showToastInfoShort(getBaseContext(), "正在提交开始计时申请，请等待客户响应");
                        }
                    }

                    @Override
                    public ExecuteResult call() throws Exception {

                        // Uses the same test as onPreExecute to pick the request. Either request
                        // is sent with the stored customer id and this order's id.
                        return ServiceTimeType.START_SERVICE_TIME == orderBill.getServiceTimeType() ?
                                getAppContext().getHttpService().stopOrderTimer(PreferenceUtil.getInstance().getCustomerId(), orderBill.getOrderId()) :
                                getAppContext().getHttpService().applyStartOrderTimer(PreferenceUtil.getInstance().getCustomerId(), orderBill.getOrderId());
                    }

                    @Override
                    protected void onSuccess(ExecuteResult result) throws Exception {
                        switch (result.getResultCode()) {
                            case SUCCESS:
                                // Only a successful pause refreshes the display at once (through
                                // TimerUpdateEvent, which the customer's timer screen gets too). A
                                // start application leaves it unchanged, and non-success codes show
                                // nothing.
                                if (needUpdata) {
                                    EventBus.getDefault().post(new TimerUpdateEvent(orderBill.getOrderId()));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }.execute();
            }
        }
    };

    /**
     * Must run after orderBill is set, because it hands the order to customOrderView and opens
     * profile pages from the expert and customer ids. It also fills the view fields that the state
     * switch in onCreate uses next.
     */
    private void initViews() {
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        customOrderView.setOrderView(orderBill);

        btnTimer = (TextView) findViewById(R.id.btnTimer);
        btnTimer.setOnClickListener(timerClickListener);
        customerInfoView = (CustomerInfoView) findViewById(R.id.customerInfoView);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        btnFinishTime = (Button) findViewById(R.id.btnFinishTime);
        btnStartScan = (Button) findViewById(R.id.btnStartScan);
        tvTimerDes = (TextView) findViewById(R.id.tvTimerDes);
        layoutTimer = findViewById(R.id.layoutTimer);
        UiUtils.openUserProfilePager(ExpertTimeActivity.this, String.valueOf(orderBill.getExpertId()), customOrderView);
        UiUtils.openUserProfilePager(ExpertTimeActivity.this, String.valueOf(orderBill.getCustomerId()), customerInfoView);
    }

}
