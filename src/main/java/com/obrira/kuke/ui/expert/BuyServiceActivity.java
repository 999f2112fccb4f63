/*
 * Lets the user buy hours of an expert's skill. It loads the expert's skills, prices the chosen
 * skill by the chosen hours, offers coupons fetched for that skill, and creates the order. Changes
 * to the skill and hours spinners run updateSubtotal, which reprices and reloads the coupons; the
 * coupon spinner's listener recomputes the discounted total. A Next click first checks for a
 * payment password and asks the user to set one if there is none. createOrder then sends the order
 * and opens either the order detail or the payment screen, depending on the money returned.
 */
package com.obrira.kuke.ui.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.AdapterUtils;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.JupiterBaseAdapter;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.Coupon;
import com.obrira.kuke.entity.CouponCustomer;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.OrderBill;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.VipInfo;
import com.obrira.kuke.entity.meta.CouponType;
import com.obrira.kuke.entity.meta.DemandStatus;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.mine.order.OrderDetailActivity;
import com.obrira.kuke.ui.mine.order.PayOrderActivity;
import com.obrira.kuke.ui.mine.settings.SetupPayPasswordDialogFragment;
import com.obrira.kuke.ui.mine.settings.listener.OnUpdateListener1;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.OrderCoupon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.client.Response;

public class BuyServiceActivity extends BaseActivity {
    public static final String EXTRA_EXPERT = "expert";
    /**
     * Optional extra. generateIntent does not set it, and when it is absent demandId is -1, so
     * createOrder leaves any demand untouched.
     */
    public static final String DEMAND_ID = "demandId";
    private Customer expert;
    private int demandId;
    private Spinner spinnerCoupon;
    private Spinner spinnerSkill;
    private Spinner spinnerHours;
    private TextView tvUnitPrice;
    private TextView tvSubtotal;
    private TextView tvCoupon;
    private TextView tvTotal;
    /**
     * Backs the coupon spinner; its price field decides which coupons survive setItems.
     */
    private CouponAdapter couponAdapter;
    private VipInfo vipInfo;

    public static Intent generateIntent(Context context, Customer expert) {
        Intent intent = new Intent(context, BuyServiceActivity.class);
        intent.putExtra(BuyServiceActivity.EXTRA_EXPERT, expert);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_service);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The expert extra must be present, because the skill request below dereferences it at
        // once.
        expert = (Customer) getIntent().getSerializableExtra(EXTRA_EXPERT);
        demandId = getIntent().getIntExtra(DEMAND_ID, -1);

        initViews();
        // Changing skill or hours reprices through updateSubtotal, which also reloads the coupons
        // for the current skill.
        spinnerSkill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSubtotal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCoupon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder entry has coupon id 0, which getSelectedOrderCoupon maps to
                // null, so choosing it shows a zero discount.
                OrderCoupon orderCoupon = getSelectedOrderCoupon();
                tvCoupon.setText(getString(R.string.coupon_is, orderCoupon != null ? orderCoupon.getMoney() : 0));

                Skill skill = (Skill) spinnerSkill.getSelectedItem();
                if (skill != null) {
                    // Example: price 50 with hours position 2 (three hours) gives 150; a 20 coupon
                    // makes it 130, and a 200 coupon would drive it below zero, so it is clamped
                    // to 0.
                    int total = skill.getPrice() * getBuyHours();
                    if(orderCoupon != null){
                        total -= orderCoupon.getMoney();
                        if(total < 0){
                            total = 0;
                        }
                    }
                    // A zero total gets the create-order label, because a zero-money order
                    // skips the payment screen in createOrder; any other total the layout's 下一步.
                    Button btnNext = (Button) findViewById(R.id.button7);
                    btnNext.setText(total == 0 ? "生成订单" : "下一步");
                    tvTotal.setText(getString(R.string.total, total));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerHours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSubtotal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fetches the expert's skills once. An empty list closes the screen with a toast;
        // otherwise the skill spinner is filled and the first pricing runs.
        getAppContext().getHttpService().getExpertSkills(expert.getCustomerId(), new AppCallback<List<Skill>>() {
            @Override
            public void success(List<Skill> skills, Response response) {
                if (skills.size() == 0) {
                    getAppContext().showToastLong(R.string.buy_skill_null);
                    finish();
                } else {
                    spinnerSkill.setAdapter(AdapterUtils.builderSpinnerAdapter(BuyServiceActivity.this, skills));
                    updateSubtotal();
                }
            }
        });
    }


    /**
     * Sets the unit price, subtotal and an undiscounted total from the selected skill, then resets
     * the coupon display and reloads coupons for that skill's technology and service type. Does
     * nothing while the skill spinner has no selected item.
     */
    public void updateSubtotal() {
        Skill skill = (Skill) spinnerSkill.getSelectedItem();
        if (skill != null) {
            tvUnitPrice.setText(getString(R.string.price_is, skill.getPrice()));

            int subtotal = skill.getPrice() * getBuyHours();
            tvSubtotal.setText(getString(R.string.subtotal, subtotal));
            tvTotal.setText(getString(R.string.total, subtotal));
            // The clamp only changes the value given to couponAdapter: a non-positive subtotal
            // becomes 0, so setItems keeps only coupons whose upper money is at most 0.
            if (subtotal <= 0) {
                subtotal = 0;
                Button btnNext = (Button) findViewById(R.id.button7);
                btnNext.setText("生成订单");
            } else {
                ((Button) findViewById(R.id.button7)).setText("下一步");
            }

            // setPrice must run before setItems in the callback below, since setItems drops
            // coupons by comparing them with this price.
            couponAdapter.setPrice(subtotal);
            // The current choice is captured before clear() so that, when the new list arrives,
            // the same coupon id can be selected again if it is still offered.
            final OrderCoupon orderCoupon = (OrderCoupon) spinnerCoupon.getSelectedItem();
            tvCoupon.setText(getString(R.string.coupon_is, 0));
            couponAdapter.clear();
            getAppContext().getHttpService().getOrderCouponsByCustomerId(PreferenceUtil.getInstance().getCustomerId(),
                    skill.getTechnology().getTechId(), skill.getServiceType().getServiceId(), new AppCallback<List<OrderCoupon>>() {
                        @Override
                        public void success(List<OrderCoupon> orderCoupons, Response response) {
                            List<OrderCoupon> filterOrderCoupons = filterCoupon(orderCoupons, expert.getTag());
                            // The blank OrderCoupon at index 0 is the no-coupon entry, which the
                            // adapter labels 不使用.
                            filterOrderCoupons.add(0, new OrderCoupon());
                            couponAdapter.setItems(filterOrderCoupons);
                            if (orderCoupon != null) {
                                // Looks the saved coupon up by id in the new list; when no id
                                // matches, no selection is set here.
                                for (int i = 0; i < couponAdapter.getItems().size(); i++) {
                                    if (orderCoupon.getCouponId() == couponAdapter.getItem(i).getCouponId()) {
                                        spinnerCoupon.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * If the expert's tag is coe, every coupon is kept, including the COE_MONEF type. For any
     * other tag, those coupons are left out of a new list. A null list is returned as is.
     */
    private List<OrderCoupon> filterCoupon(List<OrderCoupon> src, String customerTrag) {
        List<OrderCoupon> dest = src;
        if (!"coe".equals(customerTrag) && src != null) {
            dest = new ArrayList<>();
            for (OrderCoupon orderCoupon : src) {
                if (orderCoupon.getCouponType() != CouponType.COE_MONEF) {
                    dest.add(orderCoupon);
                }
            }
        }
        return dest;
    }

    private void initViews() {
        spinnerSkill = (Spinner) findViewById(R.id.spinnerSkill);
        spinnerHours = (Spinner) findViewById(R.id.spinnerHours);
        spinnerCoupon = (Spinner) findViewById(R.id.spinnerCoupon);
        tvUnitPrice = (TextView) findViewById(R.id.tvUnitPrice);
        tvSubtotal = (TextView) findViewById(R.id.tvSubtotal);
        tvCoupon = (TextView) findViewById(R.id.tvCoupon);
        tvTotal = (TextView) findViewById(R.id.tvTotal);

        couponAdapter = new CouponAdapter(this);
        spinnerCoupon.setAdapter(couponAdapter);
    }

    /**
     * Treats the id-0 placeholder as no coupon, so callers get null both for an empty spinner and
     * for the no-coupon choice.
     */
    public OrderCoupon getSelectedOrderCoupon() {
        OrderCoupon result = (OrderCoupon) spinnerCoupon.getSelectedItem();
        if (result != null && result.getCouponId() == 0) {
            result = null;
        }
        return result;
    }

    /**
     * Hours come from the position, not from the spinner's labels: position 0 means one hour, and
     * position 2 means three.
     */
    public int getBuyHours() {
        return spinnerHours.getSelectedItemPosition() + 1;
    }

    /**
     * Asks the server in an async task whether the current customer has a payment password. If
     * there is one, the order is created; otherwise the password setup dialog opens first.
     */
    public void onNextClick(View view) {
        new JupiterAsyncTask<Boolean>(this) {
            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
            }

            @Override
            public Boolean call() throws Exception {
                return getAppContext().getHttpService().isPayPassword(PreferenceUtil.getInstance().getCustomer().getCustomerId());
            }

            @Override
            protected void onSuccess(Boolean isPayPassword) throws Exception {
                if (isPayPassword) {
                    createOrder();
                } else {
                    settingPayPassword();
                }
            }
        }.execute();
    }

    /**
     * The dialog hands back the new password through OnUpdateListener1, and only the password is
     * sent on; the two codes are not used here. On a true result the order is created and the
     * password stored in preferences. On false, the toast asks the user to log in again and no
     * order is made.
     */
    private void settingPayPassword() {
        getAppContext().showToastShort("请先设置支付密码");
        SetupPayPasswordDialogFragment dialogFragment = SetupPayPasswordDialogFragment.newInstance();
        dialogFragment.setOnUpdateListener1(new OnUpdateListener1() {
            @Override
            public void update(final String password, String inputCode, String returnedCode) {
                new ProgressTask<Boolean>(BuyServiceActivity.this, "正在设置支付密码...") {
                    @Override
                    public Boolean call() throws Exception {
                        return getAppContext().getHttpService().settingPayPwd(PreferenceUtil.getInstance().getCustomer().getCustomerId(), password);
                    }

                    @Override
                    protected void onSuccess(Boolean t) throws Exception {
                        showToastShort(t ? "支付密码设置成功" : "支付密码已存在，请重新登录");
                        if (t) {
                            createOrder();
                            PreferenceUtil.getInstance().setPayPassword(password);
                        }
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "SetupPayPasswordDialogFragment");
    }

    /**
     * Builds an OrderBill that holds only ids: the current customer, the selected skill and, when
     * a real coupon is chosen, a CouponCustomer linking that customer and coupon. When a demand id
     * above zero was passed, the demand is set to SOLVING before the order is added.
     */
    private void createOrder() {
        new ProgressTask<OrderView>(this, "正在生成订单...") {
            @Override
            public OrderView call() throws Exception {
                Skill skill = (Skill) spinnerSkill.getSelectedItem();
                OrderBill orderBill = new OrderBill();
                orderBill.setCustomer(new Customer(PreferenceUtil.getInstance().getCustomer().getCustomerId()));
                orderBill.setBuyHour(getBuyHours());
                orderBill.setSkill(new Skill(skill.getSkillId()));
                OrderCoupon orderCoupon = getSelectedOrderCoupon();
                if (orderCoupon != null) {
                    CouponCustomer couponCustomer = new CouponCustomer();
                    couponCustomer.setCustomer(orderBill.getCustomer());
                    couponCustomer.setCoupon(new Coupon(orderCoupon.getCouponId()));
                    orderBill.setCouponCustomer(couponCustomer);
                }
                if (demandId > 0) {
                    getAppContext().getHttpService().updateDemand(demandId, DemandStatus.SOLVING);
                }
                return getAppContext().getHttpService().addOrderBill(orderBill);
            }

            @Override
            protected void onSuccess(OrderView orderBill) throws Exception {
                // A zero-money order needs no payment, so it goes straight to the order detail;
                // any other order opens the payment screen. Both paths finish this screen.
                if (orderBill.getMoney() == 0) {
                    getAppContext().showToastShort("订单生成成功!");
                    startActivity(OrderDetailActivity.generateIntent(getBaseContext(), orderBill));
                    finish();
                } else {
                    startActivity(PayOrderActivity.generateIntent(BuyServiceActivity.this, orderBill));
                    finish();
                }

            }
        }.execute();
    }

    /**
     * Spinner adapter over OrderCoupon in which id 0 is the no-coupon entry. The closed view shows
     * only the amount, while the dropdown shows the threshold and the amount.
     */
    private class CouponAdapter extends JupiterBaseAdapter<OrderCoupon> {
        private final LayoutInflater layoutInflater;
        /**
         * Set by updateSubtotal before each coupon reload; it stays 0 until then.
         */
        private int price;

        public CouponAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderCoupon orderCoupon = getItem(position);
            if (convertView == null) {
                convertView = layoutInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            String text;
            if (orderCoupon.getCouponId() == 0) {
                text = "不使用";
            } else {
                text = "￥" + orderCoupon.getMoney();
            }
            ((TextView) convertView).setText(text);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            OrderCoupon orderCoupon = getItem(position);
            if (convertView == null) {
                convertView = layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            String text;
            if (orderCoupon.getCouponId() == 0) {
                text = "不使用";
            } else {
                text = "满" + orderCoupon.getUpperMoney() + "元送" + orderCoupon.getMoney() + "元";
            }
            ((CheckedTextView) convertView).setText(text);
            return convertView;
        }

        /**
         * Removes from the passed list itself each coupon whose upper money exceeds price. For
         * example, with price 150 a coupon with threshold 200 is dropped and one with 100 is kept.
         * The caller's list is changed in place.
         */
        @Override
        public void setItems(List<OrderCoupon> items) {
            Iterator<OrderCoupon> it = items.iterator();
            while (it.hasNext()) {
                OrderCoupon orderCoupon = it.next();
                if (price < orderCoupon.getUpperMoney()) {
                    it.remove();
                }
            }
            super.setItems(items);
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }
}
