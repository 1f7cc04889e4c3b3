/*
 * Shows a bottom panel of actions for one creak item: a row of share targets and a row of tools
 * (danmaku toggle, save to album, and either report or delete). The item and its list position
 * come in through setCreakBean. initView builds the two horizontal lists, initData fills them, and
 * initListener dispatches each tap by the tapped item's label text. Share and save both go through
 * jumpSaveVideo, which launches a plugin package's merge activity with the item's audio, lyrics,
 * cover and a share-type code. Delete sends a server request and, on success, binds PlayerService
 * so its removeCreak can drop the item at the stored position.
 */
package com.ixrorel.app.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.ShareDialogAdapter;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.ShareItemBean;
import com.ixrorel.app.bean.event.PlayStateEventBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.view.BaseDialog;
import com.ixrorel.app.network.DeleteCreateTask;
import com.ixrorel.app.network.FeedbackTask;
import com.ixrorel.app.server.PlayerService;
import com.ixrorel.app.tool.danmu.DanmakuTool;
import com.ixrorel.basic.log.Log;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.ixrorel.IPlayerServer;
import com.umeng.analytics.MobclickAgent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class BottomPanelFunctionDialog extends BaseDialog {

    /**
     * Player service proxy, set when the bind started in initService connects and cleared when the
     * service disconnects.
     */
    private IPlayerServer mService;

    private RecyclerView recyclerview1;

    /**
     * Adapter for the share-target row shown in recyclerview1.
     */
    private ShareDialogAdapter shareDialogAdapter1;
    /**
     * Adapter for the tool row shown in recyclerview2; its contents depend on the danmaku setting
     * and on who uploaded the item.
     */
    private ShareDialogAdapter shareDialogAdapter2;


    private TextView tvCancel;

    /**
     * Item the panel acts on. initData reads its uploader id, and the actions read its id, audio,
     * lyrics and cover.
     */
    private CreakBean creakBean;
    /**
     * List index passed to the player service's removeCreak after a delete succeeds.
     */
    private int position;


    /**
     * Share-type codes sent as the sharetype extra. initListener maps each share label to one of
     * these; an unmatched label gives 0, and save-to-album uses -1.
     */
    private static final int WECHAT=1;
    private static final int QQ=2;
    private static final int WB=3;
    private static final int DOUYIN=4;
    private static final int KUAISHOU=5;


    public BottomPanelFunctionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_bottom_function);

        recyclerview1 = findViewById(R.id.recyclerview1);
        RecyclerView recyclerView2 = findViewById(R.id.recyclerview2);

        recyclerview1.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        shareDialogAdapter1 = new ShareDialogAdapter();
        shareDialogAdapter2 = new ShareDialogAdapter();
        recyclerview1.setAdapter(shareDialogAdapter1);
        recyclerView2.setAdapter(shareDialogAdapter2);

        // Besides the cancel lookup, change animations are turned off on both lists so
        // notifyItemChanged on the danmaku toggle redraws in place instead of cross-fading;
        // requireNonNull throws if a list has no item animator.
        tvCancel = findViewById(R.id.tv_cancel);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerview1.getItemAnimator())).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView2.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    @Override
    protected void initData() {
        // These labels double as dispatch keys because initListener switches on the exact strings,
        // so a label changed here must also be changed in the matching case.
        ShareItemBean wechatBean = new ShareItemBean("微信", R.drawable.iv_big_share_wechat);
        ShareItemBean qqBean = new ShareItemBean("QQ", R.drawable.iv_big_share_qq);
        ShareItemBean wbBean = new ShareItemBean("微博", R.drawable.iv_big_share_weibo);
        ShareItemBean douyinBean = new ShareItemBean("抖音", R.drawable.iv_big_share_douyin);
        ShareItemBean KuaiShouBean = new ShareItemBean("快手", R.drawable.iv_big_share_fasthand);
        shareDialogAdapter1.add(wechatBean);
        shareDialogAdapter1.add(qqBean);
        shareDialogAdapter1.add(wbBean);
        shareDialogAdapter1.add(douyinBean);
        shareDialogAdapter1.add(KuaiShouBean);
        shareDialogAdapter1.notifyDataSetChanged();

        // The toggle shows the action a tap would take. With danmaku on (true) it reads 关闭弹幕 with
        // select false; with danmaku off it reads 打开弹幕 with select true.
        boolean bulletScreenSwitch = DanmakuTool.getCanShowDanmu();
        ShareItemBean closeBullet = new ShareItemBean(bulletScreenSwitch ? "关闭弹幕" : "打开弹幕", R.drawable.iv_big_close_danmu, R.drawable.iv_big_open_danmu, !bulletScreenSwitch);
        ShareItemBean report = new ShareItemBean("保存相册", R.drawable.iv_big_save);
        shareDialogAdapter2.add(closeBullet);
        shareDialogAdapter2.add(report);

        // 未登录 或者 不是自己上传的作品时显示举报，否则显示删除
        if (!CurrentData.isLogin() || !CurrentData.getDefault().getDisplayId().equals(creakBean.getUid())) {
            // Reached when the user is logged out or when the display id differs from the item's
            // uid. The logged-in check dereferences creakBean, so setCreakBean has to be called
            // before initData runs.
            ShareItemBean reportBean = new ShareItemBean("举报", R.drawable.iv_big_report);
            shareDialogAdapter2.add(reportBean);
        } else {
            ShareItemBean deleteBean = new ShareItemBean("删除", R.drawable.iv_big_delete_creak);
            shareDialogAdapter2.add(deleteBean);
        }

        shareDialogAdapter2.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        tvCancel.setOnClickListener(this);
        // Maps the tapped label to a share-type code; for example, tapping QQ passes 2 to
        // jumpSaveVideo.
        shareDialogAdapter1.setOnItemClickListener(recyclerview1, (view, index) -> {
            int shareType = 0;
            switch (shareDialogAdapter1.getItem(index).getName()) {
                case "微信":
                    shareType = WECHAT;
                    break;
                case "QQ":
                    shareType = QQ;
                    break;
                case "微博":
                    shareType = WB;
                    break;
                case "抖音":
                    shareType = DOUYIN;
                    break;
                case "快手":
                    shareType = KUAISHOU;
                    break;
                default:
                    break;
            }
            jumpSaveVideo(shareType);
        });
        // The two danmaku cases change the label, the select flag and the global DanmakuTool
        // setting together, so the next tap lands on the opposite case.
        shareDialogAdapter2.setOnItemClickListener(recyclerview1, (view, index) -> {
            switch (shareDialogAdapter2.getItem(index).getName()) {
                case "关闭弹幕":// 弹幕开关
                    shareDialogAdapter2.getItem(index).setName("打开弹幕");
                    shareDialogAdapter2.getItem(index).setSelect(true);
                    shareDialogAdapter2.notifyItemChanged(index);
                    DanmakuTool.setCanShowDanmu(false);
                    break;
                case "打开弹幕":// 弹幕开关
                    shareDialogAdapter2.getItem(index).setName("关闭弹幕");
                    shareDialogAdapter2.getItem(index).setSelect(false);
                    shareDialogAdapter2.notifyItemChanged(index);
                    DanmakuTool.setCanShowDanmu(true);
                    break;
                case "保存相册":// 保存作品到相册
                    // -1 is the save code, kept apart from the share codes 1 to 5 and the
                    // unmatched 0; an analytics event records the save.
                    jumpSaveVideo(-1);
                    MobclickAgent.onEvent(getContext(), "save_video_local", "合成视频保存到本地");
                    break;
                case "删除": // 删除配音
                    delete();
                    break;
                case "举报": // 举报
                    reportCreak();
                    break;
                default:
                    break;
            }
        });
    }



    @Override
    public void onClick(View v) {
        // initListener registers tvCancel with this listener, and its click closes the panel.
        dismiss();
    }

    /**
     * Call this before the lists are filled and before any action runs; position is later handed
     * to removeCreak.
     */
    public void setCreakBean(CreakBean creakBean, int position) {
        this.creakBean = creakBean;
        this.position = position;
    }



    /**
     * If the share plugin is not yet available, this only toasts and closes. Otherwise it posts a
     * PlayStateEventBean with false before launching the plugin activity. If building the intent
     * or starting the activity throws, it posts true to undo that, logs the error and toasts. The
     * panel is dismissed on every path.
     */
    private void jumpSaveVideo(int shareType){
        if (!CurrentData.plug().share().isAvailable()){
            UIToast.show(getContext(),"插件加载中，请稍后");
            dismiss();
            return;
        }
        EventBus.getDefault().post(new PlayStateEventBean(false));

        try {
            Intent intent = new Intent();
            intent.setClassName("com.ixrorel.mergeplugin", "com.ixrorel.mergeplugin.ui.MergeActivity");
            intent.putExtra("music", creakBean.getAudioUrl());
            intent.putExtra("lrc", creakBean.getLyricText());
            intent.putExtra("sharetype",shareType);
            intent.putExtra("image",creakBean.getCovers().getB());
            // An empty or null nickname is sent as a single space.
            intent.putExtra("nikename", TextUtils.isEmpty(CurrentData.getDefault().getNickname())?" ":CurrentData.getDefault().getNickname());
            intent.putExtra("creakId",creakBean.getId());
            getContext().startActivity(intent);
        }catch (Exception e){
            // Any failure, such as the plugin activity not being found, lands here, restores play
            // state with true and closes the panel.
            UIToast.show(getContext(),"插件加载中，请稍后");
            Log.e("BottomPanelFunctionDialog",e);
            EventBus.getDefault().post(new PlayStateEventBean(true));
            dismiss();
        }
        dismiss();
    }



    /**
     * 举报
     */
    private void reportCreak(){
        // Sends the report without waiting for a response; the success toast and the dismiss
        // follow at once.
        FeedbackTask task=new FeedbackTask(90001,CurrentData.getDefault().getDisplayId(), creakBean.getId());
        HttpClient.getInstance().startRequest(task);
        UIToast.show(getContext(), "举报成功");
        dismiss();
    }

    /**
     * 删除配音
     */
    private void delete() {
        // onComplete closes the panel, onSuccess asks the player service to drop the item, and
        // onFailure shows the server's message.
        DeleteCreateTask task = new DeleteCreateTask();
        task.addParams("creakId", creakBean.getId());
        task.setListener(new BasicInternalTask.ResponseListener<Integer>() {
            @Override
            public void onComplete(boolean success) {
                dismiss();
            }

            @Override
            public void onSuccess(Integer integer) {
                // Removal from the player's list happens later, through mConnection, once the bind
                // connects.
                initService();
                UIToast.show(getContext(), "删除成功");
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(getContext(), message);
            }
        });
        HttpClient.getInstance().startRequest(task);
    }

    /**
     * Used once per delete: on connect it calls removeCreak with the stored position and then
     * unbinds.
     */
    private ServiceConnection mConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService= IPlayerServer.Stub.asInterface(service);
            try {
                mService.removeCreak(position);
                getContext().unbindService(mConnection);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService=null;
        }
    };

    /**
     * Starts PlayerService, as a foreground service on API 26 and up, then binds it with
     * BIND_AUTO_CREATE so mConnection receives the binder.
     */
    private void initService(){
        Intent intent = new Intent(getContext(), PlayerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(intent);
        } else {
            getContext().startService(intent);
        }
        getContext().startService(intent);
        getContext().bindService(intent,mConnection, Context.BIND_AUTO_CREATE);
    }
}
