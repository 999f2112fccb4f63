/*
 * Lets the user photograph a QR code with the system camera and hands its text back to the calling
 * screen. onCreate prepares one fixed cache file and, on a fresh start only, launches the camera
 * to write into it. onActivityResult then decodes that file inside a ProgressTask. It either
 * finishes with the text under EXTRA_RESULT, or shows a toast and stays open so onScanClick can
 * try again. The picture field is the state shared by the capture and decode steps; each attempt
 * deletes the file before the camera runs and after decoding.
 */
package com.obrira.kuke.core.zxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.FileUtils;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.ui.common.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码：用系统相机拍下二维码，识别后以 extra "result" 返回其文字（RESULT_OK）。
 * 放弃拍照时以 RESULT_CANCELED 结束。
 */
public class MipcaActivityCapture extends BaseActivity {

    /**
     * This is the extra key under which callers read the decoded text from the result Intent.
     */
    public static final String EXTRA_RESULT = "result";
    /**
     * The request code that onActivityResult checks to recognise the camera's answer.
     */
    private static final int REQUEST_PICTURE = 1;
    // Camera pictures are shrunk to about this many pixels on the long side before decoding.
    private static final int MAX_SIDE = 1200;

    /**
     * One fixed file in the app cache, reused by every attempt; takePicture, decode and onSuccess
     * all work on it.
     */
    private File picture;

    public static Intent generateIntent(Context context) {
        return new Intent(context, MipcaActivityCapture.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("扫一扫");

        // The cache directory must exist before the camera is told to write the picture into it.
        FileUtils.mkdirs(AppContext.CACHE_DIR);
        picture = new File(AppContext.CACHE_DIR, "qrcode.jpg");
        // This is skipped when state is restored, so that recreating the screen does not start the
        // camera a second time.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    public void onScanClick(View view) {
        takePicture();
    }

    private void takePicture() {
        // Removes the previous picture, so decode's isFile check cannot read an old image if the
        // camera writes nothing this time.
        picture.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size image into this file rather than returning it in the
        // result Intent, and decode reads it from here.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request is handled here.
        if (requestCode != REQUEST_PICTURE) {
            return;
        }
        // The camera was cancelled or failed, so the screen closes without setting a result of its
        // own.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // The ProgressTask shows this message, runs call(), and hands its return value to
        // onSuccess.
        new ProgressTask<String>(this, "正在识别二维码...") {
            @Override
            public String call() throws Exception {
                return decode(picture.getPath());
            }

            @Override
            protected void onSuccess(String text) throws Exception {
                // The picture is deleted whether or not a code was found.
                picture.delete();
                if (text == null) {
                    // The screen stays open; its button takes another picture.
                    showToastShort("未识别到二维码，请重新拍摄");
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
                    finish();
                }
            }
        }.execute();
    }

    /** The text of the QR code in the picture file, or null when there is none (or no picture). */
    private static String decode(String path) throws IOException {
        // A missing file means the camera wrote nothing, and that is reported the same way as
        // finding no code.
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight in options, without allocating pixels.
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        // The long side is divided by MAX_SIDE with a floor of 1. A 4000×3000 photo gives
        // 4000/1200 = 3, while a 1000-pixel side gives 0, which is raised to 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        // The second pass decodes the reduced image; a null result means the file is not a
        // readable image.
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels are copied row by row with a stride of width, which is the int array layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is freed once its pixels are copied; from here on only the int array is used.
        bitmap.recycle();

        // The hints ask the reader to search harder, read the content as UTF-8, and look for QR
        // codes only.
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        try {
            // HybridBinarizer turns the pixels' luminance into black and white before QRCodeReader
            // finds and decodes the code.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Reads the file through a stream that is closed even when decoding throws. When
     * inJustDecodeBounds is set, it returns null and fills in only the size.
     */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
