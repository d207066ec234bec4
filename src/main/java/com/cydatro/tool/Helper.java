/*
 * Bridges a game's script layer to Android: static methods return string flags such as "1"/"0" or
 * "nil", or data, and hand work to the Share, Pay, AD, Count and ImagePicker modules held by one
 * Helper instance. setInstance must run before nearly every static entry point, since most
 * dereference getInstance() without a check. Work touching the UI or clipboard is posted as a
 * numbered Message to a static Handler that reads that instance's fields. Several static strings
 * act as one-shot flags that their getters reset after reading. Pending payment data lives in a
 * private SharedPreferences file keyed by order id.
 */
package com.cydatro.tool;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.fmod.FMOD;
import org.json.JSONObject;

/**
 * Subclasses supply resume, pause and finish; the constructor takes the Activity and the Pay
 * module and initialises FMOD with that activity before any other module is attached.
 */
public abstract class Helper {

    /**
     * Outcome codes: success 1 and check 2 are positive, while failure, cancel and recover are
     * negative.
     */
    public static int ResultSuccess = 1;
    public static int ResultFailure = -1;
    public static int ResultCheck = 2;
    public static int ResultCancel = -2;
    public static int ResultRecover = -3;

    /**
     * Name of the SharedPreferences file shared by readPayData, writePayData and cleanPayData.
     */
    public static String SavePayId = "pay_order_info";
    /**
     * Consumed by getName2, which resets it to "" after each read.
     */
    public static String thirdName2 = "";

    /**
     * fullAdSte, loginSte and unionAdEndSte are reset to "0" by their getters, so a non-"0" value
     * reaches only one caller; isShowfullAdSte and isUnionStateAdSte are returned without reset.
     */
    public static String fullAdSte = "0";
    public static String loginSte = "0";
    public static String isShowfullAdSte = "1";
    public static String isUnionStateAdSte = "1";
    public static String unionAdEndSte = "0";

    /**
     * Returned by getVerifiedInfo; stays "-1" unless changed on the instance.
     */
    public String thirdAge = "-1";

    /**
     * Native callbacks into the engine; startShare calls notifyShare(0).
     */
    public static native void notifyPay(int result, int retry, String orderId);
    public static native String encodeAccount(String accessToken, String extend);
    public static native void notifyShare(int result);


    public Activity activity;
    public Share ftShare;
    public Pay ftPay;
    public AD ftAD;
    public Count ftCount;
    public ImagePicker ftImagePicker;


    /**
     * pay() copies its arguments here before calling ftPay.pay, so they are in place when that
     * call runs.
     */
    public String js_order, js_sid, js_host, js_attach, js_price, js_name;

    public Helper(Activity activity, Pay pay) {
        this.activity = activity;
        this.ftPay = pay;
        FMOD.init(this.activity);
    }

    /**
     * Stays null until setInstance is called; static methods that dereference getInstance() throw
     * NullPointerException before then.
     */
    private static Helper instance;
    public static Helper getInstance() {
        return instance;
    }
    public static void setInstance(Helper helper) {
        instance = helper;
    }

    public void setShare(Share ftShare) {this.ftShare = ftShare;}
    /**
     * Each setter stores the module and calls its init with the activity at once. setCount also
     * passes getSourceId(); if the instance is not yet set, the exception inside getSourceId is
     * caught and "100" is passed.
     */
    public void setAD(AD ftAD) {
        this.ftAD = ftAD;
        this.ftAD.init(activity);
    }
    public void setCount(Count ftCount) {
        this.ftCount = ftCount;
        this.ftCount.init(this.activity, getSourceId());
    }
    public void setImagePicker(ImagePicker ftImagePicker) {
        this.ftImagePicker = ftImagePicker;
        this.ftImagePicker.init(activity);
    }

    public abstract void resume();
    public abstract void pause();
    public abstract void finish();

    /**
     * The analytics module is notified before the subclass hook; ftCount may be null if setCount
     * was never called.
     */
    public void onResume() {
        if(this.ftCount != null) {this.ftCount.onResume(this.activity);}
        resume();
    }
    public void onPause() {
        if(this.ftCount != null) {this.ftCount.onPause(this.activity);}
        pause();
    }

    public static String agreement() {return "0";}

    /**
     * Only the image picker receives activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(ftImagePicker != null) {ftImagePicker.onActivityResult(requestCode, resultCode, data);}
    }

    // pay
    public static String pay(String eid, String order, String sid, String host, String attach, String price, String name) {
        String ret = "0";
        if(Helper.getInstance().ftPay != null) {
            Helper.getInstance().js_order = order;
            Helper.getInstance().js_sid = sid;
            Helper.getInstance().js_host = host;
            Helper.getInstance().js_attach = attach;
            Helper.getInstance().js_price = price;
            Helper.getInstance().js_name = name;
            ret = Helper.getInstance().ftPay.pay(Integer.parseInt(eid));
        }
        return ret;
    }
    public static String getProductPrices() {
        return "";
    }
    /**
     * Maps the su check to "1" or "0".
     */
    public static String getRt() {return Helper.isRoot() ? "1" : "0";}
    // 论坛 && Logo
    public static String isShowForum() {return "0";}
    public static String showForum() {return "0";}
    public static String isShowLogo() {return "0";}
    // 邀请好友
    public static String isOpenInvite() {return "0";}
    public static String openInvite(String mark) {return null;}
    // 小程序
    public static String isNavigateToMiniProgram() {return "0";}
    public static String navigateToMiniProgram(String mark) {return null;}

    public static String isLogin() {
        return "0";
    }
    public static String isForceLogin() {
        return "0";
    }
    public static String isLoginQQWX() {
        return "0";
    }
    public static String isLoginWX() {
        return "0";
    }
    public static String isLoginQQ() {
        return "0";
    }
    public static String isLoginGooglePlay() {
        return "0";
    }
    public static String deleteLaunchImage() {
        return "0";
    }
    /**
     * Returns the current value and resets it to "0", so a pending switch is reported once.
     */
    public static String isSwitchLogin() {
        String tmp = loginSte;
        loginSte = "0";
        return tmp;
    }
    /**
     * Posts what 100 with the text under key "text1", so the clipboard write runs on the handler's
     * thread; returns "0" before the write happens.
     */
    public static String setClipboardData(String data) {
        Message msg = new Message();
        msg.what = 100;
        Bundle bundle = new Bundle();
        bundle.putString("text1", data);
        msg.setData(bundle);
        handler.sendMessage(msg);
        return "0";
    }
    public static String isOpenVerified() {
        return "0";
    }
    public static String openVerified() {
        return "0";
    }
    public static String getVerifiedInfo() {
        return getInstance().thirdAge;
    }
    public static String isCloseVerifiedTime() {
        return "0";
    }
    public static String isCloseVerifiedPay() {
        return "0";
    }

    /**
     * Forwards to the Pay module without checking it and always returns null.
     */
    public static String login() {
        getInstance().ftPay.login();
        return null;
    }
    public static String loginWX() {
        return null;
    }
    public static String loginQQ() {
        return null;
    }
    public static String loginGooglePlay() {
        return null;
    }
    public static String getName2() {
        String temp = thirdName2;
        thirdName2 = "";
        return temp;
    }

    public static String isExit() {
        return "0";
    }
    public static String exit() {
        getInstance().ftPay.exit();
        return null;
    }

    // imagePicker
    public static String showPhotoDialog(String url) {
        if(Helper.getInstance().ftImagePicker != null) {
            ImagePicker.uploadImageUrl = url;
            getInstance().ftImagePicker.showPhoto();
        }
        return "1";
    }
    public static String disableMenu() {
        return "0";
    }
    public static String getPhotoImageUrl() {
        // Returns the last image URL and resets it to "-1", so repeated polls see "-1" until a new
        // result arrives.
        String ret = getInstance().ftImagePicker.imageUrl;
        getInstance().ftImagePicker.imageUrl = "-1";
        return ret;
    }




    //  system info
    public static String getLanguage(){
        // Matches by substring of the lowercased language code: "zh" gives "zh", "en" gives "en",
        // anything else, such as "de", gives "tr".
        String ret = getInstance().activity.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        if(ret.indexOf("zh") >= 0) {return "zh";} else if(ret.indexOf("en") >=0) {return "en";} else {return "tr";}
    }
    public static String getZone(){return "0";}
    /**
     * Falls back to "1.0.0" when the package lookup throws.
     */
    public static String getVersion(){
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = getInstance().activity.getPackageManager().getPackageInfo(getInstance().activity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * versionCode as a string; "0" if the lookup throws.
     */
    public static String getBuild(){
        String build = "0";
        try {
            PackageInfo packageInfo = getInstance().activity.getPackageManager().getPackageInfo(getInstance().activity.getPackageName(), 0);
            build = packageInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return build;
    }
    public static String getDevice() {
        return getDeviceInfo(getInstance().activity);
    }
    public static String getSubChannel() {return "";}
    /**
     * Reads integer meta-data FT_SOURCEID. A missing key makes getInt return 0, giving "0"; a
     * missing metaData bundle throws, the exception is caught, and the default "100" stays.
     */
    public static String getSourceId() {
        String sourceId = "100";
        try {
            sourceId = "" + getInstance().activity.getPackageManager()
                    .getApplicationInfo(getInstance().activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getInt("FT_SOURCEID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceId;
    }

    // share
    public static String showShare(String title, String text) {
        // The text is set immediately, but toShare runs later via what 2 on the handler; "" is
        // returned whether or not a share module exists.
        if(getInstance().ftShare != null) {getInstance().ftShare.setText(title, text); handler.sendEmptyMessage(2);}
        return "";
    }

    // ads
    public static String showBanner(String type) {
        // Returns "nil" whether or not an ad module is set.
        if(getInstance().ftAD != null) {}
        return "nil";
    }
    public static String hideBanner() {
        if(getInstance().ftAD != null) {}
        return "nil";
    }
    public static String requestFull() {
        if(getInstance().ftAD != null) {getInstance().ftAD.requestFull();}
        return "nil";
    }

    public static String getFullAdState() {
        return isShowfullAdSte;
    }
    /**
     * Shows only when the module reports a loaded full-screen ad; "1" means shown, "0" means no
     * module or nothing loaded.
     */
    public static String showFull(String type) {
        String ret = "0";
        if(getInstance().ftAD != null && getInstance().ftAD.hasFull()) {
            getInstance().ftAD.showFull(type);
            ret = "1";
        }
        return ret;
    }
    public static String openFullAd() {
        return "0";
    }
    public static String openAd() {
        return getInstance().ftAD != null ? "1" : "0";
    }
    /**
     * One-shot: returns the end state and resets it to "0".
     */
    public static String getFullAdEndSte() {
        String tmp = fullAdSte;
        fullAdSte = "0";
        return tmp;
    }

    public static String isOpenUnionAd() {
        return "0";
    }
    /**
     * Same as showFull but with the type fixed to "4".
     */
    public static String openUnionAd() {
        String ret = "0";
        if(getInstance().ftAD != null && getInstance().ftAD.hasFull()) {
            getInstance().ftAD.showFull("4");
            ret = "1";
        }
        return ret;
    }

    public static String getUnionAdState() {
        return isUnionStateAdSte;
    }
    public static String getUnionAdEndState() {
        String tmp = unionAdEndSte;
        unionAdEndSte = "0";
        return tmp;
    }


    // share
    public static String openShare() {return getInstance().ftShare != null ? "1" : "0";}

    // store ,web
    public static String openMarket() {
        String appPackName = getInstance().activity.getPackageName();
        if(getSourceId().equals("131")) {
            Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="+appPackName);
            Intent goToMarket= new Intent();
            goToMarket.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
            goToMarket.setData(uri);
            try {
                getInstance().activity.startActivity(goToMarket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Uri uri = Uri.parse("market://details?id="+appPackName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getInstance().activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                Toast.makeText(getInstance().activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return "0";
    }
    public static String showWeb(String url) {
        return "0";
    }
    public static String showBrowser(String url) {
        // Source id "122" routes to showWeb, which only returns "0". Other ids launch ACTION_VIEW,
        // where startActivity throws ActivityNotFoundException if nothing handles the URL. Returns
        // "1" either way.
        if(getSourceId().equals("122")) {
            showWeb(url);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getInstance().activity.startActivity(intent);
        }
        return "1";
    }
    public static String getWebState() {
        return "0";
    }

    // download
    public static String download(String url) {
        // Stores the URL and posts what 1; the handler then downloads to fileApkPath if nothing
        // exists there, or installs the existing file. fileApkPath comes from an earlier
        // isFileExit call and is null until then.
        getInstance().updateApkUrl = url;
        handler.sendEmptyMessage(1);
        return null;
    }
    public static String isWifi(Activity activity) {
        return DownloadHelp.isWifi(activity) ? "1" : "0";
    }
    public static String isFileExit(String path) {
        // Records the path for the handler's download or install step, calls DownloadHelp.getPath
        // with the activity, then reports "1" if the file exists.
        getInstance().fileApkPath = path;
        DownloadHelp.getPath(getInstance().activity);
        return DownloadHelp.fileIsExists(path) ? "1" : "0";
    }
    public static String getDownloadProgress() {
        // Formatted as "progress,total", e.g. "512,2048".
        return DownloadHelp.downloadProgress + "," + DownloadHelp.downloadTotal;
    }

    public static String uploadRole(String json) {return "";}
    public static String updateLevel(String level) {return "";}
    public static String registerType(String type) {return "";}

    /**
     * Dispatches on msg.what: 0 starts a DownloadHelp with flag false; 1 either downloads with
     * flag true or installs; 2 runs the share module; 100 copies "text1" to the clipboard. Other
     * values are ignored. The no-argument constructor binds it to the looper of the thread that
     * initialises Helper.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) { // update
                new DownloadHelp(Helper.getInstance().activity, Helper.getInstance().updateApkUrl, Helper.getInstance().fileApkPath, false).execute(new String[] {Helper.getInstance().updateApkUrl});
            } else if(msg.what == 1) {
                // A "0" result means no file at the path, so it downloads; otherwise it installs
                // the APK already there.
                if(Helper.isFileExit(Helper.getInstance().fileApkPath).compareTo("0") == 0) {
                    new DownloadHelp(Helper.getInstance().activity, Helper.getInstance().updateApkUrl, Helper.getInstance().fileApkPath, true).execute(new String[] {Helper.getInstance().updateApkUrl});
                } else {
                    DownloadHelp.installApk(Helper.getInstance().fileApkPath, Helper.getInstance().activity);
                }
            } else if(msg.what == 2) { // share
                if(Helper.getInstance().ftShare != null) {
                    Helper.getInstance().ftShare.toShare();
                }
            } else if(msg.what == 100) {
                String data = msg.getData().getString("text1");
                ClipboardManager cm = (ClipboardManager)Helper.getInstance().activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(data);
            }
        }
    };
    /**
     * Per-instance download state written by download() and isFileExit() and read by the handler.
     */
    private String updateApkUrl;
    private String fileApkPath, downloadUrl;


    /**
     * Root counts as present when su exists at either standard path and its listing shows an
     * execute or setuid flag for the owner.
     */
    private static boolean isRoot() {
        String binPath = "/system/bin/su";
        String xBinPath = "/system/xbin/su";
        if (new File(binPath).exists() && isExecutable(binPath)) {
            return true;
        }
        if (new File(xBinPath).exists() && isExecutable(xBinPath)) {
            return true;
        }
        return false;
    }

    private static boolean isExecutable(String filePath) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            // Index 3 is the owner execute slot in a mode string such as "-rwsr-xr-x", where 's'
            // (setuid) or 'x' counts. Shorter output or an IOException yields false, and the
            // process is destroyed in every path.
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }


    /**
     * Builds JSON with "mac" and "device_id". The id comes from TelephonyManager.getDeviceId when
     * READ_PHONE_STATE is granted; if that is empty it falls back to the MAC, then to ANDROID_ID.
     * Any exception returns null instead of partial JSON.
     */
    public static String getDeviceInfo(Context context) {
        String result = null;
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


            String device_id = null;
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    device_id = tm.getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            String mac = getMac(context);
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    public static String getMac(Context context) {
        if (context == null) {
            return "";
        }
        String mac = "";
        // Below API 23 only WifiManager is asked; from 23 on the NetworkInterface list is tried
        // first, with WifiManager as fallback when that gives null or empty.
        if (Build.VERSION.SDK_INT < 23) {
            mac = getMacBySystemInterface(context);
        } else {
            mac = getMacByJavaAPI();
            if (TextUtils.isEmpty(mac)) {
                mac = getMacBySystemInterface(context);
            }
        }
        return mac;
    }

    private static String getMacByJavaAPI() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface netInterface = interfaces.nextElement();

                // Only the first interface named wlan0 or eth0 is used; if it has no hardware
                // address the method returns null without checking the other name.
                if ("wlan0".equals(netInterface.getName()) || "eth0".equals(netInterface.getName())) {
                    byte[] addr = netInterface.getHardwareAddress();
                    if (addr == null || addr.length == 0) {
                        return null;
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits and a colon. For example,
                        // bytes 0A 1B give "0A:1B:", then the trailing colon is removed and the
                        // result lowercased to "0a:1b".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String mac = buf.toString().toLowerCase(Locale.getDefault());
                    return mac;
                }
            }
        } catch (Throwable e) {
        }

        // Also reached when neither interface is found or any Throwable was swallowed above.
        return null;
    }

    private static String getMacBySystemInterface(Context context) {
        if (context == null) {
            return "";
        }
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Without ACCESS_WIFI_STATE the result stays "". Any error, such as a null WifiManager
            // or WifiInfo, is swallowed and also leaves "".
            if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getMacAddress();
            }
        } catch (Throwable e) {
        }
        return mac;
    }

    /**
     * A null context counts as denied. On M and later Context.checkSelfPermission is invoked by
     * reflection, and any failure there counts as denied; earlier versions ask PackageManager
     * about this package.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Throwable e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }

        return result;
    }


    /**
     * Returns only the first entry the iterator yields, as "orderId,attach,payId,domain".
     * SharedPreferences' map has no defined order, so with several pending orders the one returned
     * is not fixed. An empty store gives "".
     */
    public static String readPayData() {
        SharedPreferences sp = getInstance().activity.getSharedPreferences(SavePayId, Activity.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        Iterator<?> iter = map.entrySet().iterator();
        String ret = "";
        if (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            ret = key + "," + val;
        }
        return ret;
    }

    public static String writePayData(String orderId, String attach, String payId, String domain) {
        SharedPreferences sp = getInstance().activity.getSharedPreferences(SavePayId, Activity.MODE_PRIVATE);
        // commit() writes synchronously; writing the same orderId again replaces its stored value.
        sp.edit().putString(orderId, attach + "," + payId +"," + domain).commit();
        return "";
    }

    public static String cleanPayData(String orderId) {
        SharedPreferences sp = getInstance().activity.getSharedPreferences(SavePayId, Activity.MODE_PRIVATE);
        // Removing an absent orderId leaves the file unchanged.
        sp.edit().remove(orderId).commit();
        return "";
    }

    /**
     * The shared text is text, url and source id concatenated with no separators, e.g. "hi ",
     * "u?c=" and "100" give "hi u?c=100". notifyShare(0) fires once the chooser is launched,
     * before the user picks a target.
     */
    public static void startShare(String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + url + Helper.getSourceId());
        getInstance().activity.startActivity(Intent.createChooser(intent, title));
        notifyShare(0);
    }

}
