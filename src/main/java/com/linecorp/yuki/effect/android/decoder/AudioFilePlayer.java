/*
 * Plays an audio file by pulling compressed samples from a MediaExtractor, decoding them with a
 * MediaCodec on a background thread, and writing the PCM to an AudioSink at roughly real-time
 * pace. open() stops any earlier thread, rebuilds the extractor, codec and sink configuration,
 * then starts the decode loop. pause, resume, seek and stop only set flags that the loop reads on
 * its next round. State changes go through StateHolder to whichever listeners are set. The loop
 * ends on output end of stream, a stop request, or 50 input rounds without non-empty output, and
 * then releases everything.
 */
package com.linecorp.yuki.effect.android.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioFilePlayer {
    @Keep
    public enum State {
        Stopped ,
        Prepare ,
        Buffering ,
        Playing ,
        Pause ,
        DecoderInitFail ;
    }

    public interface StateListener {
        void onStateChanged(final State state , final int playerId);
    }

    /**
     * The karaoke service's listener: state changes with the file's sample rate, and seeks in
     * milliseconds.
     */
    public interface PlayerListener {
        void onStatusChanged(final State state , final int sampleRate);
        void onSeek(final int millis);
    }

    private String sourcePath;
    private Context context;
    private MediaExtractor extractor = null;
    private MediaCodec codec = null;
    private int sampleRate;
    private int channelCount;
    private AudioSink audioSink = null;
    /**
     * Presentation time in microseconds of the last sample read from the extractor; it is reused
     * as the timestamp of the end-of-stream input buffer.
     */
    private long sampleTime;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private int inputBufferIndex = 0;

    /**
     * Written by caller threads and read by the decode thread on each round, hence volatile.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean paused = false;
    private volatile boolean seekRequested = false;
    /**
     * Set when a seek is carried out, so the next decoded chunk restarts the pacing clock from the
     * current time.
     */
    private boolean justSeeked = false;
    private int seekSeconds = 0;
    private int durationSeconds = 0;
    private long lastNotifiedPosition = 0;

    public boolean looping = false;
    /**
     * Loop limit; a value of 0 or less means unlimited looping.
     */
    private int loopCount = 0;
    /**
     * Incremented once per open(). start() zeroes it first, so it is 1 after a fresh start.
     */
    private int loopsDone = 0;

    /**
     * Speed factor that shortens (above 1) or stretches (below 1) the wait between chunks; the PCM
     * itself is written unchanged.
     */
    public float playbackRate = 1.0f;
    private int playerId = 0;
    public StateListener stateListener;
    public PlayerListener playerListener;
    /**
     * Handle of a native decoder for the native karaoke engine. This player decodes with MediaCodec
     * and feeds its sink, so the handle stays 0.
     */
    public long nativeDecoder;
    public boolean karaokeMode = false;
    /**
     * While false, decoding goes on but no PCM is written to the sink.
     */
    public boolean enabled = true;
    private StateHolder stateHolder;
    private int underrunCount = 0;
    private long lastTime = 0;
    private long dequeueFailCount = 0;
    private long decodedLength = 0;

    final class StateHolder {
        State state = State.Stopped;
        /**
         * Returns without storing the state when no listener is set, so the state only changes
         * while at least one listener exists. The decode loop compares against the stored value on
         * each chunk.
         */
        public void setState(final State state) {
            if( stateListener == null && playerListener == null ) {
                DebugLog.logError( "AudioFilePlayer" , "listener is empty" );
                return;
            }
            this.state = state;
            if( stateListener != null ) {
                stateListener.onStateChanged(this.state , playerId );
            }
            if( playerListener != null ) {
                playerListener.onStatusChanged(this.state , sampleRate );
            }
            if (this.state == State.Stopped) {
                if (AudioFilePlayer.this.playerId >= 0) {
                }
            }
        }
    }

    public AudioFilePlayer( Context context ,
                            AudioSink audioSink ,
                            String pathName,
                            int playerId ) {
        this.playerId = playerId;
        this.context = context;
        stateHolder = new StateHolder();
        // Runs before any listener can be set, so it only logs an error and the state keeps its
        // initial Stopped value.
        stateHolder.setState(State.Stopped);
        this.audioSink = audioSink;

        this.sourcePath = pathName;
        loopsDone = 0;

        // Opening starts the decode thread at once, so playback begins during construction.
        open( this.sourcePath );
    }

    /**
     * Makes a player that opens nothing until setSource and start are called.
     */
    public AudioFilePlayer( Context context ,
                            AudioSink audioSink ,
                            int playerId ) {
        this.playerId = playerId;
        this.context = context;
        stateHolder = new StateHolder();
        this.audioSink = audioSink;
    }

    public final void setSource(final String path) {
        this.sourcePath = path;
    }

    public final void start() {
        loopsDone = 0;
        open( this.sourcePath );
    }

    /**
     * The decode thread makes the seek on its next round.
     */
    public final void seekToSeconds(final int seconds) {
        seekSeconds = seconds;
        seekRequested = true;
        if( playerListener != null ) {
            playerListener.onSeek( seconds * 1000 );
        }
    }

    /**
     * Seeks to progress percent of the duration and returns the position in seconds.
     */
    public final int seekToProgress(final int progress) {
        // Integer arithmetic truncates. With a 245 s file, progress 40 gives 245 * 40 / 100 = 9800
        // / 100 = 98 s. The multiply happens first so small percentages are not lost to division.
        int seconds = durationSeconds * progress / 100;
        seekToSeconds( seconds );
        return seconds;
    }

    public final void reload() {
        // Restarts the file without resetting loopsDone, unlike start().
        open( this.sourcePath );
    }

    @Keep
    public void setListener(final StateListener listener) {
        this.stateListener = listener;
    }

    public void setListener(final PlayerListener listener) {
        this.playerListener = listener;
    }

    private void open(final String file) {
        // stop() joins the previous decode thread first, so the extractor and codec are never
        // rebuilt while that thread still uses them.
        stop();
        this.sourcePath = file;

        stateHolder.setState(State.Prepare);

        // This also releases the sink, which configureDecoder configures again for the new file's
        // rate and channel count.
        releaseResources();

        try {
            configureDecoder( sourcePath );
        }
        catch ( Exception e ) {
            // On failure no thread is started, and the player stays in DecoderInitFail until the
            // next open.
            releaseResources();
            stateHolder.setState( State.DecoderInitFail );
            e.printStackTrace();
            return;
        }

        // Cleared only after stop() has joined the old thread, so the new thread does not see the
        // earlier stop request.
        stopRequested = false;
        ++loopsDone;
        DebugLog.logDebug( "AudioFilePlayer" , "MediaDemuxer start with " + sourcePath );
        decodeThread = new Thread( new Runnable() {
            @Override
            public void run() {
                final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                boolean marchOut = false;
                // Each input round adds one to the counter and each non-empty output buffer resets
                // it to 0, so 50 rounds in a row without output end playback.
                final int noOutputLimit = 50;
                int noOutputCounter = 0;
                boolean isEOS = false;
                byte[] data = null;
                long chunkDurationUs = 0L;
                long currentTime = 0L;

                while( !marchOut && noOutputCounter < noOutputLimit && !stopRequested ) {
                    if( !isEOS ) {
                        // While paused, or while the sink reports Many, the thread sleeps 10 ms
                        // and skips both input and output. Once input has reached end of stream
                        // this branch is skipped, so pausing no longer holds back draining.
                        if( ( paused || audioSink.getBufferMode() == AudioSink.BufferMode.Many ) ) {
                            if( paused && stateHolder.state != State.Pause ) {
                                stateHolder.setState( State.Pause );
                            }
                            try {
                                Thread.sleep( 10 );
                            }
                            catch ( InterruptedException e ) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        else {
                            noOutputCounter++;

                            if( seekRequested ) {
                                seekRequested = false;
                                justSeeked = true;
                                // The codec is flushed before the extractor moves, so no input
                                // from the old position is decoded after the seek. The round then
                                // restarts before any output is dequeued. SEEK_TO_CLOSEST_SYNC can
                                // land away from the requested second.
                                codec.flush();
                                extractor.seekTo( seekSeconds * 1000L * 1000L , MediaExtractor.SEEK_TO_CLOSEST_SYNC );
                                DebugLog.logDebug( "AudioFilePlayer" , String.format( "[Karaoke][Seek] seekTo: %2d:%2d" , seekSeconds / 60 , seekSeconds % 60 ) );
                                continue;
                            }
                            else {
                                int bufIndex = codec.dequeueInputBuffer( 1000L );
                                inputBufferIndex = bufIndex;
                                if( bufIndex >= 0 ) {
                                    ByteBuffer buffer = inputBuffers[ bufIndex ];
                                    int size = extractor.readSampleData( buffer , 0 );

                                    // A negative size means the extractor has no more samples. The
                                    // buffer is then queued empty with the end-of-stream flag.
                                    if( size < 0 ) {
                                        DebugLog.logDebug( "AudioFilePlayer" , "input EOS" );
                                        isEOS = true;
                                        size = 0;
                                    }
                                    else {
                                        sampleTime = extractor.getSampleTime();
                                    }
                                    // When looping, restart from the beginning instead of signalling end of stream
                                    boolean canLoop = looping && ( loopCount <= 0 || ( loopCount > 0 && loopsDone < loopCount ) );
                                    // With loopCount at 0 or less, any looping player restarts
                                    // here. The seek target works out to durationSeconds * 0 / 100
                                    // = 0, so playback returns to the start.
                                    if( isEOS && canLoop ) {
                                        long ps = 0;
                                        seekRequested = true;
                                        seekSeconds = durationSeconds * (int)ps / 100;
                                        isEOS = false;
                                        continue;
                                    }
                                    else {
                                        codec.queueInputBuffer( bufIndex , 0 , size , sampleTime , isEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0 );
                                        if( !isEOS ) {
                                            extractor.advance();
                                        }
                                    }
                                }
                                else {
                                    DebugLog.logError( "AudioFilePlayer" , "inputBufIndex:" + bufIndex );
                                }
                            }
                        }
                    }

                    // Output is drained on every round, including after input end of stream; this
                    // is how the remaining decoded audio and the end flag come out.
                    int res = codec.dequeueOutputBuffer( bufferInfo , 1000L );
                    // The final output buffer carrying the flag is still written and released
                    // before the loop ends.
                    if( res >= 0 ) {
                        if( ( bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) != 0 ) {
                            marchOut = true;
                        }
                        if( bufferInfo.size > 0 ) {
                            noOutputCounter = 0;
                        }

                        ByteBuffer outBuf = outputBuffers[ res ];

                        // The array is reused while chunk sizes stay the same. The chunk duration
                        // assumes 16-bit PCM: 4096 bytes of stereo at 44100 Hz is 4096 / 4 = 1024
                        // frames, and 1024 / 44100 s is about 23219 us.
                        if( data == null || data.length != bufferInfo.size ) {
                            data = new byte[ bufferInfo.size ];
                            int bps = channelCount * 2;//16bit
                            chunkDurationUs = (long) ( ( ( data.length / (double) ( bps ) ) / sampleRate * 1000000.0 ) );
                        }

                        outBuf.get( data );
                        outBuf.clear();

                        if( data.length > 0 ) {
                            long systemTime = System.currentTimeMillis() * 1000;

                            // Entering Playing, including on resume from Pause, or finishing a
                            // seek restarts the pacing clock from now. Without this, time spent
                            // paused or seeking would be made up with a burst of unpaced writes.
                            if( stateHolder.state != State.Playing || justSeeked ) {
                                // reset underrun count
                                underrunCount = 0;
                                stateHolder.setState( State.Playing );
                                justSeeked = false;
                                currentTime = systemTime;
                            }
                            // currentTime is the scheduled end of the audio written so far. At
                            // rate 2.0 a 23219 us chunk advances it by 11609 us, and the thread
                            // sleeps for the gap between that schedule and the wall clock before
                            // writing.
                            long duration = (long) (chunkDurationUs * (1 / playbackRate));
                            currentTime += duration;
                            long sleepTimeUs =currentTime - systemTime;
                            long sleepTimeMs = sleepTimeUs / 1000;

                            try {
                                AudioSink.BufferMode bufferMode = audioSink.getBufferMode();
                                // Only the Many and Stable sink modes wait. In Few mode, chunks
                                // are written as soon as they are decoded.
                                if( sleepTimeMs > 0 && ( bufferMode == AudioSink.BufferMode.Many || bufferMode == AudioSink.BufferMode.Stable ) ) {
                                    Thread.sleep( sleepTimeMs );
                                }
                            }
                            catch ( InterruptedException e ) {
                                e.printStackTrace();
                            }

                            // A sample time smaller than the last recorded one means a seek or
                            // loop went backwards, so tracking restarts from 0.
                            if( lastNotifiedPosition > sampleTime ) {
                                lastNotifiedPosition = 0;
                            }
                            if( stateListener != null ) {
                                if( sampleTime - lastNotifiedPosition > 100000 ) {
                                    lastNotifiedPosition = sampleTime;
                                }
                            }

                            if( enabled ) {
                                audioSink.write( data , data.length );
                            }
                        }

                        // render is false because the PCM has already been copied out. Releasing
                        // the buffer lets the codec reuse it.
                        codec.releaseOutputBuffer( res , false );
                    }
                    else if( res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ) {
                        // The cached output array must be refreshed here, or later indices would
                        // point into stale buffers.
                        outputBuffers = codec.getOutputBuffers();
                    }
                    else if( res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ) {
                        final MediaFormat format = codec.getOutputFormat();
                        DebugLog.logDebug( "AudioFilePlayer" , "output format has changed to " + format );
                    }
                    else {
                        DebugLog.logDebug( "AudioFilePlayer" , "dequeueOutputBuffer returned " + res );
                    }

                    // Statistics are kept in microseconds. Bytes of successful output and failed
                    // dequeues are summed and reported once more than a second has passed;
                    // lastTime starts at 0, so the first check fires at once.
                    long nowTime = System.currentTimeMillis() * 1000;
                    int decodedSize = bufferInfo.size;
                    if( res >= 0 ) {
                        decodedLength += decodedSize;
                    }
                    else {
                        dequeueFailCount++;
                    }
                    long diff = nowTime - lastTime;
                    if( diff > 1000000 ) {
                        // Converts the window's bytes to seconds of audio: 176400 bytes at 44100
                        // Hz stereo is 176400 / (44100 * 2 * 2) = 1.0 s. The 0.9 check below
                        // compares against this value.
                        float decodedLen = decodedLength / ( sampleRate * 2f * channelCount ); //Bytes Per Second *2 is short

                        if( stateListener != null ){
                            if (decodedLen < 0.9f) {
                                if (underrunCount++ <= 3) {
                                    underrunCount = 0;
                                }
                            }
                            else {
                                underrunCount = 0;
                            }
                        }

                        DebugLog.logDebug( "AudioFilePlayer" , String.format( "[AQHCLog] decodedLen: %f sec per %f sec, dequeueFailCnt: %d" , decodedLen , diff / 1000f / 1000f, dequeueFailCount) );

                        dequeueFailCount = 0;
                        decodedLength = 0;
                        lastTime = nowTime;
                    }
                }

                DebugLog.logDebug( "AudioFilePlayer" , "stopping..." );
                // Runs on the decode thread itself, so the codec and extractor are released only
                // after the loop has stopped using them.
                releaseResources();
                stateHolder.setState( State.Stopped );
                stopRequested = true;

                if( noOutputCounter >= noOutputLimit ) {
                    DebugLog.logDebug( "AudioFilePlayer" , "AudioPlayer error : noOutputCounter is over limit" );
                }
                else {
                    DebugLog.logDebug( "AudioFilePlayer" , "AudioPlayer stop" );
                }
            }
        } );

        decodeThread.start();
    }

    /**
     * Only sets the flag that the decode thread reads; with no sink the call just logs.
     */
    public final void pause() {
        if( audioSink == null ) {
            DebugLog.logError( "AudioFilePlayer" , "AudioFileOut is empty" );
        }
        else {
            paused = true;
        }
    }

    public final void resume() {
        if( audioSink == null ) {
            DebugLog.logError( "AudioFilePlayer" , "AudioFileOut is empty" );
        }
        else {
            paused = false;
        }
    }

    /**
     * Blocks the caller until the decode loop sees stopRequested and finishes its cleanup. paused
     * is cleared so the next open starts unpaused, and synchronized keeps two callers from joining
     * and clearing decodeThread at the same time.
     */
    public final synchronized void stop() {
        stopRequested = true;
        paused = false;
        try {
            if( decodeThread != null ) {
                decodeThread.join();
                decodeThread = null;
                DebugLog.logDebug( "AudioFilePlayer" , "Decode thread is released successfully" );
            }
        }
        catch( InterruptedException e ) {
            e.printStackTrace();
        }
    }

    private Thread decodeThread;

    @SuppressWarnings("deprecation")
    private void configureDecoder( final String filePath ) throws IOException {
        extractor = new MediaExtractor();
        // Paths starting with / are read from the file system, as is any path when there is no
        // Context. Other paths are opened as assets, using the descriptor's offset and length
        // because an asset can sit inside a larger file.
        if( context == null || filePath.startsWith( "/" ) ) {
            DebugLog.logDebug( "AudioFilePlayer" , "Play from sdcard: " + filePath );
            extractor.setDataSource( filePath );
        }
        else {
            DebugLog.logDebug( "AudioFilePlayer" , "Play from asset: " + filePath );
            AssetFileDescriptor afd = context.getAssets().openFd( filePath );
            try {
                extractor.setDataSource( afd.getFileDescriptor() , afd.getStartOffset() , afd.getLength() );
            }
            finally {
                afd.close();
            }
        }

        boolean foundAudio = false;
        int audioTrack = -1;

        long duration = 0;
        String mime = null;
        MediaFormat format = null;
        // Picks the first track whose MIME type starts with audio. After the break, format and
        // mime keep that track's values.
        for( int i = 0; i < extractor.getTrackCount(); i++ ) {
            format = extractor.getTrackFormat( i );
            mime = format.getString( MediaFormat.KEY_MIME );

            if( mime != null && mime.startsWith( "audio" ) ) {
                foundAudio = true;
                audioTrack = i;
                duration = format.getLong( MediaFormat.KEY_DURATION );
                extractor.selectTrack( i );
                break;
            }
        }
        if( !foundAudio ) {
            throw new IOException( "No audio track !!!" );
        }

        // Truncates microseconds to whole seconds, so 245800000 us gives 245.
        durationSeconds = (int) ( duration / 1000 / 1000 );
        DebugLog.logDebug( "AudioFilePlayer" , "Time = " + durationSeconds/60 + ":" + durationSeconds%60 );
        DebugLog.logDebug( "AudioFilePlayer" , "Duration = " + duration );
        sampleRate = format.getInteger( MediaFormat.KEY_SAMPLE_RATE );
        channelCount = format.getInteger( MediaFormat.KEY_CHANNEL_COUNT );
        DebugLog.logDebug( "AudioFilePlayer" , "mime:" + mime );
        DebugLog.logDebug( "AudioFilePlayer" , "sampleRate:" + sampleRate + "  channelCnt:" + channelCount );
        // The sink is configured before the codec is created, so an exception thrown here also
        // ends in DecoderInitFail.
        audioSink.configure( sampleRate, channelCount);

        extractor.selectTrack( audioTrack );
        codec = MediaCodec.createDecoderByType( mime );
        // A null surface and flags of 0 configure a decoder. The deprecated buffer arrays taken
        // after start() are indexed by the dequeue results, hence the warning suppression.
        codec.configure( format , null , null , 0 );
        codec.start();
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
    }

    /**
     * The sink is released along with the decoder, so it has to be configured again before the
     * next write; configureDecoder does this.
     */
    private void releaseResources() {
        if( extractor != null ) {
            extractor.release();
        }

        if( codec != null ) {
            codec.release();
        }

        if( audioSink != null ) {
            audioSink.release();
        }
    }
}
