/*
 * Tests image loading and the views that use it against the stub server. Photos uploaded with the
 * app's own request builders must show on MtWaterfallA's multi-column wall and open through
 * MtWaterfallItemA into MtWaterfallItemPicA. A missing file must make BitmapUtils show and report
 * the configured failure drawable. MyILVPView's looping pager must advance by itself and report
 * the tapped image's index. Helpers send taps, search view trees, copy resource files into the
 * cache and send requests, waiting on each reply through waitFor.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._1_lyqx.MtWaterfallA;
import com.welnorex.weather.scqjqx._1_lyqx.MtWaterfallItemA;
import com.welnorex.weather.scqjqx._1_lyqx.MtWaterfallItemPicA;
import com.welnorex.weather.scqjqx.bean._1_MtUploadBean;
import com.welnorex.weather.scqjqx.bean._1_MtUploadReturnBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.custom.MyILVPView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubStore;
import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadCallBack;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadFrom;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;
import welnorex.api.views.pinterestlikeadapterview.MultiColumnListView;
import welnorex.api.views.viewpagerindicator.MyHandlerViewPager;

/** Images from the server in the app's views (BitmapUtils), the photo wall and the looping pager. */
public class ImagesAndViewsTest extends AppTestBase {

	/** Popup position of 自贡 in MtWaterfallA's city list; no seed photo is there. */
	private static final int ZIGONG = 20;

	@Test
	public void uploadedPhotosShowOnTheWallAndOpenInFull() throws Exception {
		// Two uploads, so the wait below expects exactly two items on the wall.
		String first = upload("photo_2.png", "自贡甲");
		String second = upload("photo_3.png", "自贡乙");

		final MtWaterfallA wall = Robolectric.buildActivity(MtWaterfallA.class).setup().get();
		final MultiColumnListView list = (MultiColumnListView) wall.findViewById(R.id.pla_list);
		// the wall opens on 成都; once that has come, 自贡 is chosen from the title's popup
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		// The title opens the city popup; the newest popup window's content is the city list.
		wall.findViewById(R.id.tV_title).performClick();
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position and id ZIGONG choose 自贡 as a tap on that row would.
		cities.performItemClick(null, ZIGONG, ZIGONG);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Moving the clock 50 ms each round lets delayed work and image loads go on.
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				return list.getChildCount() == 2 && shown(list.getChildAt(0).findViewById(R.id.iV_item))
						&& shown(list.getChildAt(1).findViewById(R.id.iV_item));
			}
		});
		// the newest is first; a tap on the second column reports adapter position 1
		View item = list.getChildAt(1);
		// The tap goes through the list's own touch handling, so the click arrives by way of
		// performItemClick with the adapter position.
		tap(list, item.getLeft() + item.getWidth() / 2, item.getTop() + item.getHeight() / 2);
		// The started Intent carries the item's address, id and image as extras.
		Intent opened = shadowOf(wall).getNextStartedActivity();
		assertEquals(((TextView) item.findViewById(R.id.tV_item_0)).getText().toString(), opened.getStringExtra("address"));
		// Either uploaded id is accepted.
		assertTrue(opened.getStringExtra("id").equals(first) || opened.getStringExtra("id").equals(second));

		// the detail screen loads the picture through its BitmapLoadCallBack, which makes it a link
		final MtWaterfallItemA detail = Robolectric.buildActivity(MtWaterfallItemA.class, opened).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View big = detail.findViewById(R.id.iV_big_pic);
				// Waits for both the tag and a decoded bitmap, so the click below runs after the
				// load callback.
				return big != null && big.getTag() != null && shown(big);
			}
		});
		detail.findViewById(R.id.iV_big_pic).performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(MtWaterfallItemPicA.class.getName(), full.getComponent().getClassName());
		// The full-size screen gets the same image url, under bitmap_url.
		assertEquals(opened.getStringExtra("image"), full.getStringExtra("bitmap_url"));
	}

	@Test
	public void failedLoadGivesTheFailedDrawable() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		// A distinct ColorDrawable lets assertSame prove that this very instance is used.
		Drawable failed = new ColorDrawable(0xFFFF0000);
		config.setLoadFailedDrawable(failed);
		// The stub server has no such file, so both loads below fail.
		String missing = server.baseUrl() + "/files/none.png";
		final ImageView plain = new ImageView(activity);
		// This load has no callback and checks the drawable set on the view; the next one checks
		// what onLoadFailed receives.
		new BitmapUtils(activity).display(plain, missing, config);
		final Drawable[] given = new Drawable[1];
		new BitmapUtils(activity).display(new ImageView(activity), missing, config, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				given[0] = drawable;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends only when both failures have been handled.
				return plain.getDrawable() != null && given[0] != null;
			}
		});
		assertSame(failed, plain.getDrawable());
		assertSame(failed, given[0]);
	}

	@Test
	public void loopingPagerWrapsAndReportsTheImageTapped() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String base = server.baseUrl() + "/files/";
		final List<Integer> tapped = new ArrayList<Integer>();
		MyILVPView view = new MyILVPView(activity, new String[] { base + "ad_1.png", base + "ad_2.png", base + "bg_1.png" },
				new String[] { "一", "二", "三" }, new MyILVPView.OnMyInfiteLoopViewPagerItemClickListener() {
					public void OnMyInfiteLoopViewPagerItemClick(View v, int position) {
						tapped.add(position);
					}
				}, 200);
		// Auto-advance pause of one second; each tick below idles that long.
		view.setSleepTime(1000);
		activity.setContentView(view);
		MyHandlerViewPager pager = findPager(view);
		// Lets layout and posted work run before onResume.
		ShadowLooper.idleMainLooper();
		view.onResume();
		// pages are 三 一 二 三 一: the pager shows 一 二 三 一 二 三 ... on the pages 1 2 3 1 2 3 ...,
		// and a tap gives that image's index
		for (int tick = 0; tick < 7; tick++) {
			// Worked through: ticks 0, 1 and 2 expect pages 1, 2 and 3; tick 3 gives 3 % 3 + 1 = 1
			// again, after the pager has wrapped from the padding page 4.
			assertEquals(tick % 3 + 1, pager.getCurrentItem());
			// The tap also passes through MyHandlerViewPager.dispatchTouchEvent, which stops the
			// auto-advance on down and sends message 1 on up.
			tap(pager, pager.getWidth() / 2, 100);
			assertEquals(Integer.valueOf(tick % 3), tapped.get(tapped.size() - 1));
			// the pager moves on after the pause; frames drawn once the move has had time let it come to rest
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			for (int frame = 0; frame < 2; frame++) {
				ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
				// A fresh full-size bitmap canvas each frame, so drawing has a real target.
				view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Only a BitmapDrawable whose bitmap has a nonzero width counts; any other drawable type is
	 * not taken as a loaded image.
	 */
	private static boolean shown(View view) {
		Drawable drawable = ((ImageView) view).getDrawable();
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() > 0;
	}

	/**
	 * Down and up at the same point 50 ms apart, then an idle so that posted click handling runs.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search that returns the first pager found, or null if the tree has none.
	 */
	private static MyHandlerViewPager findPager(View view) {
		if (view instanceof MyHandlerViewPager) {
			return (MyHandlerViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MyHandlerViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}

	/**
	 * Uploads a photo to 自贡 the way MtWaterfallA does (text, then the file as multipart); returns
	 * its id once the server has stored the file.
	 */
	private static String upload(String file, String address) throws Exception {
		// The file upload takes a File, so the resource is first copied into the cache directory.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), file);
		byte[] bytes = copy(file, photo);
		_1_MtUploadBean bean = new _1_MtUploadBean();
		bean.cityId = "12046";
		bean.address = address;
		String reply = send(UP.getInstance().getMTUploadTextURL(), UP.getInstance().getMTUploadTextParams(RuntimeEnvironment.getApplication(), bean));
		// The reply JSON carries the new id in id[0].id; the file upload is then sent under that
		// id.
		String id = new Gson().fromJson(reply, _1_MtUploadReturnBean.class).id.get(0).id;
		send(UP.getInstance().getMTUploadFileURL(), UP.getInstance().getMTUploadFileParams(RuntimeEnvironment.getApplication(), id, photo));
		// The last stored upload must carry that id and exactly the bytes copied.
		List<StubStore.Upload> uploads = server.getStore().getUploads();
		StubStore.Upload stored = uploads.get(uploads.size() - 1);
		assertEquals(id, stored.fields.get("id"));
		assertArrayEquals(bytes, stored.bytes);
		return id;
	}

	/**
	 * Posts with C.token and blocks in waitFor until a callback has set the reply.
	 */
	private static String send(String url, welnorex.api.net.http.RequestParams params) throws Exception {
		final String[] reply = new String[1];
		new HttpUtilsUse().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				reply[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure sets an empty reply, so the wait still ends.
				reply[0] = "";
			}
		}, C.token, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	private static byte[] copy(String resource, File to) throws Exception {
		// Reads the whole resource into memory, writes it to the file and returns the same bytes
		// for comparison.
		InputStream in = ImagesAndViewsTest.class.getResourceAsStream("/stubserver/files/" + resource);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		OutputStream out = new FileOutputStream(to);
		out.write(bytes.toByteArray());
		out.close();
		return bytes.toByteArray();
	}
}
