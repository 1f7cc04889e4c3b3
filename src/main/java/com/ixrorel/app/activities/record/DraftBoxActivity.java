/*
 * Lists the current user's saved drafts, newest name first, below a header tip, and lets the user
 * open one for editing or select several for deletion. Drafts are read from the user's draft
 * directory on a worker thread and added to the adapter one at a time. Opening a draft checks its
 * track files and publish data on worker threads, copies it into the cache and starts
 * RecordActivity. The drafts list, adapter and selectedCount are shared state changed by clicks,
 * the delete button and EventBus publish events. Adapter positions are list indices plus one
 * because of the header row, and any deletion sets RESULT_OK for the caller.
 */
package com.ixrorel.app.activities.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.DraftAdapter;
import com.ixrorel.app.dialog.LoadingDialog;
import com.ixrorel.app.bean.record.ProjectConfig;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.DraftItem;
import com.ixrorel.app.bean.record.VoiceTrackFiles;
import com.ixrorel.app.bean.event.PublishEventBean;
import com.ixrorel.app.dao.PublishDataCenter;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.view.Button;
import com.ixrorel.app.library.view.dialog.Text;
import com.ixrorel.app.library.view.dialog.UIAlert;
import com.ixrorel.app.library.storage.ProjectPathHelper;
import com.ixrorel.app.tool.project.ProjectCacheManager;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.GridSpacesDecoration;
import com.ixrorel.basic.recycler.OnItemClickListener;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.basic.model.Result;
import com.ixrorel.basic.view.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 草稿列表
 */
public class DraftBoxActivity extends BaseActivity {

    /**
     * 草稿数据
     */
    private List<DraftItem> drafts = new ArrayList<>();
    /**
     * 草稿列表
     */
    private RecyclerView listView;
    /**
     * 编辑按钮
     */
    private TextView editButton;
    /**
     * 删除按钮
     */
    private Button deleteButton;

    /**
     * 列表适配器
     */
    private DraftAdapter draftAdapter;
    /**
     * 加载对话框
     */
    private LoadingDialog loadingDialog;

    /**
     * 被选中的草稿数量
     */
    private int selectedCount;

    /**
     * Both request codes are 17, so the result of the RecordActivity started with
     * REQUEST_RECORD_CODE is matched by the REQUEST_EDIT_DRAFT check in onActivityResult.
     */
    public static final int REQUEST_EDIT_DRAFT = 17;
    private static final int REQUEST_RECORD_CODE = 17;

    @Override
    protected void onFindView() {
        listView = findViewById(R.id.list_view);
        editButton = findViewById(R.id.btn_edit);
        deleteButton = findViewById(R.id.btn_delete);

    }

    @Override
    protected boolean onInitData() {
        // Delete starts disabled and is only enabled once selectedCount is positive in the item
        // click handler.
        deleteButton.setEnabled(false);
        return true;
    }

    @Override
    protected void onInitView() {
        // Builds the header row: a centred tip line with 4dp top and bottom margins and a 1px
        // full-width divider. The -1 and -2 values are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tipText = new TextView(context);
        tipText.setTextSize(13);
        tipText.setTextColor(Color.argb(70, 0, 0, 0));
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextColor(Color.parseColor("#4DFFFFFF"));
        tipText.setText("卸载应用将会丢失草稿，草稿箱中的内容仅自己可见");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = layoutParams.bottomMargin = (int) UIUtils.dip2px(context, 4);
        linearLayout.addView(tipText, layoutParams);

        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
        linearLayout.addView(view, new LinearLayout.LayoutParams(-1, 1));

        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new GridSpacesDecoration(3, (int) UIUtils.dip2px(context, 3), false));
        draftAdapter = new DraftAdapter();
        draftAdapter.setItems(drafts);
        draftAdapter.setHeadView(linearLayout);
        listView.setAdapter(draftAdapter);
        // Registered here and unregistered in onDestroy so publishSuccess receives publish events
        // only while this screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSetListener() {
        draftAdapter.setOnItemClickListener(listView, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                final DraftItem draftItem = draftAdapter.getItem(position);
                if (draftItem == null) {
                    UIToast.show(context, "系统错误");
                    return;
                }

                // A draft whose project id is still held by PublishDataCenter is blocked from both
                // opening and selection, because the check runs before the edit-mode branch.
                if (PublishDataCenter.getInstance(context).get(String.valueOf(draftItem.getConfig().getProjectId())) != null) {
                    UIToast.show(context, "正在发布作品，不可重新编辑");
                    return;
                }

                if (draftAdapter.isEditMode()) {
                    draftItem.setSelected(!draftItem.isSelected());
                    // The +1 skips the header, so list index 0 is redrawn at adapter position 1.
                    draftAdapter.notifyItemChanged(position + 1);
                    // selectedCount follows the toggle: selecting two drafts gives 2, the button
                    // is enabled, and the label ends in "(2)"; deselecting both returns it to 0
                    // and disables the button.
                    if (draftItem.isSelected()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    deleteButton.setEnabled(selectedCount > 0);
                    deleteButton.setText(String.format(Locale.CHINA, "删除(%d)", selectedCount));
                } else {
                    openDraft(draftItem);
                }
            }
        });
    }

    @Override
    protected void onRequestData() {
        loadDrafts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_edit:
                draftAdapter.setEditMode(!draftAdapter.isEditMode());
                // Rebinds every row after the header so each item redraws for the new mode.
                draftAdapter.notifyItemRangeChanged(1, drafts.size() + 1);
                editButton.setText(draftAdapter.isEditMode() ? "完成" : "选择");
                deleteButton.setVisibility(draftAdapter.isEditMode() ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_delete:
                deleteSelectedDrafts();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When RecordActivity reports RESULT_OK, this screen passes 17 rather than RESULT_OK as
        // its own result code and closes.
        if (requestCode == REQUEST_EDIT_DRAFT && resultCode == RESULT_OK) {
            setResult(REQUEST_EDIT_DRAFT);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishSuccess(PublishEventBean event) {
        // Failed publishes leave the list untouched; only a successful one removes the matching
        // draft and its files.
        if (!event.isSuccess()) {
            return;
        }
        for (DraftItem draftItem : drafts) {
            if (String.valueOf(draftItem.getConfig().getProjectId()).equals(event.getId())) {
                // removeDraft edits the list being iterated with for-each, so the loop stops right
                // after the matching draft is removed.
                removeDraft(draftItem);
                break;
            }
        }
    }

    /**
     * 加载草稿
     */
    private void loadDrafts() {
        // A missing draft directory, or one with no entries, leaves the list empty with just the
        // header shown.
        File file = ProjectPathHelper.getDraftDir(context, CurrentData.getDefault().getDisplayId());
        if (file == null) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        List<File> fileList = Arrays.asList(files);
        // Directories sort before plain files, then names compare in reverse, so "b" comes before
        // "a". Arrays.asList is backed by the array, so the in-place sort is allowed.
        Collections.sort(fileList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((File) o1, (File) o2);
            }

            public int compare(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile()) {
                    return -1;
                }
                if (o1.isFile() && o2.isDirectory()) {
                    return 1;
                }

                return -o1.getName().compareTo(o2.getName());
            }
        });
        // Files are emitted in sorted order and observeOn keeps that order, so drafts are appended
        // in the same order on the main thread.
        mCompositeDisposable.add(
                Observable.fromIterable(fileList)
                        .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                        .map(new Function<File, Result<ProjectConfig>>() {
                            @Override
                            public Result<ProjectConfig> apply(File file) {
                                ProjectConfig projectConfig = ProjectCacheManager.getInstance().readConfig(file);
                                // A file whose config cannot be read is deleted and mapped to an
                                // empty Result, which the subscriber skips. An empty Result is
                                // used rather than null because RxJava 2 rejects null values.
                                if (projectConfig == null) {
                                    ProjectCacheManager.getInstance().delete(file);
                                }
                                return new Result<>(projectConfig);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Result<ProjectConfig>>() {
                            @Override
                            public void accept(Result<ProjectConfig> result) throws Exception {
                                if (result.isEmpty()) {
                                    return;
                                }
                                draftAdapter.add(new DraftItem(result.getData()));
                                // After adding, size() equals the new item's list index plus
                                // one, which is its adapter position with the header counted.
                                draftAdapter.notifyItemInserted(draftAdapter.size());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    /**
     * 删除选中草稿
     */
    private void deleteSelectedDrafts() {
        // Removal goes through the iterator so the loop can keep going after each deletion.
        // indexOf is taken before removal so the adapter is told the right position, again shifted
        // by one for the header.
        Iterator<DraftItem> iterator = drafts.iterator();
        while (iterator.hasNext()) {
            DraftItem draftItem = iterator.next();
            if (draftItem.isSelected()) {
                ProjectCacheManager.getInstance().delete(ProjectPathHelper.getProjectDir(context, CurrentData.getDefault().getDisplayId(), draftItem.getConfig().getProjectId()));
                int indexSelected = drafts.indexOf(draftItem);
                iterator.remove();
                draftAdapter.notifyItemRemoved(indexSelected + 1);
                draftAdapter.notifyItemRangeChanged(indexSelected + 1, drafts.size() + 1);
            }
        }
        // RESULT_OK is set even if nothing was selected. The label is reset to its plain text
        // without a count.
        setResult(RESULT_OK);
        deleteButton.setText("删除");
    }

    /**
     * 打开草稿
     *
     * @param draftItem 草稿
     */
    private void openDraft(DraftItem draftItem) {
        // The dialog is created once and reused for later opens; the isShowing checks keep a
        // second tap from showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "加载项目...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // zip waits for one value from each of the three sources. All three deliver on the main
        // thread, so the combining function, which starts an activity and may show dialogs, runs
        // there.
        mCompositeDisposable.add(
                Observable.zip(
                        checkDraftIntegrity(draftItem.getConfig()),
                        loadPublishBean(draftItem.getConfig()),
                        Observable.just(draftItem)
                                .observeOn(AndroidSchedulers.mainThread()),
                        new Function3<Boolean, Result<PublishBean>, DraftItem, Object>() {
                            @Override
                            public Object apply(Boolean integrity, Result<PublishBean> result, DraftItem draft) throws Exception {
                                // 草稿状态不完整
                                if (!integrity
                                        || result.isEmpty()) {
                                    showErrorDialog(draft, "项目已损坏，无法再次打开！");
                                    return "";
                                }

                                // 复制草稿
                                if (!ProjectCacheManager.getInstance().copyToCache(context, CurrentData.getDefault().getDisplayId(), draft.getConfig().getProjectId())) {
                                    showErrorDialog(draft, "copy草稿到cache目录失败");
                                    return "";
                                }

                                Intent intent = new Intent(context, RecordActivity.class);
                                intent.putExtra("draft_Box", draft.getConfig());
                                intent.putExtra("preview_bean", result.getData());
                                intent.putExtra("from", 1);
                                startActivityForResult(intent, REQUEST_RECORD_CODE);
                                return "";
                            }
                        })
                        .timeout(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // The success path reaches here after the zip function runs,
                                // including its error branches, where showErrorDialog has already
                                // dismissed the dialog, hence the check.
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                UIToast.show(context, "加载项目失败");
                            }
                        })
        );
    }

    /**
     * 检查草稿完整性
     *
     * @param projectConfig 项目信息
     * @return 是否完整
     */
    private Observable<Boolean> checkDraftIntegrity(ProjectConfig projectConfig) {
        return Observable.just(projectConfig)
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .map(new Function<ProjectConfig, Boolean>() {
                    @Override
                    public Boolean apply(ProjectConfig projectConfig) {
                        // Only each track file's name is used, resolved against the project
                        // directory. A null track list fails the check, while an empty one passes
                        // because the loop never runs.
                        File rootPath = ProjectPathHelper.getProjectDir(context, CurrentData.getDefault().getDisplayId(), projectConfig.getProjectId());
                        List<VoiceTrackFiles> trackFilesList = ProjectCacheManager.getInstance().readTracks(rootPath);
                        if (trackFilesList == null) {
                            return false;
                        }
                        for (VoiceTrackFiles trackFiles : trackFilesList) {
                            File file = new File(rootPath, trackFiles.getWaveFile().getName());
                            if (!file.exists()) {
                                return false;
                            }
                            file = new File(rootPath, trackFiles.getAudioFile().getName());
                            if (!file.exists()) {
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 加载草稿详情
     *
     * @param projectConfig 项目信息
     * @return bean
     */
    private Observable<Result<PublishBean>> loadPublishBean(ProjectConfig projectConfig) {
        // Wraps the publish bean in a Result so a null read becomes an empty Result, which the zip
        // function treats as a broken draft.
        return Observable.just(projectConfig)
                .observeOn(Schedulers.from(ThreadOffice.getDefault())).map(new Function<ProjectConfig, Result<PublishBean>>() {
                    @Override
                    public Result<PublishBean> apply(ProjectConfig projectConfig) throws Exception {
                        File rootPath = ProjectPathHelper.getProjectDir(context, CurrentData.getDefault().getDisplayId(), projectConfig.getProjectId());
                        PublishBean publishBean = ProjectCacheManager.getInstance().readPublishBean(rootPath);
                        return new Result<>(publishBean);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 展示异常信息
     *
     * @param draftItem 出错的草稿
     * @param message   异常信息
     */
    private void showErrorDialog(final DraftItem draftItem, String message) {
        // Dismisses loading first so the alert is not shown behind the spinner.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        UIAlert.Builder alertDialogBuilder = new UIAlert.Builder(context);
        alertDialogBuilder.setTitle(new Text("错误", true));
        alertDialogBuilder.setMsg(new Text(message, false));
        // The only action offered is delete; confirming removes the draft's files and its row.
        alertDialogBuilder.setOk(new Text("删除"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeDraft(draftItem);
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * 移除草稿
     *
     * @param draftItem 草稿项目信息
     */
    private void removeDraft(DraftItem draftItem) {
        // The whole project directory is deleted before the row is removed. The range-changed call
        // rebinds the rows after the removed position, again offset by one for the header.
        ProjectCacheManager.getInstance().delete(ProjectPathHelper.getProjectDir(context, CurrentData.getDefault().getDisplayId(), draftItem.getConfig().getProjectId()));
        int index = drafts.indexOf(draftItem);
        draftAdapter.remove(index);
        draftAdapter.notifyItemRemoved(index + 1);
        draftAdapter.notifyItemRangeChanged(index + 1, drafts.size() + 1);
        setResult(RESULT_OK);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_draft_box;
    }

    public String getPageName() {
        return "草稿箱列表页";
    }
}
