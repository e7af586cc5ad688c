/*
 * Normalizes version strings in two ways: truncateVersion keeps the leading digits-and-dots prefix
 * and cuts it to three parts, and clampVersion caps each numeric part at 998.
 */
package jp.quatenex.common.android.notice.util2;

/**
 * String 함수를 관리하는 class
 * 
 */
public final class StringUtil {


	/**
	 * 버전 자릿수 3자리 초과 되는 값 버리기<br>
	 * 
	 * <pre>ex) 1.2.3.4 =&gt; 1.2.3 
	 * </pre>
	 */
	public static String truncateVersion(String version) {
		String validString = "";
		String checkString = "";
		// 버전 문자열 확보
		for (int i = 0; i < version.length(); i++) {
			checkString = version.substring(i, i + 1);
			if (".".equals(checkString) || isNumeric(checkString)) {
				validString += checkString;
			} else {
				break;
			}
		}

		String[] checkVersionNumberLength = validString.split("\\.");
		String truncateVersion = "";
		for (int i = 0; i < checkVersionNumberLength.length; i++) {
			if (i < 3) {
				if (i != 0) {
					truncateVersion = truncateVersion + ".";
				}
				truncateVersion = truncateVersion + checkVersionNumberLength[i];
			}
		}
		return truncateVersion;
	}


	/**
	 * 각각의 버전자리수를 998까지 조절해서 return an adjusted version
	 * 
	 * <pre>ex) 1.2.3.4567 =&gt; 1.2.3.998
	 * <br>ex) 10.10 =&gt; null
	 * </pre>
	 */
	public static String clampVersion(String version) {
		if(version == null)
			return null;
		// Any part that is not an integer, including an empty part such as in 1..2, makes the
		// method return null.
		String[] versions = version.split("\\.");
		if(versions == null || versions.length <= 0)
			return null;
		int[] arrVersions = new int[versions.length];
		boolean isAdjusted = false;
		try {
			for(int i = 0; i < versions.length; i++)
			{
				String str = versions[i];
				int value = 0;
				if(str != null)
				{
					value = Integer.parseInt(str);
					if(value > 998)
					{
						value = 998;
						isAdjusted = true;
					}
				}
				arrVersions[i] = value;
			}
		} catch (NumberFormatException e) {
			new StringBuilder("e:").append(e);
			return null;
		} catch (Exception e) {
			new StringBuilder("e:").append(e);
			return null;
		}
		
		// Returns null when no part was capped, so a non-null result means the value changed. For
		// example, 1.2.3.4567 becomes 1.2.3.998.
		if(isAdjusted)
		{
			StringBuilder newVersion = new StringBuilder();
			for(int i = 0; i < arrVersions.length; i++)
			{
				if(i != 0)
					newVersion.append(".");
				
				newVersion.append(arrVersions[i]);
			}
			return newVersion.toString();
		}
		
		return null;
	}

	
	/**
	 * 입력된 문자열이 숫자 형태인지 확인한다. ex) 1.1 true, ex) 1.2.3 false
	 */
	private static boolean isNumeric(String str) {
		try {
			// Called only with one-character strings from truncateVersion.
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
}
