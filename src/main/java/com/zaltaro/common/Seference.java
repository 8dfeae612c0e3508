/*
 * Keeps up to three remembered logins in private SharedPreferences under slot keys 1 to 3, each
 * with an account name, a Base64-encoded password and a user type, and mirrors them into a
 * nine-line text file under the app's files directory. Slot 1 holds the most recently saved
 * account: saveAccount and the changeAccount methods push older entries down, while the delete
 * methods clear a slot and the update methods then pull later slots up so the filled slots stay at
 * the front. Every new instance first copies the file back into the preferences, so on
 * construction the file wins over whatever the preferences held. Most account-changing methods
 * rewrite the file through save2SDCard, but the ForSelf variants change only the preferences.
 * Every file step is skipped unless external storage reports MEDIA_MOUNTED.
 */
package com.zaltaro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * All slot data lives in the one preferences file named by ACCOUNT_FILE_NAME, and a missing key
 * reads back as an empty string, which is how an unused slot is recognised.
 */
public class Seference {
    /**
     * Used for every preferences lookup and to find the files directory, so it must be non-null
     * before the constructor runs readFromSDCard.
     */
    public Context mcontext;
    public static final String SOURCE = "source";
    public static final String APP_PARAMS = "app_params";
    public static final String ACCESS_TOKEN = "access_token";
    /** 账号,和密码 */
    public static final String ACCOUNT_1 = "account_1";
    /**
     * The ACCOUNT_n, PASSWORD_n and USERTYPE_n keys form three parallel slots; every shift or
     * delete moves all three keys of a slot together, so the name, password and type stay aligned.
     */
    public static final String USERTYPE_1 = "usertype_1";
    public static final String ACCOUNT_2 = "account_2";
    public static final String USERTYPE_2 = "usertype_2";
    public static final String ACCOUNT_3 = "account_3";
    public static final String USERTYPE_3 = "usertype_3";
    public static final String PASSWORD_1 = "password_1";
    public static final String PASSWORD_2 = "password_2";
    public static final String PASSWORD_3 = "password_3";
    public static final String IS_TEST = "is_test";
    public static final String APPID = "appId";
    public static final String APPKEY = "appKey";
    public static final String PARTNER = "partner";
    public static final String SPREADER = "spreader";
    public static final String FIRST_RUN = "first_run";
    /**
     * Doubles as the SharedPreferences file name for all account slots and for the FIRST_RUN flag,
     * not as a key inside some other file.
     */
    public static final String ACCOUNT_FILE_NAME = "account_file_name";

    /**
     * A relative path appended to mcontext.getFilesDir(), so the file ends up in app-private
     * internal storage even though the method names mention the SD card.
     */
    private static final String PATH_ON_SDCARD = "lkgames/lksdk";
    private static final String FILE_ON_SDCARD = "account.txt";

    /**
     * The constructor reloads the file into the preferences each time, so a change made only to
     * the preferences (as the ForSelf methods do) is overwritten by the file contents the next
     * time a Seference is constructed.
     */
    public Seference(Context mcontext) {
        this.mcontext = mcontext;
        // 每次初始化需要从本应用的文件目录中读取登陆过的账户.
        readFromSDCard();
    }

    /**
     * 将数据存入SharedPreferences.
     *
     * @param filename
     * @param key
     * @param value
     */
    public void savePreferenceData(String filename, String key, String value) {
        // A null value leaves the stored key unchanged, so for example a null userType passed to
        // saveAccount keeps the previous slot's type instead of clearing it; clearing is done by
        // passing an empty string.
        if (value == null) {
            return;
        }
        // commit() writes synchronously, so each call has finished before the next
        // getPreferenceData reads the key back, which the copy-then-overwrite sequences in the
        // shifting methods depend on.
        SharedPreferences.Editor editor = mcontext.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 若果维持xml文件 则每次从xml文件获取数据 简单字符串可以在内存中保持
     *
     * @param filename
     * @param key      例：Seference.ACCESS_TOKEN
     * @return String
     */
    public String getPreferenceData(String filename, String key) {
        // Returns an empty string rather than null for a missing key, which lets callers compare
        // with equals and TextUtils.isEmpty without null checks.
        return mcontext.getSharedPreferences(filename, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 获取解密后的密码
     *
     * @param key PASSWORD_1 PASSWORD_2 PASSWORD_3
     * @return
     */
    public String getContentPW(String key) {
        // Reads the stored password string for the given PASSWORD_n key and turns it back into
        // plain text through the package's Base64 helper; passing an ACCOUNT_ or USERTYPE_ key
        // would decode that field instead.
        return new String(Base64.decode(getPreferenceData(ACCOUNT_FILE_NAME, key)));
    }

    /**
     * 保存用户账号信息,密码以Base64编码保存
     *
     * @param account
     * @param password
     */
    public void saveAccount(String account, String password, String userType) {
        // An existing name is moved to slot 1 rather than stored twice; for example with slots
        // [A,B,C], saving B goes through changeAccount_2 and gives [B,A,C], and saving C goes
        // through changeAccount_3 and gives [C,A,B]. An empty account name matches an empty slot 1
        // and so takes the changeAccount_1 path.
        if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
            changeAccount_1(account, password, userType);
            return;
        } else if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
            changeAccount_2(account, password, userType);
            return;
        } else if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
            changeAccount_3(account, password, userType);
            return;
        } else {

            // A null password or account throws here or in the equals calls above, because
            // getBytes and equals are called on them directly.
            String encodedPassword = Base64.encode(password.getBytes());

            // A new name goes into the first free slot position by shifting: with [] saving A
            // gives [A]; with [A] saving B gives [B,A]; with [A,B,C] saving D gives [D,A,B] and C
            // is dropped.
            if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, encodedPassword);
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
            } else if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
                // Slot 1 is copied into slot 2 before slot 1 is overwritten; reversing these steps
                // would copy the new account into both slots.
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, encodedPassword);
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
            } else {
                // 将第一个,第二个存入本地,第三个删除每次记录三个账户信息.并且在第一个位置.
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
                // The shift runs from the bottom up (2 into 3, then 1 into 2, then the new account
                // into 1) so that each slot is read before it is overwritten; the old slot 3 entry
                // is the one discarded.
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, encodedPassword);
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
            }
            // Rewrites the whole file once after all slot writes, so the file holds the same nine
            // values as the preferences.
            save2SDCard();
        }

    }

    /**
     * 修改第一条用户记录
     */
    public void changeAccount_1(String account, String pwd, String userType) {
        // Overwrites slot 1 in place with no shifting, which is what saveAccount uses when the
        // name already sits in slot 1, for example to store a new password.
        savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
        savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, Base64.encode(pwd.getBytes()));
        savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
        save2SDCard();
    }

    /**
     * 修改第二条用户记录
     */
    public void changeAccount_2(String account, String pwd, String userType) {
        // Swaps the account into slot 1 and the old slot 1 into slot 2; the old slot 2 values are
        // overwritten, which is fine when the caller is saving the account that was in slot 2.
        savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
        savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
        savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
        savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
        savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, Base64.encode(pwd.getBytes()));
        savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
        save2SDCard();
    }

    /**
     * 修改第三条用户记录
     */
    public void changeAccount_3(String account, String pwd, String userType) {
        // Performs the same three-slot shift as a new save, so calling it for the account already
        // in slot 3 turns [A,B,C] into [C,A,B] and the old copy in slot 3 disappears under B.
        savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
        savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
        savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
        savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
        savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
        savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
        savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
        savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, Base64.encode(pwd.getBytes()));
        savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
        save2SDCard();
    }

    /**
     * 记录数
     *
     * @return
     */
    public int numberUser() {
        // Counts by testing slots in order and stops at the first empty one, so it relies on the
        // filled slots being at the front; slots [A,"",C] would report 1.
        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
            return 0;
        }
        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
            return 1;
        }
        int num;
        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
            num = 2;
        } else {
            num = 3;
        }
        return num;
    }

    /**
     * 判断第几位用户
     *
     * @param account
     * @return
     */
    public String getAccountPosition(String account) {
        // Returns the ACCOUNT_n key constant of the matching slot, or an empty string if none
        // match; the result names the account field, not the password field.
        if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
            return ACCOUNT_1;
        } else if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
            return ACCOUNT_2;
        } else if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
            return ACCOUNT_3;
        } else {
            return "";
        }
    }


    /**
     * 判断是否存在数据
     *
     * @return
     */
    public boolean isExistData() {
        // Only slot 1 is checked, which is enough while the filled slots are kept at the front,
        // because slot 1 is the first one filled and the last one emptied.
        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否存在试玩账号
     *
     * @return
     */
    public boolean isExistTryPlayAccount() {
        // Returns true when any filled slot has user type "1"; the name calls this the trial-play
        // account.
        boolean flag = false;
        if (!isExistData()) {
            return flag;
        } else {
            // The cases deliberately fall through, so a count of 3 tests slots 3, 2 and 1, a count
            // of 2 tests slots 2 and 1, and a count of 1 tests only slot 1, with the flags OR-ed
            // together.
            switch (numberUser()) {
                case 3:
                    flag |= (getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3).equals("1"));
                case 2:
                    flag |= getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2).equals("1");
                case 1:
                    flag |= getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1).equals("1");
                default:
                    return flag;
            }
        }
    }

    /**
     * 修改密码
     *
     * @param pwd
     */
    public void ChangePWD(String pwd, String position) {
        // position is used directly as the preferences key, so callers must pass one of the
        // PASSWORD_n keys; the ACCOUNT_n keys returned by getAccountPosition would replace the
        // account name with the encoded password.
        savePreferenceData(ACCOUNT_FILE_NAME, position, Base64.encode(pwd.getBytes()));
        save2SDCard();
    }


    /**
     * 获取账号密码，用于登录界面显示
     */
    public List<HashMap<String, String>> getContentList() {
        // Builds a new list on each call from the current preferences, in slot order with
        // passwords already decoded, under the map keys account, password and userType.
        List<HashMap<String, String>> accountList = new ArrayList<HashMap<String, String>>();

        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
            // With no remembered accounts the result is null rather than an empty list, so callers
            // such as deleteThirdAccount must check for null before iterating.
            accountList = null;
        } else if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("account", getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
            hm.put("password", getContentPW(Seference.PASSWORD_1));
            hm.put("userType", getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
            accountList.add(hm);
        } else if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
            HashMap<String, String> hm1 = new HashMap<String, String>();
            hm1.put("account", getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
            hm1.put("password", getContentPW(Seference.PASSWORD_1));
            hm1.put("userType", getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
            accountList.add(hm1);
            HashMap<String, String> hm2 = new HashMap<String, String>();
            hm2.put("account", getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
            hm2.put("password", getContentPW(Seference.PASSWORD_2));
            hm2.put("userType", getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
            accountList.add(hm2);
        } else {
            HashMap<String, String> hm1 = new HashMap<String, String>();
            hm1.put("account", getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
            hm1.put("password", getContentPW(Seference.PASSWORD_1));
            hm1.put("userType", getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
            accountList.add(hm1);
            HashMap<String, String> hm2 = new HashMap<String, String>();
            hm2.put("account", getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
            hm2.put("password", getContentPW(Seference.PASSWORD_2));
            hm2.put("userType", getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
            accountList.add(hm2);
            HashMap<String, String> hm3 = new HashMap<String, String>();
            hm3.put("account", getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
            hm3.put("password", getContentPW(Seference.PASSWORD_3));
            hm3.put("userType", getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));
            accountList.add(hm3);
        }
        return accountList;
    }

    /**
     * 根据用户名删除用户
     */
    public void deleteAccount(String userName) {
        // Which branch runs depends on the highest filled slot, and within it the slots are tried
        // from 3 down to 1; a name that matches no filled slot changes nothing and writes no file.
        System.out.println("username:" + userName);
        if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3)))// 删除第三个用户信息
        {
            if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
                // The file is written while the cleared slot is still a gap, then updateSeference
                // closes the gap and writes the file again only if it moved a slot. For example
                // [A,B,C] deleting A gives ["",B,C] and then [B,C,""], and deleting B gives
                // [A,"",C] and then [A,C,""].
                save2SDCard();
                updateSeference();

            }// 删除第二个用户信息
            else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
                save2SDCard();
                updateSeference();

            }// 删除第一(后一)个用户信息
            else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
                save2SDCard();
                updateSeference();

            }
        } else if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2)))// 删除第二个用户信息
        {
            if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
                save2SDCard();
                // With [A,B,""] deleting A clears slot 1 in the branch below, and updateSeference
                // then moves B up to give [B,"",""].
                updateSeference();

            }// 删除第一(后一)个用户信息
            else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
                save2SDCard();
                updateSeference();

            }
        }// 删除(唯一)第一个用户信息
        else if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
            if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
                save2SDCard();
                updateSeference();
            }

        }

    }

    /**
     * 根据用户名删除用户
     *
     * @param userName
     */
    public void deleteAccountForSelf(String userName) {
        // Clears and compacts the same way as deleteAccount but never calls save2SDCard, so the
        // file still lists the removed account until a later file write, and a new Seference would
        // load it back from the file.
        System.out.println("username:" + userName);
        if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3)))// 删除第三个用户信息
        {
            if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
                // The compaction that follows also changes only the preferences, so the file and
                // the preferences differ until the next save2SDCard.
                updateSeferenceForSelf();
            } else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2)))// 删除第二个用户信息
            {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
                updateSeferenceForSelf();
            } else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1)))// 删除第一(后一)个用户信息
            {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
                updateSeferenceForSelf();
            }
        } else if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2)))// 删除第二个用户信息
        {
            if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
                updateSeferenceForSelf();
            } else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1)))// 删除第一(后一)个用户信息
            {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
                updateSeferenceForSelf();
            }
        } else if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1)))// 删除(唯一)第一个用户信息
        {
            if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
                updateSeferenceForSelf();
            }
        }
    }

    /**
     * 修改数据
     */
    public void updateSeference() {
        // Compacts in two passes: the first fills an empty slot 1 from slot 2 (and slot 2 from
        // slot 3), and the second fills an empty slot 2 from slot 3. Together they turn any single
        // gap left by one delete into filled slots at the front.
        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
            // Both slots 2 and 3 move up one place, and slot 3 is cleared afterwards so that the
            // last account does not appear twice.
            if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2)) && !TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {// 第一个用户的信息为空，第二个和第三个用户信息有值
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));

                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
                // Each branch writes the file only when it moved data, so a call that finds no gap
                // leaves the file untouched.
                save2SDCard();
            } else if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2)) && TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
                // 第一个用户信息为空，第二个有值
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
                save2SDCard();
            }
        }
        // This check runs even after the first block; after a move from slot 2 into slot 1 it sees
        // slot 2 empty and slot 3 empty, so it does nothing more.
        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
            if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
                save2SDCard();
            }
        }

    }

    /**
     * 修改数据
     */
    public void updateSeferenceForSelf() {
        // Same two-pass compaction as updateSeference but without any file write, which is why
        // deleteAccountForSelf uses it.
        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
            if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2)) && !TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {// 第一个用户的信息为空，第二个和第三个用户信息有值
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));

                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
            } else if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2)) && TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
                // 第一个用户信息为空，第二个有值
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
            }
        }
        // Handles a gap left only in slot 2, such as [A,"",C], which becomes [A,C,""].
        if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
            if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3));
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
            }
        }

    }

    /**
     * 循环删除第三方登录记录
     */
    private void deleteThirdAccount() {
        // The list is a separate snapshot built before any deletion, so removing slots inside the
        // loop does not disturb the iteration, and each deletion looks the account up again by
        // name.
        List<HashMap<String, String>> accountList = getContentList();
        if (accountList != null) {
            // A record is removed when its decoded password is the literal "qq" or "sina" and
            // Utils reports that login option as not open for this context; the removal goes
            // through deleteAccountForSelf, so only the preferences change.
            for (HashMap<String, String> acc : accountList) {
                // 删除qq
                if (Utils.isThirdLoginOpen(mcontext, QQ.NAME) == false && acc.get("password").equals("qq")) {
                    // 删除qq记录
                    deleteAccountForSelf(acc.get("account"));
                }
                // 删除sina
                if (Utils.isThirdLoginOpen(mcontext, SinaWeibo.NAME) == false && acc.get("password").equals("sina")) {
                    // 删除sina记录
                    deleteAccountForSelf(acc.get("account"));
                }
            }
        }
    }

    // 将用户数据保存到本应用的文件目录中,其他应用读不到
    private void save2SDCard() {
        // The write is gated on the external storage state even though the target path is under
        // getFilesDir().
        String sdcardState = Environment.getExternalStorageState();

        if (!sdcardState.equals(Environment.MEDIA_MOUNTED))
            return;

        // The path is rebuilt here and in both read methods the same way; all three must agree, or
        // the constructor would read a different file from the one written here.
        String path = mcontext.getFilesDir() + "/" + PATH_ON_SDCARD;
        String fileName = path + "/" + FILE_ON_SDCARD;
        System.out.println(fileName);
        File file = new File(fileName);
        // The directory tree is created before the file; if createNewFile fails, the method
        // returns without writing anything.
        if (!file.exists()) {
            try {
                new File(path).mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            // Opening with append set to false truncates the file, so each call replaces all nine
            // lines rather than adding to them.
            PrintWriter pw = new PrintWriter(new FileWriter(fileName, false));

            // Fixed layout of nine lines, with account, password and type for slot 1, then slot 2,
            // then slot 3; empty slots become empty lines, so the line count stays nine and
            // readFromSDCard can read by position.
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3));
            pw.println(getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));

            pw.flush();
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 从本应用的文件目录中读取用户数据
    private List<HashMap<String, String>> readAccountFromSDCard() {
        // Returns null when storage is not mounted, when the file does not exist, or when it
        // cannot be opened, and otherwise returns a list of records that may be empty.
        String sdcardState = Environment.getExternalStorageState();

        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        String path = mcontext.getFilesDir() + "/" + PATH_ON_SDCARD;
        String fileName = path + "/" + FILE_ON_SDCARD;
        File file = new File(fileName);

        if (!file.exists()) {
            return null;
        } else {
            List<HashMap<String, String>> list = null;
            try {
                list = new ArrayList<HashMap<String, String>>();
                // Each record takes three consecutive lines, in the same account, password, type
                // order that save2SDCard writes.
                Scanner scanner = new Scanner(file);

                // hasNext looks for a token, not a line, so trailing empty slots end the loop. For
                // example a file holding only slot 1 followed by six empty lines yields one
                // record, while a line count that is not a multiple of three makes nextLine throw
                // NoSuchElementException, which the FileNotFoundException handler does not catch.
                while (scanner.hasNext()) {
                    HashMap<String, String> acc = new HashMap<String, String>();
                    acc.put("account", scanner.nextLine());
                    acc.put("password", scanner.nextLine());
                    acc.put("userType", scanner.nextLine());
                    list.add(acc);
                }

                scanner.close();

                return list;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // 从本应用的文件目录读取用户数据写入preference
    private void readFromSDCard() {
        // Copies the nine-line file into the preferences, slot by slot, and is run from the
        // constructor before any other method can be called.
        String sdcardState = Environment.getExternalStorageState();
        //判断SD卡是否被加载
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        //本应用私有的文件目录,其他应用读不到
        String path = mcontext.getFilesDir() + "/" + PATH_ON_SDCARD;
        String fileName = path + "/" + FILE_ON_SDCARD;
        File file = new File(fileName);

        if (!file.exists()) {
            // On the first run the file is missing, so FIRST_RUN is set to "true" and save2SDCard
            // creates the file from the current preferences, which writes empty lines for slots
            // that have never been used.
            savePreferenceData(ACCOUNT_FILE_NAME,FIRST_RUN,"true");//第一次启动游戏
            save2SDCard();
            return;
        } else {
            try {
                Scanner scanner = new Scanner(file);

                // A file with no tokens, such as the nine empty lines written when no account has
                // been saved, returns here and leaves the preferences as they are.
                if (!scanner.hasNext()) {
                    scanner.close();
                    return;
                }

                // The nine reads assume the layout written by save2SDCard; if the file has fewer
                // lines, nextLine throws partway through and the keys already written keep their
                // new values while the rest keep their old ones.
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, scanner.nextLine());
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, scanner.nextLine());
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, scanner.nextLine());
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, scanner.nextLine());
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, scanner.nextLine());
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, scanner.nextLine());
                savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, scanner.nextLine());
                savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, scanner.nextLine());
                savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, scanner.nextLine());

                scanner.close();
            } catch (Exception e) {
                // Any failure while opening or reading the file is only printed, so the
                // constructor always completes.
                e.printStackTrace();
            }
        }
    }
}
