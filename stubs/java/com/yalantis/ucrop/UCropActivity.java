/*
 * Stand-in for uCrop's (com.yalantis.ucrop) crop screen. It has no UI: it decodes the source image,
 * cuts the largest centred part with the asked width:height, writes it as JPEG to the destination
 * Uri and finishes with RESULT_OK (the destination in the result), or UCrop.RESULT_ERROR with the
 * error. Register it in the manifest: <activity android:name="com.yalantis.ucrop.UCropActivity"/>.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    /** Longest side decoded; bigger pictures are read at a power-of-two reduction. */
    private static final int MAX_DECODE_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        try {
            // This stub never applies EXIF orientation, so a rotated photo is cropped as stored;
            // uCrop turns it upright first.
            Bitmap picture = decode(source);
            Bitmap cropped = centerCrop(picture, ratioX, ratioY);
            try (OutputStream out = ContentResolver.SCHEME_FILE.equals(destination.getScheme())
                    ? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("cannot write " + destination);
                }
            }
            // Only the output Uri is returned here; uCrop's own screen also puts the crop's aspect
            // ratio, pixel size and offsets in the result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap picture;
        try (InputStream in = open(source)) {
            picture = BitmapFactory.decodeStream(in, null, options);
        }
        if (picture == null) {
            throw new IOException("not an image: " + source);
        }
        return picture;
    }

    /** A file Uri is read directly, anything else through the content resolver. */
    private InputStream open(Uri uri) throws IOException {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }

    /** E.g. 1000 x 1000 at 9:16 keeps the middle 562 x 1000. */
    private static Bitmap centerCrop(Bitmap picture, float ratioX, float ratioY) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (ratioX <= 0 || ratioY <= 0) {
            return picture;
        }
        int cropWidth = width;
        int cropHeight = Math.max(1, Math.round(width * ratioY / ratioX));
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.max(1, Math.round(height * ratioX / ratioY));
        }
        return Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
