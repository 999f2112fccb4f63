/*
 * Card showing a customer's review of an order. setOrderView loads the customer's photo and online
 * badge, then fills in the name with the score text, the service and technique, the written
 * evaluation and the formatted eat time. The attached evaluation files go to the embedded
 * MediaView, which renders them. Everything comes from one OrderView per call, and every field is
 * overwritten each time, so the card can be rebound to another order.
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
import com.obrira.kuke.core.utils.CalendarUtils;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.entity.meta.Score;
import com.obrira.kuke.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EvaluationView extends LinearLayout{

    private Context context;

    private MediaView mediaView;
    private ImageView imgPhoto;
    private TextView imgStatus;
    private TextView tvCustomer;
    private TextView tvService;
    private TextView tvContent;
    private TextView tvEatTime;

    public EvaluationView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public EvaluationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EvaluationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates evaluation_view. The MediaView and text views found below must exist in that
        // layout.
        LayoutInflater.from(context).inflate(R.layout.evaluation_view, this, true);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgStatus = (TextView) findViewById(R.id.user_status_line);
        tvCustomer = (TextView) findViewById(R.id.tvCustomer);
        tvService = (TextView) findViewById(R.id.tvService);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvEatTime = (TextView) findViewById(R.id.tvEatTime);
        mediaView = (MediaView) findViewById(R.id.mediaView);
    }

    /**
     * Loads the photo asynchronously, with options and a listener chosen by the customer's sex and
     * tag. All the text fields are set right away.
     */
    public void setOrderView(OrderView orderView) {
        ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(orderView.getCustomerId()), imgPhoto,
                ImageUtils.getDisplayImageOptions(orderView.getCustomerSex(), orderView.getCustomerTag()),
                ImageUtils.getListener(context, orderView.getCustomerTag()));
        OnlineStatus status = orderView.getCustomerOnlineStatus();
        // Any status other than ONLINE, including null, gets the offline background and text.
        if (OnlineStatus.ONLINE == status) {
            imgStatus.setBackgroundResource(R.drawable.user_status_online_bg);
            imgStatus.setText(R.string.user_status_online_text);
        } else {
            imgStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
            imgStatus.setText(R.string.user_status_offline_text);
        }
        // Joins the customer name and Score's text for the rating with " : ".
        tvCustomer.setText(orderView.getCustomerName()+" : "+ Score.toString(orderView.getScore()));
        tvService.setText(orderView.getServiceName() + " - " + orderView.getTechName());
        tvContent.setText(orderView.getEvaluation());
        // Shows the eat time formatted as date and time without seconds.
        tvEatTime.setText(CalendarUtils.formatDateTimeNotSecond(orderView.getEatTime()));
        // Passes the evaluation's attachments to MediaView, which handles how they are displayed.
        mediaView.setFileInfos(orderView.getEvaluationFiles());
    }

}
