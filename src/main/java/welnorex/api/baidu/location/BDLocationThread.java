/*
 * Sets up Baidu location on a worker thread and passes located results to a listener supplied by
 * the caller. run configures and starts a LocationClient, and the SDK then calls locListener,
 * which forwards only results that have a non-empty address string. Unless setIsNeedRepeat(true)
 * was called before such a result arrives, the first forwarded result stops the client through
 * stopLocation.
 */
package welnorex.api.baidu.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度地图获取定位线程
 */
public final class BDLocationThread extends Thread {

    private BDLocResultListener locResultListener;
    /**
     * stopLocation sets this to null, so a second stop skips the client calls and only interrupts
     * the thread.
     */
    private LocationClient mLocationClient;
    /**
     * Read at each result that has an address, so it must be set before the first one arrives if
     * updates are to keep coming.
     */
    private boolean isNeedRepeat = false;// 是否循环定位
    /**
     * Interval in milliseconds, passed to setScanSpan.
     */
    private int repeatTime = 2500;// 定位更新时间

    /**
     * 实例化
     *
     * @param context           上下文
     * @param locResultListener 返回回调监听
     * @param repeatTime        百度定位设置循环定位的更新时间，时间ms
     */
    public BDLocationThread(final Context context, final BDLocResultListener locResultListener, int repeatTime) {
        this.locResultListener = locResultListener;
        mLocationClient = new LocationClient(context.getApplicationContext());
        this.repeatTime = repeatTime;
    }

    /**
     * 实例化
     *
     * @param context           上下文
     * @param locResultListener 返回回调监听
     */
    public BDLocationThread(final Context context, final BDLocResultListener locResultListener) {
        this(context, locResultListener, 2500);
    }

    /**
     * 是否定时循环
     */
    public void setIsNeedRepeat(boolean isNeedRepeat) {
        this.isNeedRepeat = isNeedRepeat;
    }

    @Override
    public void run() {
        super.run();
        initBDLocation();
    }

    /**
     * 初始化百度定位问题
     */
    private void initBDLocation() {
        // run ends once this setup is done, so the thread does not wait for results; they come
        // only through locListener.
        mLocationClient.start();// 启动监听
        mLocationClient.requestLocation();
        // 注册监听事件
        mLocationClient.registerLocationListener(locListener);
        // 配置
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开GPS开关
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setIsNeedAddress(true);// 是否返回地址信息
        option.setScanSpan(repeatTime);// 设置定时定位的时间间隔
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * 百度定位监听
     */
    private BDLocationListener locListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A result with a null or empty address is dropped without stopping, so a one-shot
            // request keeps the client running until an address arrives.
            if (!(location.getAddrStr() == null || location.getAddrStr().equals(""))) {
                locResultListener.getLoc(location);
                if (!isNeedRepeat) {
                    stopLocation();
                }
            }
        }
    };

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locListener);
            mLocationClient.stop(); // 停止定位服务
            mLocationClient = null;
        }
        this.interrupt();
    }

    // ----------------------------------------------
    // 定位结果回调接口
    // ----------------------------------------------
    public interface BDLocResultListener {
        /**
         * Called once for each result whose address string is non-empty.
         */
        public void getLoc(BDLocation location);
    }

}
