package com.linecorp.videoplayer.media;

/**
 * Return codes of the PacketVideo multimedia framework that older MediaPlayer builds pass as the
 * "extra" value of an error; valueOf maps such a value back to its name.
 */
public enum PvmfReturnCodes {
    PVMFSuccess(1),
    PVMFPending(0),
    PVMFNotSet(2),
    PVMFFailure(-1),
    PVMFErrCancelled(-2),
    PVMFErrNoMemory(-3),
    PVMFErrNotSupported(-4),
    PVMFErrArgument(-5),
    PVMFErrBadHandle(-6),
    PVMFErrAlreadyExists(-7),
    PVMFErrBusy(-8),
    PVMFErrNotReady(-9),
    PVMFErrCorrupt(-10),
    PVMFErrTimeout(-11),
    PVMFErrOverflow(-12),
    PVMFErrUnderflow(-13),
    PVMFErrInvalidState(-14),
    PVMFErrNoResources(-15),
    PVMFErrResourceConfiguration(-16),
    PVMFErrResource(-17),
    PVMFErrProcessing(-18),
    PVMFErrPortProcessing(-19),
    PVMFErrAccessDenied(-20),
    PVMFErrLicenseRequired(-21),
    PVMFErrLicenseRequiredPreviewAvailable(-22),
    PVMFErrContentTooLarge(-23),
    PVMFErrMaxReached(-24),
    PVMFLowDiskSpace(-25),
    PVMFErrHTTPAuthenticationRequired(-26),
    PVMFErrCallbackHasBecomeInvalid(-27),
    PVMFErrCallbackClockStopped(-28),
    PVMFErrReleaseMetadataValueNotDone(-29),
    PVMFErrRedirect(-30),
    PVMFErrNotImplemented(-31),
    PVMFErrDrmLicenseNotFound(-32),
    PVMFErrDrmLicenseExpired(-33),
    PVMFErrDrmLicenseNotYetValid(-34),
    PVMFErrDrmInsufficientRightsForCurrentRequest(-35),
    PVMFErrDrmCryptoError(-36),
    PVMFErrContentInvalidForProgressivePlayback(-37);

    private final int code;

    PvmfReturnCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for a value that is no PVMF return code.
     */
    public static PvmfReturnCodes valueOf(int code) {
        for (PvmfReturnCodes value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
