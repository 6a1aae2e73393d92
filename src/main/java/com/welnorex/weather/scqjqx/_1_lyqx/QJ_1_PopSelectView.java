/*
 * Shows a list of strings in a popup and reports which one was tapped. The ListView rows and the
 * width measurement are both built by createItemView, so a WRAP_CONTENT width fits the rows as
 * drawn. A tap first dismisses the popup and then passes parent, view, position and id to the
 * listener set by setOnItemClickListener. With no listener, a tap only closes the popup.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 下拉选择框：一个 ListView 列出传入的字符串，点击某项后关闭并把位置交给
 * {@link #setOnItemClickListener} 设置的监听。宽度为 WRAP_CONTENT 时按最长一项计算。
 */
public class QJ_1_PopSelectView extends PopupWindow {

	private static final float TEXT_SIZE_SP = 16;
	private static final int PADDING_H_DP = 16;
	private static final int PADDING_V_DP = 10;

	private final Context context;
	private final ArrayList<String> items;
	private AdapterView.OnItemClickListener onItemClickListener;

	public QJ_1_PopSelectView(Context context, int width, int height, ArrayList<String> items) {
		super(context);
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 and measureWidth returns only
		// the left and right padding.
		this.items = items == null ? new ArrayList<String>() : items;

		ListView listView = new ListView(context);
		// A cache colour hint of 0 is transparent, which keeps the white background visible while
		// the list scrolls.
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(new ColorDrawable(0xFFDDDDDD));
		listView.setDividerHeight(1);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});

		setContentView(listView);
		// Only the exact WRAP_CONTENT constant triggers measuring; any other value, MATCH_PARENT
		// included, goes to setWidth unchanged.
		setWidth(width == ViewGroup.LayoutParams.WRAP_CONTENT ? measureWidth() : width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// 需要背景，点击外部和返回键才能关闭
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** 最长一项的宽度加左右内边距 */
	private int measureWidth() {
		TextView textView = createItemView();
		float max = 0;
		for (String item : items) {
			// Null items are measured as empty text. The paint already carries the 16sp size set
			// in createItemView, so the measured widths match the drawn text.
			max = Math.max(max, textView.getPaint().measureText(item == null ? "" : item));
		}
		// Example at density 2.0: the longest item measures 120.3px, and the padding is 32px on
		// each side, so the width is 121 + 32 + 32 = 185px.
		return (int) Math.ceil(max) + textView.getPaddingLeft() + textView.getPaddingRight();
	}

	private TextView createItemView() {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		textView.setTextColor(0xFF333333);
		textView.setSingleLine(true);
		int h = dp(PADDING_H_DP), v = dp(PADDING_V_DP);
		textView.setPadding(h, v, h, v);
		return textView;
	}

	private int dp(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.75 gives
		// 17.5 + 0.5, which becomes 18px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is a TextView; otherwise a new row with the
			// shared style is built.
			TextView textView = convertView instanceof TextView ? (TextView) convertView : createItemView();
			textView.setText(items.get(position));
			return textView;
		}
	}
}
