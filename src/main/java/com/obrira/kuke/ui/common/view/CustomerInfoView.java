/*
 * Compact header showing an order's customer: face photo, online badge and name, all taken from
 * one OrderView. setOrderView loads the photo through the shared ImageLoader using options and a
 * listener chosen by the customer's sex and tag. It then sets the badge from the online status and
 * fills in the name. Callers can attach a click handler to the photo separately.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomerInfoView extends LinearLayout{

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    private Context context;

    private ImageView imgPhoto;
    private TextView statusImage;
    private TextView tvCustomerName;

    public CustomerInfoView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public CustomerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomerInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates customer_info_view into this layout. The three child views below must exist in
        // it.
        LayoutInflater.from(context).inflate(R.layout.customer_info_view, this, true);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        statusImage = (TextView) findViewById(R.id.user_status_line);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
    }

    /**
     * Reads only customer fields from the order. The image loads asynchronously, while the badge
     * and name are set right away.
     */
    public void setOrderView(OrderView orderView) {
        imageLoader.displayImage(AppContext.getCustomerFacePath(orderView.getCustomerId()), imgPhoto,
                ImageUtils.getDisplayImageOptions(orderView.getCustomerSex(), orderView.getCustomerTag()),
                ImageUtils.getListener(context, orderView.getCustomerTag()));
        OnlineStatus status = orderView.getCustomerOnlineStatus();
        // Only ONLINE counts as online. Any other value, null included, shows the offline
        // background and text.
        if (OnlineStatus.ONLINE == status) {
            statusImage.setBackgroundResource(R.drawable.user_status_online_bg);
            statusImage.setText(R.string.user_status_online_text);
        } else {
            statusImage.setBackgroundResource(R.drawable.user_status_offline_bg);
            statusImage.setText(R.string.user_status_offline_text);
        }
        tvCustomerName.setText(orderView.getCustomerName());
    }

    /**
     * Only the photo reacts to the listener. The name and badge are not clickable through this
     * method.
     */
    public void setImgPhotoListener(OnClickListener onClickListener){
        imgPhoto.setOnClickListener(onClickListener);
    }
}
