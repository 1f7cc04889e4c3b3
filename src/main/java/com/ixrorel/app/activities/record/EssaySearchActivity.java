/*
 * Searches essays by keyword, switching one area between a search fragment and a paged result
 * list. Typed text goes to the fragment; pressing Enter or picking a keyword in the fragment
 * starts a fresh search, and load-more fetches further pages with the stored keyword. search hides
 * the keyboard and the fragment, shows the list, drops pending requests and advances the page
 * number, and checkNone swaps the list for an empty-state label when nothing is loaded. When the
 * recorder returns RESULT_OK, this screen passes RESULT_OK to its caller and closes.
 */
package com.ixrorel.app.activities.record;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.EssaysAdapter;
import com.ixrorel.app.bean.record.EssayBean;
import com.ixrorel.app.fragments.search.EssaySearchFragment;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.network.record.EssaySearchTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;

/**
 * 文章搜索
 */
public class EssaySearchActivity extends BaseActivity {

    /**
     * Request code for the recorder; only a RESULT_OK under it closes this screen.
     */
    private final static int CODE_REQUEST_RECORD = 0X01;

    private EditText editText;
    private RecyclerView recyclerView;
    private EssaysAdapter adapter;

    private EssaySearchFragment searchFragment;
    private View fragmentContainer;

    private TextView textViewNone;

    private int page = 0;
    /**
     * Keyword of the current search, stored before each fresh search and reused by load-more so
     * later pages match the first.
     */
    private String keyword;

    @Override
    protected int getContentView() {
        return R.layout.activity_essay_search;
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onFindView() {
        editText = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.list_view);
        fragmentContainer = findViewById(R.id.fragment_container);
        textViewNone = findViewById(R.id.tv_none);
    }

    @Override
    protected void onInitView() {
        // 添加搜索Fragment
        // A recreated screen keeps the fragment restored in the container.
        searchFragment = (EssaySearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A new fragment is added only when none exists, so a restored fragment is not covered by
        // a second copy; commitAllowingStateLoss lets the commit go through even after state has
        // been saved.
        if (searchFragment == null) {
            searchFragment = new EssaySearchFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, searchFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // 列表
        adapter = new EssaysAdapter();
        // Load-more stays off until a search result reports more pages.
        adapter.setCanLoading(false);
        recyclerView.addItemDecoration(new SpacesDecoration(1, (int) UIUtils.dip2px(context, 10)));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void onSetListener() {
        // 点击item
        adapter.setOnItemClickListener(recyclerView, (view, position) -> {
            EssayBean essayBean = adapter.getItem(position);
            if (essayBean == null) {
                UIToast.show(context, "系统错误");
                return;
            }
            //编辑 录制
            Intent intent = new Intent(context, RecordActivity.class);
            intent.putExtra("textId", essayBean.getId());
            intent.putExtra("text", essayBean.getContent());
            startActivityForResult(intent, CODE_REQUEST_RECORD);
        });

        // 加载更多
        adapter.setLoadingListener(() -> {
            search(keyword, false);
        });

        // 内容改变
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This local variable shadows the field, so typing alone does not change the
                // keyword load-more uses.
                String keyword = s.toString();
                searchFragment.input(keyword);
                // Editing the text hides the empty-state label from the last search.
                textViewNone.setVisibility(View.GONE);
            }
        });

        // 输入框点击
        editText.setOnClickListener(v -> {
            // Tapping the field brings back the fragment and hides the list; INVISIBLE keeps the
            // list's layout space.
            if (fragmentContainer.getVisibility() != View.VISIBLE) {
                fragmentContainer.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() != View.INVISIBLE) {
                recyclerView.setVisibility(View.INVISIBLE);
            }
        });

        // 搜索Fragment点击
        searchFragment.setOnSearchListener(keyword -> {
            // The keyword is stored before searching so load-more pages use it.
            this.keyword = keyword;
            search(keyword, true);
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // Called after finish so leaving by the back button plays no animation.
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == CODE_REQUEST_RECORD && resultCode == RESULT_OK) {
            // Passes RESULT_OK up so EssayMarketActivity, which opened this screen with its
            // request code, closes as well.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so one Enter press starts one search instead of a second on
        // key release.
        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            String keyword = editText.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                // Empty text consumes the Enter key without searching.
                return true;
            }
            this.keyword = keyword;
            search(keyword, true);
            // History is recorded for Enter searches only, not for keywords picked in the
            // fragment.
            searchFragment.addSearchHistory(keyword);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 搜索
     *
     * @param keyword   关键字
     * @param isRefresh 是否刷新
     */
    private void search(String keyword, final boolean isRefresh) {
        // 关闭键盘
        ((InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 2);

        if (fragmentContainer.getVisibility() != View.INVISIBLE) {
            fragmentContainer.setVisibility(View.INVISIBLE);
        }
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Clears every pending request, including on load-more, so a response from an earlier
        // search cannot land in the new results.
        mCompositeDisposable.clear();
        if (isRefresh) {
            page = 0;
        }
        EssaySearchTask task = new EssaySearchTask(isRefresh);
        task.addParams("keyword", keyword);
        // Same page rule as the market screen: a fresh search sends 1, and each load-more sends
        // the next number.
        task.addParams("page", String.valueOf(++page));
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<EssayBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<EssayBean> responseDataBean) {
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(responseDataBean.getList());
                adapter.notifyDataSetChanged();
                // The server's haveMore flag decides whether load-more stays on.
                adapter.setCanLoading(responseDataBean.haveMore());
                checkNone();
            }

            @Override
            public void onFailure(int code, String message) {
                adapter.setCanLoading(false);
                checkNone();
            }

            @Override
            public void onComplete(boolean success) {
                adapter.setCanLoading(false);
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    private void checkNone() {
        // Runs after both success and failure; an empty adapter shows the label and removes the
        // list from layout with GONE.
        if (adapter.getItemCount() <= 0) {
            textViewNone.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            textViewNone.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
