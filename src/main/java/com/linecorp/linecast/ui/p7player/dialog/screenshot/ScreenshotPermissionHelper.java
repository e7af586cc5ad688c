/*
 * Exports the screenshot at once when storage write permission is already held, and otherwise
 * requests it with request code 8. The export then starts from the permission result only when
 * that code comes back with every permission granted.
 */
package com.linecorp.linecast.ui.p7player.dialog.screenshot;

import android.content.Context;

import permissions.dispatcher.PermissionUtils;

final class ScreenshotPermissionHelper {
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestStoragePermission(ScreenshotSavedDialog cardFragment) {
        if (PermissionUtils.hasSelfPermissions((Context) cardFragment.getActivity(), storagePermissions)) {
            cardFragment.exportImageToFile();
        } else {
            cardFragment.requestPermissions(storagePermissions, 8);
        }
    }

    /**
     * Other request codes and denied results are ignored, so a denial leaves the image unsaved.
     */
    static void handlePermissionResult(ScreenshotSavedDialog cardFragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    cardFragment.exportImageToFile();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
