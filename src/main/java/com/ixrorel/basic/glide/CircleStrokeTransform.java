/*
 * A Glide bitmap transformation that crops the centre square of an image into a circle and can add
 * a stroke around it. transform draws through a BitmapShader onto a square bitmap taken from the
 * pool. equals, hashCode and updateDiskCacheKey all depend on the same two parameters, so Glide's
 * memory and disk caches share results for equal color and width and keep different ones apart.
 */
package com.ixrorel.basic.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆形裁剪并描边
 */
public class CircleStrokeTransform extends BitmapTransformation {

    private static final String ID = "com.ixrorel.basic.glide.CircleStrokeTransform";

    /**
     * The ID bytes, computed once, feed the disk cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int strokeColor;

    private final float strokeWidth;

    /**
     * @param strokeColor 描边颜色
     * @param strokeWidth 描边宽度（px）
     */
    public CircleStrokeTransform(int strokeColor, float strokeWidth) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result's side is the source's shorter edge.
        // Example: a 400×300 source gives a 300×300 result.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // The corners outside the circle must stay transparent, so the result has to carry alpha.
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre sits at the square's centre. Example: a 400×300 source
        // is translated by (-50, 0).
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        // The circle fills the square exactly, with a radius of half its side.
        canvas.drawCircle(radius, radius, radius, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the whole ring inside the bitmap. Example: size 300 with width 4 gives radius
            // 148.
            canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, strokePaint);
        }
        // Detaches the canvas from result before result is returned.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleStrokeTransform))
            return false;
        CircleStrokeTransform other = (CircleStrokeTransform) o;
        // Must agree with hashCode and updateDiskCacheKey; any new parameter has to be added to
        // all three.
        return other.strokeColor == strokeColor && other.strokeWidth == strokeWidth;
    }

    @Override
    public int hashCode() {
        // Mixing in ID's hash keeps this apart from other transformations that have equal
        // parameter values.
        return ID.hashCode() * 31 * 31 + strokeColor * 31 + Float.floatToIntBits(strokeWidth);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Eight bytes: four for the color int and four for the width float.
        messageDigest.update(ByteBuffer.allocate(8).putInt(strokeColor).putFloat(strokeWidth).array());
    }
}
