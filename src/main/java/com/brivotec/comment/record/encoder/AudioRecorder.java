/*
 * Records the microphone into a new AAC file under storageDir. prepare opens a time-stamped file
 * and starts an EncoderThread that writes to it; setCallback stops that thread, waits for it to
 * finish and reports the file path; release stops it and deletes the file. The thread and file
 * fields carry state between these calls, so each take runs prepare first and then one of the
 * other two.
 */
package com.brivotec.comment.record.encoder;

import android.content.Context;

import com.brivotec.audio.record.AudioRecorderBase;
import com.brivotec.audio.record.RecordCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class AudioRecorder extends AudioRecorderBase {
    private Builder config;
    private Thread thread;
    private File file;

    public static class Builder {
        protected int sampleRate = 44100;
        /**
         * In the ADTS sampling table, index 4 means 44100 Hz, so it has to change together with
         * sampleRate.
         */
        protected int frequencyIndex = 4;
        protected int channelCount = 1;

        protected Context context;

        protected int bitRate = 64 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public AudioRecorder build() {
            return new AudioRecorder(this.context, this);
        }
    }

    private AudioRecorder(Context context, Builder config) {
        super(context);
        this.config = config;
    }

    private OutputStream createOutputStream() {
        this.file = new File(storageDir, "mrcd_audio_record_" + System.currentTimeMillis() + ".aac");

        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("could not build OutputStream from file:" + this.file.getName(), e);
        }
    }

    @Override
    public void prepare() {
        super.prepare();

        // Any running encoder is interrupted before a new file is opened. If setup fails, the
        // error is logged, the file is deleted and thread stays null.
        try {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }

            // The EncoderThread constructor already opens the microphone and starts the codec, so
            // its failures land in the catch below and the new file is deleted.
            thread = new Thread(new EncoderThread(createOutputStream(),this.config));
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.file != null) {
                this.file.delete();
                this.file = null;
            }
        }
    }

    @Override
    public void setCallback(RecordCallback callback) {
        if (thread != null) {
            Thread encoder = thread;
            encoder.interrupt();
            thread = null;
            try {
                // Joining lets run finish draining and close the stream before the path is
                // reported; if this thread is interrupted while it waits, its interrupt flag is
                // restored.
                encoder.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // file is null when prepare failed or release ran, so no callback is made.
        if (callback != null && file != null) {
            callback.onRecordFinished(this.file.getPath());
        }
    }

    @Override
    public void release() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }

        if (this.file != null && this.file.exists()) {
            this.file.delete();
            this.file = null;
        }
    }
}
