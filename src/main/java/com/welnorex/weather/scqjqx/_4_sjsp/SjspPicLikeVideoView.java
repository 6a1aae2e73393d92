/*
 * Plays a list of image URLs as a slideshow with a seek bar and a play/stop button. initViews
 * caches each image under C.pathItem[4]/pic, queues missing ones with the download manager and
 * flags ready ones in imagesDownloadOk. While mIsPlay is set, a Handler loop advances mPosition
 * once per mSleepTime, and show maps a position to seek-bar progress and decodes that file.
 * Dragging the bar maps progress back to a position. start and stop do nothing until initViews has
 * succeeded, and destroy ends playback and recycles the last bitmap.
 */
package com.welnorex.weather.scqjqx._4_sjsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import welnorex.api.net.download.DownloadManager;
import welnorex.api.net.download.DownloadService;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;

public class SjspPicLikeVideoView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private Context context;
	private SeekBar sB_control;
	private ImageView iV_control, iV_pic;
	/**
	 * Delay between frames in milliseconds, as used by sendEmptyMessageDelayed.
	 */
	private int mSleepTime = 1000;
	/**
	 * Seek-bar steps per image; stays 0 when there is a single image.
	 */
	private float mSpace = 0;
	private boolean mIsPlay = false, mPrepare = false;
	private int mPosition = 0, mSum = 0;

	private List<String> imagesPathArr;
	private boolean[] imagesDownloadOk;
	
	private String mPath = C.pathItem[4] + "/pic";
	private Handler mHandler;
	private DownloadManager downloadManager;
	private Bitmap mShowBitmap;
	
	public SjspPicLikeVideoView(Context context) {
		this(context, null);
	}

	public SjspPicLikeVideoView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		downloadManager = DownloadService.getDownloadManager(context);
		// Message 0 shows the next frame and reschedules itself; message 1 only waits one interval
		// before sending 0. Both check mIsPlay, so a stop between messages ends the loop.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					if (mIsPlay) {
						play();
						sendEmptyMessageDelayed(0, mSleepTime);
					}
					break;
				case 1:
					if (mIsPlay) {
						sendEmptyMessageDelayed(0, mSleepTime);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public boolean initViews(List<String> imagesUrlArr) {
		mSum = 0;
		// Empty or null input leaves the layout uninflated and mPrepare false, so start and stop
		// have no effect.
		if (imagesUrlArr == null || imagesUrlArr.size() == 0) {
			return mPrepare = false;
		}

		LayoutInflater.from(context).inflate(R.layout.qj_4_pic_like_video_v,
				this);

		iV_pic = (ImageView) this.findViewById(R.id.iV_pic);
		iV_control = (ImageView) this.findViewById(R.id.iV_control);
		iV_control.setOnClickListener(this);
		sB_control = (SeekBar) this.findViewById(R.id.sB_control);
		// 设置最大进度为100
		sB_control.setMax(100);
		// 初始化进度条的位置
		sB_control.setProgress(0);
		// 设置滑动监听
		sB_control.setOnSeekBarChangeListener(this);

		mSum = imagesUrlArr.size();
		if (mSum != 1) {
			// Spreads the images over progress 0 to 100: five images give 100 / 4 = 25, so image 3
			// sits at progress 75.
			mSpace = 100f / (mSum - 1);
		}

		imagesPathArr = new ArrayList<String>();
		imagesDownloadOk = new boolean[mSum];

		// 创建目录
		new File(mPath).mkdirs();

		for (int i = 0; i < mSum; i++) {
			String imagesUrl = imagesUrlArr.get(i);
			// Keeps the URL's last path segment with its leading slash, so ".../a/b.jpg" maps to
			// mPath + "/b.jpg".
			final String itemPath = mPath
					+ imagesUrl.substring(imagesUrl.lastIndexOf("/"));
			imagesPathArr.add(itemPath);

			final int temp = i;

			File file = new File(itemPath);
			if (file.exists() && file.isFile()) {// 是否存在
				imagesDownloadOk[temp] = true;
				// Only the first image is shown automatically once it is ready; later ones appear
				// when playback or seeking reaches them.
				if (temp == 0) {
					show(temp);
				}
			} else {
				downloadManager.addNewDownload(imagesUrl, itemPath,
						0L, new RequestCallBack<File>() {

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								imagesDownloadOk[temp] = true;

								if (temp == 0) {
									show(temp);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								imagesDownloadOk[temp] = false;
							}
						});
			}

		}

		return mPrepare = true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		stop();
	}

	/**
	 * Releasing the thumb picks an image by truncating division: progress 60 with mSpace 25 gives
	 * 2.4, so image 2 is shown. Playback stays stopped.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 只有一张图片时间隔为0，直接停在第一张
		mPosition = mSpace > 0 ? (int) (seekBar.getProgress() / mSpace) : 0;
		show(mPosition);
	}

	@Override
	public void onClick(View v) {
		if (mIsPlay) {
			stop();
		} else {
			start();
		}
	}

	public void start() {
		if (mPrepare) {
			iV_control.setImageResource(R.drawable.qj_4_stop);
			mIsPlay = true;
			// Clearing pending messages first keeps a single tick loop even when start is called
			// twice.
			mHandler.removeCallbacksAndMessages(null);
			// Message 1 delays the first frame by mSleepTime, so the picture changes one interval
			// after the tap.
			mHandler.sendEmptyMessage(1);
		}
	}

	public void stop() {
		if (mPrepare) {
			iV_control.setImageResource(R.drawable.qj_4_play);
			mIsPlay = false;
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public void destroy() {
		stop();
		mPrepare = false;
		if (mShowBitmap != null) {
			mShowBitmap.recycle();
			mShowBitmap = null;
		}
	}

	/**
	 * 播放
	 */
	private void play() {
		show(mPosition);
		// Wraps back to 0 after the last image, so playback loops.
		mPosition++;
		if (mPosition >= mSum) {
			mPosition = 0;
		}
	}

	/**
	 * 显示图片
	 */
	private void show(int position) {
		sB_control.setProgress((int) (position * mSpace));
		// An image that is not yet downloaded, or whose download failed, leaves the previous
		// picture in place while the seek bar still moves.
		if (imagesDownloadOk[position]) {
			// The decoded bitmap is kept in mShowBitmap so destroy can recycle it.
			mShowBitmap = CU_T.getInstance()
					.getSmallBmpFromFile(imagesPathArr.get(position), 480, 800);
			iV_pic.setImageBitmap(mShowBitmap);
		}
	}
}
