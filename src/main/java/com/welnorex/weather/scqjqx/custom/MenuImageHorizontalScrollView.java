package com.welnorex.weather.scqjqx.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 一行图片菜单（可横向滚动）。每项有选中/未选中两张图（{@link #setData}）。
 * 点击某项先问 {@link OnMenuItemActionListener#onMenuItemClick}：返回 true 表示点击已被处理（如打开新页面），
 * 选中项不变；否则选中该项并回调 {@link OnMenuItemActionListener#onMenuItemSelected}。
 */
public class MenuImageHorizontalScrollView extends HorizontalScrollView {

	public interface OnMenuItemActionListener {
		/** @return true 表示点击已处理，不改变选中项 */
		boolean onMenuItemClick(int position);

		void onMenuItemSelected(int position);
	}

	private int[] selectedIcons;
	private int[] normalIcons;
	private int itemWidth;
	private int itemCount;
	private OnMenuItemActionListener listener;

	private LinearLayout container;
	/**
	 * -1 means nothing is selected. init resets it, so the first click on any item selects it.
	 */
	private int selection = -1;

	public MenuImageHorizontalScrollView(Context context) {
		super(context);
	}

	public MenuImageHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param selectedIcons 选中时的图片
	 * @param normalIcons   未选中时的图片
	 * @param itemWidth     每项宽度（px）
	 * @param itemCount     项数
	 */
	public void setData(int[] selectedIcons, int[] normalIcons, int itemWidth, int itemCount,
			OnMenuItemActionListener listener) {
		this.selectedIcons = selectedIcons;
		this.normalIcons = normalIcons;
		this.itemWidth = itemWidth;
		this.itemCount = itemCount;
		this.listener = listener;
	}

	/** 按 setData 的数据生成菜单项 */
	public void init() {
		setHorizontalScrollBarEnabled(false);
		removeAllViews();
		selection = -1;
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// normalIcons and selectedIcons must hold at least itemCount entries each.
		for (int i = 0; i < itemCount; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(normalIcons[i]);
			final int position = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(position);
				}
			});
			container.addView(imageView, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void onItemClick(int position) {
		// A true result leaves the selection and the icons unchanged.
		if (listener != null && listener.onMenuItemClick(position)) {
			return;
		}
		// Clicking the selected item again does nothing. A direct setSelection call always calls
		// back.
		if (position != selection) {
			setSelection(position);
		}
	}

	/** 选中某项（更新图片、滚动到该项）并回调 onMenuItemSelected */
	public void setSelection(int position) {
		// Out-of-range positions, or calls before init, are ignored and get no callback.
		if (container == null || position < 0 || position >= container.getChildCount()) {
			return;
		}
		selection = position;
		for (int i = 0; i < container.getChildCount(); i++) {
			((ImageView) container.getChildAt(i)).setImageResource(i == position ? selectedIcons[i] : normalIcons[i]);
		}
		// This centres the item. Example: itemWidth 100, width 400, position 3 → 300 − 150 = 150.
		// The first items clamp to 0.
		smoothScrollTo(Math.max(0, position * itemWidth - (getWidth() - itemWidth) / 2), 0);
		if (listener != null) {
			listener.onMenuItemSelected(position);
		}
	}
}
