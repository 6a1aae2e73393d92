/*
 * Turns the Frontia push receiver callbacks into three abstract hooks for subclasses. A successful
 * bind passes on the app id, user id and channel id. A delivered message passes on its text and
 * custom content. A clicked notification passes on its title, description and custom content.
 * Every overridden callback is final, so subclasses can only react through these hooks, and the
 * unbind and tag callbacks do nothing.
 */
package welnorex.api.baidu.push;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

public abstract class BDPushReceiver extends FrontiaPushMessageReceiver {

    /**
     * Called from onMessage with the pushed message text as title and the custom content string as
     * content.
     */
    protected abstract void handPushFromMessage(Context context, String title, String content);
    protected abstract void handPushFromNotificationClicked(Context context, String title, String content, String customContentString);
    protected abstract void sendBDPushCodes(Context context, String appid, String userId, String channelId);

    @Override
    public final void onBind(Context context, int errorCode, String appid,
                             String userId, String channelId, String requestId) {

        // Zero means the bind succeeded; a non-zero error code is dropped without any callback.
        if (errorCode == 0) {
            sendBDPushCodes(context, appid, userId, channelId);
            // 绑定成功
        }
    }

    @Override
    public final void onUnbind(Context context, int errorCode, String requestId) {

    }

    @Override
    public final void onSetTags(Context context, int errorCode, List<String> sucessTags,
                                List<String> failTags, String requestId) {
        // push Tag的回调

    }

    @Override
    public final void onDelTags(Context context, int errorCode, List<String> sucessTags,
                                List<String> failTags, String requestId) {
        // push Tag的回调
    }

    @Override
    public final void onListTags(Context context, int errorCode, List<String> tags,
                                 String requestId) {
        // push Tag的回调
    }

    @Override
    public final void onMessage(Context context, String message,
                                String customContentString) {
        // 处理推送过来的消息
        handPushFromMessage(context,message,customContentString);
    }

    @Override
    public final void onNotificationClicked(Context context, String title,
                                            String description, String customContentString) {
        // 处理推送通知的点击
        handPushFromNotificationClicked(context,title,description,customContentString);
    }
}
