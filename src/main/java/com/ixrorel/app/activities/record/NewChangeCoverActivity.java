/*
 * Shows a screen for choosing a project cover and returns the choice to the caller as a
 * ProjectConfig extra. The script text passed in as "content" is sent to the server to fetch
 * category titles, and each title becomes one ChangeBackgroudFragment page under a MagicIndicator
 * tab bar. While the search box has focus, a SearchCoverFragment is shown over the pages. The
 * activity-scoped ChangeBgViewModel carries the current selection into projectConfig. A local
 * image or video can be picked instead: images are cropped with UCrop and videos go to an external
 * editor activity, and both paths finish the screen with a result.
 */
package com.ixrorel.app.activities.record;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.ChangeBgBean;
import com.ixrorel.app.bean.record.ProjectConfig;
import com.ixrorel.app.network.GetCoverTitlesTask;
import com.ixrorel.app.fragments.ChangeBackgroudFragment;
import com.ixrorel.app.fragments.SearchCoverFragment;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.view.Button;
import com.ixrorel.app.view.ClearableEditText;
import com.ixrorel.app.viewmodel.ChangeBgViewModel;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.utils.InputMethodUtil;
import com.ixrorel.basic.view.UIToast;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class NewChangeCoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell apart the results in onActivityResult; the crop result arrives under
     * UCrop.REQUEST_CROP instead.
     */
    private static final int REQUEST_PICK_MEDIA = 4;
    private static final int REQUEST_PERMISSIONS = 5;
    private static final int REQUEST_EDIT_VIDEO = 6;

    /**
     * Holds the current choice, which each selection overwrites; returnResult sends it back. cType
     * records the source: 1 list image, 2 list video, 3 cropped local image, 4 edited local video.
     */
    private ProjectConfig projectConfig;
    /**
     * 脚本内容
     */
    private String content;
    /**
     * 语音实际时长
     */
    private long voiceTime;
    /**
     * Obtained with this activity as scope, so any fragment that asks for it from the same
     * activity gets the same instance.
     */
    private ChangeBgViewModel viewModel;
    /**
     * 搜索界面
     */
    private SearchCoverFragment searchFragment;
    /**
     * 导航栏
     */
    private MagicIndicator indicator;
    /**
     * 分页器
     */
    private ViewPager viewPager;
    /**
     * Obtained in onInitView; each focus change begins a new transaction from it.
     */
    private FragmentManager fragmentManager;
    /**
     * fragment事件集
     */
    private FragmentTransaction transaction;
    /**
     * Fragment集合
     */
    private List<ChangeBackgroudFragment> fragments = new ArrayList<>();
    /**
     * 输入框
     */
    private ClearableEditText searchEdit;
    /**
     * 分类类型
     */
    private List<String> titles;
    /**
     * 选中
     */
    private Button selectButton;

    private ConstraintLayout rootLayout;

    /**
     * Lets the anonymous listeners refer to this activity without writing
     * NewChangeCoverActivity.this.
     */
    private final NewChangeCoverActivity activity = this;

    @Override
    protected void onFindView() {
        rootLayout = findViewById(R.id.root);
        searchEdit = findViewById(R.id.edit_search);
        selectButton = findViewById(R.id.iv_select);
        indicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected boolean onInitData() {
        viewModel = ViewModelProviders.of(this).get(ChangeBgViewModel.class);
        // 脚本内容
        content = getIntent().getStringExtra("content");
        // Falls back to 20000 when the caller sends no "voicetime"; the value is passed on to the
        // video editor as "srcvoicetime".
        voiceTime = getIntent().getLongExtra("voicetime", 20000);
        projectConfig = new ProjectConfig();
        return true;
    }

    @Override
    protected void onInitView() {
        fragmentManager = getSupportFragmentManager();
        // The search fragment is added once, hidden, and is only shown and hidden afterwards, so
        // its state survives between searches. A recreated screen keeps the restored one.
        transaction = fragmentManager.beginTransaction();
        // After the activity is recreated, the fragment manager returns the restored search
        // fragment, so a second copy is not added.
        searchFragment = (SearchCoverFragment) fragmentManager.findFragmentById(R.id.fl_content);
        if (searchFragment == null) {
            searchFragment = new SearchCoverFragment();
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            searchFragment.setArguments(bundle);
            transaction.add(R.id.fl_content, searchFragment);
            transaction.hide(searchFragment);
        }
        // Committed even when nothing was added; an empty transaction has no effect.
        transaction.commit();

        // Below API 23 the local-media button is hidden, so openMediaPicker is only reachable from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            findViewById(R.id.btn_go_local).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onSetListener() {
        // Gaining focus shows the search fragment and switches the layout to search mode; losing
        // focus clears the text and hides the fragment again.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                transaction = fragmentManager.beginTransaction();
                if (hasFocus) {
                    transaction.show(searchFragment).commit();
                } else {
                    // Clearing the text fires afterTextChanged, so the search fragment receives an
                    // empty keyword before it is hidden.
                    searchEdit.setText("");
                    transaction.hide(searchFragment).commit();
                }
                setSearchMode(hasFocus);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED also covers keyboards that send no explicit action.
                // Returning true consumes the key, even when the keyword is empty and only a toast
                // is shown.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (searchEdit.getText() == null) {
                        return false;
                    }
                    String keyword = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        UIToast.show(activity, "请输入关键字");
                    } else {
                        if (searchFragment != null) {
                            searchFragment.search(keyword);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including programmatic setText calls from the name LiveData
                // and from losing focus.
                if (searchFragment != null) {
                    searchFragment.onKeywordChanged(s.toString());
                }
            }
        });
        // A null item disables the select button. Otherwise an empty video URL marks an image
        // (type 1, video URL cleared) and a non-empty one marks a video (type 2). Both cases copy
        // the cover's B value, the photo id as text, and the dynamic cover.
        viewModel.getBgLiveData().observe(this, new Observer<ChangeBgBean>() {
            @Override
            public void onChanged(@Nullable ChangeBgBean item) {
                if (item != null) {
                    selectButton.setEnabled(true);
                    if (TextUtils.isEmpty(item.getVideoUrl())) {
                        projectConfig.setCType(1);
                        projectConfig.setVideoUrl(null);
                        projectConfig.setPhotoUrl(
                                item.getCoverBean().getB()
                        );
                        projectConfig.setMediaId(
                                String.valueOf(item.getmPhotoId())
                        );
                        projectConfig.setDynamicCover(
                                item.getDynamicCover()
                        );
                    } else {
                        projectConfig.setCType(2);
                        projectConfig.setVideoUrl(
                                item.getVideoUrl()
                        );
                        projectConfig.setPhotoUrl(
                                item.getCoverBean().getB()
                        );
                        projectConfig.setMediaId(
                                String.valueOf(item.getmPhotoId())
                        );
                        projectConfig.setDynamicCover(
                                item.getDynamicCover()
                        );
                    }
                } else {
                    selectButton.setEnabled(false);
                }
            }
        });
        // Only a non-empty name is written into the search box, which also passes it to the search
        // fragment through the TextWatcher.
        viewModel.getNameLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                if (!TextUtils.isEmpty(s)) {
                    searchEdit.setText(s);
                }
            }
        });
        // A null value counts as false; the select button is visible only while the value is true.
        viewModel.getLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                if (isLoading == null) {
                    isLoading = false;
                }
                selectButton.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onRequestData() {
        fetchTitles();
    }


    /**
     * Every exit, including returnResult and the back button, leaves with the out_from_bottom
     * animation and no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_from_bottom);

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_new_change_cover;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_select:
                returnResult();
                break;
            // Clearing focus triggers the focus listener, which empties the box, hides the search
            // fragment and restores the normal layout.
            case R.id.tv_cancel_search:
                searchFragment.clearSearch();
                new InputMethodUtil().hideSoftInput(rootLayout);
                searchEdit.clearFocus();
                break;
            case R.id.btn_go_local:
                openMediaPicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_MEDIA
                && resultCode == RESULT_OK) {
            // The picker allows one item, so only the first Uri is used.
            List<Uri> uris = Matisse.obtainResult(data);
            if (uris != null && uris.size() > 0) {
                String mineType = getMimeType(uris.get(0));
                // Videos need the ffmpeg plugin. The editor lives in another package and is
                // started by class name, and any Throwable while starting it shows the same "not
                // ready" toast as an unavailable plugin.
                if (mineType != null && mineType.contains("video")) {
                    if (CurrentData.plug().ffmpeg().isAvailable()) {
                        try {
                            Intent intent = new Intent();
                            intent.setClassName(
                                    "com.ixrorel.ixrorel.media.ffmpeg",
                                    "com.ixrorel.ixrorel.media.ffmpeg.activities.EditVideoActivity");
                            intent.putExtra("srcvideo", PhotoMetadataUtils.getPath(getContentResolver(), uris.get(0)));
                            intent.putExtra("srcvoicetime", voiceTime);
                            startActivityForResult(intent, REQUEST_EDIT_VIDEO);
                        } catch (Throwable e) {
                            UIToast.show(activity, "插件未下载完成，请稍后");
                        }
                    } else {
                        UIToast.show(activity, "插件未下载完成，请稍后");
                    }

                } else {
                    // The timestamp gives each crop its own file in the cache dir; an existing
                    // file with that name is deleted first.
                    File destination = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                    if (destination.exists()) {
                        destination.delete();
                    }
                    UCrop.Options options = new UCrop.Options();
                    options.setHideBottomControls(true);
                    // Crops to a 9:16 ratio with the bottom controls hidden; the result comes back
                    // with UCrop.REQUEST_CROP.
                    UCrop.of(uris.get(0), Uri.fromFile(destination))
                            .withOptions(options)
                            .withAspectRatio(9, 16)
                            .start(activity);
                }
            }
        }
        // The three checks are separate ifs, but each request code is different, so at most one
        // block runs per result.
        if (requestCode == UCrop.REQUEST_CROP
                && resultCode == RESULT_OK) {
            // A cropped local image has no media id ("0"), no video and an empty dynamic cover,
            // and the screen returns at once.
            projectConfig.setCType(3);
            projectConfig.setPhotoUrl(
                    UCrop.getOutput(data).getPath()
            );
            projectConfig.setMediaId("0");
            projectConfig.setVideoUrl(null);
            projectConfig.setDynamicCover("");
            returnResult();
        }
        if (requestCode == REQUEST_EDIT_VIDEO
                && resultCode == RESULT_OK
                && data != null) {
            // The editor reports the cover image path and the video path in the "image" and
            // "video" extras.
            projectConfig.setCType(4);
            projectConfig.setPhotoUrl(data.getStringExtra("image"));
            projectConfig.setMediaId("0");
            projectConfig.setVideoUrl(data.getStringExtra("video"));
            projectConfig.setDynamicCover("");
            returnResult();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Two results are expected, one each for CAMERA and READ_EXTERNAL_STORAGE. Any other
            // length, such as the empty array from an interrupted request, is treated as a
            // refusal.
            if (grantResults.length != 2) {
                UIToast.show(activity, R.string.feedback_permission_tip);
                return;
            }
            boolean isGranted = true;
            for (int v :
                    grantResults) {
                if (v != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                // Calling openMediaPicker again now passes its permission check and opens the
                // picker.
                openMediaPicker();
            } else {
                UIToast.show(activity, R.string.feedback_permission_tip);
            }
        }
    }

    /**
     * A content Uri gets its type from the ContentResolver; any other Uri gets it from the
     * extension. For example, a path ending in ".MP4" gives "mp4" after lowercasing, then
     * "video/mp4". An unknown extension gives null, which onActivityResult handles as an image.
     */
    public String getMimeType(Uri source) {
        String result = null;
        if (Objects.equals(source.getScheme(), ContentResolver.SCHEME_CONTENT)) {//uri为content类型
            ContentResolver cr = activity.getApplication().getContentResolver();
            result = cr.getType(source);
        } else {
            String suffix = MimeTypeMap.getFileExtensionFromUrl(source.toString());
            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
        }
        return result;
    }

    /**
     * 返回选中
     */
    private void returnResult() {
        // Sends back whatever projectConfig holds at the moment; the caller reads it under the
        // "ProjectConfig" key.
        Intent intent = new Intent();
        intent.putExtra("ProjectConfig", projectConfig);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the script text as "text". Only a non-empty list builds the pages; failures and empty
     * lists are ignored, so the pager stays empty. The request is added to mCompositeDisposable.
     */
    private void fetchTitles() {
        GetCoverTitlesTask request = new GetCoverTitlesTask();
        request.addParams("text", content);
        request.setListener(new BasicInternalTask.ResponseListener<List<String>>() {
            @Override
            public void onComplete(boolean loadMore) {

            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onSuccess(List<String> result) {
                if (result != null && result.size() > 0) {
                    titles = result;
                    // createFragments must run first, because setupIndicator attaches the adapter
                    // that reads fragments.
                    createFragments();
                    setupIndicator();
                }
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(request));
    }

    private void createFragments() {
        // Appends one page per title, in title order, so page index and tab index match.
        for (int index = 0; index < titles.size(); index++) {
            ChangeBackgroudFragment fragment = new ChangeBackgroudFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", titles.get(index));
            bundle.putString("content", content);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    /**
     * Tabs are drawn from titles, and pages come from fragments in the same order. Tapping a tab
     * moves the pager to that index, and ViewPagerHelper.bind keeps the tab highlight in step with
     * page scrolling.
     */
    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(NewChangeCoverActivity.this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Unselected titles use a semi-transparent white that fades to solid white as the
                // page becomes selected.
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#80FFFFFF"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#FFFFFF"));
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });

                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setRoundRadius(5);
                indicator.setColors(Color.parseColor("#FFE20B"));
                // MODE_EXACTLY draws the underline at a fixed width instead of matching the title
                // width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                return indicator;
            }
        });
        viewPager.setAdapter(new ChangeCoverPagerAdapter(getSupportFragmentManager()));
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void openMediaPicker() {
        // From API 23, if either permission is missing, both are requested and the picker opens
        // later from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, REQUEST_PERMISSIONS);
            return;
        }
        // One JPEG, PNG or MP4 item at a time, with camera capture saved through the app's file
        // provider. showSingleMediaType means images and videos are not shown mixed.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4))
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1)
                .capture(true)
                .captureStrategy(new CaptureStrategy(false, "com.ixrorel.app.fileprovider"))
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .theme(R.style.AppTheme_Black)
                .forResult(REQUEST_PICK_MEDIA);
    }

    /**
     * Clones the current constraints and changes only the views listed here. In search mode the
     * back button turns invisible but keeps its space, the local button is removed, and the search
     * box stretches from a 17dp start margin to the cancel button. Leaving search mode reverses
     * this, placing the box between back and local with a 10dp gap.
     */
    private void setSearchMode(boolean isOnSearchMode) {
        if (isOnSearchMode) {
            selectButton.setVisibility(View.INVISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.setVisibility(R.id.tv_cancel_search, View.VISIBLE);
            constraintSet.setVisibility(R.id.btn_go_local, View.GONE);
            constraintSet.setVisibility(R.id.btn_back, View.INVISIBLE);
            constraintSet.connect(R.id.edit_search, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, (int) UIUtils.dip2px(activity, 17));
            constraintSet.connect(R.id.edit_search, ConstraintSet.END, R.id.tv_cancel_search, ConstraintSet.START, (int) UIUtils.dip2px(activity, 0));
            constraintSet.applyTo(rootLayout);
        } else {
            selectButton.setVisibility(View.VISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.setVisibility(R.id.tv_cancel_search, View.GONE);
            constraintSet.setVisibility(R.id.btn_go_local, View.VISIBLE);
            constraintSet.setVisibility(R.id.btn_back, View.VISIBLE);
            constraintSet.connect(R.id.edit_search, ConstraintSet.START, R.id.btn_back, ConstraintSet.END, (int) UIUtils.dip2px(activity, 0));
            constraintSet.connect(R.id.edit_search, ConstraintSet.END, R.id.btn_go_local, ConstraintSet.START, (int) UIUtils.dip2px(activity, 10));
            constraintSet.applyTo(rootLayout);
        }
    }

    public String getPageName() {
        return "更换背景页";
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager has no fragment for that position
     * yet; positions index straight into fragments.
     */
    private class ChangeCoverPagerAdapter extends FragmentPagerAdapter {

        private ChangeCoverPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
