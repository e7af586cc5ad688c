package jp.quatenex.common.android.notice.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.util3.StringUtils;

public final class DeviceInfo2 {

    /**
     * volatile lets a value loaded on one thread be seen by getters on other threads; an empty
     * string means not loaded yet.
     */
    private static volatile String device = "";
    private static volatile String platformVersion = "";
    private static volatile String appVersion = "";
    private static volatile String moduleVersion = "";
    
    public static void initialize() {
        loadAppVersion();
        setPlatformVersion(Build.VERSION.RELEASE);
        loadDevice();
        moduleVersion = "1.3.5";
    }

    private static final Logger log = Logger.LOG;

    /**
     * 어플리케이션 버전을 돌려준다.
     */
    public static String getAppVersion() {
        if ( StringUtils.isEmpty(appVersion) || appVersion.equals("0.0.0.0") ) {
            loadAppVersion();
        }

        return appVersion;
    }
    private static void loadAppVersion() {
        Context context;
        try {
            context = NoticeSdk.getContext();
        } catch (Exception e) {
            setAppVersion("0.0.0.0");
            log.checkErrorEnabled();
            return;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            setAppVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            setAppVersion("0.0.0.0");
            log.checkErrorEnabled();
        } catch (Exception e) {
            setAppVersion("0.0.0.0");
            log.checkErrorEnabled();
        }
    }
    private static void setAppVersion(String appVersion) {
        DeviceInfo2.appVersion = appVersion;
        Logger.logThrowable("setAppVer : " + DeviceInfo2.appVersion);
    }

    public static String getModuleVersion() {
        if ( StringUtils.isEmpty(moduleVersion) ) {
            moduleVersion = "1.3.5";
        }

        return moduleVersion;
    }

    public static String getPlatformVersion() {
        if ( StringUtils.isEmpty(platformVersion) ) {
            setPlatformVersion(Build.VERSION.RELEASE);
        }

        return platformVersion;
    }

    private static void setPlatformVersion(String platformVersion) {
        DeviceInfo2.platformVersion = platformVersion;
        Logger.logThrowable("setPlatfromVer : " + DeviceInfo2.platformVersion);
    }

    public static String getDevice() {
        if ( StringUtils.isEmpty(device) ) {
            loadDevice();
        }

        return device;
    }
    private static void loadDevice() {
        device = Build.MODEL;
        Logger.logThrowable("setDevice : " + device);
    }
}
