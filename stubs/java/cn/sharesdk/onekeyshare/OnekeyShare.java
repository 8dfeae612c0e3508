/*
 * A stand-in of ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare) for this project.
 * show shares to the set platform, or to the one picked from a list of the platforms not
 * hidden; the content goes to the log and to lastShared, and the callback hears onComplete on the
 * UI thread.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	/** What the last share sent: the platform, the title and the params. */
	public static String lastShared;

	private final HashSet<String> hidden = new HashSet<String>();
	private final Platform.ShareParams params = new Platform.ShareParams();
	private String title, imagePath, platform;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void addHiddenPlatform(String name) {
		hidden.add(name);
	}

	public void setImagePath(String path) {
		imagePath = path;
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setTitleUrl(String url) {
		params.setTitleUrl(url);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback cb) {
		customizeCallback = cb;
	}

	public void setCallback(PlatformActionListener l) {
		callback = l;
	}

	public void setPlatform(String name) {
		platform = name;
	}

	public void show(Context context) {
		if (platform != null) {
			share(ShareSDK.getPlatform(platform));
			return;
		}
		final List<String> names = new ArrayList<String>(ShareSDK.NAMES);
		names.removeAll(hidden);
		new AlertDialog.Builder(context).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(ShareSDK.getPlatform(names.get(which)));
			}
		}).show();
	}

	private void share(final Platform p) {
		if (customizeCallback != null) {
			customizeCallback.onShare(p, params);
		}
		lastShared = p.getName() + ": " + title + " " + params;
		System.out.println("OnekeyShare to " + lastShared + " " + imagePath);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onComplete(p, Platform.ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}
}
