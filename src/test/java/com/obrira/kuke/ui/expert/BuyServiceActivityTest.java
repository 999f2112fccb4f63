package com.obrira.kuke.ui.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.ui.mine.order.OrderTestBase;
import com.obrira.kuke.ui.mine.order.PayOrderActivity;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class BuyServiceActivityTest extends OrderTestBase {

    /** The buy screen for the expert, as the expert's page starts it, once the skills are in. */
    private static BuyServiceActivity buyFrom(int expertId) throws Exception {
        Intent intent = BuyServiceActivity.generateIntent(RuntimeEnvironment.getApplication(), http().findCustomerByCustomerId(expertId));
        final BuyServiceActivity buy = Robolectric.buildActivity(BuyServiceActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) buy.findViewById(R.id.spinnerSkill)).getCount() == 2;
            }
        });
        return buy;
    }

    private static void select(final BuyServiceActivity buy, int spinnerId, int position, final int coupons) throws Exception {
        ((Spinner) buy.findViewById(spinnerId)).setSelection(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) buy.findViewById(R.id.spinnerCoupon)).getCount() == coupons;
            }
        });
        // the coupons asked for when the skills came in may still be on their way
        settle();
    }

    /** O1: buy 2 hours of an expert's skill with a coupon; the order waits for payment on the pay screen. */
    @Test
    public void buyHoursOfAnExpertsService() throws Exception {
        // no pay password yet: asked to set one, no order
        loginAs("zhouxin", "555555");
        BuyServiceActivity buy = buyFrom(2);
        buy.findViewById(R.id.button7).performClick();
        waitForToast("请先设置支付密码");
        settle();
        assertNotNull(buy.getSupportFragmentManager().findFragmentByTag("SetupPayPasswordDialogFragment"));
        assertNull(shadowOf(buy).getNextStartedActivity());

        PreferenceUtil.getInstance().setAutoLogin(false);
        loginAs("lilei", "123456");
        buy = buyFrom(3);
        assertEquals("180元/小时", text(buy.getWindow().getDecorView(), R.id.tvUnitPrice));
        select(buy, R.id.spinnerHours, 1, 3);
        assertEquals("小计：360元", text(buy.getWindow().getDecorView(), R.id.tvSubtotal));
        ((Spinner) buy.findViewById(R.id.spinnerCoupon)).setSelection(2);
        settle();
        assertEquals("合计：310元", text(buy.getWindow().getDecorView(), R.id.tvTotal));
        buy.findViewById(R.id.button7).performClick();

        Intent pay = nextStarted(buy);
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        OrderView order = (OrderView) pay.getSerializableExtra(PayOrderActivity.EXTRA_ORDER_BILL);
        assertEquals(310, order.getMoney());
        assertEquals(Integer.valueOf(50), order.getCouponMoney());
        assertEquals("王强", order.getExpertName());
        assertEquals(OrderState.TO_BE_PAID, onServer(order.getOrderId()).getOrderState());
        // the ￥50 coupon is used up: buying again offers only the ￥20 one
        select(buyFrom(3), R.id.spinnerHours, 1, 2);
    }
}
