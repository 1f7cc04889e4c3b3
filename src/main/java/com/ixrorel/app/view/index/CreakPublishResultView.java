/*
 * A frame that hosts the publish-result layout. The layout is inflated without a parent and then
 * added so that it fills the frame, with 12dp side margins.
 */
package com.ixrorel.app.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.app.R;
import com.ixrorel.basic.utils.UIUtils;

/**
 * 描述：作品发布结果页面
 */
public class CreakPublishResultView extends FrameLayout {

    public CreakPublishResultView(Context context) {
        super(context);
        init(context);
    }

    public CreakPublishResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreakPublishResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with a null root ignores the layout's own root params, which is why explicit
        // params are passed to addView.
        View view = LayoutInflater.from(context).inflate(R.layout.view_creak_publish_result, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = params.rightMargin = (int) UIUtils.dip2px(context, 12);
        addView(view, params);
    }

}
