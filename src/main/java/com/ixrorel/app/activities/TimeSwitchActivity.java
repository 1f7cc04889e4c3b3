/*
 * Lets the user pick when playback stops automatically: off, 15, 30, 60 or 90 minutes, or a custom
 * length. A switch sets the stop-after-current-creak flag. Every choice goes to the
 * CountdownManager singleton. A fixed row starts a countdown to now plus its minutes and saves the
 * row index and minutes. The off row cancels and saves (0, 0). The custom row opens
 * EditTimeSwitchActivity, and the minutes it returns are applied to row 5 in onActivityResult. On
 * load, the saved index and minutes are restored onto the list.
 */
package com.ixrorel.app.activities;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.TimeSwitchAdapter;
import com.ixrorel.app.bean.TimeSwitchBean;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.manager.CountdownManager;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.app.view.SwitchSettingItemView;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.OnItemClickListener;

/**
 * 自动关闭页面
 */
public class TimeSwitchActivity extends BaseActivity {
    private static final int REQUEST_CODE_EDIT_TIME = 1;

    private CommonTitleView titleView;
    private RecyclerView recyclerView;
    private SwitchSettingItemView switchView;

    private TimeSwitchAdapter adapter;

    /**
     * Index of the highlighted row. Indices follow the insertion order in onRequestData: 0 is the
     * off row and 5 the custom row.
     */
    private int selectedIndex;

    @Override
    protected void onFindView() {
        titleView = findViewById(R.id.titleview);
        recyclerView = findViewById(R.id.recyclerview);
        switchView = findViewById(R.id.switch_one_creak);
    }

    @Override
    protected void onInitView() {
        adapter = new TimeSwitchAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        switchView.setChecked(CountdownManager.getInstance().isStopAfterCreak());
    }

    @Override
    protected void onSetListener() {
        titleView.setOnTitleClickListener(new CommonTitleView.OnTitleClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });
        adapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                TimeSwitchBean timeSwitch = adapter.getItem(position);
                if (timeSwitch == null) {
                    return;
                }
                // 点击了已选的自动关闭时间
                if (selectedIndex == position) {
                    return;
                }
                if (timeSwitch.getType() == 2) {
                    // Selection is deferred until the edit page returns a value. If it is
                    // cancelled, the old highlight stays.
                    startActivityForResult(new Intent(context, EditTimeSwitchActivity.class), REQUEST_CODE_EDIT_TIME);
                } else if (timeSwitch.getType() == -1) {
                    selectItem(position);
                    adapter.getItem(selectedIndex).setSelected(true);
                    adapter.notifyItemChanged(selectedIndex);
                    // Saving (0, 0) makes the next visit restore row 0, and unchecking the switch
                    // clears the stop-after-creak option.
                    CountdownManager.getInstance().cancel();
                    CountdownManager.getInstance().saveSelection(0, 0);
                    switchView.setChecked(false);
                } else {
                    selectItem(position);
                    adapter.getItem(selectedIndex).setSelected(true);
                    adapter.notifyItemChanged(selectedIndex);
                    // Example: the 30-minute row gives an end time of now + 30 * 60 * 1000 = now +
                    // 1,800,000 ms.
                    CountdownManager.getInstance().start(
                            System.currentTimeMillis() + timeSwitch.getMinutes() * 60 * 1000,
                            switchView.getChecked()
                    );
                    CountdownManager.getInstance().saveSelection(position, (int) timeSwitch.getMinutes());
                }
            }
        });

        switchView.setOnCheckedChangeListener(new SwitchSettingItemView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchSettingItemView itemView, boolean isChecked) {
                // A positive saved length means a timer was chosen. Toggling restarts it from the
                // current moment with the full length and the new flag.
                if (CountdownManager.getInstance().getMinutes() > 0) {
                    CountdownManager.getInstance().start(
                            System.currentTimeMillis() + CountdownManager.getInstance().getMinutes() * 60 * 1000,
                            isChecked
                    );
                }
            }
        });
    }

    /**
     * Clears the old row's highlight, and a custom row that loses selection also drops its
     * minutes. Callers must mark the new row selected themselves.
     */
    private void selectItem(int position) {
        if (selectedIndex != position) {
            adapter.getItem(selectedIndex).setSelected(false);
            // 自定义
            if (selectedIndex == 5) {
                adapter.getItem(selectedIndex).setMinutes(0);
            }
            adapter.notifyItemChanged(selectedIndex);
        }
        selectedIndex = position;
    }

    @Override
    protected void onRequestData() {
        // Type -1 is the off row, 2 is custom, and any other type is a fixed duration. The click
        // handler branches on these values.
        TimeSwitchBean switch1 = new TimeSwitchBean(-1, 0, false);
        TimeSwitchBean switch2 = new TimeSwitchBean(1, 15, false);
        TimeSwitchBean switch3 = new TimeSwitchBean(1, 30, false);
        TimeSwitchBean switch4 = new TimeSwitchBean(1, 60, false);
        TimeSwitchBean switch5 = new TimeSwitchBean(1, 90, false);
        TimeSwitchBean switch6 = new TimeSwitchBean(2, 0, false);

        adapter.add(switch1);
        adapter.add(switch2);
        adapter.add(switch3);
        adapter.add(switch4);
        adapter.add(switch5);
        adapter.add(switch6);
        // Restores the saved row and puts the saved minutes on it, so a custom row shows its
        // stored length again.
        selectedIndex = CountdownManager.getInstance().getSelectedIndex();
        adapter.getItem(selectedIndex).setSelected(true);
        adapter.getItem(selectedIndex).setMinutes(CountdownManager.getInstance().getMinutes());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the edit page is left without confirming. The time > 0 check keeps the
        // countdown untouched then.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_TIME && data != null) {
            int time = data.getIntExtra("time", 0);
            if (time > 0) {
                adapter.getItem(5).setMinutes(time);
                adapter.getItem(5).setSelected(true);
                adapter.notifyItemChanged(5);
                // Row 5 is marked selected before selectItem, which only clears the previously
                // highlighted row.
                selectItem(5);

                // Example: a returned time of 45 gives an end time of now + 2,700,000 ms.
                CountdownManager.getInstance().start(System.currentTimeMillis() + time * 60 * 1000, switchView.getChecked());
                CountdownManager.getInstance().saveSelection(5, time);
            }
        }
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    public String getPageTitle() {
        return "定时开关";
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_time_switch;
    }

    @Override
    public void onClick(View v) {

    }
}
