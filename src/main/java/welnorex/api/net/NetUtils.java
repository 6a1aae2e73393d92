/*
 * A lazily created singleton that answers connectivity questions from the active network reported
 * by the system ConnectivityManager. Each query reads the active network info afresh, with no
 * caching. When no network is active, the answer is not available, not wifi, not mobile, or
 * subtype -1. The class holds no state apart from the instance.
 */
package welnorex.api.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    private NetUtils() {

    }

    /**
     * volatile makes double-checked locking work, so other threads see a fully built instance.
     */
    private static volatile NetUtils instance = null;

    public static NetUtils getInstance() {
        // The outer check avoids locking once the instance exists; the inner check inside the lock
        // keeps two racing threads from both creating one.
        if (instance == null) {
            synchronized (NetUtils.class) {
                if (instance == null) {
                    instance = new NetUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The context must be non-null; the result is null when no network is active.
     */
    public NetworkInfo getNetWorkInfo(Context context) {
        // 获得手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获得网络连接信息
        return connectivity.getActiveNetworkInfo();
    }

    /**
     * 判断是否有网络
     */
    public boolean isNetworkOK(Context context) {
        NetworkInfo info = getNetWorkInfo(context);
        if (info != null) {
            // Reports isAvailable, which is a different check from isConnected.
            return info.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * 判断当前使用的是否是wifi
     */
    public boolean isUseWifi(Context context) {
        boolean result = false;
        NetworkInfo info = getNetWorkInfo(context);
        if (info != null) {
            result = info.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
        return result;
    }

    public boolean isUseMobile(Context context) {
        boolean result = false;
        NetworkInfo info = getNetWorkInfo(context);
        if (info != null) {
            result = info.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            return false;
        }
        return result;
    }
    /**
     * 获得移动网络的子类型，非移动网络时返回-1
     */
    public int getUseMobileSubType(Context context) {
        int subtype = -1;
        NetworkInfo info = getNetWorkInfo(context);
        if (info != null) {
            boolean isMobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isMobile) {
                // Subtype values are the telephony network type constants; any non-mobile active
                // network keeps -1.
                subtype = info.getSubtype();
            }
        }
        return subtype;
    }
}
