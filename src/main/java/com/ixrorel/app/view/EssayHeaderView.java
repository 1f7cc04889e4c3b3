/*
 * A vertical header that shows essay categories as round-image tiles in a wrapping flexbox,
 * followed by a fixed "推荐" label. Tiles are capped at nine, and a further "更多" tile is added when
 * the list is longer. init computes the image size and then builds the shared Glide options, the
 * flexbox and the label once. addEssaySorts fills the flexbox, and each tile carries its
 * EssaySortBean as a tag that the click handler passes to the registered OnItemClickListener.
 * removeAllEssay clears only the tiles, so calling it before refilling avoids stacking a second
 * set.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.EssaySortBean;
import com.ixrorel.basic.utils.UIUtils;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class EssayHeaderView extends LinearLayout {

    private int imageSize = 0;
    private FlexboxLayout flexboxLayout;
    private RequestOptions options;

    public EssayHeaderView(Context context) {
        super(context);
        init(context);
    }

    public EssayHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EssayHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // imageSize must be set before any tile is built, because addEssaySortView sizes every
        // image with it.
        imageSize = (int) UIUtils.dip2px(context, 52);
        setOrientation(LinearLayout.VERTICAL);
        createView();
    }

    private void createView() {
        // These options are shared by every tile. circleCrop makes the images round, RGB_565 uses
        // 2 bytes per pixel instead of 4 and drops alpha, and the same circle drawable shows while
        // loading and on failure.
        options =
                new RequestOptions()
                        .circleCrop()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image_black_circle)
                        .error(R.drawable.default_image_black_circle);
        LayoutParams params;
        params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = params.rightMargin = (int) UIUtils.dip2px(getContext(), 3);
        flexboxLayout = new FlexboxLayout(getContext());
        // WRAP lets the tiles flow onto new rows. With each tile's basis at 20%, a row holds five,
        // so nine tiles plus the more tile fill two rows.
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);
        addView(
                flexboxLayout,
                params
        );
        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = (int) UIUtils.dip2px(getContext(), 16);
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setText("推荐");
        textView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_essay_market_recommend,
                0,
                0,
                0
        );
        textView.setCompoundDrawablePadding((int) UIUtils.dip2px(getContext(), 10));
        addView(
                textView,
                params
        );
    }

    public void addEssaySorts(final List<EssaySortBean> essaySortBeans) {
        // Both bounds matter: the size check stops at the end of short lists, and the cap of 9
        // leaves room for the more tile. For example, 12 categories give tiles 0 to 8 and then the
        // more tile, 10 in all.
        for (int i = 0; i < essaySortBeans.size() && i < 9; i++) {
            EssaySortBean essaySortBean = essaySortBeans.get(i);
            View view = addEssaySortView(essaySortBean.getCover(), essaySortBean.getName());
            // The click handler reads the bean back from the clicked view's tag.
            view.setTag(essaySortBean);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is looked up at click time, so one set after the tiles were
                    // added still receives clicks. With no listener set, clicks are ignored.
                    if (null != onItemClickListener)
                        onItemClickListener.onItemClick((EssaySortBean) view.getTag());
                }
            });
            flexboxLayout.addView(
                    view,
                    fifthOfTheRow()
            );
        }
        // The more tile appears only for more than 9 categories. Exactly 9 shows every category
        // with no more tile.
        if (essaySortBeans.size() > 9) {
            View view = addEssaySortView("file:///android_asset/res/icon_essay_sort_more.png", "更多");
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onItemClickListener)
                        onItemClickListener.onMoreClick();
                }
            });
            flexboxLayout.addView(
                    view,
                    fifthOfTheRow()
            );
        }
    }

    /**
     * A tile takes a fifth of the row whenever the row is laid out, also when the categories
     * arrive before the header's first layout.
     */
    private FlexboxLayout.LayoutParams fifthOfTheRow() {
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The basis 0.2 is a fraction of the flexbox's width: on a 1000 px row, each tile's basis
        // is 200 px.
        params.setFlexBasisPercent(0.2f);
        return params;
    }

    public void removeAllEssay() {
        // Only the flexbox children are removed; the "推荐" label added in createView stays.
        flexboxLayout.removeAllViews();
    }

    private EssayHeaderView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Builds one tile: a vertical LinearLayout with a centred square image of imageSize and a
     * full-width caption under it. The cover load is requested here.
     */
    private synchronized View addEssaySortView(String cover, String name) {
        LayoutParams params = new LayoutParams(
                imageSize,
                imageSize
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(getContext());
        Glide.with(imageView)
                .load(cover)
                .apply(options)
                .into(imageView);
        linearLayout.addView(
                imageView,
                params
        );
        params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // The 8dp above the caption and 24dp below it also set the spacing between rows of tiles.
        params.setMargins(
                0,
                (int) UIUtils.dip2px(getContext(), 8),
                0,
                (int) UIUtils.dip2px(getContext(), 24)
        );
        TextView textView = new TextView(getContext());
        textView.setText(name);
        textView.setTextSize(13);
        // An alpha of 127 out of 255 makes the caption white at about half opacity.
        textView.setTextColor(Color.argb(127, 255, 255, 255));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(
                textView,
                params
        );
        return linearLayout;
    }


    /**
     * onItemClick receives the bean from the clicked tile's tag. onMoreClick fires only from the
     * more tile, which exists only when there are more than 9 categories.
     */
    public interface OnItemClickListener {
        void onMoreClick();

        void onItemClick(EssaySortBean sortBean);
    }
}
