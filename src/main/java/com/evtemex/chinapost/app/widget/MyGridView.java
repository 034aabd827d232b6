/*
 * GridView that ignores the height limit from its parent and measures itself tall enough for every
 * row, so it can sit inside a scrolling container without scrolling itself.
 */
package com.evtemex.chinapost.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Shifting right by 2 keeps the size within the bits MeasureSpec holds for it, since the
		// top two bits carry the mode.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);// very large AT_MOST height so all rows are measured
		super.onMeasure(widthMeasureSpec, heightSpec);
		
	}

}
