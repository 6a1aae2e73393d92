/*
 * Shows a scenic spot's detail as either plain text or a web page, chosen by the "file_type"
 * argument. onCreate copies "content", "file_type" and "webUrl" out of the arguments. onCreateView
 * then shows one of the two views and hides the other.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.custom.ProgressWebView;

/**
 * 內容：点击风景点的时候弹出的菜单栏信息：图文展示页面
 */
public class LyqxItem0F extends Fragment {

    private String content = "";
    private String webUrl = "";
    private String file_type = "";//文件类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields null, which replaces the "" defaults; the checks below accept null.
        content = getArguments().getString("content");
        file_type = getArguments().getString("file_type");
        webUrl = getArguments().getString("webUrl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qj_1_lyqx_item_0_f, container, false);
        TextView tV_content = (TextView) view.findViewById(R.id.tV_content);
        ProgressWebView wv_showhtml = (ProgressWebView) view.findViewById(R.id.wv_showhtml);
        // Initial scale 1, together with the wide viewport and overview mode, opens the page
        // zoomed out to fit the screen width.
        wv_showhtml.setInitialScale(1);
        WebSettings settings = wv_showhtml.getSettings();
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true);//支持手势
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API level 11.
        if (Build.VERSION.SDK_INT >= 11) {//在3.0以上的
            settings.setDisplayZoomControls(true);
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // "html" and any other non-empty type load webUrl in the web view. "text" shows content in
        // the text view, and so does a missing or empty type.
        if (!TextUtils.isEmpty(file_type)) {
            if (file_type.equals("html")) {
                wv_showhtml.setVisibility(View.VISIBLE);
                tV_content.setVisibility(View.GONE);
                // An empty or null URL leaves the web view visible but blank.
                if (webUrl!=null && !webUrl.equals("")) {
                    wv_showhtml.loadUrl(webUrl);
                }

            } else if (file_type.equals("text")) {
                tV_content.setVisibility(View.VISIBLE);
                wv_showhtml.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(content)) tV_content.setText(content);
            } else {
                //默认为图文
                wv_showhtml.setVisibility(View.VISIBLE);
                tV_content.setVisibility(View.GONE);
                if (webUrl!=null && !webUrl.equals("")) {
                    wv_showhtml.loadUrl(webUrl);
                }
            }
        } else {
            //未指定类型时显示文本
            tV_content.setVisibility(View.VISIBLE);
            wv_showhtml.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(content)) tV_content.setText(content);
        }
        return view;
    }


}
