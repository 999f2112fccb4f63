/*
 * Finds chat contacts and sends them friend requests. A customer id passed under EXTRA_CUSTOMERID
 * is looked up directly on start; otherwise searchContact queries the HTTP service with the typed
 * name. Either way the results become a fresh ContactAdapter on the ListView, whose rows hold a
 * ContactViewHolder with avatar, status, name, mobile and an add button. The add button calls
 * addContact, which checks the chat state, asks for a reason in a dialog and sends the request on
 * a background thread, posting the outcome back to the UI thread.
 */
package com.obrira.kuke.ui.mine.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeuiforkuke.widget.EaseAlertDialog;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.ChatHelper;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.widget.KukeAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseActivity {
    private EditText editText;
    /**
     * Created each time a request is confirmed; the background thread's UI callbacks dismiss
     * whichever dialog is held here at that moment.
     */
    private ProgressDialog progressDialog;
    private ListView listView;
    /**
     * Key for the int customer id that generateIntent puts and onCreate reads.
     */
    public final static String EXTRA_CUSTOMERID = "EXTRA_CUSTOMERID";
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public static Intent generateIntent(Context context, int customerId) {
        Intent intent = new Intent(context, AddContactActivity.class);
        intent.putExtra(EXTRA_CUSTOMERID, customerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        listView = (ListView) findViewById(R.id.list);
        editText = (EditText) findViewById(R.id.edit_note);
        String strUserName = getResources().getString(R.string.user_name);
        editText.setHint(strUserName);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, and only ids above 0 are looked up: 0 or -1 leave the list
            // empty until a search.
            int id = intent.getIntExtra(EXTRA_CUSTOMERID, -1);
            if (id > 0) {
                showCustomer(id);
            }

        }
    }

    /**
     * 查询
     *
     * @param v
     */
    public void searchContact(View v) {
        final String name = editText.getText().toString();

        // An empty field shows an alert and sends no request.
        if (TextUtils.isEmpty(name)) {
            new EaseAlertDialog(this, R.string.Please_enter_a_username).show();
            return;
        }

        new ProgressTask<List<Customer>>(AddContactActivity.this, getString(R.string.waiting)) {
            @Override
            public List<Customer> call() throws Exception {
                return getAppContext().getHttpService().getCustomerWillBeAddedFriend(name);
            }

            @Override
            protected void onSuccess(List<Customer> result) throws Exception {
                // A non-empty result replaces the list's adapter; a null or empty one shows a
                // short toast and keeps whatever was listed before.
                if (result != null && result.size() > 0) {
                    // ContactAdapter's getView inflates its own row layout for every position.
                    ContactAdapter contactAdapter = new ContactAdapter(getBaseContext(), 1, result);
                    listView.setAdapter(contactAdapter);
                } else {
                    Toasts.showToastInfoShort(getBaseContext(), "未找到相关联系人");
                }
            }

        }.execute();

    }

    private void showCustomer(final int customerId) {
        JupiterAsyncTask<Customer> task = new JupiterAsyncTask<Customer>(getBaseContext()) {
            @Override
            public Customer call() throws Exception {
                return getAppContext().getHttpService().findCustomerByCustomerId(customerId);
            }

            @Override
            protected void onSuccess(Customer result) throws Exception {
                // A null result leaves the list as it is; a found customer is shown as a one-row
                // list.
                if (result != null) {
                    List<Customer> customers = new ArrayList<>();
                    customers.add(result);
                    ContactAdapter contactAdapter = new ContactAdapter(getBaseContext(), 1,
                            customers);
                    listView.setAdapter(contactAdapter);
                }
            }
        };
        task.execute();
    }

    /**
     * 添加contact 为好友
     *
     * @param customerId
     */
    public void addContact(int customerId) {
        // Ids of 0 or below are ignored without any message.
        if (customerId <= 0) {
            return;
        }

        // The chat username is the id in decimal, e.g. 42 becomes "42"; it is compared with the
        // current chat user so the user cannot add themselves.
        final String toAddUsername = customerId + "";
        if (EMChatManager.getInstance().getCurrentUser().equals(toAddUsername)) {
            new EaseAlertDialog(this, R.string.not_add_myself).show();
            return;
        }

        // A user already in the contact list is not requested again; a blacklisted one gets a
        // different alert from an ordinary friend.
        if (ChatHelper.getInstance().getContactList().containsKey(toAddUsername)) {
            // 提示已在好友列表中(在黑名单列表里)，无需添加
            if (EMContactManager.getInstance().getBlackListUsernames().contains(toAddUsername)) {
                new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
                return;
            }
            new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
            return;
        }

        final EditText inputServer = new EditText(AddContactActivity.this);
        inputServer.setFocusable(true);
        inputServer.setHint(R.string.add_contact_hint_reason);
        new KukeAlertDialog(AddContactActivity.this)
                .builder()
                .setTitle(getString(R.string.add_friend))
                .setView(inputServer)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String reason = inputServer.getText().toString();
                        // A blank reason is replaced by the Add_a_friend string.
                        if (reason == null || reason.length() == 0)
                            reason = getString(R.string.Add_a_friend);

                        // The dialog cannot be cancelled by touching outside, so it stays up until
                        // the background thread posts its result.
                        progressDialog = new ProgressDialog(AddContactActivity.this);
                        String sendingMessage = getResources().getString(R.string.Is_sending_a_request);
                        progressDialog.setMessage(sendingMessage);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        // reason is reassigned above, so a final copy is needed for the anonymous
                        // Runnable.
                        final String addReason = reason;
                        // The chat SDK call runs off the UI thread; each outcome returns through
                        // runOnUiThread, because the dialog and toasts must be handled on the UI
                        // thread.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    EMContactManager.getInstance().addContact(toAddUsername, addReason);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.dismiss();
                                            String successMessage = getResources().getString(
                                                    R.string.send_successful);
                                            Toasts.showToastInfoShort(getApplicationContext(), successMessage);
                                        }
                                    });
                                } catch (final Exception e) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.dismiss();
                                            String failureMessage = getResources().getString(
                                                    R.string.Request_add_buddy_failure);
                                            // The failure toast appends the exception message to
                                            // the resource text.
                                            Toasts.showToastFail(getApplicationContext(),
                                                    failureMessage + e.getMessage(), Toast.LENGTH_SHORT);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    // The cancel button's own handler does nothing.
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Holds one row's views, looked up once per inflated row and kept in the row's tag.
     */
    public class ContactViewHolder {

        ImageView avator;
        TextView onlineStatus;
        TextView name;
        TextView mobile;
        Button addButton;

        public ContactViewHolder(View view) {
            avator = (ImageView) view.findViewById(R.id.avatar);
            onlineStatus = (TextView) view.findViewById(R.id.onlineStatus);
            name = (TextView) view.findViewById(R.id.name);
            mobile = (TextView) view.findViewById(R.id.mobile);
            addButton = (Button) view.findViewById(R.id.addButton);
        }

        public void update(Customer customer) {
            // A null customer leaves the row's views as they were.
            if (customer != null) {
                name.setText(customer.getNickName());
                mobile.setText(customer.getMobile());
                imageLoader.displayImage(
                        AppContext.getCustomerFacePath(customer.getCustomerId()),
                        avator,
                        ImageUtils.getDisplayImageOptions(customer.getSex(), customer.getTag()),
                        ImageUtils.getListener(AddContactActivity.this, customer.getTag()));

                if (OnlineStatus.ONLINE == customer.getOnlineStatus()) {
                    onlineStatus.setBackgroundResource(R.drawable.user_status_online_bg);
                    onlineStatus.setText(R.string.user_status_online_text);
                } else {
                    onlineStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
                    onlineStatus.setText(R.string.user_status_offline_text);
                }

                // The button captures this row's id, so a reused row adds the customer it shows
                // now.
                final int customerId = customer.getCustomerId();
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addContact(customerId);
                    }
                });
            }
        }
    }

    /**
     * Adapter over search or lookup results; rows are reused through the holder stored as each
     * view's tag.
     */
    private class ContactAdapter extends ArrayAdapter<Customer> {
        private Context context;

        public ContactAdapter(Context context, int textViewResourceId, List<Customer> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder = null;
            // A new row is inflated and its holder stored as the tag; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.em_row_add_contact, null);
                holder = new ContactViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }

            Customer customer = this.getItem(position);
            holder.update(customer);
            return convertView;
        }
    }
}
