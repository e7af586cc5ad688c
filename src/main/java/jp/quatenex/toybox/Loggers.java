package jp.quatenex.toybox;

import jp.quatenex.toybox.support.Logger;

/**
 * The logger that the toybox classes share.
 */
public final class Loggers {

	private static final Logger LOGGER = new Logger("toybox");

	private Loggers() {
	}

	public static Logger getLogger() {
		return LOGGER;
	}
}
