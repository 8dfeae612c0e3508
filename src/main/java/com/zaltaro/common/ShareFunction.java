/*
 * Wraps ShareSDK's one-key share dialog and the WeChat SDK so callers can share a title, text,
 * optional local image and link, and learn the outcome through a ShareResultListener. Each
 * dialog-based share first runs initShareSDK to refresh which of QQ, Sina Weibo and WeChat are
 * enabled, hides the disabled ones, and routes the SDK's PlatformActionListener callbacks to the
 * static shareListener. WechatTimelineShare instead sends a request straight through a given
 * IWXAPI and reports nothing itself; shareCallBack later reports a result against the static
 * currentPlatform. Because listener, platform name and API handle are static, each new share
 * replaces the target of any pending callbacks.
 */
package com.zaltaro.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ShareFunction {
    
    /**
     * Receives a share's outcome with the platform name the SDK reported, or currentPlatform when
     * the result comes through shareCallBack; onError gets text built by the caller, such as the
     * failure prefix plus a message or code.
     */
    public interface ShareResultListener {
        /**
         * 分享成功时的回调
         * 
         * @param platform
         */
        void onSuccess(String platform);

        void onError(String platform, String error_code);

        void onCancel(String platform);
    }

    /**
     * Listener of the most recent share; the dialog callbacks read this field when they fire, not
     * when they are created.
     */
    private static ShareResultListener shareListener;
    private static IWXAPI wxApi;
    /**
     * WeChat app id cached by getWXAppId after the first successful read of the ShareSDK.xml
     * asset; stays null while reading fails.
     */
    private static String WXAppId = null;

    /**
     * Name reported by shareCallBack; set by the platform-specific share and by
     * WechatTimelineShare, otherwise keeps its last value (empty at start).
     */
    static private String currentPlatform = "";

    /**
     * Initialises ShareSDK with the application context, which must come before any other ShareSDK
     * call, then marks a platform enabled when it exists and its id divided by 100 is not 2: id
     * 104 gives 1 and enables it, id 201 gives 2 and leaves the flag as it was. Flags are only
     * ever set to true, so once enabled a platform stays enabled for the process.
     */
    private static void initShareSDK(Context context) {
        // 在调用 ShareSDK 的任何方法之前，都需要调用 initSDK(Context context)方法来初始化上下文
        ShareSDK.initSDK(context.getApplicationContext());
        Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
        Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);

        // 检测配置了哪些平台
        if (null != qqPlatform && qqPlatform.getId() / 100 != 2)
            qqShareEnable = true;
        if (null != sinaPlatform && sinaPlatform.getId() / 100 != 2)
            sinaShareEnable = true;
        if (null != wechatPlatform && wechatPlatform.getId() / 100 != 2)
            wechatShareEnable = true;
    }

    /**
     * Filled by initShareSDK; each share method hides a platform in the dialog while its flag is
     * false.
     */
    private static boolean sinaShareEnable = false;
    private static boolean qqShareEnable = false;
    private static boolean wechatShareEnable = false;

    /**
     * 调用分享框分享会在短信，彩信，微信，微博，邮件等进行选择
     * 
     * @param activity
     *            Activity
     * @param title
     *            标题
     * @param content
     *            内容
     * @param path
     *            图片路径
     * @param iconID
     *            图片id
     * @param urls
     *            key为分享平台，value为分享url
     * @param listener
     *            分享结果监听器
     */
    public static void share(final Activity activity, String title,
            final String content, String path, int iconID,
            final Map<String, String> urls, final ShareResultListener listener) {
        shareListener = listener;

        initShareSDK(activity);

        // 获取应用提供的分享平台，使用时不一定会全部使用，如需用某一平台需要在shareSDK.xml中将之打开
        OnekeyShare oks = new OnekeyShare();
        if (!sinaShareEnable)
            oks.addHiddenPlatform(SinaWeibo.NAME); // 应用中禁止某一平台分享
        if (!qqShareEnable)
            oks.addHiddenPlatform(QQ.NAME);
        if (!wechatShareEnable)
            oks.addHiddenPlatform(Wechat.NAME);

        // 启用图片分享时需要此方法，在sd卡根目录或者其他任意目录范湖文件路径
        if (path != null) {
            // An image is attached only when a path is given and the file exists; otherwise the
            // share goes out without one and no error is raised.
            File f = new File(path);
            if (f.exists())
                oks.setImagePath(path);
        }

        // 是否直接分享 true为静默分享，会自动跳转itent界面
        oks.setSilent(true);

        oks.setTitle(title);
        oks.setText(content);
        oks.setDialogMode();
        // url仅在微信（包括好友和朋友圈）、易信（包括好友和朋友圈）中使用
        oks.setTitleUrl("http://www.appsite.example");
        // Default link for every platform; the customize callback below replaces it for platforms
        // that have a non-empty entry in urls.
        oks.setUrl("http://www.appsite.example");

        // Runs for the chosen platform just before sending and looks its name up in urls, so urls
        // must not be null. A non-empty value replaces both title URL and URL; for Sina Weibo it
        // is also appended to the text, e.g. content "Hi" and url "u" give "Hi u". Every other
        // case sends content unchanged.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String url = urls.get(platform.getName());
                boolean isCustomUrl = url != null && !url.equals("");

                if (isCustomUrl) {
                    paramsToShare.setTitleUrl(url);
                    paramsToShare.setUrl(url);
                }

                if (SinaWeibo.NAME.equals(platform.getName()) && isCustomUrl) {
                    paramsToShare.setText(content + " " + url);
                } else {
                    paramsToShare.setText(content);
                }
            }
        });

        // 设置分享事件回调
        oks.setCallback(new PlatformActionListener() {
            public void onError(Platform platform, int i, Throwable
                    throwable) {
                // Error text is the fixed prefix plus the throwable's message, whereas the other
                // overloads append the numeric action code.
                shareListener.onError(platform.getName(),
                        "分享失败:" + throwable.getMessage());
            }

            public void onComplete(Platform platform, int i, HashMap<String,
                    Object> stringObjectHashMap) {
                shareListener.onSuccess(platform.getName());
            }

            public void onCancel(Platform platform, int i) {
                shareListener.onCancel(platform.getName());
            }
        });
        // Results arrive later through the callbacks above, not from this call.
        oks.show(activity);
    }

    /**
     * 调用分享框分享会在短信，彩信，微信，微博，邮件等进行选择
     * 
     * @param activity
     *            Activity
     * @param title
     *            标题
     * @param content
     *            内容
     * @param path
     *            图片路径
     * @param iconID
     *            图片id
     * @param url
     *            分享链接
     * @param listener
     *            分享结果监听器
     */
    public static void share(Activity activity, String title,
            String content, String path, int iconID, String url,
            ShareResultListener listener) {
        shareListener = listener;

        initShareSDK(activity);

        // 获取应用提供的分享平台，使用时不一定会全部使用，如需用某一平台需要在shareSDK.xml中将之打开
        OnekeyShare oks = new OnekeyShare();
        if (!sinaShareEnable)
            oks.addHiddenPlatform(SinaWeibo.NAME); // 应用中禁止某一平台分享
        if (!qqShareEnable)
            oks.addHiddenPlatform(QQ.NAME);
        if (!wechatShareEnable)
            oks.addHiddenPlatform(Wechat.NAME);

        // Text is set only for non-null content, while the title is set even when null.
        if (content != null)
            oks.setText(content);

        // 启用图片分享时需要此方法，在sd卡根目录或者其他任意目录范湖文件路径
        if (path != null) {
            File f = new File(path);
            if (f.exists())
                oks.setImagePath(path);
        }
        oks.setTitle(title);

        // url仅在微信（包括好友和朋友圈）、易信（包括好友和朋友圈）中使用
        if (url != null)
            oks.setTitleUrl(url);
        else
            oks.setTitleUrl("http://www.appsite.example");
        // As with the title URL above, a null url falls back to the default link; an empty string
        // is passed through unchanged.
        if (url != null)
            oks.setUrl(url);
        else
            oks.setUrl("http://www.appsite.example");

        // 设置自定义的外部回调
        oks.setCallback(new PlatformActionListener() {
            public void onError(Platform platform, int i, Throwable
                    throwable) {
                // Reports the SDK's numeric action code rather than the throwable's message.
                shareListener.onError(platform.getName(), "分享失败:" + i);
            }

            public void onComplete(Platform platform, int i, HashMap<String,
                    Object> stringObjectHashMap) {
                shareListener.onSuccess(platform.getName());
            }

            public void onCancel(Platform platform, int i) {
                shareListener.onCancel(platform.getName());
            }
        });

        // 是否直接分享 true为静默分享，会自动跳转itent界面
        oks.setSilent(true);

        oks.show(activity);
    }

    /**
     * 向指定平台分享
     * 
     * @param activity
     * @param title
     * @param content
     * @param path
     * @param iconID
     * @param url
     * @param platform
     * @param listener
     */
    static public void share(final Activity activity, String title,
            String content, String path,
            int iconID, String url, String platform,
            final ShareResultListener listener) {
        // Recorded before the client check so shareCallBack reports against this name.
        currentPlatform = platform;

        initShareSDK(activity);

        // 微信客户端未安装时提示并返回错误
        if (((platform.equals(Wechat.NAME) || platform.equals(WechatMoments.NAME))
                && !ShareSDK.getPlatform(platform).isClientValid())) {
            // Posting to the main looper lets the toast show even when this method runs off the UI
            // thread; the listener, by contrast, is called directly on the current thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "未安装微信!", Toast.LENGTH_LONG).show();

                }
            });
            listener.onError(platform, "未安装微信");
            return;
        }

        // 获取应用提供的分享平台，使用时不一定会全部使用，如需用某一平台需要在shareSDK.xml中将之打开
        OnekeyShare oks = new OnekeyShare();
        if (!sinaShareEnable)
            oks.addHiddenPlatform(SinaWeibo.NAME); // 应用中禁止某一平台分享
        if (!qqShareEnable)
            oks.addHiddenPlatform(QQ.NAME);
        if (!wechatShareEnable)
            oks.addHiddenPlatform(Wechat.NAME);

        if (content != null)
            oks.setText(content);

        // 启用图片分享时需要此方法，在sd卡根目录或者其他任意目录范湖文件路径
        if (path != null) {
            File f = new File(path);
            if (f.exists())
                oks.setImagePath(path);
        }
        oks.setTitle(title);

        // url仅在微信（包括好友和朋友圈）、易信（包括好友和朋友圈）中使用
        if (url != null)
            oks.setTitleUrl(url);
        else
            oks.setTitleUrl("http://www.appsite.example");
        if (url != null)
            oks.setUrl(url);
        else
            oks.setUrl("http://www.appsite.example");

        // Stored only after the WeChat client check passes, so an early return leaves the previous
        // shareListener in place.
        shareListener = listener;
        // 设置自定义的外部回调
        oks.setCallback(new PlatformActionListener() {
            public void onError(Platform platform, int i, Throwable
                    throwable) {
                shareListener.onError(platform.getName(), "分享失败:" + i);
            }

            public void onComplete(Platform platform, int i, HashMap<String,
                    Object> stringObjectHashMap) {
                shareListener.onSuccess(platform.getName());
            }

            public void onCancel(Platform platform, int i) {
                shareListener.onCancel(platform.getName());
            }
        });

        // 是否直接分享 true为静默分享，会自动跳转itent界面
        oks.setSilent(true);

        // 指定分享平台
        oks.setPlatform(platform);

        // 启动分享GUI
        oks.show(activity);

    }

    /**
     * Sends a web page message with a thumbnail directly to WeChat, bypassing the ShareSDK dialog.
     * shareType "timeline" targets Moments and "session" a chat; currentPlatform becomes the
     * Moments name for "timeline" and the friends name for anything else. The outcome is left to
     * shareCallBack, which uses the listener and platform stored here.
     */
    public static void WechatTimelineShare(IWXAPI api, String url,
            String title, String desc, String picPath, String shareType, ShareResultListener listener) {
        currentPlatform = "timeline".equals(shareType) ? WechatMoments.NAME : Wechat.NAME;
        wxApi = api;
        shareListener = listener;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url; // 微信分享的网页地址

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title; // 微信分享标题
        msg.description = desc; // 微信分享描述
        // BitmapFactory.decodeFile yields null when the file is missing or not an image; that
        // result goes to Utils.bmpToByteArray as is.
        Bitmap thumb = BitmapFactory.decodeFile(picPath);
        msg.thumbData = Utils.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so two requests in the
        // same millisecond share one.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        Log.i("ShareFunction", "shareType=" + shareType);
        if ("session".equals(shareType)) {
            Log.i("ShareFunction", "session");
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到好友会话
        } else if ("timeline".equals(shareType)) {
            Log.i("ShareFunction", "timeline");
            req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 分享到朋友圈
        } else {
            // For any other shareType the request is still sent with the scene left at its
            // default.
            Log.i("ShareFunction", "shareType_else");
        }
        Log.i("ShareFunction", "before_sendReq");
        wxApi.sendReq(req);
        Log.i("ShareFunction", "after_sendReq");
    }

    /**
     * Builds the shared wxApi from the cached WXAppId field, then registers it with getWXAppId,
     * which loads and caches the id on first use.
     */
    static private void init(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
                WXAppId, true);
        wxApi.registerApp(getWXAppId(context));
    }

    /**
     * Returns the cached id, or on first use reads the "Wechat" section of the ShareSDK.xml asset
     * through AppXMLParser and caches its "AppId". Any exception, such as a missing asset or
     * section, is printed and null returned, and the next call tries again because the cache stays
     * null.
     */
    static public String getWXAppId(Context context) {
        if (WXAppId != null) {
            return WXAppId;
        } else {
            try {
                InputStream is = context.getAssets().open(
                        "ShareSDK.xml");

                Map<String, String> wechat = AppXMLParser.getData(is).get("Wechat");
                is.close();
                WXAppId = wechat.get("AppId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return WXAppId;
        }
    }

    // 给外部调用，来通知分享成功还是失败
    static public void shareCallBack(String result) {
        // Does nothing until some share has stored a listener. "success" and "cancel" map to those
        // callbacks; any other non-null string becomes the error text, e.g. "denied" gives
        // onError(currentPlatform, "denied").
        if (shareListener != null) {
            if (result.equals("success")) {
                shareListener.onSuccess(currentPlatform);
            } else if (result.equals("cancel")) {
                shareListener.onCancel(currentPlatform);
            } else {
                shareListener.onError(currentPlatform, result);
            }
        }
    }
}
