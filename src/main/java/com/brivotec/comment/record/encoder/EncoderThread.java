/*
 * Captures 16-bit mono PCM from the microphone, encodes it with a MediaCodec AAC-LC encoder and
 * writes each packet to the output stream behind a 7-byte ADTS header, giving a raw AAC stream.
 * The constructor sets up the recorder with echo cancellation, noise suppression and gain control
 * where available, then starts the codec and capture. As a result, run only loops feedCodec and
 * drainCodec until the thread is interrupted. It then queues end of stream and drains the last
 * packets. In finally, it releases the codec, effects and recorder and closes the stream, which
 * this class owns from construction on.
 */
package com.brivotec.comment.record.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.brivotec.utils.io.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class EncoderThread implements Runnable {
    private MediaCodec codec;
    private AudioRecord audioRecord;
    private int bufferSize;
    private OutputStream output;
    private final AudioRecorder.Builder builder;
    private AcousticEchoCanceler echoCanceler;
    private NoiseSuppressor suppressor;
    private AutomaticGainControl control;

    EncoderThread(OutputStream output, AudioRecorder.Builder config) throws IOException {
        this.builder = config;
        // Each read takes exactly this many bytes; the recorder itself gets ten times as much
        // buffer.
        bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // createAudioRecord runs before the try below, so its RuntimeException escapes unwrapped.
        this.audioRecord = createAudioRecord(bufferSize);
        this.output = output;

        // On a failure the codec, effects and recorder are released and the stream is closed
        // before the error is rethrown as IOException.
        try {
            this.codec = createEncoder(bufferSize);
            codec.start();
            audioRecord.startRecording();
        } catch (Exception e) {
            if (codec != null) {
                codec.release();
            }
            releaseEffects();
            audioRecord.release();
            IoUtils.closeQuietly(output);
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    private void releaseEffects() {
        if (echoCanceler != null) echoCanceler.release();
        if (suppressor != null) suppressor.release();
        if (control != null) control.release();
    }

    /**
     * 初始化 audioRecord
     */
    private AudioRecord createAudioRecord(int bufferSize) {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, builder.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 10);

        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new RuntimeException("Unable to initialize AudioRecord");
        }

        // Each effect is tied to the recorder's session; create may return null, and then that
        // effect stays off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && AcousticEchoCanceler.isAvailable()){
            echoCanceler = AcousticEchoCanceler.create(record.getAudioSessionId());
            if( echoCanceler !=null){
                echoCanceler.setEnabled(true);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && NoiseSuppressor.isAvailable()){
            suppressor = NoiseSuppressor.create(record.getAudioSessionId());
            if( suppressor != null){
                suppressor.setEnabled(true);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN  && AutomaticGainControl.isAvailable()){
            control = AutomaticGainControl.create(record.getAudioSessionId());
            if(control != null){
                control.setEnabled(true);
            }
        }

        return record;
    }

    private void drainCodec(
            MediaCodec codec,
            ByteBuffer[] buffers,
            MediaCodec.BufferInfo bufferInfo,
            OutputStream outputStream)
            throws IOException {
        int outputBufferIndex;
        do {
            // A zero timeout polls without blocking; the loop ends at the first
            // INFO_TRY_AGAIN_LATER.
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                buffers = codec.getOutputBuffers();
            } else if (outputBufferIndex >= 0) {
                ByteBuffer encodedData = buffers[outputBufferIndex];

                // Position and limit frame only the valid bytes of this packet.
                encodedData.position(bufferInfo.offset);
                encodedData.limit(bufferInfo.offset + bufferInfo.size);

                // Codec config data is skipped because the ADTS header already carries profile,
                // rate and channels; empty buffers are skipped too.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG && bufferInfo.size > 0) {
                    outputStream.write(adtsHeader(bufferInfo.size));

                    final byte[] array = new byte[encodedData.remaining()];
                    encodedData.get(array);
                    outputStream.write(array);
                }

                encodedData.clear();
                // Each dequeued buffer must go back to the codec, or the codec runs out of output
                // buffers and stalls.
                codec.releaseOutputBuffer(outputBufferIndex, false);
            }
        }
        while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER);
    }

    private boolean feedCodec(AudioRecord audioRecord, MediaCodec codec, ByteBuffer[] buffers, boolean isAlive) {
        byte[] buffer = new byte[bufferSize];
        int index = audioRecord.read(buffer, 0, buffer.length);

        boolean flag = false;
        // Only a read that filled the whole chunk counts; error codes and short reads leave flag
        // false, so nothing is queued and run skips draining this turn.
        if (index == AudioRecord.ERROR_INVALID_OPERATION || index == AudioRecord.ERROR_BAD_VALUE) {
            flag = false;
        } else if (index == bufferSize) {
            flag = true;
        } else if (index == bufferSize) {
            flag = true;
        }

        if (flag) {
            // Waits up to 10 ms for an input slot; if none frees up, this chunk is dropped, yet
            // true is still returned.
            int eofIndex = codec.dequeueInputBuffer(10 * 1000);
            if (eofIndex >= 0) {
                final ByteBuffer buff = buffers[eofIndex];
                buff.clear();
                buff.put(buffer);
                // isAlive is true for the running thread, so chunks go in with flags 0 and a
                // timestamp of 0; end of stream is queued separately in run.
                codec.queueInputBuffer(eofIndex, 0, index, 0, isAlive ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            return true;
        }

        return false;
    }

    private MediaCodec createEncoder(int bufferSize) throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.builder.sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.builder.channelCount);
        // The maximum input size equals the read size, so each chunk fits in one input buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.builder.bitRate);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return encoder;
        } catch (Exception e) {
            // The encoder is released before rethrowing, so a failed configure leaks no codec.
            encoder.release();
            throw new IOException(e);
        }
    }

    // Builds the 7-byte ADTS header for an AAC packet
    private byte[] adtsHeader(int packetLen) {
        // The 13-bit frame length counts header plus packet and spans bytes 3 to 5: for a 300-byte
        // packet it is 307, which gives byte 3 low bits 0, byte 4 = 38 and byte 5 = 127.
        int length = 7;
        int fullPacketLen = packetLen + length;
        byte[] header = new byte[length];

        header[0] = (byte) 0xFF;
        // Low nibble of the sync word, MPEG-4, layer 0 and no CRC.
        header[1] = (byte) 0xF1;
        // Profile bits 01 mean AAC LC, matching the encoder; index 4 then adds 0x10, giving 0x50.
        header[2] = (byte) 0x40;
        header[2] |= ((byte) builder.frequencyIndex << 2);
        header[2] |= ((byte) builder.channelCount >> 2);
        // A channel count of 1 puts 0x40 here, placing its low two bits at the top of byte 3.
        header[3] = (byte) ((builder.channelCount & 3) << 6 | (fullPacketLen >> 11) & 3);
        header[4] = (byte) ((fullPacketLen >> 3) & 0xFF);
        // The low 0x1F here and 0xFC in byte 6 set buffer fullness to 0x7FF, and byte 6's last two
        // bits mark one raw block per frame.
        header[5] = (byte) ((fullPacketLen & 7) << 5 | 0x1F);
        header[6] = (byte) 0xFC;

        return header;
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] buffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        try {
            // interrupted() clears the flag as it reads it, so the end-of-stream steps below run
            // with the thread no longer marked as interrupted.
            while (!Thread.interrupted()) {
                final boolean isAlive = Thread.currentThread().isAlive();
                final boolean feeded = feedCodec(audioRecord, codec, buffers, isAlive);
                if (feeded) {
                    outputBuffers = codec.getOutputBuffers();
                    drainCodec(codec, outputBuffers, bufferInfo, output);
                }
            }
            // Queue end of stream, then drain until the codec hands back its last packet.
            int eosIndex = codec.dequeueInputBuffer(10 * 1000);
            if (eosIndex >= 0) {
                codec.queueInputBuffer(eosIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                // bufferInfo keeps the flags of the last buffer dequeued, so polling repeats until
                // the end-of-stream packet has been handled.
                do {
                    outputBuffers = codec.getOutputBuffers();
                    drainCodec(codec, outputBuffers, bufferInfo, output);
                } while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stopping comes before releasing, and the stream is closed last, after every write.
            codec.stop();
            audioRecord.stop();

            codec.release();
            releaseEffects();
            audioRecord.release();

            IoUtils.closeQuietly(this.output);
        }
    }
}
