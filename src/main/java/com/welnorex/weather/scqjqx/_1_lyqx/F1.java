/*
 * A fragment that shows a paged list of entries, each with a name, star level, current
 * temperature, last-hour rain and weather text, under a header row that holds an auto-turning
 * image carousel. When the view is first created, it paints the cached page-1 reply from
 * SharedPreferences and then posts a request for page 1. Every reply goes through doOnSuccess,
 * which parses it with Gson, stores the paging fields and feeds the adapter. Scrolling to the
 * bottom while idle asks for the next page, and pull-to-refresh asks for page 1 again. The
 * fragment and its inner adapter share the carousel, its turn delay and the list and refresh
 * views, and swipeLayout's refreshing flag keeps scroll paging from starting a second load while
 * one runs.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._4_sjsp.SjspDownloadLiveComponentA;
import com.welnorex.weather.scqjqx.bean._1_LyqxBean;
import com.welnorex.weather.scqjqx.bean._1_LyqxDataBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.custom.MyILVPListView;
import com.welnorex.weather.scqjqx.custom.MyILVPSwipeRefreshLayout;
import com.welnorex.weather.scqjqx.custom.MyILVPView;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.List;
import java.util.Locale;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.PauseOnScrollListener;
import welnorex.api.bitmap.bitmap.core.BitmapSize;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class F1 extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves both as the SharedPreferences file name and as the key inside that file; lowercasing
     * the simple name gives data_cache_f1_json.
     */
    private final static String XML_SAVE_NAME = "data_cache_" + F1.class.getSimpleName().toLowerCase(Locale.getDefault()) + "_json";

    /**
     * Overwritten from the reply's rollTime in seconds, so a rollTime of 5 gives 5000; the adapter
     * passes it to the carousel every time the header row is drawn.
     */
    private int sleepTime = 3000;// 大屏轮播图自动移动的频率,单位毫秒

    private View rootView;
    private InsideListAdapter adapter;
    /**
     * Built lazily by the adapter's header getView and set back to null by doOnSuccess when the
     * response changes, so null means the next header draw builds a new one.
     */
    private MyILVPView infiniteLoopViewPagerView;// 大屏轮播图

    private MyILVPListView lV_list;
    private MyILVPSwipeRefreshLayout swipeLayout;

    /**
     * The page last shown, taken from the reply's pageBean; only a page-1 reply is cached.
     */
    private int pageNum = 1;// 默认查询的页数
    /**
     * Taken from the reply's pageBean; -1 until then, so no next page is asked for before a reply.
     */
    private int totalPage = -1;// 数据总共多少页
    /**
     * The last parsed response; a change in it is the only signal used to rebuild the carousel.
     */
    private String requestData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SjspDownloadLiveComponentA.getVersionInfo(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the list, adapter, paging fields
        // and carousel all survive when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.qj_1_f1, container, false);
            initViews(rootView);
        }
        // A kept view may still be attached to its earlier container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Forwards pause and resume to the carousel; it is null before the first header draw and
        // after a changed response drops it.
        if (infiniteLoopViewPagerView != null) infiniteLoopViewPagerView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (infiniteLoopViewPagerView != null) infiniteLoopViewPagerView.onResume();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Both buttons open their screen with FLAG_ACTIVITY_CLEAR_TOP, so an instance already in
        // the back stack is brought forward and the activities above it are closed.
        switch (v.getId()) {
            case R.id.tV_search:// 搜索

                Intent intent_search = new Intent(getActivity(), LYQXSearchA.class);
                intent_search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_search);
                break;
            case R.id.tV_waterfall:
                Intent intent = new Intent(getActivity(), MtWaterfallA.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

        }
    }

    private void initViews(View view) {
        /**
         * 自由设置顶层状态栏高度
         */
        TextView tV_fitSystemWindow = (TextView) view.findViewById(R.id.tV_fitSystemWindow);
        // The cast requires LinearLayout params, so the spacer's parent in qj_1_f1 has to be a
        // LinearLayout.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) tV_fitSystemWindow.getLayoutParams();
        topParams.height = C.statusBarHeight;
        tV_fitSystemWindow.setLayoutParams(topParams);


        view.findViewById(R.id.tV_waterfall).setOnClickListener(this);
        view.findViewById(R.id.tV_search).setOnClickListener(this);

        lV_list = (MyILVPListView) view.findViewById(R.id.lV_list);
        lV_list.setCacheColorHint(0);
        lV_list.setDividerHeight(0);
        lV_list.setOnItemClickListener(this);
        adapter = new InsideListAdapter(view.getContext());
        lV_list.setAdapter(adapter);
        // mYOnScrollListener is handed in as the last argument, and paging relies on it still
        // receiving the scroll callbacks.
        lV_list.setOnScrollListener(new PauseOnScrollListener(adapter.getBitmapUtils(), true, true, mYOnScrollListener));

        swipeLayout = (MyILVPSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.qj_refresh_1,
                R.color.qj_refresh_2,
                R.color.qj_refresh_3,
                R.color.qj_refresh_4);

        // 获取之前本地保存的信息
        SharedPreferences sp = rootView.getContext().getSharedPreferences(XML_SAVE_NAME, Context.MODE_PRIVATE);
        // An empty string is the default when nothing is cached; rootView is already assigned here
        // because onCreateView sets it before calling initViews.
        String result = sp.getString(XML_SAVE_NAME, "");
        if (!result.equals("")) doOnSuccess(result);

        // Always asks the server for page 1, whether a cached reply was shown or not.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Starts over at page 1; once the reply's pageBean reports pageNum 1, doOnSuccess replaces
        // the rows instead of appending them.
        updateData(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header at position 0 is disabled through isEnabled, so clicks arrive only for
        // positions 1 and up, which getItem maps to datalist index position - 1.
        doOnItemClick(adapter.getItem(position));
    }

    private void doOnItemClick(_1_LyqxDataBean bean) {
        // List rows and carousel slides both open this screen, with the bean as the "data" extra.
        Intent intent = new Intent(getActivity(), LyqxItemMenuFA.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", bean);
        startActivity(intent);
    }

    /**
     * Last visible adapter position, updated on every scroll and read when scrolling stops.
     */
    private int lastVisibleIndex = 0;
    private AbsListView.OnScrollListener mYOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Load more only once scrolling stops with the last adapter row visible and no load
            // is running; getCount includes the header, so the last row is index datalist.size().
            if (scrollState == SCROLL_STATE_IDLE
                    && lastVisibleIndex == adapter.getCount() - 1 && !swipeLayout.isRefreshing()) {

                // With pageNum 2 and totalPage 5, page 3 is requested; at pageNum 5 the no-more
                // toast shows instead.
                if (pageNum < totalPage) {
                    // Setting refreshing first keeps updateData from showing its fetching toast
                    // and blocks another load until the reply or failure clears it.
                    swipeLayout.setRefreshing(true);
                    updateData(pageNum + 1);
                } else {
                    CU_T.getInstance().showToast(getActivity(), "已没有更多内容");
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // For example, with the first visible position 8 and 4 positions visible this gives
            // 11, which equals getCount() - 1 when 11 rows plus the header are loaded.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };

    /**
     * The parameter shadows the field: it only picks which page the POST asks for, and the field
     * changes only when a reply's pageBean is read.
     */
    private void updateData(int pageNum) {
        // The spinner and toast start only when nothing has already set refreshing, as the
        // load-more path does.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(true);
            CU_T.getInstance().showToast(rootView.getContext(), "正在获取数据...");
        }
        HttpUtilsUse httpUtils = new HttpUtilsUse();
        // The request carries C.token, and its result or failure comes back through
        // requestCallBack.
        httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getLYQXURL(), UP.getInstance()
                .getMTParams(getActivity(), pageNum, ""), requestCallBack, C.token, true);
    }

    // 获取数据的回调
    private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // doOnSuccess runs first, so the pageNum checked below is the page the reply reports,
            // not the one that was requested.
            doOnSuccess(responseInfo.result);
            if (pageNum == 1) {
                SharedPreferences sp = rootView.getContext().getSharedPreferences(XML_SAVE_NAME, Context.MODE_PRIVATE);
                // commit writes synchronously; the raw JSON is stored so initViews can pass it
                // straight back to doOnSuccess.
                sp.edit().putString(XML_SAVE_NAME, responseInfo.result).commit();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // On failure, the rows already shown stay and only the spinner stops.
            swipeLayout.setRefreshing(false);
            CU_T.getInstance().showToast(lV_list.getContext(), "数据获取失败");
        }
    };

    /**
     * Handles both cached and live JSON; while requestData is still null no carousel can exist
     * yet, because infolist is only set further down in this method.
     */
    private void doOnSuccess(String result) {
        // A different response drops the carousel so the next header getView builds it again
        // from the new info list; the same response keeps the old one.
        if (requestData == null) requestData = result;
        else {
            if (!requestData.equals(result)) {
                // the dropped carousel stops turning
                if (infiniteLoopViewPagerView != null) infiniteLoopViewPagerView.onPause();
                infiniteLoopViewPagerView = null;
                requestData = result;
            }
        }

        // Any exception here, such as malformed JSON or a null bean from an empty body, falls
        // through to the no-data toast below.
        try {
            _1_LyqxBean lyqxBean = new Gson().fromJson(result, _1_LyqxBean.class);
            if (lyqxBean.success) {
                sleepTime = lyqxBean.rollTime * 1000;
                // A reply that succeeds but carries no rows keeps the current list and paging and
                // ends in the no-data toast.
                if (lyqxBean.data != null && lyqxBean.data.size() != 0) {
                    if (lyqxBean.pageBean != null) {
                        pageNum = lyqxBean.pageBean.pageNum;
                        totalPage = lyqxBean.pageBean.totalPage;
                    }
                    // A later page is added below the rows already shown.
                    if (pageNum > 1 && adapter.datalist != null) adapter.datalist.addAll(lyqxBean.data);
                    else adapter.setData(lyqxBean.data);
                    // info feeds only the carousel, and it is replaced by every reply, including
                    // those for later pages.
                    adapter.setInfo(lyqxBean.info);
                    adapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                    return;
                }
            }
        } catch (Exception e) {
        }
        // Reached when the success flag is false, the data is empty or an exception was thrown.
        swipeLayout.setRefreshing(false);
        CU_T.getInstance().showToast(lV_list.getContext(), "暂无数据");
    }

    /**
     * 内部类的适配器
     */
    private class InsideListAdapter extends BaseAdapter {

        /**
         * Rows below the header; a later page grows this list in place.
         */
        private List<_1_LyqxDataBean> datalist;
        /**
         * Carousel entries, read by slide position through getItemForInfo.
         */
        private List<_1_LyqxDataBean> infolist;
        private LayoutInflater inflater;
        private Context context;

        private BitmapUtils bitmapUtils;
        private BitmapDisplayConfig bitmapDisplayConfig;

        public InsideListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            bitmapUtils = new BitmapUtils(context);
            bitmapDisplayConfig = new BitmapDisplayConfig();
            bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(120, 120));
        }

        public BitmapUtils getBitmapUtils() {
            return bitmapUtils;
        }

        public void setInfo(List<_1_LyqxDataBean> list) {
            this.infolist = list;
        }

        public void setData(List<_1_LyqxDataBean> list) {
            this.datalist = list;
        }

        @Override
        public int getCount() {
            // Adds one for the header row, but only when there are rows: 10 rows give 11, and no
            // rows give 0, which hides the header and carousel as well.
            return (datalist == null || datalist.size() == 0) ? 0 : datalist.size() + 1;
        }

        @Override
        public _1_LyqxDataBean getItem(int position) {
            // Position 0 is the header, so position 1 reads index 0; callers must not pass 0.
            return datalist == null ? null : datalist.get(position - 1);
        }

        public _1_LyqxDataBean getItemForInfo(int position) {
            return infolist == null ? null : infolist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // The header row can't be clicked or selected.
            return position == 0 ? false : true;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep the list from handing a recycled row view to the header slot or the
            // carousel to a row.
            return 2;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            int type = getItemViewType(position);
            switch (type) {
                case 0:

                    // The carousel is built once from infolist and reused on later draws until
                    // doOnSuccess drops it.
                    if (infiniteLoopViewPagerView == null && infolist != null && infolist.size() != 0) {
                        String[] url = new String[infolist.size()];
                        String[] name = new String[infolist.size()];
                        for (int i = 0; i < url.length; i++) {
                            _1_LyqxDataBean bean = getItemForInfo(i);
                            url[i] = bean.url;
                            name[i] = bean.name;
                        }
                        // Slide clicks map back to infolist by slide position; the height is
                        // C.screenHeight / 6, so 1920 gives 320.
                        infiniteLoopViewPagerView = new MyILVPView(context, url, name,
                                new MyILVPView.OnMyInfiteLoopViewPagerItemClickListener() {

                                    @Override
                                    public void OnMyInfiteLoopViewPagerItemClick(View v,
                                                                                 int position) {

                                        doOnItemClick(getItemForInfo(position));
                                    }
                                }, C.screenHeight / 6f);
                        infiniteLoopViewPagerView.setSleepTime(sleepTime);
                        infiniteLoopViewPagerView.setListView(lV_list);
                        infiniteLoopViewPagerView.setSwipeRefreshLayout(swipeLayout);
                        infiniteLoopViewPagerView.onResume();
                    }
                    if (infiniteLoopViewPagerView != null) {
                        // Set on every header draw so that a new rollTime reaches a carousel that
                        // was kept.
                        infiniteLoopViewPagerView.setSleepTime(sleepTime);
                        view = infiniteLoopViewPagerView;
                    } else view = new View(context);
                    break;
                default:

                    final ViewHolder holderview;
                    // Only type-1 views come back here as convertView, and each carries its holder
                    // in the tag.
                    if (convertView == null) {
                        holderview = new ViewHolder();

                        convertView = inflater.inflate(R.layout.qj_1_main_list_item, null);
                        holderview.iV_icon = (ImageView) convertView.findViewById(R.id.iV_icon);
                        holderview.tV_name = (TextView) convertView.findViewById(R.id.tV_name);
                        holderview.tV_temp = (TextView) convertView.findViewById(R.id.tV_temp);
                        holderview.tV_rain = (TextView) convertView.findViewById(R.id.tV_rain);
                        holderview.tV_weather = (TextView) convertView.findViewById(R.id.tV_weather);
                        holderview.mY_star = (QJ_1_Star_1_View) convertView.findViewById(R.id.mY_star);

                        convertView.setTag(holderview);
                    } else {
                        holderview = (ViewHolder) convertView.getTag();
                    }
                    final _1_LyqxDataBean dataBean = getItem(position);

                    holderview.tV_name.setText(dataBean.name);
                    holderview.mY_star.setLightNum(dataBean.level);
                    // When zdsk is missing, all three texts are reset to dashes so a recycled row
                    // shows no older values.
                    if (dataBean.zdsk != null) {
                        holderview.tV_temp.setText("现在：" + dataBean.zdsk.temperature);
                        holderview.tV_rain.setText("上一小时降水量：" + dataBean.zdsk.rain);
                        holderview.tV_weather.setText(dataBean.zdsk.content);
                    } else {
                        holderview.tV_temp.setText("现在：-");
                        holderview.tV_rain.setText("上一小时降水量：-");
                        holderview.tV_weather.setText("未来12小时：-");
                    }

                    // Each icon load uses the shared bitmapUtils with the 120 by 120 config set in
                    // the constructor.
                    bitmapUtils.display(holderview.iV_icon, dataBean.url, bitmapDisplayConfig);

                    view = convertView;
                    break;
            }
            return view;
        }

        private class ViewHolder {
            ImageView iV_icon;
            TextView tV_name;
            TextView tV_temp;
            TextView tV_rain;
            TextView tV_weather;
            QJ_1_Star_1_View mY_star;
        }

    }

}
