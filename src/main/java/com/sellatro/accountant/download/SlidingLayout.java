/*
 * Horizontal two-pane container whose first two children are each stretched to the layout's inner
 * width, so scrolling by the second child's offset swaps which pane fills the view. leftVisible
 * records the pane last requested, smoothScrollTo starts a Scroller animation, and computeScroll
 * advances it frame by frame.
 */
package com.sellatro.accountant.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 左右两栏滑动布局:第一个子布局为左侧布局,第二个为右侧布局,
 * 每个子布局都和本布局一样宽,初始显示左侧布局
 */
public class SlidingLayout extends LinearLayout {

	private static final int DURATION = 300;// 滑动时间(毫秒)
	private Scroller scroller;
	private boolean leftVisible = true;

	public SlidingLayout(Context context) {
		this(context, null);
	}

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 两个子布局的宽度都设为本布局的宽度
		int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
		// Setting the width and clearing weight before super.onMeasure makes LinearLayout size
		// each pane at exactly the inner width; any child past the second keeps its own params.
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
			params.width = width;
			if (params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).weight = 0;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Skipped while an animation runs, so a layout pass does not cut it short; otherwise the
		// scroll jumps to the current pane's new offset.
		if (changed && scroller.isFinished()) {
			scrollTo(leftVisible ? 0 : rightOffset(), 0);// 尺寸变化后保持当前显示的布局
		}
	}

	/** 左侧布局是否可见 */
	public boolean isLeftLayoutVisible() {
		return leftVisible;
	}

	/** 滑动到右侧布局 */
	public void scrollToRightLayout() {
		leftVisible = false;
		smoothScrollTo(rightOffset());
	}

	/** 滑动到左侧布局 */
	public void scrollToLeftLayout() {
		leftVisible = true;
		smoothScrollTo(0);
	}

	private int rightOffset() {
		if (getChildCount() < 2) {
			return 0;
		}
		View left = getChildAt(0);
		View right = getChildAt(1);
		// The distance between the panes' left edges, which after layout is one pane width; with
		// fewer than two children it is 0, so the view stays at the left edge.
		return right.getLeft() - left.getLeft();
	}

	private void smoothScrollTo(int x) {
		scroller.abortAnimation();
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Keeps asking for frames until computeScrollOffset reports that the Scroller has
			// finished.
			postInvalidate();
		}
	}
}
