/*
 * Searches scenic spots by keyword and shows the results in a paged, pull-to-refresh list. A
 * search tap or a pull-down goes through onRefresh back to page 1, and scrolling to the bottom
 * asks updateData for the next page. Both kinds of request post the text held in searchTitle. Each
 * request gets its own MyRequsetCallBack that remembers which page it asked for, so page 1
 * replaces the adapter's rows and later pages are appended to them. The refresh spinner also
 * serves as the busy flag: it is switched on before each request and off in every callback branch,
 * and the scroll listener won't load while it spins.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._1_LyqxBean;
import com.welnorex.weather.scqjqx.bean._1_LyqxDataBean;
import com.welnorex.weather.scqjqx.bean._1_MtPageBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.List;

import welnorex.api.bitmap.bitmap.PauseOnScrollListener;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * 内容：景区搜索界面
 */
public class LYQXSearchA extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView tV_title;
    private ImageView iV_search;
    private EditText eT_search;
    private SwipeRefreshLayout swipeLayout;
    private ListView lV_list;
    private InsideListAdapter adapter;
    /**
     * Kept between requests so that later pages reuse the text of the last search; an empty string
     * is sent as it is.
     */
    private String searchTitle = "";//搜索内容
    /**
     * Last page number the server reported, starting at 1; the scroll listener asks for pageNum +
     * 1.
     */
    private int pageNum = 1;
    /**
     * Stays -1 until a response carries a pageBean. Until then pageNum < totalPage is false, so
     * scrolling to the end only shows the "no more" toast.
     */
    private int totalPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qj_4_video_search_a);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iV_back).setOnClickListener(this);
        tV_title = (TextView) findViewById(R.id.tV_title);
        tV_title.setText("景区搜索");
        iV_search = (ImageView) findViewById(R.id.iV_search);
        iV_search.setOnClickListener(this);
        eT_search = (EditText) findViewById(R.id.eT_search);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);//下拉刷新
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.qj_refresh_1
                , R.color.qj_refresh_2
                , R.color.qj_refresh_3
                , R.color.qj_refresh_4);//下拉刷新进度条颜色。
        lV_list = (ListView) findViewById(R.id.lV_list);
        lV_list.setDividerHeight(CU_T.getInstance().dip2px(this, 1));
        lV_list.setOnItemClickListener(this);
        adapter = new InsideListAdapter(this);
        lV_list.setAdapter(adapter);
        // PauseOnScrollListener gets the adapter's bitmap loader and forwards scroll events to
        // mYOnScrollListener, which already exists here because field initializers run before
        // onCreate.
        lV_list.setOnScrollListener(new PauseOnScrollListener(adapter.getBitmapUtils(), true, true, mYOnScrollListener));
    }

    @Override
    public void onRefresh() {
        // A pull-down always restarts from the first page, so the callback replaces the list
        // instead of appending to it.
        pageNum = 1;
        updateData(pageNum);
    }

    /**
     * The parameter shadows the pageNum field; only the callback's pageBean handling moves the
     * field.
     */
    public void updateData(int pageNum) {
        // Turning the spinner on here tells the scroll listener that a request is running; after a
        // pull-down the spinner is already on.
        if (!swipeLayout.isRefreshing()) swipeLayout.setRefreshing(true);
        HttpUtilsUse httpUtils = new HttpUtilsUse();
        // The callback is built with the requested page so that its reply knows whether to replace
        // or append.
        httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getLYQXSearchURL(), UP.getInstance().getLYQXSearchParams(this, searchTitle, pageNum), new MyRequsetCallBack(pageNum), C.token, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iV_back:
                finish();
                break;
            case R.id.iV_search:
                String tempInputStr = eT_search.getText().toString().trim();
                // Writing the trimmed text back shows exactly what was searched, and the cursor is
                // then moved to its new end.
                eT_search.setText(tempInputStr);
                eT_search.setSelection(tempInputStr.length());//把光标设置到当前文本末尾
                searchTitle = tempInputStr;
                // Searching reuses the pull-to-refresh path, so a new keyword always starts at
                // page 1.
                onRefresh();
                break;
            default:
                break;
        }
    }

    private class MyRequsetCallBack extends RequestCallBack<String> {
        /**
         * Page this request asked for: 1 means replace the list, any other value means append.
         */
        private int mPageNum = 1;

        public MyRequsetCallBack(int pageNum) {
            this.mPageNum = pageNum;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            _1_LyqxBean lyqxBean = new Gson().fromJson(responseInfo.result, _1_LyqxBean.class);
            // A false success flag or empty data leaves the current rows and the page counters
            // untouched; on a later page an empty reply also shows the nothing-found toast.
            if (!lyqxBean.success || null == lyqxBean.data || lyqxBean.data.size() == 0) {
                swipeLayout.setRefreshing(false);
                CU_T.getInstance().showToast(lV_list.getContext(), "未搜索到任何内容");
                return;
            }
            _1_MtPageBean pageBean = lyqxBean.pageBean;
            // Without a pageBean the old counters stay, and paging goes on from the previous
            // values.
            if (pageBean != null) {
                pageNum = pageBean.pageNum;
                totalPage = pageBean.totalPage;
            }

            if (mPageNum == 1) adapter.setData(lyqxBean.data);
            else {
                // Appends to the list that adapter.getData() returns; notifyDataSetChanged below
                // then redraws the rows.
                List<_1_LyqxDataBean> dataList = adapter.getData();
                dataList.addAll(lyqxBean.data);
            }
            swipeLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
            CU_T.getInstance().closeKeyBoard(eT_search);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The counters are not changed on failure, so the next scroll to the bottom asks for
            // the same page again.
            swipeLayout.setRefreshing(false);
            CU_T.getInstance().showToast(lV_list.getContext(), "搜索景区失败");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's item is passed under "data" to the menu screen; FLAG_ACTIVITY_CLEAR_TOP
        // closes any activities above an existing instance of that screen in the task.
        Intent intent = new Intent(this, LyqxItemMenuFA.class);
        // 使用FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", adapter.getItem(position));
        startActivity(intent);
    }

    /**
     * Index of the last row on screen, set on every scroll and compared with getCount() - 1 to
     * tell whether the end of the list is visible.
     */
    private int lastVisibleIndex = 0;
    private AbsListView.OnScrollListener mYOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading more only fires once scrolling stops with the last
            // row visible and no request is running, so a page is asked for once.
            if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() - 1 && !swipeLayout.isRefreshing()) {
                // For example, pageNum 2 with totalPage 3 asks for page 3; at pageNum 3 the toast
                // says there is nothing more.
                if (pageNum < totalPage) {
                    swipeLayout.setRefreshing(true);
                    updateData(pageNum + 1);
                } else {
                    CU_T.getInstance().showToast(LYQXSearchA.this, "已没有更多内容");
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, first visible row 10 with 5 rows visible gives 14. An empty list gives
            // 0 + 0 - 1 = -1, which equals getCount() - 1, so an idle empty list also counts as
            // scrolled to the end.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };
}
