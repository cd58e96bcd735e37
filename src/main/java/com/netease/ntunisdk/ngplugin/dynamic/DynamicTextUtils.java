/*
 * Network and file helpers behind the dynamic text cache. They choose and decrypt the text server
 * domain and fetch a small {data:{hash,url}} descriptor. They download a JSON object keyed by
 * language into a directory named after the hash, one <lang>.txt file per language, and read one
 * language file back into TextCache.textHashMap. Downloads go only to hosts that pass
 * checkDomainPrefix, and any language file whose canonical path falls outside the hash directory
 * is skipped. A cache file that fails to read or parse causes its whole directory to be deleted,
 * which forces a fresh download.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.net.Uri;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.AesUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicTextUtils {

    /**
     * 获取动态语言配置域名
     * @return 解密后的域名
     */
    public static String getTextServerDomain() {
        // Setting that points the text requests at another server (e.g. http://127.0.0.1:port).
        String local = System.getProperty(PluginConstant.TEXT_SERVER_DOMAIN_PROPERTY);
        // An empty property counts as unset and falls through to the flag-based choice, so
        // decryption is skipped only for a non-empty override.
        if (local != null && !local.isEmpty()) {
            return local;
        }

        // The oversea domain is the default, used for any flag other than "0" or "9".
        String encryptedDomain = PluginConstant.TEXT_SERVER_NOAH_OVERSEA_DOMAIN;
        // TEXT_SERVER_FLAG is a non-final static, so the chosen domain follows its value at the
        // time of each call.
        if (PluginConstant.TEXT_SERVER_FLAG.equals("0")) {
            encryptedDomain = PluginConstant.TEXT_SERVER_NOAH_NATIONAL_DOMAIN;
        } else if (PluginConstant.TEXT_SERVER_FLAG.equals("9")) {
            encryptedDomain = PluginConstant.TEXT_SERVER_MPAY_OVERSEA_DOMAIN;
        }
        String domain = AesUtils.decrypt(encryptedDomain, PluginConstant.TEXT_SERVER_DOMAIN_KEY);
        PluginLogger.detail("the dynamic text domain: " + domain);
        return domain;
    }

    /**
     * 获取文案的hash地址，此方法通过网络请求获取，如失败则本地将不会进行覆盖
     *
     * @param storeUrl 文案的网络地址，一般由地址前缀及语种后缀组合而成
     * @return 返回hash及下载地址
     * @throws IOException   网络请求错误
     * @throws JSONException json解析错误
     */
    public static List<String> fetchRemoteHash(String storeUrl) throws IOException, JSONException {
        // On success the list holds exactly two entries, hash at index 0 and download url at index
        // 1. Any failure throws instead of returning a partial list.
        List<String> result = new ArrayList<>();
        BufferedReader buffer = null;
        try {
            URL url = new URL(storeUrl);
            StringBuffer sb = new StringBuffer();
            URLConnection connection = url.openConnection();
            // A connect or read that exceeds 3 seconds surfaces to the caller as an IOException.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            buffer = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line = "";
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
            // Lines are joined without separators, so the response must be JSON that does not
            // depend on line breaks.
            //解析网络请求数据
            JSONObject object = new JSONObject(new String(sb));
            // A missing "data", "hash" or "url" throws JSONException. For example
            // {"data":{"hash":"ab12","url":"u"}} yields ["ab12", "u"].
            JSONObject dataObj = object.getJSONObject(PluginConstant.TEXT_NAME_SPACE);
            String hash = dataObj.getString(PluginConstant.TEXT_KEY_HASH);
            String downloadUrl = dataObj.getString("url");
            result.add(hash);
            result.add(downloadUrl);

        } finally {
            // buffer is still null here if opening the connection failed. Closing the reader also
            // closes the connection's input stream.
            PluginLogger.detail("loadRemoteHash: " + buffer);
            closeQuietly(buffer);
        }
        return result;
    }

    /**
     * Accepts null and only prints close failures, so it never throws into a finally block.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除文件夹及其中的文件（不递归）
     *
     * @param file 需要删除的文件夹
     */
    public static void deleteCacheDir(File file) {
        //如果文件为空或者不是文件夹
        if (file == null || !file.isDirectory()) {
            return;
        }
        //获取所有子文件
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error, and then only the directory itself is tried.
        if (files != null) {
            for (File f : files) {
                if (f.delete()) {
                    PluginLogger.detail("delete related cache file: " + f.getPath());
                }
            }
        }
        // A directory is removed only when empty. A subdirectory left over from the non-recursive
        // pass keeps the parent in place.
        if (file.delete()) {
            // 若删除成功
            PluginLogger.detail("delete related folders successfully");
        } else {
            PluginLogger.detail("failed to delete related folders");
        }
    }

    /**
     * 加载本地缓存文本中文案，最终以key-语言 格式存储在内存中。提供加载语言类型及全路径。
     * @param language 语种（语种格式与服务平台保持一致，如"ja-cn"）
     * @param path 此处路径需包含完整路径，保持格式统一，如 D://Users/Desktop/Result/Hash/。如路径存在不正确或不兼容，则加载失败，会重新请求新数据
     * @return 加载是否成功
     */
    public static boolean loadCachedTexts(String language, String path) {
        BufferedReader buffer = null;
        String text = "";
        try {
            StringBuffer sb = new StringBuffer();
            // Reads <path>/<language>.txt, for example <path>/en.txt. Lines are joined without
            // separators before parsing.
            buffer = new BufferedReader(new FileReader(path + File.separator + language + ".txt"));
            while ((text = buffer.readLine()) != null) {
                sb.append(text);
            }
            text = new String(sb);
            //解析原始数据
            JSONObject object = new JSONObject(text);
            //获取循环迭代器
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                //通过key获取数据对应的具体值
                String value = object.getString(key);
                // Entries are added on top of whatever the map already holds, so keys loaded for
                // an earlier language stay until overwritten.
                TextCache.getInstance().textHashMap.put(key, value);
            }

        } catch (IOException | JSONException e) {
            //文件读取或解析失败，删除缓存文件
            deleteCacheDir(new File(path));
            PluginLogger.detail("the dynamic text copy cache file failed to load, delete all files in directory ");
            return false;
        } finally {
            closeQuietly(buffer);
        }
        return true;
    }

    /**
     * 将获取到的文案信息进行落盘
     * @param hash 文案hash值（未使用）
     * @param content 文案内容，其中无需进行换行判断，替换工作，这一步会在downloadtexts方法中已处理完毕，使用者只关心输出合法内容即可。
     * @param path 文案生成的路径，文案文件落盘后存放的路径，用于加载/转存等使用
     * @return 是否文件落盘成功。
     */
    public  static boolean writeTextFile(String hash, String content, String path)  {
        BufferedWriter out = null;
        try {
            // FileOutputStream truncates an existing file. The writer uses the platform default
            // charset, the same one FileReader uses when the file is loaded back.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
            out.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }

    }

    /**
     * 将webUrl地址的文案转化为本地txt，以key语言为存储格式，重写下载新文件。
     * @param remoteUrl 远程拉取文案格式
     * @param remoteHash 远程获取到的hash值（只做路径使用）
     * @param hashPath 完整的存储地址（存在文件）
     * @param oldHashPath 旧的资源完整的存储地址（存在文件），用于移除旧资源
     */
    public static boolean downloadTexts(String remoteUrl, String remoteHash, String hashPath, String oldHashPath) {

        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            //validation domain name
            if (!checkDomainPrefix(remoteUrl)) {
                return false;
            }

            StringBuilder builder = new StringBuilder();

            URL url = new URL(remoteUrl);

            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(3 * 1000);

            streamReader = new InputStreamReader(conn.getInputStream(), "utf-8");
            reader = new BufferedReader(streamReader);
            String line = "";
            while ((line = reader.readLine()) != null) {
                //read the newline character "\N" in the original text
                builder.append(line.replace("\\n", "\n"));
            }

            //the hash directory must exist before writing the files
            String path = "";
            File hashDir = new File(hashPath);
            // The mkdirs result is only logged. A directory that could not be made shows up later
            // as a failed write.
            if (!hashDir.isDirectory()) {
                if (hashDir.mkdirs()) {
                    //successfully created directory
                    PluginLogger.detail("dynamic text create dir successfully " + hashDir.getPath());
                }
            }
            path = hashPath + File.separator;

            String text = new String(builder);

            // Expected shape is {lang:{textKey:text}}. For example {"en":{"title":"Hi"}} writes
            // <hashPath>/en.txt containing {"title":"Hi"}. A non-object value throws and is caught
            // below as a failure.
            JSONObject json = new JSONObject(text);
            //获取循环迭代器
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String lang = keys.next();
                //通过key获取数据对应的具体值
                JSONObject value = json.getJSONObject(lang);
                // A key such as "../x" resolves outside hashDir and is skipped. An IOException
                // from canonicalisation is caught below and returns false.
                if (!isInsideDir(hashDir, new File(path + lang + ".txt"))) {
                    PluginLogger.detail("dynamic text skip invalid language key: " + lang);
                    continue;
                }
                String content = value.toString();
                //存储文案数据
                if (writeTextFile(remoteHash, content, path + lang + ".txt")) {
                    PluginLogger.detail(path + lang + ".txt " + "create file successfully");
                } else {
                    // Stops at the first failed write: files already written stay, and the old
                    // directory is kept.
                    return false;
                }
            }

            //如果下载成功，则删除老缓存文件夹
            if (!oldHashPath.equals(hashPath)) {
                // Reached only after every language file was written. The directory is skipped
                // when the hash is unchanged, since it is the one just filled.
                DynamicTextUtils.deleteCacheDir(new File(oldHashPath));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the BufferedReader also closes streamReader beneath it.
            closeQuietly(reader);
        }
        return true;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            // The trailing separator stops a sibling prefix match: without it, a base of /x/h1
            // would accept /x/h10/en.txt. Canonical paths resolve ".." and symbolic links first.
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 验证前缀域名是否符合规范，目前仅验证核心域名。
     * @param storeUrl 拉取文案的网址。需验证网址前缀符合要求范围。
     * @return 地址前缀是否符合要求。
     */
    public static boolean checkDomainPrefix(String storeUrl) {
        //check and validate the download address. check for a valid address
        boolean result = false;
        // Only the host counts: a noahsdk or easebar host, or the text server's own host.
        String host = Uri.parse(storeUrl).getHost();
        // Uri.getHost returns null for relative or unparsable strings, which fails the check. The
        // substring tests match anywhere in the host, while the server's own host must match
        // exactly and is recomputed on each call.
        if (host != null && (host.contains("noahsdk") || host.contains("easebar")
                || host.equals(Uri.parse(getTextServerDomain()).getHost()))) {
            result = true;
        }
        PluginLogger.detail(result ? "verify that the address prefix meets the requirements, and the current download address is :" + storeUrl : "the verification address prefix does not meet the requirements, the current download address is :" + storeUrl);
        return result;
    }
}
