/*
 * Builds the user info string that LanLinkUtil.setCookieAndLoad stores in the LANUSERINFO cookie.
 * Values from DeviceInfo2 and NoticeSdk are joined as "key:value" pairs separated by commas in a
 * fixed order, starting "moduleVer:...,appId:...". Only the app and platform versions go through
 * UriLinkResolver.encode; the other values are appended as returned, and a null one appears as the
 * text "null".
 */
package jp.quatenex.common.android.notice.util2;

import java.net.URLEncoder;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.Logger;

public final class UserInfoBuilder {

    private static Logger log = new Logger("LAN-NoticeCookieUtil");

    public static String buildUserInfo() {
        StringBuilder sb = new StringBuilder();

        // SDK 버전을 돌려준다.
        String moduleVersion = DeviceInfo2.getModuleVersion();
        // 클라이언트가 전해줄 어플리케이션 아이디를 돌려준다.
        String appId = NoticeSdk.getAppId();
        // 클라이언트가 전해줄 어플리케이션 버전을 돌려준다.
        String appVersion = DeviceInfo2.getAppVersion();
        String encodedAppVersion = UriLinkResolver.encode(appVersion);

        // 어플리케이션 플랫폼을 돌려준다
        String platform = "android";
        // 어플리케이션 플랫폼 버전을 돌려준다
        String platformVersion = DeviceInfo2.getPlatformVersion();
        // 어플리케이션 플랫폼 버전을 돌려준다
        String encodedPlatformVersion = UriLinkResolver.encode(platformVersion);
        // 어플리케이션이 설치된 단말기의 이름을 돌려준다(예 Samsung SC-GT-9000)
        String device = DeviceInfo2.getDevice();
        // 마켓 아이디를 돌려준다.
        String marketId = NoticeSdk.getMarketId();
        // 언어를 돌려준다
        String language = NoticeSdk.getLanguage();
        // 국가를 돌려준다
        String country = NoticeSdk.getCountry();
        // userId
        String userId = NoticeSdk.getUserId();

        sb.append("moduleVer:").append( moduleVersion )
                .append(",appId:").append( appId )
                .append(",appVer:").append( encodedAppVersion )
                .append(",platform:").append( platform )
                .append(",platformVer:").append( encodedPlatformVersion )
                .append(",device:").append( device )
                .append(",marketId:").append( marketId )
                .append(",language:").append( language )
                .append(",country:").append( country )
                .append(",userId:").append( userId );

        String resultInfo = "";
        // Plain mode returns the joined string unchanged; otherwise the whole string, commas and
        // colons included, is URL-encoded, and the one-argument URLEncoder.encode uses the
        // platform default charset.
        if ( NoticeSdk.isPlainUserInfo() ) {
            resultInfo = sb.toString();
            Logger.logThrowable("getLanUserInfo not encodeing" );
        }
        else {
            Logger.logThrowable("getLanUserInfo encodeing" );
            resultInfo = URLEncoder.encode(sb.toString() );
        }

        return resultInfo;
    }

}
