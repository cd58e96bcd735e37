package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs report files into zips and keeps which zips are being uploaded, so none is sent twice at
 * once.
 */
public class ZipProxy {
    private static ZipProxy sZipProxy = null;
    private final Set<String> mUploading = new HashSet<String>();

    public static synchronized ZipProxy getInstance() {
        if (null == sZipProxy) {
            sZipProxy = new ZipProxy();
        }
        return sZipProxy;
    }

    /**
     * Writes each file (its text, else the file at its path) as an entry named after it. A path
     * that cannot be read is left out.
     */
    public boolean zip(String zipFileName, List<NTAssociatedFile> files) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName))) {
            for (NTAssociatedFile file : files) {
                if (null != file.getContent()) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    out.write(file.getContent().getBytes(StandardCharsets.UTF_8));
                } else if (null != file.getPath() && new File(file.getPath()).isFile()) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file.getPath())) {
                        in.transferTo(out);
                    }
                } else {
                    LogUtils.i("trace", "ZipProxy [zip] no content for " + file.getName());
                    continue;
                }
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            LogUtils.i("trace", "ZipProxy [zip] Exception=" + e);
            new File(zipFileName).delete();
            return false;
        }
    }

    /**
     * Returns false when the zip is already being uploaded.
     */
    public synchronized boolean startUpload(String zipFileName) {
        return mUploading.add(zipFileName);
    }

    /**
     * The upload of the zip has been answered: it may be sent again (if it is still there).
     */
    public synchronized void changeZipUploadStatus(String zipFileName) {
        mUploading.remove(zipFileName);
    }
}
