/*
 * Exercises HttpUtils and the app's network calls against the test server that AppTestBase runs.
 * The tests cover device registration from the logo screen, a file download with progress
 * callbacks, and the failure toast when the server cannot be reached. The base URL comes from the
 * "welnorex.http.url" system property, and the test that changes it sets it back to
 * server.baseUrl() in a finally block.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import com.welnorex.weather.scqjqx._main.LogoA;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import welnorex.api.net.HttpUtils;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;

/** The network layer (HttpUtils, HttpUtilsUse, UP's addresses) against the server replacement. */
public class NetworkTest extends AppTestBase {

	@Test
	public void logoRegistersTheDeviceAndKeepsItsToken() throws Exception {
		// The token is cleared so the logo screen has to register the device again.
		C.token = "";
		final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("welcome_xml", 0);
		// Seeds the setting with 1, so the wait can only end after LogoA rewrites it to 8.
		sp.edit().putInt("ad_space_time_in_hour", 1).commit();
		Robolectric.buildActivity(LogoA.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return C.token.length() > 0 && sp.getInt("ad_space_time_in_hour", 1) == 8;
			}
		});
		// the token is the one the server gave this device, which it knows by the fields sent
		assertEquals("android", server.getStore().getDevice(C.token).get("system"));
	}

	@Test
	public void downloadReportsProgressAndLandsAtThePath() throws Exception {
		final List<long[]> progress = new ArrayList<long[]>();
		final File[] landed = new File[1];
		// The target sits in a "sub" directory under the first app path.
		String target = C.pathItem[0] + "/sub/bulletin.pdf";
		new HttpUtils().download(UP.getInstance().getNowUseHttpUrl() + "/files/bulletin.pdf", target, true, true,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Every callback is recorded, so the last entry can be checked against the
						// full file size.
						progress.add(new long[] { total, current });
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						landed[0] = responseInfo.result;
					}

					// A failure leaves landed null, so the wait never succeeds.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return landed[0] != null;
			}
		});
		// The expected bytes are the server's own copy of the file on the test classpath.
		byte[] expected = resource("/stubserver/files/bulletin.pdf");
		assertEquals(target, landed[0].getPath());
		assertArrayEquals(expected, Files.readAllBytes(landed[0].toPath()));
		long[] last = progress.get(progress.size() - 1);
		// In the last progress callback, both total and current equal the file length. For
		// example, a 1000-byte file ends with {1000, 1000}.
		assertEquals(expected.length, last[0]);
		assertEquals(expected.length, last[1]);
	}

	@Test
	public void unreachableServerEndsInOnFailure() throws Exception {
		// Binding port 0 gets a free port from the system. Closing it right away leaves a port
		// nobody listens on, so connections are refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("welnorex.http.url", "http://127.0.0.1:" + port + "/scqjqx");
		try {
			C.token = "";
			// MainActivity registers the device at once and tells the user when that fails
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// This toast shows that a failed registration request reached onFailure and
					// was reported to the user.
					return ShadowToast.showedToast("网络连接失败....");
				}
			});
		} finally {
			System.setProperty("welnorex.http.url", server.baseUrl());
		}
	}

	private static byte[] resource(String name) throws Exception {
		InputStream in = NetworkTest.class.getResourceAsStream(name);
		// A missing resource fails here, and the message names it.
		assertNotNull(name, in);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies 8 KB at a time until read returns -1, collecting the whole resource in
			// memory.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
