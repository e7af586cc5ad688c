/*
 * Helpers around the notice library. They show a notice by code with a title, show a help notice
 * titled with the settings_help string, and pick a locale that the notices support.
 */
package com.linecorp.linecast.ui.setting;

import android.text.TextUtils;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

import java.util.Locale;

import jp.quatenex.common.android.notice.NoticeRequester;
import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.model.BoardInfo;

public final class NoticeUtils {
    /**
     * English comes first because getSupportedLocale falls back to entry 0.
     */
    static final Locale[] SUPPORTED_LOCALES = new Locale[]{
            Locale.ENGLISH,
            new Locale("ar")
    };


    public static void showNotice(String code, String title) {
        doShowNotice(code, title);
    }

    private static void doShowNotice(String code, String title) {

        // The code and title go into the category and header title of the board info. That object is passed to
        // NoticeSdk.setBoardInfo before the board is opened through NoticeRequester.
        BoardInfo detail = new BoardInfo();
        detail.category = code;
        detail.headerTitle = title;
        NoticeSdk.setBoardInfo(detail);

        boolean instant = TextUtils.isEmpty(null);
        if (instant) {
            NoticeRequester.openBoard(code);
        } else {
            NoticeRequester.openBoardViaProxy(code);
        }
    }

    /**
     * Compares language only. With a default of ar_EG, the full default locale is returned, not
     * new Locale("ar"). With fr_FR nothing matches, so Locale.ENGLISH is returned.
     */
    public static Locale getSupportedLocale(){
        Locale newLocale = Locale.getDefault();
        String lang = Locale.getDefault().getLanguage();
        for(int i=0;i<SUPPORTED_LOCALES.length; i++) {
            Locale l  =SUPPORTED_LOCALES[i];
            if (l.getLanguage().equals(lang)) {
                return newLocale;
            }
        }
        return SUPPORTED_LOCALES[0];
    }

    public static void showHelpNotice(String code) {
        doShowNotice(code, LineCastApp.getInstance().getString(R.string.settings_help));
    }
}
