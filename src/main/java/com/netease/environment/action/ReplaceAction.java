/*
 * Masks offensive spans of a text. Regex patterns from RegexGetter are run over the format string,
 * and the matched positions are applied to the same indices of the source string. Each contiguous
 * run of matched positions becomes one copy of the SdkData replacement text. The outcome is
 * returned as a JSON string built by JsonUtils, with a status code and an R_ tag. Thread
 * interruption between steps is reported as a time-out result.
 */
package com.netease.environment.action;

import android.content.Context;

import com.netease.environment.config.LogConfig;
import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;
import com.netease.environment.utils.JsonUtils;
import com.netease.environment.utils.LogUtils;
import com.netease.environment.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceAction {

    private static final String TAG = ReplaceAction.class.getSimpleName();

    /**
     * Requires source and format to be of equal length after optional normalization, so each index
     * in format lines up with the same index in source. The length check runs before the try
     * block, so anything it throws is not turned into an exception result.
     */
    public static String ReplaceWordsFast(Context context, String source, String format) {
        // get the normalized data
        if(SdkData.getNormalize()) {
            source = UnicodeUtils.normalize(source);
        }
        // check the parameters
        if(source.length() != format.length()) {
            LogUtils.info(TAG, "source length:" + source.length() + " format length:" + format.length());
            return JsonUtils.getResultJsonString(
                    100, "param illegal",
                    "-1", "R_1"
            );
        }
        try {
            // start fast replace mode
            LogUtils.info(TAG, "replace words fast mode");
            // Thread.interrupted() also clears the flag, so a caller can interrupt this thread to
            // end a slow run and get an R_6 time-out result.
            if(Thread.interrupted()) {
                return JsonUtils.getResultJsonString(
                        100, "time out",
                        "-1", "R_6"
                );
            }

            // initialize the hit-map
            Map<String, Pattern> regexs = RegexGetter.getReplacePatternMap(context);
            int formatLength = format.length();
            // Holds one flag per index: 0 means untouched, and 1 means at least one pattern
            // covered it. Overlapping matches from different patterns simply set the same 1 again.
            int[] hitTmp = new int[formatLength];
            List<String> hitRegIds = new ArrayList<String>();

            for(Map.Entry<String, Pattern> entry : regexs.entrySet()) {
                String regId = entry.getKey();
                Pattern currentPattern = entry.getValue();

                // match the data with the pattern
                Matcher m = currentPattern.matcher(format);
                boolean hit = false;
                while(m.find()) {
                    hit = true;
                    int start = m.start();
                    int end = m.end();
                    String matchStr = m.group();

                    LogUtils.info(TAG, "the regex " +  regId + " matches " + matchStr
                            + " at " + start + " to " + end);

                    // set the hit-map only for a valid match range
                    if(start >= 0 && end > start && formatLength >= end) {
                        for(int i=start;i<end;i++) {
                            hitTmp[i] = 1;
                        }
                    }

                    if(Thread.interrupted()) {
                        return JsonUtils.getResultJsonString(
                                100, "time out",
                                "-1", "R_2"
                        );
                    }
                }
                // Each pattern id is added once, however many matches it found.
                if(hit) {
                    hitRegIds.add(regId);
                }
            }

            // build result
            StringBuilder tmpResult = new StringBuilder();
            // For format hits 0,0,1,1,1,0, this emits source[0], source[1], a single replacement
            // for indices 2 to 4, then source[5].
            int lastState = 0;
            for(int pos=0;pos<formatLength;pos++) {
                // keep chars that are not hit, collapse each hit run into one replacement
                if(hitTmp[pos] == 0) {
                    tmpResult.append(source.charAt(pos));
                } else if(hitTmp[pos] == 1) {
                    if(lastState == 0) {
                        tmpResult.append(SdkData.getReplaceData());
                    }
                }
                lastState = hitTmp[pos];
            }
            String result = tmpResult.toString();

            // analyze the result
            if(!source.equals(result)) {
                return JsonUtils.getResultJsonString(
                        206, result,
                        hitRegIds, "R_3"
                );
            } else {
                return JsonUtils.getResultJsonString(
                        200, "pass",
                        "-1", "R_4"
                );
            }
        } catch (Exception e) {
            // Any failure inside the try, including pattern loading, is logged and returned as an
            // R_5 exception JSON instead of being thrown.
            LogConfig.saveExceptionLog(e, "fast");
            LogUtils.error(TAG, "exception when run in replace words fast mode");
            LogUtils.info(TAG, e.toString());

            return JsonUtils.getExceptionJsonString(e, "R_5");
        }
    }

}
