package com.netease.cc.videoedit;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the CC video-editing library (not available here). Trim, merge, add-audio and
 * cover work with Android's MediaExtractor, MediaMuxer and MediaMetadataRetriever (samples are
 * copied, not re-encoded). Audio mixing and transcoding need a decode/encode pipeline this
 * stand-in does not have: mixAudio answers -1 and transcoding reports onTranscodeFailed.
 */
public class TrimVideo {
    public interface TrimVideoListener {
        void onTranscodeCompleted(int errorCode);

        void onTranscodeFailed(Throwable throwable);

        void onTranscodeProgress(double progress);

        void onTranscodeCanceled();
    }

    private TrimVideoListener mListener;

    public void setListener(TrimVideoListener listener) {
        mListener = listener;
    }

    /** Copies [startSec, endSec] of input to output, times shifted to start at 0. 0 = ok, -1 = nothing in range. */
    public int trim(String input, String output, int startSec, int endSec) throws Exception {
        MediaExtractor ex = new MediaExtractor();
        MediaMuxer mux = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            ex.setDataSource(input);
            int[] map = addTracks(ex, mux, null);
            mux.start();
            // from the key frame at or before start, so the first frames decode
            ex.seekTo(startSec * 1000000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long first = ex.getSampleTime();
            long written = copy(ex, mux, map, first, endSec * 1000000L, -first);
            mux.stop();
            return written >= 0 ? 0 : -1;
        } finally {
            ex.release();
            mux.release();
        }
    }

    /** Joins the inputs one after another; the first input's tracks set the output's. */
    public boolean mergeVideoList(List<String> inputs, String output, int flag) throws Exception {
        MediaMuxer mux = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int[] outTracks = null;
        long offset = 0;
        try {
            for (String in : inputs) {
                MediaExtractor ex = new MediaExtractor();
                try {
                    ex.setDataSource(in);
                    int[] map;
                    if (outTracks == null) {
                        outTracks = map = addTracks(ex, mux, null);
                        mux.start();
                    } else {
                        map = matchTracks(ex, outTracks, inputs.get(0));
                    }
                    long last = copy(ex, mux, map, 0, Long.MAX_VALUE, offset);
                    offset = Math.max(offset, last + 33333);
                } finally {
                    ex.release();
                }
            }
            mux.stop();
            return outTracks != null;
        } finally {
            mux.release();
        }
    }

    /** The video tracks of video plus the audio of audio (cut at the video's end). 0 = ok. */
    public int addaudio(String video, String audio, String output) throws Exception {
        MediaExtractor vx = new MediaExtractor();
        MediaExtractor ax = new MediaExtractor();
        MediaMuxer mux = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            vx.setDataSource(video);
            ax.setDataSource(audio);
            int[] vmap = addTracks(vx, mux, "video/");
            int[] amap = addTracks(ax, mux, "audio/");
            mux.start();
            long end = copy(vx, mux, vmap, 0, Long.MAX_VALUE, 0);
            copy(ax, mux, amap, 0, end <= 0 ? Long.MAX_VALUE : end, 0);
            mux.stop();
            return 0;
        } finally {
            vx.release();
            ax.release();
            mux.release();
        }
    }

    public int mixAudio(JSONObject param) {
        return -1;
    }

    public boolean getCover(JSONObject param) throws Exception {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(param.getString("video_path"));
            Bitmap frame = r.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            double scale = param.optDouble("scale", 1);
            if (frame == null || scale <= 0) {
                return false;
            }
            Bitmap out = Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)),
                    Math.max(1, (int) (frame.getHeight() * scale)), true);
            try (OutputStream os = new FileOutputStream(param.getString("image_path"))) {
                return out.compress(param.optInt("mode") == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
            }
        } finally {
            r.release();
        }
    }

    public void transcodeVideoByMediaCodec(JSONObject param) {
        if (mListener != null) {
            mListener.onTranscodeFailed(new UnsupportedOperationException("transcoding is not available"));
        }
    }

    /** Adds (and selects) the tracks whose mime starts with prefix (all when null); map: input track to output track, -1 = skipped. */
    private static int[] addTracks(MediaExtractor ex, MediaMuxer mux, String prefix) {
        int[] map = new int[ex.getTrackCount()];
        for (int i = 0; i < map.length; i++) {
            MediaFormat f = ex.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            map[i] = -1;
            if (prefix == null || (mime != null && mime.startsWith(prefix))) {
                map[i] = mux.addTrack(f);
                ex.selectTrack(i);
            }
        }
        return map;
    }

    /** Maps a later input's tracks onto the first input's output tracks by track order and mime kind. */
    private static int[] matchTracks(MediaExtractor ex, int[] first, String firstPath) throws Exception {
        MediaExtractor f = new MediaExtractor();
        try {
            f.setDataSource(firstPath);
            int[] map = new int[ex.getTrackCount()];
            boolean[] used = new boolean[first.length];
            for (int i = 0; i < map.length; i++) {
                map[i] = -1;
                String kind = kind(ex.getTrackFormat(i));
                for (int j = 0; j < first.length; j++) {
                    if (!used[j] && first[j] >= 0 && kind.equals(kind(f.getTrackFormat(j)))) {
                        used[j] = true;
                        map[i] = first[j];
                        ex.selectTrack(i);
                        break;
                    }
                }
            }
            return map;
        } finally {
            f.release();
        }
    }

    private static String kind(MediaFormat f) {
        String mime = f.getString(MediaFormat.KEY_MIME);
        return mime == null ? "" : mime.substring(0, mime.indexOf('/') + 1);
    }

    /** Writes the selected samples timed in [fromUs, toUs] shifted by offsetUs; returns the last time written, -1 if none. */
    private static long copy(MediaExtractor ex, MediaMuxer mux, int[] map, long fromUs, long toUs, long offsetUs) {
        ByteBuffer buf = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = -1;
        while (true) {
            int track = ex.getSampleTrackIndex();
            if (track < 0) {
                break;
            }
            buf.clear();
            int size = ex.readSampleData(buf, 0);
            long time = ex.getSampleTime();
            if (size < 0 || time > toUs) {
                break;
            }
            if (time >= fromUs && map[track] >= 0) {
                info.set(0, size, Math.max(0, time + offsetUs), ex.getSampleFlags());
                mux.writeSampleData(map[track], buf, info);
                last = Math.max(last, info.presentationTimeUs);
            }
            if (!ex.advance()) {
                break;
            }
        }
        return last;
    }
}
