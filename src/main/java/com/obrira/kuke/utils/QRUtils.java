/*
 * Encodes text as a 400×400 QR matrix with ZXing, using UTF-8 so non-ASCII text keeps its bytes,
 * then copies the matrix pixel by pixel into an ARGB bitmap.
 */
package com.obrira.kuke.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRUtils {

    private static final int QR_SIZE = 400;

    /**
     * Black-on-white QR code of the text, or null when it cannot be made.
     */
    public static Bitmap createQRImage(String text) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) { // e.g. empty text
            e.printStackTrace();
            return null;
        }
        // The bitmap takes the matrix's own width and height rather than assuming QR_SIZE.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The pixel array is row-major: with w = 400, pixel (3, 2) is at index 2 × 400 + 3
                // = 803.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
