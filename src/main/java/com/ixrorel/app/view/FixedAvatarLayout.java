/*
 * Frame that shows a short row of overlapping round avatar images from CoverBean URLs, rebuilt
 * from scratch on every setAvatarList call.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.basic.utils.UIUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 固定几个熟悉的头像
 */

public class FixedAvatarLayout extends FrameLayout {

    public FixedAvatarLayout(Context context) {
        this(context, null);
    }

    public FixedAvatarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows up to three overlapping round avatars, anchored on the right, in place of the ones
     * shown before. Null input leaves it empty.
     */
    public void setAvatarList(List<CoverBean> avatarList) {

        // Earlier avatars are removed first, so a null or empty list leaves the frame blank.
        removeAllViews();
        if (avatarList == null) {
            return;
        }

        for (int i = 0; i < Math.min(avatarList.size(), 3); i++) {
            LayoutParams layoutParams = new LayoutParams((int) UIUtils.dip2px(getContext(), 26), (int) UIUtils.dip2px(getContext(), 26));
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            // Each avatar is 26dp wide and placed 22dp further left than the one before, so
            // neighbours overlap by 4dp; for example, i = 2 gives a right margin of 44dp.
            layoutParams.rightMargin = (int) (i * UIUtils.dip2px(getContext(), 22));
            // Each view gets its own hierarchy: CENTER_CROP fills the circle, which is cut round
            // with a 1dp white border between overlapping avatars.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build();
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setBorderWidth(UIUtils.dip2px(getContext(), 1));
            roundingParams.setBorderColor(Color.WHITE);
            hierarchy.setRoundingParams(roundingParams);
            SimpleDraweeView avatarSimpleDraweeView = new SimpleDraweeView(getContext());
            avatarSimpleDraweeView.setImageURI(avatarList.get(i).getS());
            avatarSimpleDraweeView.setHierarchy(hierarchy);
            // Later children of a FrameLayout draw on top, so each avatar further left covers the
            // edge of its right neighbour.
            addView(avatarSimpleDraweeView, layoutParams);
        }

    }

}
