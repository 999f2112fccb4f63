/*
 * Shows a running service order with its service clock and lets the customer start, pause or
 * cancel the timing. updateChronometer fetches the order afresh and, when it is under way, the
 * elapsed service time, from which it sets the base field. The chronometer then ticks once a
 * second, and the tick listener redraws the time text and both cancel buttons from base and the
 * order's timer type. A successful start, a successful timer cancel and any TimerUpdateEvent for
 * this order run updateChronometer again. The service-end and service-finish broadcasts instead
 * freeze the clock or move on to the completion screen. The receiver and the EventBus subscription
 * are registered in onCreate and released in onDestroy.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.ServiceTimeType;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.events.TimerUpdateEvent;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;

import de.greenrobot.event.EventBus;

public class TimeActivity extends BaseActivity {

    public static final String EXTRA_ORDER_BILL = "orderBill";
    private OrderView orderBill;
    private CustomOrderView customOrderView;
    private TextView btnTimer;
    private Chronometer chronometer;
    private Button btnCancel;
    private Button btnCancelTimer;
    private TextView tvTimerDes;
    /**
     * In seconds: the cancel-timer button stays visible, counting down, for the first 60 seconds
     * of timed service.
     */
    public static final int MAX_CANCEL_TIME = 60;

    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, TimeActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obrira.kuke.service.end");
        filter.addAction("com.obrira.kuke.service.finish");
        registerReceiver(msgReceiver, filter);
        EventBus.getDefault().register(this);

        // Holds the order that generateIntent put into the extras. updateChronometer later
        // replaces it with the server's copy.
        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);
        // In minutes, since the tick multiplies it by 60 and by 1000 to compare it with
        // milliseconds.
        final int maxTime = PreferenceUtil.getInstance().getOrderCancelMaxTime();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // With an empty format the chronometer shows nothing itself. It serves only as a
        // once-per-second tick, and btnTimer carries the visible time.
        chronometer.setFormat("");
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time;
                // While timing runs, elapsed time is now minus the base field set in
                // updateChronometer. While paused, it is the order's stored total time, which does
                // not advance between fetches.
                if (ServiceTimeType.START_SERVICE_TIME == orderBill.getServiceTimeType()) {
                    time = System.currentTimeMillis() - base;
                    btnTimer.setText(AppContext.formatMiss((int) (time / 1000)));
                    tvTimerDes.setText("点击申请暂停计时");
                } else {
                    time = orderBill.getTotalTime();
                    btnTimer.setText(AppContext.formatMiss((int) (orderBill.getTotalTime() / 1000)));
                    tvTimerDes.setText("点击开始计时");
                }
                // Example with maxTime 5: the order-cancel button shows while time is at most
                // 300000 ms. The cancel-timer button shows up to 60000 ms, and at 45500 ms its
                // label reads 15 seconds left, since 60 minus 45 is 15.
                btnCancel.setVisibility(time <= maxTime * 60 * 1000 ? View.VISIBLE : View.GONE);
                btnCancelTimer.setVisibility(time > MAX_CANCEL_TIME * 1000L ? View.GONE : View.VISIBLE);
                int leftTime = (int) (MAX_CANCEL_TIME - time / 1000L);
                btnCancelTimer.setText("取消计时（" + leftTime + "秒）");
            }
        });
        updateChronometer();

        UiUtils.openUserProfilePager(this, String.valueOf(orderBill.getExpertId()), customOrderView);
    }

    /**
     * Makes two chained requests. The first replaces orderBill only when the result is SUCCESS and
     * carries an order. The second runs only for an order under way and returns the elapsed
     * service time in milliseconds.
     */
    private void updateChronometer() {
        if (orderBill != null) {
            new JupiterAsyncTask<ExecuteResult<OrderView>>(getBaseContext()) {
                @Override
                public ExecuteResult<OrderView> call() throws Exception {
                    return TimeActivity.this.getAppContext().getHttpService().getServiceOrder(orderBill.getOrderId());
                }

                @Override
                protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                    OrderView orderView = executeResult.getResult();
                    if (orderView != null && executeResult.getResultCode() == ResultCode.SUCCESS) {
                        orderBill = orderView;
                        // Any state other than under way closes the screen, and the
                        // waiting-to-be-handled state also shows a timing-cancelled toast. A
                        // failed or empty result leaves everything as it was.
                        if (orderView.getOrderState() == OrderState.UNDER_WAY) {
                            new JupiterAsyncTask<Long>(TimeActivity.this.getBaseContext()) {
                                @Override
                                public Long call() throws Exception {
                                    return TimeActivity.this.getAppContext().getHttpService().getOrderServiceTime(orderBill.getOrderId());
                                }

                                @Override
                                protected void onSuccess(Long baseTime) throws Exception {
                                    // A negative time leaves base and the chronometer untouched,
                                    // so the screen keeps its last state.
                                    if (baseTime >= 0) {
                                        // Shifting the current time back by the elapsed service
                                        // time makes the tick's currentTimeMillis minus base start
                                        // at baseTime and grow by one second per second. The tick
                                        // never reads the chronometer's own base.
                                        base = System.currentTimeMillis() - baseTime;
                                        chronometer.setBase(baseTime);
                                        if (orderBill.getServiceTimeType() == ServiceTimeType.START_SERVICE_TIME) {
                                            Toasts.showToastInfoShort(TimeActivity.this.getBaseContext(), "服务计时中");
                                            chronometer.start();
                                        } else {
                                            Toasts.showToastInfoShort(TimeActivity.this.getBaseContext(), "服务计时暂停");
                                            chronometer.stop();
                                        }
                                    }
                                }
                            }.execute();
                        } else if (orderView.getOrderState() == OrderState.TO_BE_HANDLE) {
                            Toasts.showToastInfoShort(TimeActivity.this.getBaseContext(), "服务计时取消");
                            TimeActivity.this.finish();
                        } else {
                            TimeActivity.this.finish();
                        }
                    }
                }
            }.execute();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // base stays 0 until the first service time arrives, so the clock restarts here only after
        // that and only while timing runs. onStop stops it, so no ticks run while the screen is
        // hidden.
        if (base != 0 && ServiceTimeType.START_SERVICE_TIME == orderBill.getServiceTimeType()) {
            chronometer.start();
        }
    }

    /**
     * Wall-clock milliseconds at which the service clock would read zero. A value of 0 means no
     * service time has been received yet.
     */
    private long base;

    @Override
    protected void onStop() {
        super.onStop();
        chronometer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers TimerUpdateEvent here. Only events for this screen's order trigger a new
     * fetch.
     */
    public void onEvent(TimerUpdateEvent evt) {
        if (evt != null && orderBill != null && evt.getOrderId() == orderBill.getOrderId()) {
            updateChronometer();
        }
    }


    private void initViews() {
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        customOrderView.setOrderView(orderBill);
        btnTimer = ((TextView) findViewById(R.id.btnTimer));
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancelTimer = (Button) findViewById(R.id.btnCancelTimer);
        tvTimerDes = (TextView) findViewById(R.id.tvTimerDes);
        btnTimer.setOnClickListener(timerClickListener);
    }

    /**
     * Hands the order to CancelOrderActivity and closes this screen, so going back does not return
     * to the timer.
     */
    public void onCancelClick(View view) {
        startActivity(CancelOrderActivity.getIntent(this, orderBill));
        finish();
    }

    private View.OnClickListener timerClickListener = new View.OnClickListener() {
        // Set in onPreExecute from the timer type at tap time. onSuccess therefore knows which
        // request was sent even if orderBill is replaced meanwhile.
        private boolean needUpdata = false;

        @Override
        public void onClick(View v) {
            if (orderBill != null) {
                new JupiterAsyncTask<ExecuteResult>(TimeActivity.this) {

                    @Override
                    protected void onPreExecute() throws Exception {
                        if (ServiceTimeType.START_SERVICE_TIME == orderBill.getServiceTimeType()) {
                            needUpdata = false;
                            Toasts.showToastInfoShort(TimeActivity.this.getBaseContext(), "正在提交暂停计时申请，请等待专家响应");
                        } else {
                            needUpdata = true;
                            Toasts.showToastInfoShort(TimeActivity.this.getBaseContext(), "正在提交开始计时申请");
                        }
                    }

                    @Override
                    public ExecuteResult call() throws Exception {
                        // The request follows the current timer type: a running timer asks to
                        // pause, and any other type asks to start. Both requests send the stored
                        // customer id.
                        return ServiceTimeType.START_SERVICE_TIME == orderBill.getServiceTimeType() ?
                                TimeActivity.this.getAppContext().getHttpService().applyStopOrderTimer(PreferenceUtil.getInstance().getCustomerId(), orderBill.getOrderId()) :
                                TimeActivity.this.getAppContext().getHttpService().startOrderTimer(PreferenceUtil.getInstance().getCustomerId(), orderBill.getOrderId());
                    }

                    @Override
                    protected void onSuccess(ExecuteResult result) throws Exception {
                        // Only SUCCESS is handled. After a start, the event makes
                        // updateChronometer fetch the new state; after a pause request nothing is
                        // refreshed here, and other result codes pass silently.
                        switch (result.getResultCode()) {
                            case SUCCESS:
                                // Through TimerUpdateEvent: the expert's timer screen refreshes too.
                                if (needUpdata) {
                                    EventBus.getDefault().post(new TimerUpdateEvent(orderBill.getOrderId()));
                                }
                                break;
                        }
                    }
                }.execute();

            }
        }
    };

    /**
     * Each broadcast carries an order id, which defaults to -1 when absent. Both branches fetch
     * that order and act only if it belongs to the stored customer and matches this screen's
     * order, so broadcasts for other orders are ignored.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            final int orederId = intent.getIntExtra("orederId", -1);
            if ("com.obrira.kuke.service.end".equals(act)) {
                new JupiterAsyncTask<ExecuteResult<OrderView>>(getAppContext()) {
                    @Override
                    public ExecuteResult<OrderView> call() throws Exception {
                        return TimeActivity.this.getAppContext().getHttpService().getServiceOrder(orederId);
                    }

                    @Override
                    protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                        OrderView orderView = executeResult.getResult();
                        if (orderView != null && orderBill != null) {
                            if (orderView.getCustomerId() == PreferenceUtil.getInstance().getCustomerId()) {
                                if (orderView.getOrderId() == orderBill.getOrderId()) {
                                    // Stopping the chronometer also stops the tick listener, so
                                    // the last drawn time stays on screen. btnCancel is hidden
                                    // here because no further tick will update it.
                                    chronometer.stop();
                                    if (btnCancel != null) {
                                        btnCancel.setVisibility(View.GONE);
                                    }
                                    showToastShort("专家结束计时");
                                }
                            }
                        }
                    }
                }.execute();


            } else if ("com.obrira.kuke.service.finish".equals(act)) {
                //服务订单已完成，打开订单确认界面
                new JupiterAsyncTask<ExecuteResult<OrderView>>(getAppContext()) {
                    @Override
                    public ExecuteResult<OrderView> call() throws Exception {
                        return TimeActivity.this.getAppContext().getHttpService().getServiceOrder(orederId);
                    }

                    @Override
                    protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                        OrderView orderView = executeResult.getResult();
                        if (orderView != null && orderBill != null) {
                            if (orderView.getCustomerId() == PreferenceUtil.getInstance().getCustomerId()) {
                                if (orderView.getOrderId() == orderBill.getOrderId()) {
                                    // The server's copy of the order, not orderBill, goes to
                                    // OrderCompleteActivity, and this screen closes.
                                    TimeActivity.this.startActivity(OrderCompleteActivity.generateIntent(TimeActivity.this, orderView));
                                    TimeActivity.this.finish();
                                }
                            }
                        }
                    }
                }.execute();
            }
        }
    };

    //取消计时
    public void onCancelTimer(View view) {
        // Sends the order's own customer id, whereas the timer tap sends the stored customer id. A
        // toast appears before the request, and a second one appears only if the server answers
        // FAIL.
        if (orderBill != null) {
            Toasts.showToastFail(getBaseContext(), "正在取消计时", Toast.LENGTH_SHORT);
            new JupiterAsyncTask<ExecuteResult<OrderView>>(this) {
                @Override
                public ExecuteResult<OrderView> call() throws Exception {
                    return TimeActivity.this.getAppContext().getHttpService().cannelOrderTimer(orderBill.getCustomerId(),
                            orderBill.getOrderId());
                }

                @Override
                protected void onSuccess(ExecuteResult<OrderView> result) throws Exception {
                    // Only FAIL gets a message here; SUCCESS refreshes this screen (now waiting to be handled, it closes) and the lists.
                    switch (result.getResultCode()) {
                        case SUCCESS:
                            EventBus.getDefault().post(new TimerUpdateEvent(orderBill.getOrderId()));
                            EventBus.getDefault().post(new RefreshOrderEvent());
                            break;
                        case FAIL:
                            Toasts.showToastFail(TimeActivity.this.getBaseContext(), "取消计时失败", Toast.LENGTH_SHORT);
                            break;
                    }
                }
            }.execute();
        }
    }
}
