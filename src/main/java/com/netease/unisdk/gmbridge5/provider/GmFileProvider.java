package com.netease.unisdk.gmbridge5.provider;

import androidx.core.content.FileProvider;

/**
 * Shares the bridge's image files (camera output, scaled uploads) under the authority
 * {@code <package>.gmbridge.fileprovider}; its paths are in res/xml/uni_gm_file_paths.xml.
 */
public class GmFileProvider extends FileProvider {
}
