package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

/**
 * Gives the TikTok app read access to a shared video (authority
 * {@code <package>.unidouyin.fileprovider}, paths in res/xml/unidouyin_file_paths.xml).
 */
public class UniDouYinFileProvider extends FileProvider {
}
