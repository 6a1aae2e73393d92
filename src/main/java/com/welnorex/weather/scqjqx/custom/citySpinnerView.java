/*
 * Builds a three-column popup picker for a place. The left column lists provinces loaded once in
 * the constructor from Sql.queryArrayField. A left tap loads the middle column through
 * Sql.queryArrayPoint for that province, and a middle tap loads the right column for the province
 * and the chosen city. Each column is a ListView whose inner BaseAdapter reads the shared list
 * fields directly, so a column refreshes by replacing its list and calling notifyDataSetChanged. A
 * right-column tap stores the target's name and code, then dismisses the popup, and onDismiss
 * hides the middle and right columns again.
 */
package com.welnorex.weather.scqjqx.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.sql.Sql;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市选择类
 */
@SuppressLint("InflateParams")
public class citySpinnerView implements OnDismissListener{
    // 右侧适配器
    private PopAdapterRight popAdapter_right = new PopAdapterRight();
    // 中间适配器
    private PopAdapterMiddle popAdapter_middle = new PopAdapterMiddle();
    // 左侧适配器
    private PopAdapterLeft popAdapter_left = new PopAdapterLeft();
    // 弹出窗口
    private PopupWindow popupWindow;
    // 布局加载器
    private LayoutInflater inflater;
    // 监听事件
    private OnItemClickListener listener;
    /**
     * These wrap the middle and right columns; toggling their visibility is how a deeper column
     * appears once a row in the column before it is picked.
     */
    private LinearLayout layout_middle;
    private LinearLayout layout_right;
    // 左侧和中间当前选中的位置，-1表示未选中
    private int position_left = -1;
    /**
     * Reset to -1 on every left tap, so a city highlight from the previous province does not carry
     * over.
     */
    private int position_middle = -1;
    // 左边城市
    public ListView listView_left;
    // 中间城市
    public ListView listView_middle;
    // 右边城市
    public ListView listView_right;
    // 左侧城市
    public String[] list_Left = null;
    /**
     * Province codes, kept at the same index as list_Left; both arrays stay null when the query
     * returns null or no rows.
     */
    public String[] list_Left_Id = null;
    // 中间城市
    public ArrayList<HashMap<String, String>> list_Middle = new ArrayList<HashMap<String, String>>();
    // 右边城市
    public ArrayList<HashMap<String, String>> list_Right = new ArrayList<HashMap<String, String>>();
    // 屏幕宽度
    private int screenWidth;
    private Activity context;
    /**
     * Set only by choiceCity at level 3, that is, after a right-column tap; both stay empty until
     * then.
     */
    public String choiceCityName = "";// 最后选择的城市名称
    public String choiceCityId = "";// 最后选择的城市ID
    /**
     * 初始化参数
     */
    public citySpinnerView(Activity activity) {
        // 查询所有省份
        ArrayList<HashMap<String, String>> mapList = Sql.queryArrayField();
        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> code = new ArrayList<String>();
        // Each row's province_name and province_code go into the two lists at the same index, so
        // name[2] and code[2] describe the same province.
        if (mapList != null && mapList.size() > 0) {
            for (int i = 0; i < mapList.size(); i++) {
                name.add(mapList.get(i).get("province_name").toString());
                code.add(mapList.get(i).get("province_code").toString());
            }
            list_Left = name.toArray(new String[name.size()]);
            list_Left_Id = code.toArray(new String[code.size()]);
        }
        // 获取屏幕宽度
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        context = activity;
        // 布局加载器
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载布局，得到VIEW
        View view = inflater.inflate(R.layout.service_detail_menu_dialog, null);
        layout_middle = (LinearLayout)view.findViewById(R.id.layout_middle);
        layout_right = (LinearLayout)view.findViewById(R.id.layout_right);
        // 左侧填充
        listView_left = (ListView) view.findViewById(R.id.listview_menu);
        listView_left.setAdapter(popAdapter_left);
        listView_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The listener runs before list_Middle is reloaded, so during the callback it
                // still holds the previous province's cities.
                if (listener != null) {
                    listener.onItemClickLeft(position);
                }
                // The middle query is keyed by the province name, not its code, with null as the
                // city argument.
                list_Middle = Sql.queryArrayPoint(C.sqlHelper, list_Left[position], null);
                position_left = position;
                // The positions are updated before the adapters are notified, so the redraw moves
                // the left highlight and clears the middle one. The right column is hidden because
                // its contents belong to the old city.
                position_middle = -1;
                layout_middle.setVisibility(View.VISIBLE);
                layout_right.setVisibility(View.INVISIBLE);
                popAdapter_left .notifyDataSetChanged();
                // Scrolls the middle list back to its first row for the new data.
                listView_middle.setSelection(0);
                popAdapter_middle .notifyDataSetChanged();
            }
        });
        // 中间填充
        listView_middle = (ListView) view.findViewById(R.id.listview_menu_middle);
        listView_middle.setAdapter(popAdapter_middle);
        listView_middle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Unlike the left handler, the position is stored before the listener runs.
                position_middle = position;
                if (listener != null) {
                    listener.onItemClickMiddle(position);
                }
                // The right query uses the province name at position_left, so it depends on an
                // earlier left tap having set that index. It also uses city_name from the tapped
                // middle row.
                list_Right = Sql.queryArrayPoint(C.sqlHelper, list_Left[position_left], list_Middle.get(position).get("city_name").toString());
                layout_right.setVisibility(View.VISIBLE);
                listView_right.setSelection(0);
                popAdapter_right.notifyDataSetChanged();
                // Redraws the middle column so the highlight moves to the tapped row.
                popAdapter_middle.notifyDataSetChanged();
            }
        });
        // 右侧填充
        listView_right = (ListView) view.findViewById(R.id.listview_menu_right);
        listView_right.setAdapter(popAdapter_right);
        listView_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (listener != null) 
                	listener.onItemClickRight(position);
                // onItemClickRight fires before choiceCity, so during that callback choiceCityName
                // and choiceCityId still hold the previous choice. By the time onDissmissPop runs,
                // they have been updated.
                choiceCity(position, 3);
                dismiss();
            }
        });
        // 实例化POP
        popupWindow = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.FILL_PARENT);
        // 设置背景透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 监听部分
        popupWindow.setOnDismissListener(this);
    }

    /**
     * 监听事件设置
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 弹出框显示
     */
    public void showAsDropDown(View v) {
        // 显示
        popupWindow.showAsDropDown(v);
        // Focus and outside-touch are set after showing; update() applies them to the window
        // already on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * 取消
     */
    public void dismiss() {
        // Fires onDismiss, which notifies the listener and hides the inner columns.
        popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        // position_left and position_middle are not cleared here, so the next show still
        // highlights the earlier picks.
        if (listener != null) {
            listener.onDissmissPop();
        }
        layout_middle.setVisibility(View.INVISIBLE);
        layout_right.setVisibility(View.INVISIBLE);
    }

    /**
     * 左侧适配器
     */
    private final class PopAdapterLeft extends BaseAdapter {
        //获得的项目条数
        @Override
        public int getCount() {
            // Handles the case where the constructor found no provinces and left list_Left null.
            return list_Left == null ? 0 : list_Left.length;
        }
		//获得指定ID的item
        @Override
        public Object getItem(int position) {
            return list_Left[position];
        }
		//获得指定ID的ID
        @Override
        public long getItemId(int position) {
            return position;
        }

		//获取视图
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row already carries its holder in its tag, so the inflate and
            // findViewById calls run only for a new row.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.service_popmenu_item, null);
                holder.groupItem = (TextView) view.findViewById(R.id.tvName_popmenu);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The recycled row's background is reset on both branches; without the else branch, a
            // reused view would keep an old highlight.
            if(position == position_left){
                view.setBackgroundColor(Color.parseColor("#EAF8F9"));
            }else{
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.groupItem.setText(list_Left[position]);
            return view;
        }

        private final class ViewHolder {
            TextView groupItem;
        }

    }

    /**
     * 中间适配器
     */
    private final class PopAdapterMiddle extends BaseAdapter {
    	
		//获得的项目条数
        @Override
        public int getCount() {
            return list_Middle.size();
        }
		//获得指定ID的item
        @Override
        public Object getItem(int position) {
        	
            return list_Middle.get(position);
        }

        //获得指定ID的ID
        @Override
        public long getItemId(int position) {
            return position;
        }
		//获取视图
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.service_popmenu_item, null);
                holder = new ViewHolder();
                holder.groupItem = (TextView) view.findViewById(R.id.tvName_popmenu);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Same highlight rule as the left column, driven by position_middle.
            if(position == position_middle){
                view.setBackgroundColor(Color.parseColor("#EAF8F9"));
            }else{
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            // Middle rows show the city_name value of each map returned by queryArrayPoint.
            holder.groupItem.setText((list_Middle.get(position).get("city_name").toString()));
            return view;
        }

        public class ViewHolder {
            TextView groupItem;
        }

    }

    /**
     * 右侧适配器
     */
    private final class PopAdapterRight extends BaseAdapter {
		//获得的项目条数
        @Override
        public int getCount() {
            return list_Right.size();
        }
		//获得指定ID的item
        @Override
        public Object getItem(int position) {
            return list_Right.get(position);
        }
		//获得指定ID的ID
        @Override
        public long getItemId(int position) {
            return position;
        }
		//获取视图
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The right column has no highlight, because a tap there closes the popup.
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.service_popmenu_item, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.groupItem = (TextView) view.findViewById(R.id.tvName_popmenu);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Right rows show target_name; choiceCity reads the same key plus target_code.
            holder.groupItem.setText((list_Right.get(position).get("target_name").toString()));
            return view;
        }
        
        private final class ViewHolder {
            TextView groupItem;
        }
    }

    /**
     * In every handler, each callback fires before this class reloads the next column's list.
     */
    public interface OnItemClickListener {
        // 左侧点击事件
        public void onItemClickLeft(int position);

        // 中间点击事件
        public void onItemClickMiddle(int position);

        // 右侧点击事件
        public void onItemClickRight(int position);

        // 弹出框关闭事件
        public void onDissmissPop();
    }

    /**
     * 择拾对应的城市名称
     */
    public void choiceCity(int position, int whichLevel) {
        // Only level 3, the right column, is handled; any other value leaves the stored choice
        // unchanged.
        switch (whichLevel) {
        case 3:
            choiceCityName = list_Right.get(position).get("target_name").toString();
            choiceCityId = list_Right.get(position).get("target_code").toString();
            break;
        }
    }
}
