/*
 * Shows a row of five star images, all off after inflation, and setLightNum turns them on as a
 * count from the first star.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnorex.weather.scmobileweather.R;

public class QJ_1_Star_1_View extends FrameLayout {

	private int[] iV_star_id=new int[]{
			R.id.iV_star_0,
			R.id.iV_star_1,
			R.id.iV_star_2,
			R.id.iV_star_3,
			R.id.iV_star_4
	};
	private ImageView[] iV_star;
	
	public QJ_1_Star_1_View(Context context) {
		super(context);
		initViews(context);
	}
    
	public QJ_1_Star_1_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	public QJ_1_Star_1_View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		initViews(context);
	}
    
	/**
	 * Every constructor runs this, so the layout is inflated into this frame and the stars are
	 * looked up by the ids in iV_star_id; that array's order sets which stars light first.
	 */
	private void initViews(Context mContext) {
		LayoutInflater.from(mContext).inflate(R.layout.qj_1_star_1_view, this);
		iV_star=new ImageView[iV_star_id.length];
		for(int i=0;i<iV_star_id.length;i++){
			iV_star[i]=(ImageView) findViewById(iV_star_id[i]);
			iV_star[i].setImageResource(R.drawable.qj_1_star_off);
		}
	}
	
	public void setLightNum(int num){
		// A count above five is ignored and leaves the stars as they were, while zero or a
		// negative count turns all of them off; for example, 3 lights stars 0 to 2 and turns off 3
		// and 4.
		if(num<=iV_star_id.length){
			for(int i=0;i<iV_star_id.length;i++){
				if(i<num){
					iV_star[i].setImageResource(R.drawable.qj_1_star_on);
				}else{
					iV_star[i].setImageResource(R.drawable.qj_1_star_off);
				}
			}
		}
	}
	
	
	
}
