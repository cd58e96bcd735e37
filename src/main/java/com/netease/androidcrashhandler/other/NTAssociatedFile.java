package com.netease.androidcrashhandler.other;

/**
 * One file of a report: its name in the zip, and either its text or the path it is read from,
 * with an optional feature tag.
 */
public class NTAssociatedFile {
    private final String mName;
    private final String mContent;
    private final String mPath;
    private final String mFeature;

    public NTAssociatedFile(String name, String content, String path, String feature) {
        mName = name;
        mContent = content;
        mPath = path;
        mFeature = feature;
    }

    public String getName() {
        return mName;
    }

    public String getContent() {
        return mContent;
    }

    public String getPath() {
        return mPath;
    }

    public String getFeature() {
        return mFeature;
    }
}
