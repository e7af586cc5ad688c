package com.linecorp.linecast;

/**
 * Helpers for the names of files the app downloads.
 */
public final class FileNames {

    private FileNames() {
    }

    /**
     * Returns the base name of a downloaded file as the app wrote it: surrounding blanks are
     * dropped, and so is the "-N" suffix that the download manager appends when a file of the same
     * name already exists ("1500-1" gives "1500").
     */
    public static String normalize(String name) {
        String trimmed = name.trim();
        int dash = trimmed.lastIndexOf('-');
        if (dash > 0 && dash < trimmed.length() - 1) {
            String suffix = trimmed.substring(dash + 1);
            boolean digits = true;
            for (int i = 0; i < suffix.length(); i++) {
                if (!Character.isDigit(suffix.charAt(i))) {
                    digits = false;
                    break;
                }
            }
            if (digits) {
                return trimmed.substring(0, dash);
            }
        }
        return trimmed;
    }
}
