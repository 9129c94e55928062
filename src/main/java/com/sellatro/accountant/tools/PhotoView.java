/*
 * ImageView that places its drawable with its own Matrix. fitImage centres and fits it, zoom
 * scales around a focus point within fitScale to fitScale*MAX_ZOOM, and fixBounds recentres or
 * closes gaps after every scale or drag. Touches go to a scale detector and a gesture detector,
 * while requestDisallowInterceptTouchEvent on the parent decides whether a pager above can take
 * the drag: it is blocked while zoomed and released when a one-finger horizontal drag reaches the
 * image's edge. A new drawable or size resets to the fitted view.
 */
package com.sellatro.accountant.tools;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片控件:双指缩放、双击在适应屏幕和2倍之间切换、放大后可拖动
 */
public class PhotoView extends ImageView {

	private static final float MAX_ZOOM = 4f;// 最大放大倍数(相对适应屏幕)
	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();
	private float fitScale = 1f;// 适应屏幕时的缩放比例
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX makes the ImageView draw through setImageMatrix, which every positioning method
		// here relies on.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				disallowParent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fitImage();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scaleDetector.isInProgress() || !isZoomed()) {
					return false;
				}
				getImageRect();
				// 横向拖到边缘时交给ViewPager翻页
				boolean atEdge = dx > 0 ? rect.right <= contentWidth() + 1 : rect.left >= -1;
				if (atEdge && Math.abs(dx) > Math.abs(dy) && e2.getPointerCount() == 1) {
					disallowParent(false);
				}
				matrix.postTranslate(-dx, -dy);
				fixBounds();
				return true;
			}
		});
	}

	// setImageBitmap内部也调用setImageDrawable
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	// 布局后尺寸变化时重新适应(只移动位置时保留缩放)
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null || scaleDetector == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			disallowParent(isZoomed());// 放大时先不让ViewPager拦截
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** 图片居中并完整显示 */
	private void fitImage() {
		Drawable d = getDrawable();
		int w = contentWidth(), h = contentHeight();
		// matrix is null when the ImageView constructor sets a drawable before this class's field
		// initialisers have run.
		if (matrix == null || d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit: a 1000x500 drawable in an 800x800 view
		// gives min(0.8, 1.6) = 0.8, drawn 800x400 and shifted 200 down.
		fitScale = Math.min((float) w / dw, (float) h / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((w - dw * fitScale) / 2f, (h - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	/** 以(fx,fy)为中心缩放,限制在适应屏幕到MAX_ZOOM倍之间 */
	private void zoom(float factor, float fx, float fy) {
		if (getDrawable() == null) {
			return;
		}
		// Clamps the requested scale: with fitScale 0.8 a double-tap factor of 2 aims at 1.6, and
		// a pinch past 3.2 stops there; the factor is then recomputed from the clamped target.
		float target = Math.max(fitScale, Math.min(getScale() * factor, fitScale * MAX_ZOOM));
		factor = target / getScale();
		// The focus is moved by the padding because the matrix maps into the content area, not
		// into view coordinates.
		matrix.postScale(factor, factor, fx - getPaddingLeft(), fy - getPaddingTop());
		fixBounds();
	}

	/** 图片比控件小时居中,比控件大时不留空白 */
	private void fixBounds() {
		getImageRect();
		int w = contentWidth(), h = contentHeight();
		float dx = 0, dy = 0;
		// On each axis an image no larger than the view is centred, and a larger one is pulled
		// back only on the side that shows a gap.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private void getImageRect() {
		Drawable d = getDrawable();
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Scaling is always applied with equal factors on both axes, so the X scale stands for the
		// whole scale.
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		// The 1% margin keeps float drift after zooming back down from counting as zoomed.
		return getScale() > fitScale * 1.01f;
	}

	private int contentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int contentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void disallowParent(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
