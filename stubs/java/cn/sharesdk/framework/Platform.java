/*
 * A stand-in of ShareSDK's Platform (cn.sharesdk.framework) for this project.
 * showUser signs in a user that the stand-in makes and keeps in the PlatformDb: the same user
 * comes back until removeAccount. Listeners are called on the UI thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The "Id" of the platform's configuration, 0 when it has none. */
	public int getId() {
		HashMap<String, Object> info = ShareSDK.devInfo.get(name);
		try {
			return Integer.parseInt(String.valueOf(info.get("Id")));
		} catch (Exception e) {
			return 0;
		}
	}

	public PlatformDb getDb() {
		return new PlatformDb(name);
	}

	/** The platform's app is taken as installed. */
	public boolean isClientValid() {
		return true;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void removeAccount() {
		getDb().clear();
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void showUser(String account) {
		PlatformDb db = getDb();
		if (TextUtils.isEmpty(db.getUserId())) {
			String id = UUID.randomUUID().toString().replace("-", "");
			db.put("userID", id);
			db.put("token", UUID.randomUUID().toString().replace("-", ""));
			db.put("nickname", name + "用户" + id.substring(0, 4));
			db.put("icon", "");
			db.put("gender", "m");
			db.put("unionid", UUID.randomUUID().toString().replace("-", ""));
		}
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", db.getUserName());
		res.put("unionid", db.get("unionid"));
		report(listener, this, ACTION_USER_INFOR, res);
	}

	private static void report(final PlatformActionListener l, final Platform p, final int action,
			final HashMap<String, Object> res) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onComplete(p, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		private String text, titleUrl, url;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			return text + " " + titleUrl + " " + url;
		}
	}
}
