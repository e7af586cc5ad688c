/*
 * Supplies the audio-specific behaviour of the shared channel decoder: it decodes AAC, accepts
 * every packet, and reports itself as neither video nor playing video. The codec is first
 * configured with a default 16000 Hz mono format. The real sample rate and channel count are read
 * later from the output format the decoder reports, so they stay zero until onOutputFormatChanged
 * runs. decodedBuffers, mBytePerFrame and mute are not read in this class. The first decoded frame
 * is reported to the event listener with the channel key and UI index.
 */
package com.linecorp.yuki.live.android.decoder;

import android.media.MediaFormat;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.decoder.packet.PacketQueue;
import com.linecorp.yuki.live.android.model.ChannelParam;

@Keep
public abstract class BaseAudioDecoder extends BaseDecoder {

    protected static final String LOG_TAG = "AudioDecoder";

    //サポートするByte per frame
    protected int mBytePerFrame = 2;

    //デコード済みフレームのバッファ
    protected byte[][] decodedBuffers;

    //デコーダーから取得したサンプリングレート
    protected int sampleRate;

    //デコーダーから取得したオーディオチャンネル数
    protected int channelCount;

    //mutedかどうか
    protected boolean mute = false;

    //デフォルトのサンプリングレート
    private int DEFAULT_SAMPLING_RATE = 16000;

    //デフォルトのchannel: 1
    private int DEFAULT_CHANNEL_COUNT = 1;

    public BaseAudioDecoder(ChannelParam channelParam, PacketQueue packetQueue) {
        super(channelParam, packetQueue);
    }

    @Override
    protected String getDecoderMimeType() {
        return MediaFormat.MIMETYPE_AUDIO_AAC;
    }

    @Override
    protected long getLastRenderFramePtsUs() {
        // Returns the field held by BaseDecoder as it is.
        return mLastRenderFramePtsUs;
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    @Override
    protected boolean isPlayVideo() {
        return false;
    }

    @Override
    protected boolean isAcceptablePacket(byte[] input, int inputLength) {
        // No audio packet is ever rejected at this check.
        return true; // audioの場合はcheckしないのでtrueをreturn
    }

    @Override
    protected void initDecoder(int index) {
        // デフォルトのサンプリングレートとchannel数でデコーダーを構成する
        final MediaFormat existingFormat = MediaFormat.createAudioFormat(getDecoderMimeType(), DEFAULT_SAMPLING_RATE, DEFAULT_CHANNEL_COUNT);
        // A null surface, null crypto and flags 0 set the codec up as a decoder that writes to
        // buffers. The index argument is not used.
        mDecoder.configure(existingFormat, null, null, 0);
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat newFormat) {
        DebugLog.logDebug(LOG_TAG, "[MultiChannelLog] OutputFormat changed. - prepare AudioTrack");
        // These replace the defaults used in initDecoder; until this callback arrives, both fields
        // are still zero.
        sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    @Override
    protected void onFirstFrameDecoded() {
        // Skips the notification when no listener is set.
        if (mDecodingEventListener != null) mDecodingEventListener.onFirstAudioFrameDecoded(mChannelKey, mUIIndex);
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
