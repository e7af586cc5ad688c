/*
 * Gates saving on the write-storage permission. If it is held the screenshot is saved at once;
 * otherwise the permission is requested with code 4, and only that code coming back verified as
 * granted triggers the save.
 */
package com.linecorp.linecast.ui.p7player.dialog.screenshot;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper
{

    private static final String storagePermissions[] = {
        "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    StoragePermissionHelper()
    {
    }

    static void onPermissionResult(ScreenshotSavedDialog dialog, int requestCode, int grantResults[])
    {
        if (requestCode == 4 && PermissionUtils.verifyPermissions(grantResults))
        {
            dialog.exportImageToFile();
        }
    }

    static void requestPermissionAndSave(ScreenshotSavedDialog dialog)
    {
        if (PermissionUtils.hasSelfPermissions(dialog.getActivity(), storagePermissions))
        {
            dialog.exportImageToFile();
            return;
        } else
        {
            dialog.requestPermissions(storagePermissions, 4);
            return;
        }
    }
}
