/*
 * Gathers the integer constants shared by the live streaming code: instance ids, frame rates,
 * bitrates, sample rates, channel counts, capture sources, and the session status, error, close
 * reason and play event codes. Each code group has a convert method, a switch that turns a value
 * back into its constant's name for logging. Unmatched values fall to a default name that differs
 * per group; for SessionStatus and CloseReason that default equals a real constant's name.
 */
package com.linecorp.yuki.live.android;

import androidx.annotation.Keep;

@Keep
public class YukiLiveConstants {
    public final static int kCollaboChannelStartIndex = 0;
    public final static int kPlayerChannelStartIndex = 100000;
    /**
     * Derived from the collabo start index, so both are 0 and PLAY_INSTANCE_ID is 1. Changing
     * kCollaboChannelStartIndex moves both ids.
     */
    public final static int LIVE_INSTANCE_ID = kCollaboChannelStartIndex;
    public final static int PLAY_INSTANCE_ID = LIVE_INSTANCE_ID + 1;

    public final static int kDefaultKeyFrameInterval = 1000;
    public final static int kDefaultFps = 30;
    public final static int kLowFps = 15;
    public final static int kFLevelFps = 10;

    // video bit rate
    public final static int kVideoBitrate96p = 50000;
    /**
     * 144p and 180p share 100000, so a bitrate alone cannot tell which of the two was chosen.
     */
    public final static int kVideoBitrate144p = 100000;
    public final static int kVideoBitrate180p = 100000;
    public final static int kVideoBitrate240p = 300000;
    public final static int kVideoBitrate360p = 400000;
    public final static int kVideoBitrate480p = 640000;
    public final static int kVideoBitrate540p = 800000;
    public final static int kVideoBitrate720p = 1500000;

    // audio bit rate
    public final static int kAudioBitrate = 64000;
    public final static int kAudioBitrate8K = 8000;
    public final static int kAudioBitrate16K = 16000;
    public final static int kAudioBitrate32K = 32000;
    public final static int kAudioBitrate48K = 48000;
    public final static int kAudioBitrate64K = 64000;
    public final static int kAudioBitrate80K = 80000;
    public final static int kAudioBitrate96K = 96000;
    public final static int kAudioBitrate128K = 128000;

    // audio sample rate
    public final static int kAudioSampleRateLow = 22050;
    public final static int kAudioSampleRateHigh = 44100;

    // audio channel
    public final static int kAudioChannelCountMono = 1;
    public final static int kAudioChannelCountStereo = 2;

    // capture source
    public final static int kAudioSource = 1;
    public final static int kVideoSource = 2;

    // current stream status
    @Keep
    public static class SessionStatus {
        /**
         * Seven consecutive states, 0 through 6.
         */
        public final static int kNone = 0;
        public final static int kConnecting = 1;
        public final static int kConnected = 2;
        public final static int kSessionStarted = 3;
        public final static int kSessionRecovering = 4;
        public final static int kSessionEnded = 5;
        public final static int kClosed = 6;

        /**
         * An unknown value returns "kNone", the same text as a real kNone, so a logged "kNone"
         * does not prove the value was 0. Case labels must all differ, so a new constant that
         * reuses a value will not compile here.
         */
        public static String convert(int value) {
            String ret;

            switch (value) {
                case kNone:
                    ret = "kNone";
                    break;
                case kConnecting:
                    ret = "kConnecting";
                    break;
                case kConnected:
                    ret = "kConnected";
                    break;
                case kSessionStarted:
                    ret = "kSessionStarted";
                    break;
                case kSessionRecovering:
                    ret = "kSessionRecovering";
                    break;
                case kSessionEnded:
                    ret = "kSessionEnded";
                    break;
                case kClosed:
                    ret = "kClosed";
                    break;
                default:
                    ret = "kNone";
                    break;
            }

            return ret;
        }
    }

    // ErrorCode
    // 0 as success, negative as error, positive as some possible potential status codes
    @Keep
    public static class ErrorCode {
        /**
         * kSuccess is 0, and the transport and session failures run from -1 to -20 with no gaps.
         */
        public static final int kSuccess = 0;
        public static final int kDnsFail = -1;
        public static final int kConnFail = -2;
        public static final int kRecvFail = -3;
        public static final int kSendFail = -4;
        public static final int kKickout = -5;
        public static final int kOutOfMemory = -6;
        public static final int kInvalidParameter = -7;
        public static final int kConnTimeout = -8;
        public static final int kProtocolError = -9;
        public static final int kEndOfFile = -10;
        public static final int kHealthCheck = -11;
        public static final int kReadError = -12;
        public static final int kSendTimeout = -13;
        public static final int kRecvTimeout = -14;
        public static final int kInsufficientStorage = -15;
        public static final int kServerAuthFail = -16;
        public static final int kInternalError = -17;
        public static final int kHandshakeFail = -18;
        public static final int kRecoveryFail = -19;
        public static final int kMediaRecvTimeout = -20;

        public static final int kUnknown = -200;    //Ambiguous error

        /**
         * The credential errors sit apart at -1001 and -1002.
         */
        public static final int kInvalidUserId = -1001;
        public static final int kInvalidPwd = -1002;

        /**
         * This code and the two below are positive, which by the rule above makes them status
         * codes rather than errors.
         */
        public static final int kUnexpectedError = 335544539;

        public static final int kHLS = 0x000001fd;
        public static final int E_HTTP_HEADERS_MULTIPLE_CONTENT_LENGTH = 346;

        /**
         * Every ErrorCode constant has a case. Unmatched codes give "kReasonUnknown", the same
         * text CloseReason.convert returns, so such a log line does not show which table it came
         * from. A new constant that reuses an existing value will not compile as a case label
         * here.
         */
        public static String convert(int error) {
            String errString;

            switch (error) {
                case kSuccess:
                    errString = "kSuccess";
                    break;
                case kDnsFail:
                    errString = "kDnsFail";
                    break;
                case kConnFail:
                    errString = "kConnFail";
                    break;
                case kRecvFail:
                    errString = "kRecvFail";
                    break;
                case kSendFail:
                    errString = "kSendFail";
                    break;
                case kKickout:
                    errString = "kKickout";
                    break;
                case kOutOfMemory:
                    errString = "kOutOfMemory";
                    break;
                case kInvalidParameter:
                    errString = "kInvalidParameter";
                    break;
                case kConnTimeout:
                    errString = "kConnTimeout";
                    break;
                case kProtocolError:
                    errString = "kProtocolError";
                    break;
                case kEndOfFile:
                    errString = "kEndOfFile";
                    break;
                case kHealthCheck:
                    errString = "kHealthCheck";
                    break;
                case kReadError:
                    errString = "kReadError";
                    break;
                case kSendTimeout:
                    errString = "kSendTimeout";
                    break;
                case kRecvTimeout:
                    errString = "kRecvTimeout";
                    break;
                case kInsufficientStorage:
                    errString = "kInsufficientStorage";
                    break;
                case kServerAuthFail:
                    errString = "kServerAuthFail";
                    break;
                case kInternalError:
                    errString = "kInternalError";
                    break;
                case kHandshakeFail:
                    errString = "kHandshakeFail";
                    break;
                case kRecoveryFail:
                    errString = "kRecoveryFail";
                    break;
                case kMediaRecvTimeout:
                    errString = "kMediaRecvTimeout";
                    break;
                case kUnknown:
                    errString = "kUnknown";
                    break;
                case kInvalidUserId:
                    errString = "kInvalidUserId";
                    break;
                case kInvalidPwd:
                    errString = "kInvalidPwd";
                    break;
                case kUnexpectedError:
                    errString = "kUnexpectedError";
                    break;
                case kHLS:
                    errString = "kHLS";
                    break;
                case E_HTTP_HEADERS_MULTIPLE_CONTENT_LENGTH:
                    errString = "E_HTTP_HEADERS_MULTIPLE_CONTENT_LENGTH";
                    break;
                default:
                    errString = "kReasonUnknown";
                    break;
            }

            return errString;
        }
    }

    // CloseReason
    @Keep
    public static class CloseReason {
        /**
         * Close reasons run from 0 through 4.
         */
        public static final int kReasonUserEnd = 0;
        public static final int kReasonNetworkError = 1;
        public static final int kReasonInterrupt = 2;
        public static final int kReasonUnknown = 3;
        public static final int kReasonHLS = 4;

        /**
         * kReasonUnknown (3) and any unmatched value both give "kReasonUnknown", so the log cannot
         * tell them apart.
         */
        public static String convert(int reason) {
            String reasonStr;

            switch (reason) {
                case kReasonUserEnd:
                    reasonStr = "kReasonUserEnd";
                    break;
                case kReasonNetworkError:
                    reasonStr = "kReasonNetworkError";
                    break;
                case kReasonInterrupt:
                    reasonStr = "kReasonInterrupt";
                    break;
                case kReasonUnknown:
                    reasonStr = "kReasonUnknown";
                    break;
                case kReasonHLS:
                    reasonStr = "kReasonHLS";
                    break;
                default:
                    reasonStr = "kReasonUnknown";
                    break;
            }

            return reasonStr;
        }
    }

    @Keep
    public static class ChannelPlayEvent {
        /**
         * Events 0 to 2, plus kDecodingError at 100.
         */
        public static final int kVideoFirstFrameRender = 0;
        public static final int kPlaying = 1;
        public static final int kStopped = 2;
        public static final int kDecodingError = 100;

        /**
         * Unmatched values give "kEventUnknown", which is no constant's name, so it always marks a
         * value outside this table.
         */
        public static String convert(int event) {
            String eventName;

            switch (event) {
                case kVideoFirstFrameRender:
                    eventName = "kVideoFirstFrameRender";
                    break;

                case kPlaying:
                    eventName = "kPlaying";
                    break;

                case kStopped:
                    eventName = "kStopped";
                    break;

                case kDecodingError:
                    eventName = "kDecodingError";
                    break;

                default:
                    eventName = "kEventUnknown";
                    break;
            }

            return eventName;
        }
    }
}
