/*
 * Output end for decoded PCM. AudioFilePlayer configures it per file, writes chunks to it, and
 * reads its BufferMode to decide whether to wait or hold back input.
 */
package com.linecorp.yuki.effect.android.decoder;

public interface AudioSink {
    enum BufferMode {
        Many( "Many" ) ,
        Stable( "Stable" ) ,
        Few( "Few" );

        private final String label;

        BufferMode( String displayName ) {
            this.label = displayName;
        }
    }

    void configure(final int sampleRate , final int numOfChannels );
    void write(final byte[] audioData, final int size);
    void release();
    BufferMode getBufferMode();
}
