package com.seltedor;

import android.app.Activity;
import android.content.Intent;

/**
 * The player's picture. Nothing starts a picture screen yet, so it owns no request code and leaves
 * every result Game passes it to SDKCallback.
 */
public class UserPicture {

	public UserPicture(Activity activity) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
