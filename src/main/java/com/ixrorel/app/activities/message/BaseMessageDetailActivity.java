package com.ixrorel.app.activities.message;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.basic.recycler.LinearLayoutManager;

public abstract class BaseMessageDetailActivity extends BaseWhiteActivity {

    protected RecyclerView recyclerview;

    protected SwipeRefreshLayout refreshLayout;

    private CommonTitleView titleview;

    protected BaseAdapter<MessageDetailBean, RecyclerView.ViewHolder> baseAdapter;

    /**
     * Index of the next page to request; load-more adds one to it and pull-to-refresh resets it to
     * the first page, 1.
     */
    protected int page=1;

    private TextView textViewNone;

    @Override
    protected void onFindView() {
        titleview=findViewById(R.id.titleview);
        recyclerview=findViewById(R.id.recyclerview);
        refreshLayout=findViewById(R.id.refresh_layout);
        textViewNone=findViewById(R.id.tv_none);
    }

    @Override
    protected boolean onInitData() {


        return true;
    }

    @Override
    protected void onInitView() {
        titleview.setTitle(getTopTitle());
        // baseAdapter stays null until this point; onSetListener and checkNone use it without
        // checking.
        baseAdapter=getMeesageAdapter();
        recyclerview.setAdapter(baseAdapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        ((SimpleItemAnimator)recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);


    }

    @Override
    protected void onSetListener() {
        baseAdapter.setLoadingListener(() -> {
            // page is raised before the request, so getData fetches the next page, for example
            // page 2 after the first load.
            page++;
            getData(false);
        });
        refreshLayout.setOnRefreshListener(() -> {
            // Refresh returns to page 1 and passes true to getData.
            page=1;
            getData(true);
        });
        titleview.setOnTitleClickListener(new CommonTitleView.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        setClick();
    }

    @Override
    protected void onRequestData() {
            // The first load requests the initial page value 1.
            getData(false);
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_message_detail_layout;
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract String getTopTitle();

    protected abstract void getData(boolean canLoading);

    protected void checkNone(){
        // An empty adapter shows the "none" text and hides the list; any items reverse that.
        if(baseAdapter.getItemCount()<=0){
            textViewNone.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
        }else {
            textViewNone.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
        }
    }
    protected abstract void setClick();
   
    protected void jumpPerson(UserBean userBean){
         // A null user is ignored; otherwise the link carries the user's display id.
         if(userBean==null)
         return;
        String str = "ixrorel://app/user?uid="+userBean.getDisplayId();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
        startActivity(intent);
    }

    protected abstract BaseAdapter getMeesageAdapter();

    protected void getDetailCreak(String creakId){
        // creakId is put into the link as given.
        String detailCreak = "ixrorel://app/creaksingle?creakId="+creakId;
        Intent detailcreakintent = new Intent("android.intent.action.VIEW", Uri.parse(detailCreak));
        startActivity(detailcreakintent);

    }
}
