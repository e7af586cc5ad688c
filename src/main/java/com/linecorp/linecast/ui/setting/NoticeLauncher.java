/*
 * Opens notice-board screens through the notice SDK. showNotice and showHelp both go through
 * openNotice, which first stores a BoardInfo with the category and header title via
 * NoticeSdk.setBoardInfo and then asks NoticeRequester to open that category's board.
 * getSupportedLocale separately chooses the locale to use with the SDK.
 */
package com.linecorp.linecast.ui.setting;

import android.text.TextUtils;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

import java.util.Locale;

import jp.quatenex.common.android.notice.NoticeRequester;
import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.model.BoardInfo;

public final class NoticeLauncher {

    public static void showNotice(String category, String headerTitle) {
        openNotice(category, headerTitle);
    }

    private static void openNotice(String category, String headerTitle) {

        BoardInfo info = new BoardInfo();

        info.category = category;
        info.headerTitle = headerTitle;

        NoticeSdk.setBoardInfo(info);

        String a3ProxyServerUrl = null;
        if (TextUtils.isEmpty(a3ProxyServerUrl)) {
            NoticeRequester.openBoard(category);
        } else {
            NoticeRequester.openBoardViaProxy(category);
        }
    }


    /**
     * 현재 디바이스의 기본 로케일이 NoticeSDK가 지원하는 locale이면  returns Locale.getDefault(),
     * 그렇지 않으면 returns Locale.ENGLISH.
     */
    static final Locale[] supportedLocales = new Locale[]{Locale.ENGLISH, new Locale("ar")};

    /**
     * Only the language is compared, and on a match the full default locale is returned. For
     * example, a device set to ar_EG gets ar_EG back, while fr_FR gets Locale.ENGLISH, the first
     * array entry.
     */
    public static Locale getSupportedLocale() {
        Locale ret = Locale.getDefault();
        String deviceLang = Locale.getDefault().getLanguage();
        for (int i = 0; i < supportedLocales.length; ++i) {
            if (supportedLocales[i].getLanguage().equals(deviceLang)) {
                return ret;
            }
        }
        return supportedLocales[0];
    }

    public static void showHelp(String category) {
        // Help boards use the localized settings_help string as their header title.
        openNotice(category, LineCastApp.getInstance().getString(R.string.settings_help));
    }

}
