// Stand-in for the hybridsquad crop library (CropHelper): builds the camera/gallery intents and, on their result, crops the picture itself (centred to the aspect of CropParams, scaled to its output size, JPEG to CropParams.uri).
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropHelper {
    public static final int REQUEST_CROP = 127;   // gallery pick
    public static final int REQUEST_CAMERA = 128; // capture into CropParams.uri

    public static Intent buildCaptureIntent(Uri uri) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    public static Intent buildCropFromGalleryIntent(CropParams params) {
        // The params are ignored here, where the library puts the system crop extras (aspect,
        // output size, output uri) on this intent.
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        // A camera result is cropped straight from CropParams.uri, without the library's second
        // trip through the system crop screen.
        Uri source = requestCode == REQUEST_CAMERA ? params.uri : (data == null ? null : data.getData());
        if (source == null) {
            handler.onCropFailed("No image returned");
            return;
        }
        try {
            crop(handler.getContext(), source, params);
        } catch (IOException e) {
            handler.onCropFailed(e.getMessage());
            return;
        }
        handler.onPhotoCropped(params.uri);
    }

    private static void crop(Activity context, Uri source, CropParams params) throws IOException {
        InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
                : context.getContentResolver().openInputStream(source);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = Math.min(w, h * params.aspectX / params.aspectY);
        int ch = cw * params.aspectY / params.aspectX;
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, params.outputX, params.outputY, true);
        File out = new File(params.uri.getPath());
        out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            os.close();
        }
    }

    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.exists() && file.delete();
    }
}
