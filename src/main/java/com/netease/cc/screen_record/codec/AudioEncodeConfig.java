package com.netease.cc.screen_record.codec;

/**
 * Audio encoder settings for ScreenRecorder. useGameVoice takes the PCM from the game's voice
 * buffer instead of the microphone. The AAC profile is always LC (the one every Android AAC encoder has).
 */
public class AudioEncodeConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    final boolean useGameVoice;

    public AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate, int channelCount,
                             int profile, boolean useGameVoice) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.useGameVoice = useGameVoice;
    }
}
