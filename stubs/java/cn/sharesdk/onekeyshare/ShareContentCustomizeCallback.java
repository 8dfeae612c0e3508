/*
 * A stand-in of ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare) for this project.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
