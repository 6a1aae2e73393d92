/*
 * Drives the app's own code that calls the location, map route and speech SDKs, and checks what
 * reaches the app. The location test checks the city fields in C after a one-time position. The
 * route test checks the station list sent to /cityweather/quanGuo and the markers drawn along the
 * route. The speech test checks whether each synthesizer listener hears completion. Positions are
 * fed in through system properties, which are cleared afterwards.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._0_tqqs.MyXunFeiVoiceTool;
import com.welnorex.weather.scqjqx._1_lyqx.Lyqx1A;
import com.welnorex.weather.scqjqx._2_jtqx.MapItemDetailA;
import com.welnorex.weather.scqjqx.constant.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The app's code that uses the SDK stand-ins: location, route search and speech. */
public class SdkUsersTest extends AppTestBase {

	@Test
	public void locationFixReachesTheAppOnceAndStops() throws Exception {
		// These properties set the position the location SDK reports. They are cleared in finally,
		// so a failed assertion does not leave them set for other tests.
		System.setProperty("baidu.location.lat", "29.21");
		System.setProperty("baidu.location.lng", "103.95");
		try {
			C.initBDLocation(RuntimeEnvironment.getApplication());
			// C.isLoc turns true once the app has handled a position and filled in its city
			// fields.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return C.isLoc;
				}
			});
			assertEquals("12110", C.locCityId);
			assertEquals("犍为", C.locCityName);
			assertEquals(29.21, C.lat, 1e-9);
			// the phone moves on to 乐山, but one-shot location has stopped
			System.setProperty("baidu.location.lat", "29.57");
			System.setProperty("baidu.location.lng", "103.76");
			// Ten seconds of clock give a repeating request time to deliver the new position. The
			// unchanged values below show that none was delivered.
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			assertEquals("犍为", C.locCityName);
			assertEquals(29.21, C.lat, 1e-9);
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lng");
		}
	}

	@Test
	public void routeTurnsIntoTheCitiesAlongIt() throws Exception {
		// from the stand-in's default fix in 成都 to 峨眉山, as LyqxItemMenuFA opens it
		C.lat = 30.6574;
		// C.lat and C.lon are the route's start point, which Lyqx1A reads.
		C.lon = 104.0658;
		Intent intent = new Intent().putExtra("latitude", 29.60).putExtra("longitude", 103.48).putExtra("title", "峨眉山");
		Activity activity = Robolectric.buildActivity(Lyqx1A.class, intent).setup().get();
		final BaiduMap map = ((MapView) activity.findViewById(R.id.mV_gis)).getMap();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Seven markers mean the route has been planned and one marker drawn per city
				// along it, the destination included.
				return map.getMarkers().size() == 7;
			}
		});
		// 武侯 双流 成都(新津) 彭山 眉山(东坡) 夹江 峨眉山, each once, in the order driven
		assertEquals("12032;12037;12028;12119;12118;12112;12117;", server.getStore().getLastRequest("/cityweather/quanGuo").get("station"));
		for (Marker marker : map.getMarkers()) {
			// The destination marker is found by exact comparison with the coordinates passed in
			// the intent.
			if (marker.getPosition().latitude == 29.60 && marker.getPosition().longitude == 103.48) {
				map.performMarkerClick(marker);
			}
		}
		// The marker click starts MapItemDetailA with the clicked city's code. For the destination
		// this is the last id in the station list.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapItemDetailA.class.getName(), detail.getComponent().getClassName());
		assertEquals("12117", detail.getStringExtra("cityCode"));
	}

	@Test
	public void voiceToolListenerHearsCompletionUnlessStopped() throws Exception {
		// Slot 0 belongs to the tool left to speak and slot 1 to the stopped one.
		final boolean[] completed = new boolean[2];
		new MyXunFeiVoiceTool().oncreat(RuntimeEnvironment.getApplication(), "成都，今天多云。", listener(completed, 0));
		MyXunFeiVoiceTool stopped = new MyXunFeiVoiceTool();
		stopped.oncreat(RuntimeEnvironment.getApplication(), "乐山，今天晴。", listener(completed, 1));
		// stopSpeak is called before any clock runs, so the second text is cut off before it can
		// finish.
		stopped.stopSpeak();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				return completed[0];
			}
		});
		// Once the first tool has completed, ten more seconds pass, so a late completion of the
		// stopped tool would show.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(completed[1]);
	}

	/**
	 * Only onCompleted does anything: it sets its slot in the shared array. The other callbacks
	 * are left empty.
	 */
	private static SynthesizerListener listener(final boolean[] completed, final int index) {
		return new SynthesizerListener() {
			public void onSpeakBegin() {
			}

			public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			}

			public void onSpeakPaused() {
			}

			public void onSpeakResumed() {
			}

			public void onSpeakProgress(int percent, int beginPos, int endPos) {
			}

			public void onCompleted(SpeechError error) {
				completed[index] = true;
			}

			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}
		};
	}
}
