/*
 * Checks, with the Robolectric application context, how Seference keeps remembered accounts newest
 * first and rebuilds them from a backup file in the app's files folder, how FileUtils finds a
 * cached APK by file name and MD5, and rules of Utils for resource ids, third-party login
 * switches, random strings and DES with Base64. Each test builds its own Seference or calls the
 * helpers directly. accounts flattens getContentList into one string, so a single assertEquals
 * checks both content and order.
 */
package com.zaltaro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.seltedor.land.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/** The remembered accounts of Seference and the rules of the Utils and FileUtils helpers the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Robolectric gives each test a fresh application, so files and preferences do not carry over
	 * between tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static String accounts(Seference s) {
		StringBuilder sb = new StringBuilder();
		List<HashMap<String, String>> list = s.getContentList();
		for (HashMap<String, String> a : list) {
			// Each entry becomes account/password/userType followed by a space, in list order;
			// trim drops the last space, and an empty list gives an empty string.
			sb.append(a.get("account")).append('/').append(a.get("password")).append('/').append(a.get("userType")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void theNewestThreeAccountsAreKeptNewestFirst() {
		Seference s = new Seference(context);
		s.saveAccount("a", "pa", "0");
		s.saveAccount("b", "pb", "1");
		s.saveAccount("c", "pc", "0");
		s.saveAccount("d", "pd", "0");
		// Four saves keep only the newest three, so a drops out.
		assertEquals("d/pd/0 c/pc/0 b/pb/1", accounts(s));
		// b was saved with userType 1, the only trial account among them.
		assertTrue(s.isExistTryPlayAccount());
		// Saving b again moves it to the front with its new password and type, leaving no trial
		// account.
		s.saveAccount("b", "pb2", "0");
		assertEquals("b/pb2/0 d/pd/0 c/pc/0", accounts(s));
		assertFalse(s.isExistTryPlayAccount());
		// Resaving d unchanged still moves it first.
		s.saveAccount("d", "pd", "0");
		assertEquals("d/pd/0 b/pb2/0 c/pc/0", accounts(s));
		// A new password replaces d's entry in place at the front.
		s.saveAccount("d", "pd3", "0");
		assertEquals("d/pd3/0 b/pb2/0 c/pc/0", accounts(s));
		// Deleting by account name keeps the others' order.
		s.deleteAccount("b");
		assertEquals("d/pd3/0 c/pc/0", accounts(s));
		s.deleteAccount("d");
		assertEquals("c/pc/0", accounts(s));
	}

	@Test
	public void accountsComeBackFromTheAppsOwnBackupFileAndNotFromSharedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A trial account's password is the server's text, here long enough to need more than one Base64 line.
		String longPwd = "0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmn";
		Seference s = new Seference(context);
		s.saveAccount("a", "pa", "0");
		s.saveAccount("guest", longPwd, "1");
		assertTrue(new File(context.getFilesDir(), "lkgames/lksdk/account.txt").exists());
		// Storage is mounted, so shared storage was available, yet the backup is written only
		// under the files folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "lkgames/lksdk/account.txt").exists());
		// With the preferences cleared only the backup file is left, so the new Seference must
		// read both accounts back from it, long password included.
		context.getSharedPreferences(Seference.ACCOUNT_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals("guest/" + longPwd + "/1 a/pa/0", accounts(new Seference(context)));
	}

	@Test
	public void aCachedApkIsFoundInTheFilesFolderWhenTheCardsParentCannotBeListed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The card directory's parent under the cache folder is never created, so it cannot be
		// listed and the search has to look in the files folder.
		ShadowEnvironment.setExternalStorageDirectory(new File(context.getCacheDir(), "unlisted/sdcard").toPath());
		File apk = new File(context.getFilesDir(), "tmpDownload/game.apk");
		apk.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk);
		out.write("apk".getBytes("UTF-8"));
		out.close();
		// The expected checksum is the MD5 of the file's three bytes, so the file matches and its
		// path is returned.
		assertEquals(apk.getPath(), new FileUtils().getCachedApk(context.getPackageName(),
				context.getFilesDir().getPath(), "game.apk", SecurityUtils.getMD5Str("apk")));
	}

	@Test
	public void resourceNamesGiveTheFirstCommitsIdsAndZeroOnAMiss() {
		String pkg = context.getPackageName();
		assertEquals(2130903063, Utils.getResourceIdByName(pkg, "layout", "app_login"));
		assertEquals(2131230724, Utils.getResourceIdByName(pkg, "style", "Animation_popWindow"));
		assertEquals(2131165332, Utils.getResourceIdByName(pkg, "string", "yuan"));
		assertEquals("app_login", context.getResources().getResourceEntryName(2130903063));
		// A name with no resource of that type, and an unknown type, both give 0 rather than
		// throwing.
		assertEquals(0, Utils.getResourceIdByName(pkg, "id", "tv_not_use_coupon"));
		assertEquals(0, Utils.getResourceIdByName(pkg, "nosuchtype", "app_login"));
	}

	@Test
	public void thirdLoginIsOpenOnlyForPlatformsEnabledInShareSdkXml() {
		assertTrue(Utils.isThirdLoginOpen(context, QQ.NAME));
		assertTrue(Utils.isThirdLoginOpen(context, SinaWeibo.NAME));
		assertTrue(Utils.isThirdLoginOpen(context, Wechat.NAME));
		// Names not enabled in ShareSDK.xml, such as ShareSDK or Facebook, give false.
		assertFalse(Utils.isThirdLoginOpen(context, "ShareSDK"));
		assertFalse(Utils.isThirdLoginOpen(context, "Facebook"));
	}

	@Test
	public void randomStringsAreUrlSafeAndFresh() {
		String a = Utils.getRandomStr(26);
		assertTrue(a, a.matches("[0-9A-Za-z]{26}"));
		// Letters and digits only, 26 of them; a second call gives another string.
		assertNotEquals(a, Utils.getRandomStr(26));
	}

	@Test
	public void partnerUserNameIsTheSameOnEveryLogin() throws Exception {
		String id = "C2F9E1A07B6D4E5F8A9B0C1D2E3F4A5B";
		// DES with the same key gives the same bytes on each call, so the Base64 name is stable
		// and decodes back to exactly those bytes.
		String name = Base64.encode(Utils.DES_Encrypt(id, "YOUR_DES_KEY"));
		assertEquals(name, Base64.encode(Utils.DES_Encrypt(id, "YOUR_DES_KEY")));
		assertArrayEquals(Utils.DES_Encrypt(id, "YOUR_DES_KEY"), Base64.decode(name));
	}
}
