/*
 * Robolectric tests of the order detail screen. Paid order 2 shows its bill code as a QR image,
 * which decode reads back with ZXing, and offers starting the service. Unpaid order 1 has no QR
 * image and offers payment instead. The second test starts the service from the detail and
 * confirms the alert, then checks the server order and the list row. It then shows that trying
 * again from a new screen with the same intent produces a failure toast.
 */
package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.entity.meta.ServiceTimeType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class OrderDetailActivityTest extends OrderTestBase {

    /**
     * Copies the ImageView's bitmap pixels into an int array and hands them to ZXing's QR reader
     * through a luminance source and a hybrid binarizer, returning the decoded text. A drawable
     * that is not a BitmapDrawable, or an image with no readable code, throws instead of
     * returning.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        // Offset 0 and stride w pack the rows back to back, the layout RGBLuminanceSource takes
        // for a w by h image.
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** O3: a paid order's details, with the QR code of its bill code for the expert to scan; an unpaid one offers payment. */
    @Test
    public void viewOrderDetailsAndQrCode() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        RecyclerView all = tab(orders, 0);
        OrderDetailActivity detail = open(orders, row(all, "20261109100002").findViewById(R.id.order_list_item_show), OrderDetailActivity.class);
        View v = detail.getWindow().getDecorView();
        assertEquals("20261109100002", text(v, R.id.tvBillCode));
        assertEquals("王强", text(v, R.id.tvName));
        assertEquals("远程协助 - 数据库", text(v, R.id.tvService));
        assertEquals("合计：120元", text(v, R.id.tvMoney));
        assertTrue(shown(v, R.id.imgTel));
        // Decoding checks the image's content, not just that an image is set.
        assertEquals("20261109100002", decode((ImageView) v.findViewById(R.id.imgQR)));
        assertTrue(shown(v, R.id.btnStart));
        assertFalse(shown(v, R.id.btnPay));

        v = open(orders, row(all, "20261110100001").findViewById(R.id.order_list_item_show), OrderDetailActivity.class)
                .getWindow().getDecorView();
        assertEquals("合计：400元", text(v, R.id.tvMoney));
        // An unpaid order sets no drawable on the QR view.
        assertNull(((ImageView) v.findViewById(R.id.imgQR)).getDrawable());
        assertTrue(shown(v, R.id.btnPay));
        assertFalse(shown(v, R.id.btnStart));
    }

    /** O4: the customer starts the service; the order is under way and the list shows it. Starting it twice fails. */
    @Test
    public void startTheServiceMyself() throws Exception {
        OrdersActivity orders = myOrders("lilei", "123456");
        RecyclerView all = tab(orders, 0);
        final OrderDetailActivity detail = open(orders, row(all, "20261109100002").findViewById(R.id.order_list_item_show), OrderDetailActivity.class);
        detail.findViewById(R.id.btnStart).performClick();
        // Starting asks for confirmation, and the positive button sends the start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail finishing is the signal that the start request has completed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(OrderState.UNDER_WAY, onServer(2).getOrderState());
        // Besides moving to UNDER_WAY, the order records START_SERVICE_TIME as its service time
        // type.
        assertEquals(ServiceTimeType.START_SERVICE_TIME, onServer(2).getServiceTimeType());
        waitForRowState(all, "20261109100002", "专家服务中");

        // A new screen from the original intent lets the start be tried again; the attempt ends in
        // the failure toast.
        OrderDetailActivity again = start(OrderDetailActivity.class, detail.getIntent());
        again.findViewById(R.id.btnStart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("开始计时失败");
    }
}
