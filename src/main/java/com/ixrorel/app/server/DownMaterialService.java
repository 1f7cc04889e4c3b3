/*
 * Background service that refreshes the locally stored templates each time it is started. It
 * requests the template list for business id 20001. On success it clears the template table and
 * downloads every template whose version is not above the installed app's, then copies each
 * finished file into the template directory and inserts its record. A second path picks a random
 * launch sound, downloads it through two tasks and stores the item as JSON under the launchVoice
 * key. That path is skipped when a value is already stored or when launchVoiceOpen is false.
 */
package com.ixrorel.app.server;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixrorel.app.bean.LaunchMediaBean;
import com.ixrorel.app.bean.NewTemplateBean;
import com.ixrorel.app.db.TemplateDao;
import com.ixrorel.app.library.network.task.OssDownloadTask;
import com.ixrorel.app.library.storage.ProjectPathHelper;
import com.ixrorel.app.network.LaunchMediaCacheTask;
import com.ixrorel.app.network.LaunchMediaDownloadTask;
import com.ixrorel.app.network.GetLaunchMediaListTask;
import com.ixrorel.app.network.TemplateDownloadTask;
import com.ixrorel.app.network.GetTemplateListTask;
import com.ixrorel.app.tool.FileUtils;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.basic.utils.VersionUtils;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载素材
 */

public class DownMaterialService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GetTemplateListTask templateListRequest = new GetTemplateListTask();
        templateListRequest.addParams("businessId","20001");
        templateListRequest.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<NewTemplateBean>>() {

            @Override
            public void onComplete(boolean isFinish) {

            }

            @Override
            public void onSuccess(ResponseDataBean<NewTemplateBean> result) {

                // Counts only templates that pass the version filter, giving them net positions 0,
                // 1, 2 in list order. For example, versions 1.0, 9.9 and 2.0 against app 3.0 give
                // positions 0 and 1 to the first and third.
                final AtomicInteger index = new AtomicInteger();

                // 清空数据
                Observable.just(1)
                        .subscribeOn(Schedulers.single())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // The clear and every later insert both run on
                                // Schedulers.single(), whose one worker takes tasks in submission
                                // order, so this delete finishes before any template from this
                                // round is inserted. A failure here is only printed.
                                new TemplateDao(getApplication()).deleteAll();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });

                // Filtering and downloads run on the ThreadOffice executor, apart from the clear
                // above.
                Observable.fromIterable(result.getList())
                        .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                        .filter(new Predicate<NewTemplateBean>() {
                            @Override
                            public boolean test(NewTemplateBean template) throws Exception {
                                // Keeps a template when VersionUtils.compare puts its version at
                                // or below versionName. getVersionName gives an empty string if
                                // the package lookup fails.
                                return VersionUtils.compare(template.getVersion(), getVersionName()) <= 0;
                            }
                        })
                        .subscribe(new Consumer<NewTemplateBean>() {
                            @Override
                            public void accept(NewTemplateBean template) throws Exception {
                                // Reading and incrementing are two steps, but they stay in step
                                // because observeOn delivers items one at a time.
                                template.setNetPosition(index.get());
                                index.getAndIncrement();
                                downloadTemplate(template);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
            }

            @Override
            public void onFailure(int code, String errorMessage) {
            }
        });
        // The request completes asynchronously, so onStartCommand returns at once with Service's
        // default result.
        HttpClient.getInstance().startRequest(templateListRequest);
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadTemplate(NewTemplateBean template) {
        TemplateDownloadTask task = new TemplateDownloadTask(getApplicationContext(), template.getDownloadUrl());
        task.setDownloadListener(new OssDownloadTask.DownloadListener() {

            // Both fields are set by onStart(String, File), which must run before onComplete;
            // otherwise downFile is null when the copy runs.
            File downFile;
            String fileName;

            @Override
            public void onComplete(boolean isFinish) throws Exception {

                // An unfinished download returns here and leaves the downloaded file where it is.
                if (!isFinish) {
                    return;
                }

                // The copy finishes before the temporary file is deleted. An exception from
                // copyFile leaves onComplete before both the delete and the record insert.
                FileUtils.copyFile(downFile.getAbsolutePath(), ProjectPathHelper.getTemplateDir(getApplicationContext()) + "/" + MD5.encode(fileName));
                downFile.delete();

                // Only failures while building the local path and scheduling the insert are caught
                // and printed here; the insert itself runs later on the single scheduler.
                try {
                    template.setLocalPath(ProjectPathHelper.getTemplateDir(getApplicationContext()) + "/" + MD5.encode(fileName));
                    Schedulers.single().scheduleDirect(() -> new TemplateDao(getApplication()).insert(template));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onProgressChanged(long currentSize) {

            }

            @Override
            public void onStart(long totalSize) {

            }

            @Override
            public void onDeleteHistory(boolean isFinish) {

            }

            @Override
            public void onStart(String fileName, File file) {
                this.downFile = file;
                this.fileName = fileName;
            }
        });
        HttpClient.getInstance().startDownload(task);
    }

    private void fetchLaunchVoice() {

        // 可能是本次下载或者本地存在的录音
        String thisDownFile = SystemDefaults.getInstance().getValue("launchVoice", "");
        // 禁止下载设置
        boolean canDown = SystemDefaults.getInstance().getValue("launchVoiceOpen", true);

        // Both checks read SystemDefaults. The launchVoiceOpen flag defaults to true, and any
        // non-empty launchVoice value, as written by saveLaunchVoice, counts as already
        // downloaded.
        if (!canDown) {
            // 关闭了声音下载
            return;
        }

        if (!TextUtils.isEmpty(thisDownFile)) {
            // 已经下载了录音
            return;
        }

        GetLaunchMediaListTask launchMediaListRequest = new GetLaunchMediaListTask();
        launchMediaListRequest.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<LaunchMediaBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<LaunchMediaBean> result) {

                // An absent or empty list ends here, so the random pick below always has a valid
                // index.
                if (result.getList() == null || result.getList().size() == 0) {
                    return;
                }
                // Math.random() lies in [0, 1), so the index runs from 0 to size - 1; for example,
                // size 3 and 0.7 give index 2.
                LaunchMediaBean launchMedia = result.getList().get((int) (Math.random() * result.getList().size()));
                downloadLaunchMedia(launchMedia);

            }

            @Override
            public void onComplete(boolean isFinish) {

            }

            @Override
            public void onFailure(int code, String errorMessage) {

            }
        });

        HttpClient.getInstance().startRequest(launchMediaListRequest);


    }

    private void downloadLaunchMedia(LaunchMediaBean launchMedia) {

        // 下载启动声音
        LaunchMediaDownloadTask task = new LaunchMediaDownloadTask(launchMedia, getMediaDir(launchMedia)) {

            @Override
            public void onDownloadComplete() throws Exception {
                // Both tasks fill fields of the same launchMedia object: this one puts its file
                // path in extraText and the cache task puts its path in extraNote. Each completion
                // saves the object again, so the stored JSON holds both paths once both tasks are
                // done.
                super.onDownloadComplete();
                launchMedia.setExtraText(targetFile.getAbsolutePath());
                saveLaunchVoice(launchMedia);
            }

            @Override
            public void onProgress(long currentSize) {

            }

            @Override
            public void onTotalSize(long totalSize) {

            }
        };

        HttpClient.getInstance().startDownload(task);

        // The second task targets the same folder, because exists() holds on this call once the
        // first call has created it.
        LaunchMediaCacheTask task1 = new LaunchMediaCacheTask(launchMedia, getMediaDir(launchMedia)) {
            @Override
            public void onDownloadComplete() throws Exception {
                super.onDownloadComplete();
                launchMedia.setExtraNote(targetFile.getAbsolutePath());
                saveLaunchVoice(launchMedia);
            }

            @Override
            public void onProgress(long currentSize) {

            }

            @Override
            public void onTotalSize(long totalSize) {

            }
        };

        HttpClient.getInstance().startDownload(task1);
    }

    /**
     * Stores a one-element JSON array and replaces whatever launchVoice held before.
     */
    private void saveLaunchVoice(LaunchMediaBean launchMedia) {
        List<LaunchMediaBean> list = new ArrayList<>();
        list.add(launchMedia);
        String json = new Gson().toJson(list);
        SystemDefaults.getInstance().setValue("launchVoice", json);
    }

    /**
     * 获取目录
     */
    private String getMediaDir(LaunchMediaBean launchMedia) {
        String path = ProjectPathHelper.getLaunchMediaDir(getApplicationContext()).getAbsolutePath() + "/" + MD5.encode(launchMedia.getMediaUrl());
        File file = new File(path);

        // mkdirs is true only when it creates the folder, so exists covers a folder left from
        // before. If neither holds, files go to the shared launch media directory.
        if (file.mkdirs() || file.exists()) {
            return path;
        }
        return ProjectPathHelper.getLaunchMediaDir(getApplicationContext()).getAbsolutePath();
    }

    /**
     * Reads the installed versionName from PackageManager and returns an empty string when the
     * lookup throws.
     */
    private String getVersionName() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            return packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
