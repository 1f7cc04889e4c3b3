package com.ixrorel.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.activities.PersonPageFansActivity;
import com.ixrorel.app.activities.PersonPageFollowActivity;
import com.ixrorel.app.activities.message.MessageActivity;
import com.ixrorel.app.activities.setting.SettingActivity;
import com.ixrorel.app.activities.user.DuangSoundRecordActivity;
import com.ixrorel.app.activities.user.EditUserInfoActivity;
import com.ixrorel.app.bean.event.MessageReadEventBean;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.bean.UserDetailBean;
import com.ixrorel.app.library.bean.event.FollowEventBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.util.FollowRelationUtil;
import com.ixrorel.app.library.view.ImageButton;
import com.ixrorel.app.library.view.dialog.Text;
import com.ixrorel.app.library.view.dialog.UIAlert;
import com.ixrorel.app.library.view.dialog.UIAlertController;
import com.ixrorel.app.media.ExoplayerEventListener;
import com.ixrorel.app.network.FeedbackTask;
import com.ixrorel.app.network.GetMessageNumberTask;
import com.ixrorel.app.network.user.BlackUserTask;
import com.ixrorel.app.network.user.GetUserDetailTask;
import com.ixrorel.app.network.user.MakeFollowCutTask;
import com.ixrorel.app.network.user.MakeFollowTask;
import com.ixrorel.app.view.indicator.PersonalFragmentIndicator;
import com.ixrorel.app.view.personal.DuangDisplayView;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.view.UIToast;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalCenterFragment extends BasicFragment implements View.OnClickListener {
    private static final int CODE_REQUEST_MODIFY = 0x101;

    // 头像
    private RequestOptions avatarOptions;
    private ImageView avatarIv;
    private DuangDisplayView duangDisplayView;
    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;

    /**
     * The first and last entries are both Capricorn, so the sign spans the turn of the year. The
     * array must hold one more entry than date.
     */
    private String[] constellations = new String[]{
            "摩羯座",
            "水瓶座",
            "双鱼座",
            "白羊座",
            "金牛座",
            "双子座",
            "巨蟹座",
            "狮子座",
            "处女座",
            "天秤座",
            "天蝎座",
            "射手座",
            "摩羯座",
    };
    /**
     * Day of each month on which the next sign begins, indexed by month - 1. It must stay parallel
     * to the first twelve entries of constellations.
     */
    private int[] date = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private TextView titleTv;
    private TextView nameTv;
    private TextView likeTv;
    private TextView followingTv;
    private TextView followersTv;
    private TextView editBtn;
    private ImageView recordingBtn;
    private TextView followBtn;
    private TextView ageTv;
    private TextView constellationTv;
    private TextView desTv;
    private PersonalFragmentIndicator commonNavigatorAdapter;

    // 未读消息
    private TextView textViewMessageNumber;
    private int unReadMessageNumber = 0;

    private ImageButton imageButtonSetting;
    private ImageButton imageButtonMessage;

    private static final int CODE_REQUEST_SETTING = 0x001;

    private static final int CODE_REQUEST_DUANG = 0x101;

    private UserBean userBean;
    private UserDetailBean detailBean;

    /**
     * 播放Duang声
     */
    private SimpleExoPlayer mPlayer;
    private ControllerProtocol controllerProtocol;
    private boolean isSelf;

    private PersonalCreaksFragment[] fragments;

    private class CustomAdapter extends FragmentPagerAdapter {

        private CustomAdapter(FragmentManager fm) {
            super(fm);
            // Creating the adapter replaces the outer fragments array, which refreash() later
            // relies on. Index 0 is the user's own works and index 1 is the liked works, matching
            // the tab positions handled by the indicator listener.
            fragments = new PersonalCreaksFragment[2];
            fragments[0] = PersonalCreaksFragment.newInstance(userBean, 0);
            fragments[1] = PersonalCreaksFragment.newInstance(userBean, 1);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PersonalCreaksFragment fragment = (PersonalCreaksFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public static PersonalCenterFragment newInstance(UserBean userBean) {
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_bean", userBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            userBean = getArguments().getParcelable("user_bean");
        }
        // With no argument, the fragment shows the current user's own profile.
        if (userBean == null) {
            userBean = CurrentData.getDefault();
        }
        // isSelf decides which controls are shown and whether message counts are fetched. Because
        // it compares display ids, a null id on userBean would throw here.
        isSelf = userBean.getDisplayId().equals(CurrentData.getDefault().getDisplayId());
        // The hosting activity must implement ControllerProtocol, otherwise this cast throws.
        controllerProtocol = (ControllerProtocol) getActivity();
    }

    @Override
    protected void onFindView() {
        titleTv = rootView.findViewById(R.id.title_tv);
        avatarIv = rootView.findViewById(R.id.user_avatar_iv);
        nameTv = rootView.findViewById(R.id.name_tv);
        likeTv = rootView.findViewById(R.id.tv_num_like);
        followingTv = rootView.findViewById(R.id.tv_num_following);
        followersTv = rootView.findViewById(R.id.tv_num_followers);
        editBtn = rootView.findViewById(R.id.btn_edit);
        recordingBtn = rootView.findViewById(R.id.btn_recording);
        followBtn = rootView.findViewById(R.id.btn_follow);
        ageTv = rootView.findViewById(R.id.tv_age);
        constellationTv = rootView.findViewById(R.id.tv_constellation);
        desTv = rootView.findViewById(R.id.tv_description);
        duangDisplayView = rootView.findViewById(R.id.duang_display_view);
        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        mViewPager = rootView.findViewById(R.id.view_pager);
        textViewMessageNumber = rootView.findViewById(R.id.tv_message_number);
        imageButtonSetting = rootView.findViewById(R.id.btn_setting);
        imageButtonMessage = rootView.findViewById(R.id.btn_message);
    }

    @Override
    protected void onInitView() {
        avatarOptions = new RequestOptions()
                .circleCrop()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image_white_circle)
                .error(R.drawable.default_image_white_circle);
        if (isSelf) {
            detailBean = CurrentData.getDefault();
            rootView.findViewById(R.id.btn_setting).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_message).setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.VISIBLE);
            recordingBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
        }
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigatorAdapter = new PersonalFragmentIndicator(i -> {
            if (i == 0) {
                if (isSelf) {
                    MobclickAgent.onEvent(context.getApplicationContext(), "personal_center", "我的作品");
                } else {
                    MobclickAgent.onEvent(context.getApplicationContext(), "personal_center_other", "他人的作品");
                }
            } else if (i == 1) {
                if (isSelf) {
                    MobclickAgent.onEvent(context.getApplicationContext(), "personal_center", "我喜欢的作品");
                } else {
                    MobclickAgent.onEvent(context.getApplicationContext(), "personal_center_other", "他人喜欢的作品");
                }
            }

            mViewPager.setCurrentItem(i);
        });
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        mViewPager.setAdapter(new CustomAdapter(getChildFragmentManager()));
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        uploadUserInfo();
    }

    @Override
    protected void onSetListener() {
        editBtn.setOnClickListener(this);
        recordingBtn.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        duangDisplayView.setOnClickListener(this);
        followingTv.setOnClickListener(this);
        followersTv.setOnClickListener(this);
        likeTv.setOnClickListener(this);
        imageButtonSetting.setOnClickListener(this);
        imageButtonMessage.setOnClickListener(this);
        rootView.findViewById(R.id.btn_more).setOnClickListener(this);
        AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, i) -> {
            // Math.abs is used because the app bar reports a negative offset when it collapses.
            // The title appears only in the last 20% of the collapse, fading with that percentage.
            // Until the bar has a nonzero total scroll range, this division produces NaN or
            // infinity.
            float percent = (float) Math.abs(i) / appBarLayout1.getTotalScrollRange();
            if (percent > 0.8) {
                titleTv.setAlpha(percent);
            } else {
                titleTv.setAlpha(0);
            }
        });
    }

    @Override
    protected void onRequestData() {
        getUserInfo();
        getMessage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_message: {
                MobclickAgent.onEvent(context.getApplicationContext(), "personal_center", "提示消息");
                Intent intent = new Intent(context, MessageActivity.class);
                getActivity().startActivityForResult(intent, CODE_REQUEST_SETTING);
            }
            break;
            case R.id.btn_setting: {
                Intent intent = new Intent(context, SettingActivity.class);
                getActivity().startActivityForResult(intent, CODE_REQUEST_SETTING);
            }
            break;
            case R.id.btn_edit:
                MobclickAgent.onEvent(context.getApplicationContext(), "personal_center", "编辑资料");
                startActivityForResult(new Intent(context, EditUserInfoActivity.class), CODE_REQUEST_MODIFY);
                break;
            case R.id.btn_follow:
                // isLogin(true) returns early when the user is not logged in, so no follow request
                // is sent.
                if (!controllerProtocol.isLogin(true)) {
                    return;
                }
                if (!FollowRelationUtil.isFollow(userBean.getFollowRelation())) {
                    doFollow();
                } else {
                    doUnFollow();
                }
                // The button stays disabled until the request's onComplete re-enables it. This
                // blocks a second follow or unfollow while one is still in flight.
                followBtn.setEnabled(false);
                break;
            case R.id.btn_recording:
                startActivityForResult(new Intent(context, DuangSoundRecordActivity.class), CODE_REQUEST_DUANG);
                break;
            case R.id.duang_display_view:
                playDuangSound();
                break;
            case R.id.btn_more:
                otherMore();
                break;
            case R.id.tv_num_followers:
                Intent intent = new Intent(getContext(), PersonPageFansActivity.class);
                intent.putExtra("userbean", userBean);
                startActivity(intent);
                break;
            case R.id.tv_num_following:
                Intent intent2 = new Intent(getContext(), PersonPageFollowActivity.class);
                intent2.putExtra("userbean", userBean);
                startActivity(intent2);
                break;
            case R.id.tv_num_like:
                UIAlert.Builder builder = new UIAlert.Builder(context);
                builder.setMsg(new Text("“" + userBean.getNickname() + "”共获得" + userBean.getLikeCount() + "个赞"));
                builder.setOk(new Text("确定"));
                builder.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks that follow test the same request code and result. An edit therefore
        // refreshes both the profile and the Duang display. CODE_REQUEST_DUANG also equals 0x101,
        // so a result from the recording screen is handled by this same branch.
        if (requestCode == CODE_REQUEST_MODIFY && resultCode == Activity.RESULT_OK) {
            userBean = CurrentData.getDefault();
            detailBean = CurrentData.getDefault();
            uploadUserInfo();
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
        if (requestCode == CODE_REQUEST_MODIFY && resultCode == Activity.RESULT_OK) {
            userBean = CurrentData.getDefault();
            detailBean = CurrentData.getDefault();
            uploadDuangSound();
        }
    }

    @Override
    public void onPause() {
        // Stops only a player that is actually buffering, ready or playing. This leaves the player
        // object intact for reuse.
        if (mPlayer != null && mPlayer.getPlaybackState() != Player.STATE_IDLE && mPlayer.getPlaybackState() != Player.STATE_ENDED) {
            mPlayer.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering here balances the register call in onCreate, so events no longer reach a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        if (mPlayer != null)
            mPlayer.release();
        super.onDestroy();
    }

    public void refreash() {
        getUserInfo();
        // Only the first tab, the user's own works, is reloaded together with the profile.
        if (fragments != null && fragments.length > 0) {
            fragments[0].requestMineCreaks(true);
        }
    }

    private void uploadUserInfo() {
        if (userBean.getAvatar() != null) {
            Glide.with(avatarIv)
                    .load(userBean.getAvatar().getM())
                    .apply(avatarOptions)
                    .into(avatarIv);
        }
        titleTv.setText(userBean.getNickname());
        nameTv.setText(userBean.getNickname());

        if (!isSelf) {
            uploadFollow();
        }

        // A birthday of 0 is taken to mean "not set". The placeholder age text is shown and the
        // sign is hidden instead of being computed from the epoch.
        if (userBean.getBirthday() == 0) {
            ageTv.setText("学龄前宝宝");
            constellationTv.setVisibility(View.INVISIBLE);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(userBean.getBirthday());
            ageTv.setText(String.format(Locale.CHINA, "%d 岁", getAge(calendar)));
            constellationTv.setText(getConstellation(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            constellationTv.setVisibility(View.VISIBLE);
        }
        if (userBean.getSex() == 1) {
            ageTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_personal_center_male, 0, 0, 0);
        } else {
            ageTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_personal_center_female, 0, 0, 0);
        }

        if (!TextUtils.isEmpty(userBean.getSignature())) {
            desTv.setText(userBean.getSignature());
        } else {
            desTv.setText("简单做一下自我介绍吧");
        }
        uploadDuangSound();
    }

    private void uploadFollow(){
        boolean isFollow = FollowRelationUtil.isFollow(userBean.getFollowRelation());
        followBtn.setSelected(isFollow);
        if (isFollow) {
            followBtn.setText("取消关注");
            followBtn.setCompoundDrawables(null, null, null, null);
        } else {
            followBtn.setText("关注");
            followBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_index_item_follow_n, 0, 0, 0);
        }
    }

    private void uploadDuangSound() {
        // The Duang view stays hidden when no sound URL is present. It is never hidden again once
        // shown.
        if (detailBean == null || detailBean.getDuang() == null || TextUtils.isEmpty(detailBean.getDuang().getUrl())) {
            return;
        }
        duangDisplayView.setVisibility(View.VISIBLE);
        duangDisplayView.setDuration(detailBean.getDuang().getDuration());
    }

    private int getAge(Calendar birthDate) {
        int year = 0;
        Calendar now = Calendar.getInstance();
        // A birthday in the future yields age 0 rather than a negative number.
        if (now.before(birthDate)) {
            return year;
        } else {
            int nowYear = now.get(Calendar.YEAR);
            int nowMonth = now.get(Calendar.MONTH);
            int nowDay = now.get(Calendar.DAY_OF_MONTH);

            int birthYear = birthDate.get(Calendar.YEAR);
            int birthMonth = birthDate.get(Calendar.MONTH);
            int birthDay = birthDate.get(Calendar.DAY_OF_MONTH);

            year = nowYear - birthYear;
            // Compares month first, then day, so the year counts only once the birthday has been
            // reached. For example, someone born on 2000-06-15 is 23 on 2024-06-14 and 24 on
            // 2024-06-15.
            if (nowMonth <= birthMonth) {
                if (nowMonth == birthMonth) {
                    if (nowDay < birthDay) {
                        year--;
                    }
                } else {
                    year--;
                }
            }
        }
        return year;
    }

    private String getConstellation(int month, int day) {
        // The zodiac lookup depends on an index shift: month is 1-based. If day falls before the
        // cutoff date[month - 1], the sign is constellations[month - 1], otherwise
        // constellations[month]. The constellations array has 13 entries, so December from the
        // 22nd on reaches index 12, which repeats Capricorn; that extra entry keeps the lookup
        // inside the array. For example, March 21 gives day 21, not below date[2] = 21, so the
        // result is constellations[3] (Aries), while March 20 gives constellations[2] (Pisces).
        return day < date[month - 1] ? constellations[month - 1] : constellations[month];
    }

    private SpannableString formatNum(double temp, String msg) {
        String unitStr = "\n";

        String numStr;
        // Counts above 1E8 are shown in units of 亿, and counts above 10E3 (which is 10000) in
        // units of 万, each with one decimal; smaller counts are shown as whole numbers. For
        // example, 123456 becomes "12.3万". A value exactly at a threshold falls to the smaller
        // unit, so 10000 prints as "10000".
        if (1E8 < temp) {
            numStr = String.format(Locale.CHINA, "%.1f", temp / 1E8);
            unitStr = "亿\n";
        } else if (10E3 < temp) {
            numStr = String.format(Locale.CHINA, "%.1f", temp / 10E3);
            unitStr = "万\n";
        } else {
            numStr = String.format(Locale.CHINA, "%.0f", temp);
        }

        int numLen = numStr.length();
        // The trailing newline is left out of the unit length, so the grey colour covers the
        // number and its unit but not the label on the next line.
        int unitLen = unitStr.length() - 1;
        String fullStr = numStr + unitStr + msg;
        SpannableString spannableString = new SpannableString(fullStr);
        // Only the number is enlarged to 22dp and made bold. The unit and the label keep the
        // default style of the TextView.
        spannableString.setSpan(
                new AbsoluteSizeSpan(22, true),
                0,
                numLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                numLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
                new ForegroundColorSpan(Color.rgb(87, 87, 87)),
                0,
                numLen + unitLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * 举报和拉黑
     */
    private void otherMore() {
        UIAlertController.Builder builder = new UIAlertController.Builder(context);
        builder.setMsg(new Text[]{
                new Text("举报"),
                new Text("拉黑")
        });
        builder.setCancel(new Text("取消", true));
        builder.setOnClickListener((dialog, which) -> {
            switch (which) {
                case 0:
                    reportUser();
                    break;
                case 1:
                    blackUser();
                    break;
            }
        });
        builder.create().show();
    }

    private void getUserInfo() {
        GetUserDetailTask getUserDetailTask = new GetUserDetailTask(userBean.getDisplayId());
        getUserDetailTask.setListener(new BasicInternalTask.ResponseListener<UserDetailBean>() {
            @Override
            public void onComplete(boolean isSuccess) {

            }

            @Override
            public void onSuccess(UserDetailBean userDetailBean) {
                // The detail response replaces both userBean and detailBean, so later follow,
                // report and play actions all use the fresh server data.
                userBean = detailBean = userDetailBean;
                likeTv.setText(formatNum(userBean.getLikeCount(), "获赞"));
                followingTv.setText(formatNum(userBean.getFollowing(), "关注"));
                followersTv.setText(formatNum(userBean.getFollowers(), "粉丝"));
                commonNavigatorAdapter.setCreakCount(userBean.getCreakCount());
                commonNavigatorAdapter.setLikeCount(userBean.getLikeCount());
                commonNavigatorAdapter.notifyDataSetChanged();
                uploadUserInfo();
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(getUserDetailTask));
    }

    private void getMessage() {
        if (!isSelf) {
            return;
        }
        GetMessageNumberTask task = new GetMessageNumberTask();
        task.setListener(new BasicInternalTask.ResponseListener<Map<String, Integer>>() {
            @Override
            public void onSuccess(Map<String, Integer> stringIntegerMap) {
                // The "all" entry is unboxed directly. The badge caps at "99+", but later
                // decrements in onReadMessageEvent show the exact number.
                if (stringIntegerMap != null && stringIntegerMap.get("all") > 0) {
                    unReadMessageNumber = stringIntegerMap.get("all");
                    // 显示未读个数
                    textViewMessageNumber.setText(String.valueOf(unReadMessageNumber > 99 ? "99+" : unReadMessageNumber));
                    textViewMessageNumber.setVisibility(View.VISIBLE);
                } else {
                    textViewMessageNumber.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }

            @Override
            public void onComplete(boolean isSuccess) {

            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    private void doFollow() {
        MobclickAgent.onEvent(getContext(), "event_follow", "他人页");
        MakeFollowTask makeFollowTask = new MakeFollowTask(userBean.getDisplayId());
        makeFollowTask.setListener(new BasicInternalTask.ResponseListener<Integer>() {
            @Override
            public void onComplete(boolean isSuccess) {
                followBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(Integer i) {
                // The UI is not changed here. It updates through onFollowRelationChanged, so every
                // subscriber viewing the same user stays in step.
                EventBus.getDefault().post(new FollowEventBean(userBean.getDisplayId(), i));
            }

            @Override
            public void onFailure(int code, String error) {
                if (getContext() != null) {
                    UIToast.show(getContext(), error);
                }
            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(makeFollowTask));
    }

    private void doUnFollow() {
        MakeFollowCutTask makeFollowCutTask = new MakeFollowCutTask(userBean.getDisplayId());
        makeFollowCutTask.setListener(new BasicInternalTask.ResponseListener<Integer>() {
            @Override
            public void onComplete(boolean isSuccess) {
                followBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(Integer i) {
                EventBus.getDefault().post(new FollowEventBean(userBean.getDisplayId(), i));
            }

            @Override
            public void onFailure(int code, String error) {
                if (getContext() != null) {
                    UIToast.show(getContext(), error);
                }
            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(makeFollowCutTask));
    }

    private void reportUser() {
        // The same display id is passed twice, as both of the IDs FeedbackTask takes.
        FeedbackTask task = new FeedbackTask(90002, userBean.getDisplayId(), userBean.getDisplayId());
        task.setListener(new BasicInternalTask.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                UIToast.show(context, "举报成功");
            }

            @Override
            public void onFailure(int i, String s) {
                UIToast.show(context, s);
            }

            @Override
            public void onComplete(boolean b) {

            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    private void blackUser() {
        BlackUserTask task = new BlackUserTask(userBean.getDisplayId());
        task.setListener(new BasicInternalTask.ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer o) {
                UIToast.show(context, "拉黑成功");
            }

            @Override
            public void onFailure(int i, String s) {
                UIToast.show(context, s);
            }

            @Override
            public void onComplete(boolean b) {

            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    private void playDuangSound() {
        if (detailBean == null || detailBean.getDuang() == null || TextUtils.isEmpty(detailBean.getDuang().getUrl()) || getContext() == null) {
            return;
        }
        // The player is created lazily on the first tap and reused afterwards. It is released in
        // onDestroy.
        if (mPlayer == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(getContext().getApplicationContext());
            mPlayer = new SimpleExoPlayer.Builder(getContext().getApplicationContext(), defaultRenderersFactory).setTrackSelector(trackSelector).build();
            mPlayer.addListener(new ExoplayerEventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    UIToast.show(context, "播放错误");
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Stops the animation both when playback ends naturally and when it is stopped
                    // by the second-tap or onPause path.
                    if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                        duangDisplayView.stopAnimation();
                    }
                }
            });
        }
        // a second tap while playing stops the sound
        if (mPlayer.getPlaybackState() != Player.STATE_IDLE && mPlayer.getPlaybackState() != Player.STATE_ENDED) {
            mPlayer.stop();
            return;
        }
        String userAgent = "ixrorel_creak";
        ProgressiveMediaSource.Factory mediaFactory = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent));
        ProgressiveMediaSource mediaSource = mediaFactory.createMediaSource(Uri.parse(detailBean.getDuang().getUrl()));
        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);
        duangDisplayView.startAnimation();
    }

    @Override
    protected Class getViewModelClass() {
        return null;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_personal_center;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowRelationChanged(FollowEventBean followEventBean) {
        // Ignores follow events for any user other than the one on this page.
        if (!followEventBean.getUid().equals(userBean.getDisplayId())) {
            return;
        }
        userBean.setFollowRelation(followEventBean.getFollowRelation());
        if (detailBean != null) {
            detailBean.setFollowRelation(followEventBean.getFollowRelation());
        }
        uploadFollow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadMessageEvent(MessageReadEventBean messageReadEventBean) {
        if (messageReadEventBean.getMessageReadNumber() > 0) {
            // Read counts are subtracted locally without asking the server again. The badge hides
            // once the running total reaches zero or below.
            unReadMessageNumber -= messageReadEventBean.getMessageReadNumber();
            if (unReadMessageNumber <= 0) {
                textViewMessageNumber.setVisibility(View.INVISIBLE);
            } else {
                textViewMessageNumber.setText(String.valueOf(unReadMessageNumber));
                textViewMessageNumber.setVisibility(View.VISIBLE);
            }
        }
    }
}
