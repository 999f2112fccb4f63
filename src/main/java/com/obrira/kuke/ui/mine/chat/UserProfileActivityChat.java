/*
 * Shows a chat user's profile. The activity receives a chat user name, parses it as the customer
 * id and fetches that customer from the server. When the reply arrives it fills in the avatar,
 * online status, nickname and signature.
 */
package com.obrira.kuke.ui.mine.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.ImageUtils;

import retrofit.client.Response;

/**
 * 用户资料: 按聊天用户名 (客户号) 显示客户的头像、昵称、在线状态和签名
 */
public class UserProfileActivityChat extends BaseActivity {

    public static final String EXTRA_USER_NAME = "userName";

    public static Intent generateIntent(Context context, String userName) {
        Intent intent = new Intent(context, UserProfileActivityChat.class);
        intent.putExtra(EXTRA_USER_NAME, userName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("个人资料");

        // The extra must be a decimal customer id such as "2048"; Integer.parseInt throws
        // NumberFormatException on anything else, including a missing extra.
        int customerId = Integer.parseInt(getIntent().getStringExtra(EXTRA_USER_NAME));
        getAppContext().getHttpService().getCustomerById(customerId, new AppCallback<Customer>(this) {
            @Override
            public void success(Customer customer, Response response) {
                // A null customer leaves the layout's placeholders as they are.
                if (customer != null) {
                    showCustomer(customer);
                }
            }
        });
    }

    private void showCustomer(Customer customer) {
        // The avatar loads from the customer's face path, while the default image and the load
        // listener depend on sex and tag.
        ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(customer.getCustomerId()),
                (ImageView) findViewById(R.id.imgPhoto),
                ImageUtils.getDisplayImageOptions(customer.getSex(), customer.getTag()),
                ImageUtils.getListener(this, customer.getTag()));
        TextView tvStatus = (TextView) findViewById(R.id.user_status_line);
        // Only the online state changes the status line; any other status keeps the layout's
        // default look and text.
        if (OnlineStatus.ONLINE == customer.getOnlineStatus()) {
            tvStatus.setBackgroundResource(R.drawable.user_status_online_bg);
            tvStatus.setText(R.string.user_status_online_text);
        }
        ((TextView) findViewById(R.id.tvNickName)).setText(customer.getNickName());
        ((TextView) findViewById(R.id.tvSignature)).setText(StringUtils.isBlank(customer.getSignature())
                ? getString(R.string.empty_signature) : customer.getSignature());
    }
}
