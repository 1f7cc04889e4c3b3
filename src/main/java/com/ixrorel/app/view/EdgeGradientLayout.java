/*
 * Fades the edges of each child view by erasing its pixels near the chosen sides. drawChild draws
 * each child into an offscreen layer and then paints a gradient strip over it with a DST_OUT
 * paint. The strip is opaque at the edge and transparent drawSize further in. The canvas is
 * rotated so that the same horizontal strip covers the other sides. onSizeChanged builds the
 * shader and caches the width and height that drawChild uses.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.app.R;
import com.ixrorel.basic.utils.UIUtils;

public class EdgeGradientLayout extends FrameLayout {
	/**
	 * Bit flags for the position attribute are top 1, bottom 2, left 4 and right 8. A position of
	 * 0 fades all four sides, and for example 5 fades the sides for bits 1 and 4.
	 */
	private int topMask = 1;
	private int bottomMask = topMask << 1;
	private int leftMask = topMask << 2;
	private int rightMask = topMask << 3;

	private Paint mPaint;
	private int mWidth;
	private int mHeight;
	/**
	 * Only the alpha matters under DST_OUT: the opaque start erases the child fully and the
	 * transparent end leaves it untouched.
	 */
	private int[] mGradientColors = new int[]{0xFFFFFFFF, 0x00000000};//梯度渐变颜色
	private float[] mGradientPosition = new float[]{0, 1};//颜色渐变的相对位置
	private int position;
	private float drawSize;

	public EdgeGradientLayout(Context context) {
		super(context);
		init(context, null);
	}

	public EdgeGradientLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public EdgeGradientLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		// DST_OUT scales the destination by one minus the paint's alpha, so the gradient removes
		// child pixels instead of covering them with white.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// Attributes are read by raw index 0 and 1. position defaults to 0, meaning all sides, and
		// drawSize defaults to 20dp.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EdgeGradientLayout);
		position = array.getInt(0, 0);
		drawSize = array.getDimension(1, UIUtils.dip2px(getContext(), 20));
		array.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initShader();
		mWidth = getWidth();
		mHeight = getHeight();
	}

	private void initShader() {
		// The gradient runs vertically from y=0 to y=drawSize. CLAMP repeats the transparent end
		// colour past drawSize, so nothing is erased beyond the strip.
		mPaint.setShader(new LinearGradient(
				0,
				0,
				0,
				drawSize,
				mGradientColors,
				mGradientPosition,
				Shader.TileMode.CLAMP
		));
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Giving each child its own layer confines the erase to that child's pixels, so the
		// parent's background and the other children stay intact.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (position == 0 || (position & topMask) != 0) {
			canvas.drawRect(0, 0, mWidth, drawSize, mPaint);
		}
		if (position == 0 || (position & bottomMask) != 0) {
			int save = canvas.save();
			// Rotating 180° about the centre maps the top strip onto the bottom side, with the
			// opaque end at the outer edge.
			canvas.rotate(180, mWidth / 2, mHeight / 2);
			canvas.drawRect(0, 0, mWidth, drawSize, mPaint);
			canvas.restoreToCount(save);
		}
		// For the 90° and 270° turns about the centre, offset moves the strip onto a side edge,
		// and the strip is widened by offset at both ends so it spans the full height. For
		// example, at 100×300 the offset is 100, and the strip runs from -100 to 200, which is 300
		// long.
		int offset = (mHeight - mWidth) / 2;
		if (position == 0 || (position & leftMask) != 0) {
			int save = canvas.save();
			canvas.rotate(90, mWidth / 2, mHeight / 2);
			canvas.translate(0, offset);
			canvas.drawRect(0 - offset, 0, mWidth + offset, drawSize, mPaint);
			canvas.restoreToCount(save);
		}
		if (position == 0 || (position & rightMask) != 0) {
			int save = canvas.save();
			canvas.rotate(270, mWidth / 2, mHeight / 2);
			canvas.translate(0, offset);
			canvas.drawRect(0 - offset, 0, mWidth + offset, drawSize, mPaint);
			canvas.restoreToCount(save);
		}
		// Restoring the layer composites the faded child onto the parent canvas.
		canvas.restoreToCount(count);
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
