/*
 * Shows a read-only detail screen for a cancelled order. The CancelledOrder arrives as a
 * serializable Intent extra built by generateIntent, and onCreate reads it back after setting up
 * the toolbar. initViews then fills the order summary, customer photo, name, service and
 * technician line, cancel reason and cancel time from that one object. It also wires the summary
 * and the photo so that tapping them opens a user profile.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.entity.CancelledOrder;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CancelOrderDetailActivity extends BaseActivity {
    public static final String EXTRA_CANCELLED_ORDER = "cancelledOrder";

    private CancelledOrder cancelledOrder;

    private CustomOrderView customOrderView;
    private TextView tvCustomerName;
    private TextView tvBuyService;
    private TextView tvCancelReason;
    private ImageView imgCustomerPhoto;
    private TextView tvCancelTime;

    /**
     * Builds the launch Intent; onCreate reads the order back only from EXTRA_CANCELLED_ORDER.
     * Without that extra, cancelledOrder is null and initViews throws on its first getter call.
     */
    public static Intent generateIntent(Context context, CancelledOrder cancelledOrder) {
        Intent intent = new Intent(context, CancelOrderDetailActivity.class);
        intent.putExtra(EXTRA_CANCELLED_ORDER, cancelledOrder);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra must be read before initViews, because every view below is filled from
        // cancelledOrder.
        cancelledOrder = (CancelledOrder) getIntent().getSerializableExtra(EXTRA_CANCELLED_ORDER);
        initViews();
    }

    private void initViews() {
        OrderView orderView = cancelledOrder.getOrderView();
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        customOrderView.setOrderView(orderView);
        imgCustomerPhoto = (ImageView) findViewById(R.id.imgCustomerPhoto);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvBuyService = (TextView) findViewById(R.id.tvBuyService);
        tvCancelReason = (TextView) findViewById(R.id.tvCancelReason);
        tvCancelTime = (TextView) findViewById(R.id.tvCancelTime);
        // The photo URL is derived from the customer id rather than stored on the order. The image
        // loader fetches it into the view with the app's default display options.
        ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(orderView.getCustomerId()), imgCustomerPhoto
                , AppContext.defaultDisplayImageOptions);
        tvCustomerName.setText(orderView.getCustomerName());
        // Shows "service - technician", joining the two names with a spaced dash.
        tvBuyService.setText(orderView.getServiceName() + " - " + orderView.getTechName());
        tvCancelReason.setText(cancelledOrder.getCancelReason());
        // The cancel time is shown formatted without seconds.
        tvCancelTime.setText(CalendarUtils.formatDateTimeNotSecond(cancelledOrder.getCancelTime()));
        // The summary opens the expert's profile and the photo opens the customer's; both numeric
        // ids are passed as strings.
        UiUtils.openUserProfilePager(this, String.valueOf(orderView.getExpertId()), customOrderView);
        UiUtils.openUserProfilePager(this, String.valueOf(orderView.getCustomerId()), imgCustomerPhoto);
    }

}
