/*
 * Flows visible children into rows, left to right or right to left in RTL layouts, and wraps a
 * child to a new row when it would cross the padded width. onMeasure does all the placement. It
 * measures each child, works out the child's rectangle and stores it in that child's
 * TagLayoutParams. onLayout only applies the stored rectangles, so it relies on a measure pass
 * having run first. Each row is as tall as its tallest child, margins included.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagsLayout extends ViewGroup {

	public TagsLayout(Context context) {
		super(context);
	}

	public TagsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size of the width spec is used, whatever its mode.
		final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int layoutX = getPaddingLeft();
		int layoutY = getPaddingTop();
		// x is the right edge of the next child's slot in RTL and layoutX is the left cursor in
		// LTR; y is the height of the current row so far.
		int x = maxWidth - getPaddingRight();
		int y = 0;

		// 자식 뷰를 줄 단위로 배치하고, 줄 너비를 넘으면 다음 줄로 넘깁니다.
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Measured with no width used, so each child may claim the full width.
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				// The cast holds because checkLayoutParams has any other params replaced by
				// TagLayoutParams.
				TagLayoutParams params = (TagLayoutParams) child.getLayoutParams();

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int width = params.leftMargin + childWidth + params.rightMargin;
				int height = params.topMargin + childHeight + params.bottomMargin;

				// Layout direction is read only on API 17 and later; older devices always lay out
				// left to right.
				boolean isLayoutDirectionRtl = false;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					//noinspection NewApi
					isLayoutDirectionRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
				}

				if (isLayoutDirectionRtl) {
					// RTL 에서는 오른쪽부터 배치합니다.
					if (x - width - getPaddingLeft() < 0) {
						layoutY += y;
						x = maxWidth - getPaddingRight();
						y = 0;
					}

					y = height > y ? height : y; // 최대 높이를 찾음.

					if (null != params) {
						params.top = layoutY + params.topMargin;
						params.right = x - params.rightMargin;
						params.bottom = params.top + childHeight;
						// The rectangle excludes the margins; the cursor step below uses the
						// margin-inclusive width.
						params.left = params.right - childWidth;
					}

					x -= width; // 다음 뷰를 위한 위치 조정.
				} else {
					// For example, with maxWidth 300, right padding 10, layoutX 200 and width 95,
					// the check is 305 > 300, so the child moves to a new row below the previous
					// row's tallest child.
					if (layoutX + width + getPaddingRight() > maxWidth) {
						layoutY += y;
						layoutX = getPaddingLeft();
						y = 0;
					}

					y = height > y ? height : y; // 최대 높이를 찾음.

					if (null != params) {
						params.left = layoutX + params.leftMargin;
						params.top = layoutY + params.topMargin;
						params.right = params.left + childWidth;
						params.bottom = params.top + childHeight;
					}

					layoutX += width; // 다음 뷰를 위한 위치 조정.
				}
			}
		}
		// Content height is the top padding plus all finished rows plus the current row y, and
		// resolveSize applies the height spec to it.
		setMeasuredDimension(widthMeasureSpec, resolveSize(layoutY + y, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				TagLayoutParams params = (TagLayoutParams) child.getLayoutParams();
				if (null != params) {
					// Uses the rectangles stored by onMeasure and ignores l, t, r and b, so the
					// coordinates are relative to this view.
					child.layout(params.left, params.top, params.right, params.bottom);
				}
			}
		}
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams layoutParam) {
		// The MarginLayoutParams copy constructor keeps only width and height, so margins start at
		// zero.
		return new TagLayoutParams(layoutParam);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new TagLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false makes ViewGroup convert the params through generateLayoutParams, which
		// is why the casts to TagLayoutParams hold.
		return p instanceof TagLayoutParams;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new TagLayoutParams(getContext(), attrs);
	}

	/**
	 * Adds the child's computed rectangle to the margin params; onMeasure writes it and onLayout
	 * reads it.
	 */
	public static final class TagLayoutParams extends MarginLayoutParams {
		public int left;
		public int top;
		public int right;
		public int bottom;

		public TagLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

		}

		public TagLayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public TagLayoutParams(LayoutParams source) {
			super(source);
		}
	}
}
