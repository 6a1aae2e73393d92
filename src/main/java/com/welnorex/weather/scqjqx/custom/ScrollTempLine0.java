/*
 * Draws a horizontally draggable two-line temperature chart. For each day in the list it plots the
 * low and the high as connected dots with icons and value labels, plus the day name, day and night
 * weather text and the date, and finishes with two separator lines. onSizeChanged derives the
 * layout from the view size and the data count: point spacing, first-point x, baseline, pixels per
 * degree and the scaled icons. onDraw only reads these values, so a list set before layout is
 * measured once a size is known, and setData repeats that step when the view already has a width.
 * Dragging shifts everything by offSet, clamped between the first and last point, and scrolls only
 * when Size exceeds pointNum.
 */
package com.welnorex.weather.scqjqx.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean.qj_0_DayLineInfo;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;

/**
 * 自定义双色气温线View绘制方法
 */

public class ScrollTempLine0 extends View{
	
	//详解数据
	private ArrayList<qj_0_DayLineInfo> dataList = null; 
	
	/**
	 * X of the first point before scrolling, recomputed in onSizeChanged so the points are
	 * centred.
	 */
	private float starX = 30;
	private int src_H = 0;
	
	private float xD = 0;		//点间距
	/**
	 * HD is H/(max-min). With h=400, H is 100, and a range of 10 to 30 degrees gives HD=5, so a
	 * 20-degree reading is drawn 50 px above beginH.
	 */
	private float HD = 0;		//每度气温所对应的像素
	private float H  = 0;		//四分之一布局的高度
	
	//初始化参数
	int radius = CU_T.getInstance().dip2px(getContext(), 3);		//双色线节点大小半径
	
	/**
	 * Y at which the lowest value in the list is drawn; every value t is drawn (t-min)*HD above
	 * it.
	 */
	private float beginH = 0;		//基准线高度
	private float max = 0;			//此次绘图的最大气温值
	private float min = 0;			//此次绘图的最小气温值
	/**
	 * Set to the list size by the list constructor and by setData whenever the list is non-empty;
	 * it divides the width in onSizeChanged and caps the point count before dragging scrolls.
	 */
	private int pointNum = 7; 		//屏幕内点的数量，默认为7点
	
	/**
	 * Filled by getBitmap with one entry per point, index-aligned with dataList.
	 */
	private ArrayList<Bitmap> minIconList = null; 
	private ArrayList<Bitmap> maxIconList = null; 
	/**
	 * offSet is the current horizontal shift in pixels, zero or negative. lastOff holds the shift
	 * saved at the end of the previous drag, so the next drag continues from there.
	 */
	private float offSet = 0,lastOff=0;
	
	//画笔
	private Paint paint = new Paint();
	
	//环境句柄
	private Context mContext = null;
	
	//颜色
	private int line1 = Color.parseColor("#FFFFFF");		//天气温度线
	private int line2 = Color.parseColor("#FFFFFF");
	private int dian1 = Color.parseColor("#FDDC1B");		//天气温度节点
	private int dian2 = Color.parseColor("#75D8FF");
	private int word  = Color.parseColor("#FFFFFF");		//文字颜色
	private int marginSize = 0;								//白天黑夜的间距，曲线、节点，数字图片距直线的间隙
	private int wordSize = CU_T.getInstance().dip2px(getContext(), 12);	//默认字体为12
	/**
	 * Icons are scaled to src_H/weightBitmap pixels high, so h=400 and 10 give 40 px. A value from
	 * setWeightBitmap is only used the next time getBitmap runs.
	 */
	private float weightBitmap = 10;						//默认图标尺寸比例;
	/**
	 * X where the current drag began.
	 */
	private float pointX = 0f;
	
	public ScrollTempLine0(Context context) {
		super(context);
		mContext = context;
	}

	public ScrollTempLine0(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public ScrollTempLine0(Context context, ArrayList<qj_0_DayLineInfo> dataList) {
		super(context);
		paint.setAntiAlias(true);
		paint.setDither(true);
		this.dataList = dataList;
		this.mContext = context;
		if(null!=dataList && dataList.size()>0){
			this.pointNum = dataList.size();
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * 数据更换
	 */
	public void setData(ArrayList<qj_0_DayLineInfo> dataList) {
		this.dataList=dataList;
		if(null!=dataList && dataList.size()>0){
			this.pointNum = dataList.size();
		}
		// After layout the spacing, scale and icons are worked out again for the new list.
		if(getWidth()>0){
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
			invalidate();
		}
	}
	/**
	 * 设置图标比例
	 * @param weight 图标比例权重
	 */
	public void setWeightBitmap(float weight){
		weightBitmap = weight;
	}
	public void setWordColor(int color){
		word = color;
	}
	/**
	 * Read again on each draw, where it is applied to the paint before every label.
	 */
	public void setWordSize(int size){
		wordSize = size;
	}
	public void setMargin(int margin){
		marginSize = margin;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		src_H=h;
		// This is integer division. With w=1080 and 7 points, xD is 154, and starX =
		// (1080-6*154)/2 = 78, which centres the points. An empty list leaves pointNum as it was,
		// so it is never 0 here.
		xD =w/pointNum;				//屏宽除以点的数目即为平均点间距
		starX = (w-(pointNum-1)*xD)/2;
		paint.setTextSize(wordSize);
		//双色线无外框阴影，需偏移一点
		beginH = h*5/8;
		H= h/4;
		// Size and the icon bitmaps are set here, at layout and again when setData is called after
		// it.
		Size = dataList != null ? dataList.size() : 0;
		// Size must be set first, since both calls loop over it; getBitmap also depends on src_H,
		// set above.
		getDoubleLineHD();			//获取温度与象素的比例尺
		getBitmap();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(null!=dataList){
			drawDoubleLine(canvas);	//画（气温）折线
		}
	}
	
	
	//-------------------------------------------------------------------------
	private int Size = 0;													//数据个数
	/**
	 * 画数据线
	 * @param canvas
	 */
	private void drawDoubleLine(Canvas canvas) {
		
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		float startY = 0,endY = 0;
		paint.setStrokeWidth(CU_T.getInstance().dip2px(mContext, 1));
		
		paint.setColor(line2);
		
		// For each point the low series is drawn first and then the high series: a segment to the
		// next point, skipped for the last point, and then a dot on top. Both series measure from
		// the same min, so they share one scale.
		for (int i = 0; i < Size; i++) {
			paint.setColor(line2);
			startY = beginH - (dataList.get(i).getMin() - min)*HD;
			if (i!=Size-1) {
				endY = beginH - (dataList.get(i+1).getMin() - min)*HD;
				canvas.drawLine(starX + i*xD + offSet, startY, starX + (i+1)*xD + offSet, endY, paint);
			}
			
			paint.setColor(dian2);
			canvas.drawCircle(starX + i*xD + offSet, startY, radius, paint);
			
			paint.setColor(line1);
			startY = beginH - (dataList.get(i).getMax() - min)*HD;
			if (i!=Size-1) {
				endY = beginH - (dataList.get(i+1).getMax() - min)*HD;
				canvas.drawLine(starX + i*xD + offSet, startY, starX + (i+1)*xD + offSet, endY, paint);
				
			}
			paint.setColor(dian1);
			canvas.drawCircle(starX + i*xD + offSet, startY, radius, paint);
		}
		
		// Labels are drawn in a second pass, after every line and dot, so the text stays on top.
		for (int i = 0; i < Size; i++) {
			String minTempStr = "";
			String maxTempStr = "";
			//最低气温文字
			paint.setTextSize(wordSize);
			paint.setColor(word);
			startY = beginH - (dataList.get(i).getMin() - min)*HD;
			// The (int) cast truncates toward zero, so 23.7 shows as 23 and -1.5 as -1, followed
			// by the unit text.
			minTempStr = (int) dataList.get(i).getMin() + dataList.get(i).getUnit();
			canvas.drawText(minTempStr, 
							starX+i*xD+offSet-getFontWidth(paint, minTempStr)/2f, 
							startY -getFontHeight(paint)+25+minIconList.get(i).getHeight()/2f, 
							paint);
			//最低气温图片
			if (minIconList.get(i)!=null) {
				canvas.drawBitmap(minIconList.get(i), 
						starX+i*xD+offSet-minIconList.get(i).getWidth()/2f, 
						startY -getFontHeight(paint)+CU_T.getInstance().dip2px(mContext, 1)+35+minIconList.get(i).getHeight()/2f, 
						paint);
			}
			//最高气温
			startY = beginH - (dataList.get(i).getMax() - min)*HD;
			//最高气温图片
			if (maxIconList.get(i)!=null) {
				canvas.drawBitmap(maxIconList.get(i), 
						starX+i*xD+offSet-maxIconList.get(i).getWidth()/2f, 
						startY +getFontHeight(paint) -CU_T.getInstance().dip2px(mContext, 36)-20-marginSize-minIconList.get(i).getHeight()/2f, 
						paint);
			}
			
			//最高气温文字
			maxTempStr = (int) dataList.get(i).getMax() + dataList.get(i).getUnit();
			canvas.drawText(maxTempStr,
						starX+i*xD+offSet-getFontWidth(paint, maxTempStr)/2f, 
						startY +getFontHeight(paint) -minIconList.get(i).getHeight()/2f, 
						paint);
			paint.setTextSize(wordSize);
			//星期
			if (i == 0) {
				String weatherWeek = "今天";
				canvas.drawText(weatherWeek, 
								starX+i*xD+offSet-getFontWidth(paint, weatherWeek)/2f, 
								CU_T.getInstance().dip2px(mContext, 18), 
								paint);
			}else if (i == 1) {
				String weatherWeek = "明天";
				canvas.drawText(weatherWeek, 
								starX+i*xD+offSet-getFontWidth(paint, weatherWeek)/2f, 
								CU_T.getInstance().dip2px(mContext, 18), 
								paint);
			}else {
				String weatherWeek = "周"+dataList.get(i).getWeek();
				canvas.drawText(weatherWeek, 
								starX+i*xD+offSet-getFontWidth(paint, weatherWeek)/2f, 
								CU_T.getInstance().dip2px(mContext, 18), 
								paint);
			}
			//白天天气
			String weather = dataList.get(i).getDayStatus();
			// Day weather sits at twice the 18dp row height plus two margins from the top; night
			// weather and the date below are measured up from the bottom edge src_H.
			canvas.drawText(weather,
							starX+i*xD+offSet-getFontWidth(paint, weather)/2f, 
							CU_T.getInstance().dip2px(mContext, 18)*2+marginSize*2, 
							paint);
			//夜间天气
			weather = dataList.get(i).getNightStatus();
			canvas.drawText(weather,
							starX+i*xD+offSet-getFontWidth(paint, weather)/2f, 
							src_H-CU_T.getInstance().dip2px(mContext, 10)*3-marginSize, 
							paint);
			//日期
			weather = dataList.get(i).getTime();
			canvas.drawText(weather,
							starX+i*xD+offSet-getFontWidth(paint, weather)/2f, 
							src_H-CU_T.getInstance().dip2px(mContext, 10), 
							paint);
			
		}
		
		//上下两条分隔线
		paint.setStrokeWidth(1);
		paint.setAntiAlias(false);
		canvas.drawLine(0, CU_T.getInstance().dip2px(mContext, 18)*1.25f+marginSize, C.screenWidth , CU_T.getInstance().dip2px(mContext, 18)*1.25f+marginSize, paint);
		canvas.drawLine(0, src_H-CU_T.getInstance().dip2px(mContext, 10)*2.25f-marginSize, C.screenWidth , src_H-CU_T.getInstance().dip2px(mContext, 10)*2.25f-marginSize, paint);
	}
	
	//加载并缩放天气图标
	private void getBitmap(){
		minIconList = new ArrayList<Bitmap>();
		maxIconList = new ArrayList<Bitmap>();
		for(int i=0;i<Size;i++){
			try {
				Bitmap minbm = BitmapFactory.decodeResource(getResources(), dataList.get(i).getMinIcon());
				Bitmap maxbm = BitmapFactory.decodeResource(getResources(), dataList.get(i).getMaxIcon());
				minIconList.add(CU_T.getInstance().scaleBitmapH(minbm, src_H/weightBitmap));
				maxIconList.add(CU_T.getInstance().scaleBitmapH(maxbm, src_H/weightBitmap));
			} catch (Exception e) {
				Bitmap minbm = BitmapFactory.decodeResource(getResources(), R.drawable.w_na);
				Bitmap maxbm = BitmapFactory.decodeResource(getResources(), R.drawable.w_na);
				minIconList.add(CU_T.getInstance().scaleBitmapH(minbm, src_H/weightBitmap));
				maxIconList.add(CU_T.getInstance().scaleBitmapH(maxbm, src_H/weightBitmap));
			}
		}
	}

	/** 画折线图所需的参数 */
	private void getDoubleLineHD() {
		// min is the lowest low and max the highest high; lows 10 and 12 with highs 25 and 30 give
		// min 10 and max 30. When the two are equal, HD is 0 and every point is drawn on beginH
		// instead of dividing by zero. With Size 0, HD keeps its earlier value.
		if (dataList!=null && Size>0){
			min = dataList.get(0).getMin();
			max = dataList.get(0).getMax();
			for (int i = 1; i < Size; i++) {
				min = Math.min(min,dataList.get(i).getMin());
				max = Math.max(max, dataList.get(i).getMax());
			}
			if (min!=max){			//H可能等于0
				HD = H/(max-min);	//均为Flaot值
			}else {
				HD = 0;
			}
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			lastOff=offSet;
			break;
		case MotionEvent.ACTION_MOVE:
			if(null!=dataList && Size > pointNum){
				// The drag distance is added to the previous shift and clamped to the range from
				// -(Size-pointNum)*xD to 0. With Size 10, pointNum 7 and xD 154 the lower limit is
				// -462, three spacings, which brings the last point to where the seventh one sat.
				offSet = lastOff + (event.getX()-pointX);
				if (offSet >= 0) {
					offSet = 0;
				}else if (offSet <= -(Size-pointNum)*xD) {
					offSet = -(Size-pointNum)*xD;
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 计算字符串所占的像素宽
	 * @return
	 */
	private int getFontWidth(Paint paint, String strTexts) {
		// Null or empty text measures 0; otherwise the result is the width of the tight bounds
		// from getTextBounds.
		int width = 0;
		if (strTexts == null || strTexts.equals("")) {
		}else {
			String text = strTexts;
			Rect rect = new Rect();
			int length = text.length();
			paint.getTextBounds(text, 0, length, rect);
			width = rect.width();
		}
		return width;
	}
	/**
	 * 计算文字的高度(拿一个字一般计算高度一致)
	 * @return
	 */
	private int getFontHeight(Paint paint) {
		// The height of one CJK character at the paint's current size serves as a fixed line
		// height for all labels.
		String text = "正";
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, 1, rect);
		return rect.height();
	}

}
