/*
 * Sizes and paints each bullet as a rounded pill: a circular avatar at the left, the comment text
 * beside it, and a praise icon and count after the text when the tag carries them. All spacing
 * comes from dimension resources read once in the constructor. measure() sets the bullet's width
 * and height and also stores the text width in a field that drawDanmaku() later uses to place the
 * praise items.
 */
package com.ixrorel.app.tool.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.ixrorel.app.R;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

public class MyCachStuffer extends BaseCacheStuffer {
    private Paint paint;
    private Paint paintImage;
    private float ContentWidth;
    private float PraiseNumberWidth;
    private float Space1;//判断字数行数的初始占位
    private float TextSize;
    private float ImageHeadSize;
    private float TextContentLengh;
    private float Space2;//头像到文字的占位
    private float ImageHeardSize;
    private float Spase3;//点赞图标到点赞数的占位
    private float DanmuSmallHeight;
    private boolean IsSuperDanmu;

    public MyCachStuffer(Context context) {
        Space1 = context.getResources().getDimension(R.dimen.DANMU_FIRST_SPACE);//判断字数行数的初始占位
        ImageHeadSize = context.getResources().getDimension(R.dimen.DANMU_HEAD_IMAGE);//头像大小
        Space2 = context.getResources().getDimension(R.dimen.DANMU_CONTENT_SPACE);//头像到文字的占位
        ImageHeardSize = context.getResources().getDimension(R.dimen.DANMU_HEART_IMAGE);//点赞图标大小
        Spase3 = context.getResources().getDimension(R.dimen.DAMMU_PRIASE_TEXT_SPACE);//点赞图标到点赞字的距离
        TextSize = context.getResources().getDimension(R.dimen.DAMMU_TEXT_SIZE);//弹幕文字字体大小
        DanmuSmallHeight = context.getResources().getDimension(R.dimen.DAMMU_SMALL_HEIGHT);//弹幕高度修改参数
        paint = new Paint();
        paintImage = new Paint();
    }

    /**
     * Expects danmaku.tag to be a Map with a "content" string. Example: Space1 4, avatar 30,
     * Space2 6 and a text width of 100 give a width of 146, and the height is the avatar plus
     * DanmuSmallHeight above and below.
     */
    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        Map<String, Object> Maps = (Map<String, Object>) danmaku.tag;
        String content = (String) Maps.get("content");
        String praise = (String) Maps.get("praise");
        Bitmap praisebitmap = (Bitmap) Maps.get("praisebitmpa");
        paint.setTextSize(TextSize);
        // ContentWidth holds the width from the most recent measure call, not a value kept per
        // bullet.
        ContentWidth = paint.measureText(content);
        if (!TextUtils.isEmpty(praise)) {
            PraiseNumberWidth = paint.measureText(praise);
        }
        if (praisebitmap == null) {
            PraiseNumberWidth = 0;
        }
        danmaku.paintWidth = Space1 + ImageHeadSize + Space2 + ContentWidth + Space2;
        danmaku.paintHeight = ImageHeadSize + DanmuSmallHeight * 2;
    }

    /**
     * Returns early when the release proxy has cleared the tag. It draws the background, then the
     * avatar, then the text, so later layers sit on top.
     */
    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig) {
        Map<String, Object> Maps = (Map<String, Object>) danmaku.tag;
        if (Maps == null) {
            return;
        }
        String content = (String) Maps.get("content");
        String praise = (String) Maps.get("praise");
        Bitmap bmoImage = (Bitmap) Maps.get("bitmap");
        Bitmap praisebitmap = (Bitmap) Maps.get("praisebitmpa");
        String color = (String) Maps.get("color");
        paint.setTextSize(TextSize);
        // The colour string comes from the tag and must be in a format Color.parseColor accepts,
        // such as "#4C000000".
        paint.setColor(Color.parseColor(color));//弹幕背景颜色,
        RectF rect = new RectF(left, top, left + danmaku.paintWidth, top + ImageHeadSize + DanmuSmallHeight * 2);
        canvas.drawRoundRect(rect, (top + ImageHeadSize + DanmuSmallHeight * 2) / 2, (top + ImageHeadSize + DanmuSmallHeight * 2) / 2, paint);//绘制背景

        // The avatar box is inset Space1 from the left and DanmuSmallHeight from the top, which
        // centres it vertically in the pill.
        RectF rectF = new RectF(left + Space1, top + DanmuSmallHeight, left + Space1 + ImageHeadSize, top + DanmuSmallHeight + ImageHeadSize);
        canvas.drawBitmap(bmoImage, null, rectF, paintImage);

        paint.setColor(Color.WHITE);
        float lengh = left + Space1 + ImageHeadSize + Space2;

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top1 = fontMetrics.top;
        float bottom1 = fontMetrics.bottom;
        // Centres the text by setting the baseline to the pill centre minus the midpoint of the
        // font's top and bottom. Example: centre 20, top -12 and bottom 3 give 20 + 6 - 1.5 =
        // 24.5, truncated to 24.
        int baseLineY = (int) (top + (ImageHeadSize + DanmuSmallHeight * 2) / 2 - top1 / 2 - bottom1 / 2);
        canvas.drawText(content, lengh, baseLineY, paint);

        if (praisebitmap != null) {
            // The praise icon starts one Space2 gap after the end of the text and is centred
            // vertically using ImageHeardSize.
            float imageLength = left + Space1 + ImageHeadSize + Space2 * 2 + ContentWidth;

            float imageTop = top + (ImageHeadSize + DanmuSmallHeight * 2) / 2 - ImageHeardSize / 2;
            RectF praiseImageViewRect = new RectF(imageLength, imageTop, imageLength + ImageHeardSize, imageTop + ImageHeardSize);
            canvas.drawBitmap(praisebitmap, null, praiseImageViewRect, paintImage);//绘制点赞
        }

        if (!TextUtils.isEmpty(praise)) {
            // The count follows the icon after a Spase3 gap and uses the same vertical centring as
            // the text.
            lengh = left + Space1 + ImageHeadSize + Space2 * 2 + ContentWidth + ImageHeardSize + Spase3;


            Paint.FontMetrics fontMetrics2 = paint.getFontMetrics();
            float top12 = fontMetrics2.top;
            float bottom12 = fontMetrics2.bottom;
            int baseLineY2 = (int) (top + (ImageHeadSize + DanmuSmallHeight * 2) / 2 - top12 / 2 - bottom12 / 2);
            canvas.drawText(praise, lengh, baseLineY2, paint);//点赞数
        }
    }

    /**
     * Nothing is released here; bullet data lives in the tag map, which DanmakuTool's proxy
     * clears.
     */
    @Override
    public void clearCaches() {

    }
}
