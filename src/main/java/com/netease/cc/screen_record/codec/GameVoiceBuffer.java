package com.netease.cc.screen_record.codec;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PCM ring buffer the game pushes its voice into; ScreenRecorder reads it as the audio track.
 * When full, the oldest bytes are overwritten. Debug mode copies what is pushed and what is read
 * to two files.
 */
public class GameVoiceBuffer {
    private byte[] mBuf;
    private int mRead;
    private int mSize;
    private FileOutputStream mPushOut;
    private FileOutputStream mPollOut;

    /** 0 when the format is usable (16-bit PCM, mono or stereo), else -1. */
    public synchronized int init(int sampleRate, int channels, int bitsPerSample) {
        if (sampleRate <= 0 || channels < 1 || channels > 2 || bitsPerSample != 16) {
            return -1;
        }
        // two seconds of audio
        mBuf = new byte[sampleRate * channels * 2 * 2];
        mRead = 0;
        mSize = 0;
        return 0;
    }

    public synchronized void pushGameVoiceBufferData(byte[] data, int length) {
        if (mBuf == null || data == null) {
            return;
        }
        length = Math.min(length, data.length);
        write(mPushOut, data, 0, length);
        for (int i = Math.max(0, length - mBuf.length); i < length; i++) {
            mBuf[(mRead + mSize) % mBuf.length] = data[i];
            if (mSize == mBuf.length) {
                mRead = (mRead + 1) % mBuf.length;
            } else {
                mSize++;
            }
        }
    }

    /** Copies up to len buffered bytes into dst; returns the count. */
    public synchronized int read(byte[] dst, int len) {
        if (mBuf == null) {
            return 0;
        }
        int n = Math.min(Math.min(len, dst.length), mSize);
        for (int i = 0; i < n; i++) {
            dst[i] = mBuf[(mRead + i) % mBuf.length];
        }
        mRead = (mRead + n) % mBuf.length;
        mSize -= n;
        write(mPollOut, dst, 0, n);
        return n;
    }

    public synchronized void enableDebug(boolean enable, String pushPath, String pollPath) {
        closeDebug();
        if (enable) {
            mPushOut = open(pushPath);
            mPollOut = open(pollPath);
        }
    }

    public synchronized void release() {
        mRead = 0;
        mSize = 0;
        closeDebug();
    }

    private void closeDebug() {
        try {
            if (mPushOut != null) mPushOut.close();
            if (mPollOut != null) mPollOut.close();
        } catch (IOException ignored) {
        }
        mPushOut = null;
        mPollOut = null;
    }

    private static FileOutputStream open(String path) {
        try {
            return new FileOutputStream(path, true);
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(FileOutputStream out, byte[] data, int off, int len) {
        try {
            if (out != null && len > 0) out.write(data, off, len);
        } catch (IOException ignored) {
        }
    }
}
