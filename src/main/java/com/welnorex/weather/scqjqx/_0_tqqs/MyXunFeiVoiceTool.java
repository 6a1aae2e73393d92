/*
 * Speaks one string aloud through the iFlytek cloud speech synthesizer. oncreat does the whole job
 * in a fixed order: it registers the app with SpeechUtility, creates the synthesizer, opens the
 * preferences, applies parameters and starts speaking. setParam therefore relies on mTts and
 * mSharedPreferences being set by the steps before it. Each call makes a new synthesizer and
 * replaces the stored one, and stopSpeak acts on the latest.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

public class MyXunFeiVoiceTool {
	private static String TAG = "TtsDemo";
	// 默认发音人
	private String voicer = "xiaoyan";
	
	// 引擎类型
	private String mEngineType = "cloud";
	// 语音合成对象
	private SpeechSynthesizer mTts;

	private SharedPreferences mSharedPreferences;
	
	public static final String PREFER_NAME = "com.iflytek.setting";
	
	@SuppressLint("ShowToast")
	public void oncreat(Context context,String text,SynthesizerListener mTtsListener) {

		// 设置应用appid
		SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");

		mEngineType = "cloud";
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);

		mSharedPreferences = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		setParam();

		mTts.startSpeaking(text, mTtsListener);
	}
	
	public void stopSpeak(){
		// Does nothing before the first oncreat, or when nothing is playing.
		if(mTts!=null && mTts.isSpeaking()){
			mTts.stopSpeaking();
		}
	}
	
	// 初始化回调
	private InitListener mTtsInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
		}
	};

	/**
	 * 参数设置
	 */
	private void setParam() {
		// 根据合成引擎设置相应参数
		if (mEngineType.equals("cloud")) {
			mTts.setParameter("engine_type", "cloud");
			// 设置在线合成发音人
			mTts.setParameter("voice_name", voicer);
		} else {
			mTts.setParameter("engine_type", "local");
			// 设置本地合成发音人
			mTts.setParameter("voice_name", "");
		}
		// 设置合成语速
		mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
		// 设置合成音调
		mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
		// 设置合成音量
		mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
	}
}
