/*
 * Lets the user pick a cover image for text passed in under the "content" extra, which is sent
 * with every background request. The image can come from server backgrounds split over two tabs
 * (index 0 images, index 1 colors) or from a local photo. Server items are paged per tab into
 * mData0 or mData1, and the one adapter shows whichever list matches mTagPosition. Clicking an
 * item moves a selection flag and previews its cover in ivBg. The local route checks permissions,
 * opens the Matisse picker, then crops to 9:16 with UCrop, and the cropped file replaces the
 * preview; whatever mImageRealPath holds when finish is tapped is returned as "imageurl".
 */
package com.ixrorel.app.activities.record;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.MyGlideEngine;
import com.ixrorel.app.R;
import com.ixrorel.app.adapter.ChangeBgAdapter;
import com.ixrorel.app.bean.record.ChangeBgBean;
import com.ixrorel.app.bean.record.ChangeBgTagBean;
import com.ixrorel.app.dialog.LoadingDialog;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.network.GetPhotonBgTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ChangeCoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Center-crop is applied to server covers shown in the preview; the cropped local file is
     * loaded without it.
     */
    private RequestOptions options = new RequestOptions().centerCrop();
    // 修改背景的图片
    private ImageView ivBg;
    // tab
    private MagicIndicator mMagicIndicator;
    // 选择图片和颜色
    private RecyclerView recyImage;
    // 相册权限
    private static final int PERMISSIONS_REQUEST_GALLERY = 7;
    // 选择图片
    private static final int REQUEST_CODE_CHOOSE = 8;
    // 适配器
    private ChangeBgAdapter mChangeBgAdapter;
    // 横向布局
    private LinearLayoutManager mLinearLayoutManager4Image;
    // 从上一个页面传递过来的文案
    private String mStringContent;
    // type 0是图片，1是颜色
    private int mTagPosition = 0;
    // 背景数据
    private List<ChangeBgBean> mData0 = new ArrayList<>();
    /**
     * Both lists are indexed by tab, like pages and oldPosition: mData0 backs tab 0 and mData1
     * backs tab 1. They live for the whole screen, so switching tabs keeps loaded items and paging
     * continues where it stopped.
     */
    private List<ChangeBgBean> mData1 = new ArrayList<>();
    // 分页数据
    private int[] pages = new int[2];
    // 当前选中的背景
    private int[] oldPosition = new int[2];
    // 返回给上一个页面的图片地址
    private String mImageRealPath;
    // 标题数据
    private List<ChangeBgTagBean> mTitleDataList = new ArrayList<>();
    /**
     * Kept as a field because the tab title click handlers drive it directly; there is no
     * ViewPager here to move the indicator.
     */
    private CommonNavigator commonNavigator;
    // 等待
    private LoadingDialog dialog;

    @Override
    protected int getContentView() {
        return R.layout.activity_change_cover;
    }

    @Override
    protected void onFindView() {
        // 修改背景的图片
        ivBg = findViewById(R.id.iv_bg);
        // tab
        mMagicIndicator = findViewById(R.id.magic_indicator);
        // 选择图片和颜色
        recyImage = findViewById(R.id.recy_image);
    }

    @Override
    protected boolean onInitData() {
        // 从上一个页面获取文案
        mStringContent = getIntent().getStringExtra("content");
        return true;
    }

    @Override
    protected void onInitView() {
        // 适配器
        mChangeBgAdapter = new ChangeBgAdapter();
        // The adapter starts on the image list to match mTagPosition's initial value of 0.
        mChangeBgAdapter.setItems(mData0);
        // 横向布局
        mLinearLayoutManager4Image = new LinearLayoutManager(this, 0, false);
        recyImage.setAdapter(mChangeBgAdapter);
        recyImage.setLayoutManager(mLinearLayoutManager4Image);
        // The 8dp gap is converted to pixels before it is passed to the decoration.
        recyImage.addItemDecoration(new SpacesDecoration(0, (int) UIUtils.dip2px(context, 8)));
        ((DefaultItemAnimator) recyImage.getItemAnimator()).setSupportsChangeAnimations(false);
        mChangeBgAdapter.setCanLoading(true);
    }

    @Override
    protected void onSetListener() {
        // 列表点击事件
        mChangeBgAdapter.setOnItemClickListener(recyImage, (view1, position) -> {
            MobclickAgent.onEvent(getApplicationContext(), "event_select_material", "图片");
            // 把上一个的背景变为false
            if (oldPosition[0] == 0) {
                // oldPosition holds {tab, index} of the last selected item; it starts at {0, 0},
                // so the first click clears item 0 of the image list when that list holds it.
                if (oldPosition[1] < mData0.size()) {
                    // The size check covers the first click, before anything was selected, when
                    // the image list may still be empty.
                    mData0.get(oldPosition[1]).setmIsSelcet(false);
                }
            } else {
                mData1.get(oldPosition[1]).setmIsSelcet(false);
            }
            // 只有此时选中的和滑动选中的的一样的时候，才去刷新
            if (oldPosition[0] == mTagPosition) {
                // The old item is redrawn only if it belongs to the list now shown. Example: with
                // item 3 on tab 1 selected, switching to tab 0 and clicking item 5 clears
                // mData1[3]. It skips the redraw because 1 != 0, then marks mData0[5] and stores
                // {0, 5}.
                mChangeBgAdapter.notifyItemChanged(oldPosition[1]);
            }
            // 获取图片的地址
            mImageRealPath = mChangeBgAdapter.getItem(position).getCoverBean().getS();
            Glide.with(ivBg).load(mImageRealPath).apply(options).into(ivBg);
            // 设置当前为true
            if (mTagPosition == 0) {
                mData0.get(position).setmIsSelcet(true);
            } else {
                mData1.get(position).setmIsSelcet(true);
            }
            // 変色
            mChangeBgAdapter.notifyItemChanged(position);
            // 保存当前选中的状态
            oldPosition[0] = mTagPosition;
            oldPosition[1] = position;
        });
        // The adapter's load-more callback is the only caller of getPhotoData here. It asks for
        // the page after the last one stored for the current tab. With pages {0, 0} the first
        // request is page 1; after a response reporting page 2 the next is page 3.
        mChangeBgAdapter.setLoadingListener(() -> getPhotoData(mTagPosition, true, false, pages[mTagPosition] + 1));
    }

    @Override
    protected void onRequestData() {
        initIndicator();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with out_from_bottom for every way of closing,
        // including the back and finish buttons.
        overridePendingTransition(0, R.anim.out_from_bottom);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_finish:
                Intent intent = new Intent();
                // This may be a remote cover address from a list item, or a local file path set by
                // upload. It is null if nothing was chosen and no data loaded.
                intent.putExtra("imageurl", mImageRealPath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_local_upload:
                // 上传本地
                startFindLocalImage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            if (uris != null && uris.size() > 0) {
                // The crop target is a cache file named by the current time in milliseconds. Any
                // file already at that name is deleted so UCrop writes a fresh one.
                File tempFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                // Only the first picked URI is cropped; the picker is set to allow one selection
                // anyway.
                UCrop.of(uris.get(0), Uri.fromFile(tempFile))
                        .withOptions(options)
                        .withAspectRatio(9, 16)
                        .start(this);
            }
        }
        // This is a separate check rather than an else, because the crop screen returns through
        // this same callback with its own request code.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // 裁剪
            upload(UCrop.getOutput(data));
        }
    }

    /**
     * 获取权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_GALLERY) {
            return;
        }
        // Two permissions are requested together; any other result length, such as an empty array
        // from a cancelled request, is treated as not granted and nothing further is done.
        if (grantResults.length != 2) {
            return;
        } else {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // When both permissions are granted the picker is reopened, so the user does not
                // need to tap local upload again.
                startFindLocalImage();
            } else {
                return;
            }
        }
    }

    private void initIndicator() {
        ChangeBgTagBean mChangeBgTagBean;
        // The tab order fixes the type codes: "图片" is index 0 and "色彩" is index 1. That index is
        // used as mTagPosition, as the array index and as the "type" request parameter.
        mChangeBgTagBean = new ChangeBgTagBean("图片", true, 1);
        ChangeBgTagBean mChangeBgTagBean1;
        mChangeBgTagBean1 = new ChangeBgTagBean("色彩", false, 2);
        mTitleDataList.add(mChangeBgTagBean);
        mTitleDataList.add(mChangeBgTagBean1);
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
                // Normal and selected colors are the same, so the yellow line indicator alone
                // marks the current tab.
                simplePagerTitleView.setSelectedColor(Color.parseColor("#999999"));
                simplePagerTitleView.setText(mTitleDataList.get(index).getmTagName());
                simplePagerTitleView.setOnClickListener(view -> {
                    // With no ViewPager bound, a title click moves the indicator itself, refreshes
                    // the titles and swaps the list.
                    commonNavigator.onPageSelected(index);
                    commonNavigator.getAdapter().notifyDataSetChanged();
                    changeAdapter(index);
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setRoundRadius(5);
                indicator.setColors(Color.parseColor("#FFE20B"));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
    }

    private void changeAdapter(int position) {
        mTagPosition = position;
        // Swapping the list reference is enough, because getPhotoData keeps appending to the same
        // two list objects.
        mChangeBgAdapter.setItems(mTagPosition == 0 ? mData0 : mData1);
        mChangeBgAdapter.notifyDataSetChanged();
        // Loading is re-enabled on every tab switch, which also restores it after an earlier
        // failure turned it off.
        mChangeBgAdapter.setCanLoading(true);
    }

    private boolean jumpPermission() {
        // Before Android M permissions are granted at install, so this returns true at once. From
        // M on, both camera and storage are requested together if either is missing, and the
        // caller stops until onRequestPermissionsResult.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_GALLERY);
            return false;
        } else {
            return true;
        }
    }

    private void startFindLocalImage() {
        if (!jumpPermission()) {
            return;
        }
        // The picker allows one JPEG or PNG and offers camera capture, which saves through the
        // app's file provider authority. The result comes back to onActivityResult under
        // REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1)
                .capture(true)
                .captureStrategy(new CaptureStrategy(false, "com.ixrorel.app.fileprovider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new MyGlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    private void upload(Uri file) {
        // A null crop output is ignored, so the previous preview and path stay.
        if (file != null) {
            Glide.with(ivBg).load(file).into(ivBg);
            // getPath keeps only the path of the file URI, so a local path is what gets returned
            // to the caller.
            mImageRealPath = file.getPath();
        }
    }

    /**
     * 获取列表的数据
     */
    private void getPhotoData(int type, boolean isRefresh, boolean isLoading, int page) {
        GetPhotonBgTask getPhotonBgTask = new GetPhotonBgTask();
        getPhotonBgTask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<ChangeBgBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<ChangeBgBean> data) {
                // A null or empty response leaves the lists, the page counter and the loading
                // state unchanged.
                if (data != null && data.getList() != null && data.getList().size() > 0) {
                    // The first batch to arrive sets a default preview only if nothing is chosen
                    // yet. A later page or a local crop is never overwritten here.
                    if (TextUtils.isEmpty(mImageRealPath)) {
                        if (data.getList().size() > 0) {
                            mImageRealPath = data.getList().get(0).getCoverBean().getS();
                            Glide.with(ivBg).load(mImageRealPath).apply(options).into(ivBg);
                        }
                    }
                    // The stored page number comes from the server's reply, not from the page
                    // argument, and drives the next load-more request.
                    pages[type] = data.getPage();
                    if (type == 0) {
                        mData0.addAll(data.getList());
                    } else {
                        mData1.addAll(data.getList());
                    }
                    // A full refresh is needed because the adapter may be showing the list that
                    // just grew.
                    mChangeBgAdapter.notifyDataSetChanged();
                    mChangeBgAdapter.setCanLoading(true);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Load-more is switched off after a failure, so a failed page is not retried
                // endlessly; a tab switch turns it back on.
                mChangeBgAdapter.setCanLoading(false);
                UIToast.show(context, errorMsg);
            }

            @Override
            public void onComplete(boolean success) {
            }
        });
        getPhotonBgTask.addParams("text", mStringContent);
        getPhotonBgTask.addParams("page", String.valueOf(page));
        // Each page requests 20 items of the given tab type, filtered by the passed-in text.
        getPhotonBgTask.addParams("limit", "20");
        getPhotonBgTask.addParams("type", String.valueOf(type));
        // The request is tied to the activity's composite disposable so that it can be disposed
        // with the screen.
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(getPhotonBgTask));
    }
}
