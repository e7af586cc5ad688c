/*
 * Callbacks that decoders and ChannelDecoder use to report first frames, errors, size changes,
 * decoded audio, buffering completion, dequeues and releases.
 */
package com.linecorp.yuki.live.android.decoder;

public interface DecodingEventListener {
    void onFirstVideoFrameDecoded(int channelKey, int extraInfo);
    void onFirstAudioFrameDecoded(int uiIndex, int type);
    void onDecoderError(int channelKey, int errorCode, int method, String errorMsg, boolean isDecoderException);
    void onLastFrameRendered(int channelKey, int type);
    void onVideoSizeChanged(int uiIndex, int w, int h);
    void onAudioDecoded( String udid,
            byte[] payload,
            int samplesRead,
            int frequency,
            int channelCount
    );
    void onNeedToRestartReceiving(int uiIndex);
    void onBufferingFinished(int uiIndex);
    void onDecoderDequeue(int uiIndex);
    void onDecoderReleased(int uiIndex, int type);
}
