package jp.quatenex.common.android.notice.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.StringUtils;

public final class PropertiesLoader {

	/**
	 * properties파일을 로드해준다
	 * 
	 * @param filename
	 *            프로퍼티스 파일명
	 * @param defaultFileName
	 *            프로퍼티스 기본값 파일명
	 * @return 로드된 프로퍼티스
	 */
	public static Properties loadProperties(String filename,
			String defaultFileName) {
		// An empty filename falls back to the default asset name.
		String fileName = filename;
		if (StringUtils.isEmpty(fileName)) {
			fileName = defaultFileName;
		}
		Properties props = new Properties();
		InputStream inputStream = null;
		try {
			Context context = NoticeSdk.getContext();
			inputStream = context.getAssets().open(fileName);
			// Any failure, such as a missing asset or missing context, is swallowed and leaves
			// props empty. The stream is closed once loading ends.
			props.load(inputStream);
		} catch (Exception e) {
			// no action
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					// no action
				}
			}
		}
		return props;
	}
}
