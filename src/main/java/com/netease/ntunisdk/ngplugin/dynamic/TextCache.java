package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 动态语言缓存类，用于存放缓存数据
 */
public class TextCache {

    /*****************************动态语言配置相关参数*****************************/
    //singleton instance
    private static volatile TextCache instance = null;
    //sharedPreferences
    private SharedPreferences preferences = null;
    //dynamic text on-disk caching directory
    private String textDir = "";

    //execution queue
    private final ThreadPoolExecutor executor;
    //listening for the download of dynamic copies
    private final TextCacheListener listener;

    //enable state for switches (urlKey is key, and TextSwitch is value)
    private final ConcurrentHashMap<String, TextSwitch> switches;
    //language corresponding to urlKey (urlKey is key, and language is value)
    private final ConcurrentHashMap<String, String> languages;



    /*****************************动态语言相关参数*****************************/
    //text data cache (Dynamically copied hashMap,the key is the copy key and the value is the copy value)
    public ConcurrentHashMap<String, String> textHashMap = new ConcurrentHashMap<>();

    /**************************** life cycle related ****************************/
    private TextCache() {
        //init the text switch
        switches = new ConcurrentHashMap<>();
        //init language data
        languages = new ConcurrentHashMap<>();

        //init ThreadPoolExecutor
        executor = new ThreadPoolExecutor(PluginConstant.CORE_POOl_SIZE, PluginConstant.MAXIMUM_POOL_SIZE, PluginConstant.KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        //allows threads in the thread pool to be destroyed
        executor.allowCoreThreadTimeOut(true);

        //init dynamic pull success listening
        listener = new TextCacheListener() {
            @Override
            public void onResult(String domainKey, boolean result, PluginCallback callback) {
                // A finished sync replaces the switch for this key (the url without the domain, as
                // register stores it), so the enable flag passed to register is overwritten by the
                // load result.
                switches.put(domainKey.replace(DynamicTextUtils.getTextServerDomain(), ""), new TextSwitch(result));
                PluginLogger.detail("TextCache TextCache init success: " + result + " switchHashMap put url: " + domainKey);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
    }

    /**
     * Double-checked lazy singleton; the volatile field keeps a half-built instance from being
     * seen by other threads.
     */
    public static TextCache getInstance() {

        if (instance == null) {
            synchronized (TextCache.class) {
                if (instance == null) {
                    instance = new TextCache();
                }
            }
        }
        return instance;
    }

    /**************************** related to the text configuration of the product SDK ***********************/


    /**
     * 设置动态语言开关，动态语言的缓存读写以及更新开关
     * @param enable 是否开启动态语言
     * @param urlKey 接口地址前缀，即动态语言处理范围
     * @param lang 动态语言语种
     */
    public void register(boolean enable, String urlKey, String lang, PluginCallback pluginCallback) {
        PluginLogger.detail("TextCache TextCached register enable: " + enable + " switchHashMap put urlKey: " + urlKey);
        // Switch and language are stored before any download starts, so a later sync result or
        // refresh can find the language for this key.
        switches.put(urlKey, new TextSwitch(enable, pluginCallback));

        //For Brazilian Portuguese, the client takes Portuguese (Portugal), so it replaces the constructed key
        if (lang.equals("pt-br")) {
            languages.put(urlKey, "pt-pt");
        } else {
            languages.put(urlKey, lang);
        }

        // The download is skipped while TEXT_SERVER_FLAG is still "-1", or when the domain or
        // urlKey is empty; the switch and language stay registered.
        if (!PluginConstant.TEXT_SERVER_FLAG.equals("-1") && !TextUtils.isEmpty(DynamicTextUtils.getTextServerDomain()) && !TextUtils.isEmpty(urlKey)) {
            final String url = DynamicTextUtils.getTextServerDomain() + urlKey;
            //add the synchronization of the text files to the thread pool
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    PluginLogger.detail("TextCache The downloaded url is " +  url + "The current language type is " + lang);
                    syncText(url, pluginCallback);
                }
            });
        }
    }

    /**
     * 对所有已登记语种的地址重新同步文案
     */
    public void registerAll() {
        // Re-syncs every registered key with no callback; unlike register it does not check
        // TEXT_SERVER_FLAG.
        for (Map.Entry<String, String> entry : languages.entrySet()) {
            if (entry != null) {
                String urlKey = entry.getKey();
                final String lang = entry.getValue();
                if (!TextUtils.isEmpty(urlKey) && !TextUtils.isEmpty(lang)) {
                    final String url = DynamicTextUtils.getTextServerDomain() + urlKey;
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            PluginLogger.detail("TextCache The downloaded url is " + url + "The current language type is " + lang);
                            syncText(url, null);
                        }
                    });
                }
            }
        }
    }

    public void initConfig(Context context) {
        // The text cache lives under files/ngplugin; each content hash gets its own subdirectory
        // there.
        this.textDir = context.getFilesDir().getAbsolutePath() + File.separator + "ngplugin";

        File dir = new File(this.textDir);
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                //directory created successfully
                PluginLogger.detail("TextCache dynamic text folder created successfully: " + dir);
            } else {
                PluginLogger.detail("TextCache dynamic text folder creation failed: " + dir);
            }
        }

        // Until this runs, preferences is null, so loadLocalHash returns "" and saveLocalHash does
        // nothing.
        this.preferences = context.getSharedPreferences(PluginConstant.TEXT_NAME_SPACE, Context.MODE_PRIVATE);

        PluginLogger.d("TextCache init the dynamic text configuration");
    }

    public void disable(String urlKey) {
        switches.put(urlKey, new TextSwitch(false));
    }

    public void updateRegion(String domainKey, String lang) {

        PluginLogger.d("TextCache The language is reset. the latest language type is  " + lang);
        putLanguage(domainKey, lang);
        // Reloads only from the local cache under the stored hash; nothing is fetched from the
        // network.
        refreshText(domainKey);
    }


    /**************************** Related to syncing, updating, or receiving updates from text copy files **************************/

    /**
     * 同步文案文件，进行文案更新
     * @param domainKey 文案文件在线下载地址，由地址前缀和语种key构成
     * △note
     * 1、hash发生变化时重新下载文案，否则加载本地缓存文案；加载失败时再重新下载一次
     * 2、一旦拉取远端hash失败，使用本地缓存的hash，并在其不为空的情况下加载旧缓存
     * 3、结果通过listener回调
     */
    private void syncText(final String domainKey, final PluginCallback callback) {
        // The load fails when the hash fetch throws or returns fewer than two items; the catch
        // block then falls back to the stored local hash.
        boolean result = false;
        //将本地的hash值获取
        String localHash = loadLocalHash(domainKey);
        boolean reloaded = false;
        try {
            //将远端的hash值拉取下来
            List<String> list = DynamicTextUtils.fetchRemoteHash(domainKey);

            //the hash value corresponding to the file whose address latest copy is read
            String remoteHash = list.get(0);
            //the download address of the latest copy
            String remoteUrl = list.get(1);

            // A new download happens only when the remote hash is non-empty and differs from the
            // local one; an empty remote hash goes to the cache branch.
            if (!TextUtils.isEmpty(remoteHash) && !remoteHash.equals(localHash)) {
                //the hash value changed and the copy is redownloaded
                PluginLogger.detail("TextCache hash changed. reset download Url as: "+ domainKey);
                result = downloadAndLoading(domainKey, remoteUrl, remoteHash, localHash);
                PluginLogger.detail("TextCache the hash is changed. and the result of re-downloading is: " + result);
            } else {
                //hash unchanged. run the original copy of the cache file. it does not need to be downloaded again
                PluginLogger.detail("TextCache The hash does not change. the original cache file is used");
                result = flushText(localHash, domainKey);
                PluginLogger.detail("TextCache The hash remains unchanged. and the result of running the original cache file is: " + result);
            }
            // If loading from the cache fails, the text is downloaded again. For a changed hash
            // this is a second attempt at the same download.
            if (!result) {
                //the original copy fails to load and reload from scratch
                PluginLogger.d("TextCache failed to load for the first time. reload " + domainKey);
                reloaded = downloadAndLoading(domainKey, remoteUrl, remoteHash, localHash);
                PluginLogger.d("TextCache the first load fails, and the result of the reload is " + reloaded);
            }

            if (listener != null) {
                //successful if either of the loads succeeded
                listener.onResult(domainKey, result || reloaded, callback);
            }

        } catch (Exception e) {
            //if the hash pull fails, terminate the update operation, use the source cache directly, and go directly to load logic for processing
            boolean loadResult = false;
            if (localHash != null && !TextUtils.isEmpty(localHash)) {
                PluginLogger.detail("TextCache the remote copy fails to load. the hash value exists. and the local cache copy is used");
                // Uses the stored hash directory, as long as it has not been deleted by an earlier
                // failed load.
                loadResult = getInstance().flushText(localHash, domainKey);
                PluginLogger.detail(loadResult ? "TextCache the remote copy failed to load, but the local cache was used successfully" : "TextCache failed to load remote copy, failed to use local cache");
            }
            //if the pull fails, listen for callbacks directly
            if (listener != null) {
                listener.onResult(domainKey, loadResult, callback);
            }
        }

    }

    /**
     * 拉取最新版的文案，并执行文案的下载及加载工作
     * @param originUrl 文案文件地址（资源域名+语种组合而成）
     * @param remoteUrl 从api获取到的独立下载地址。（不能保证一定可以下载，如果对应服务器此时地址不可用，均会导致下载失败）
     * @param remoteHash 从api获取到的hash值
     * @param localHash 本地存储的hash值
     * @return 下载同步指令是否成功
     */
    public boolean downloadAndLoading(String originUrl, String remoteUrl, String remoteHash, String localHash) {

        //download the texts into the hash folder
        boolean success = unpackText(remoteUrl, remoteHash, localHash);
        // The hash is saved only after both the download and the load into memory succeed, so a
        // partial update is retried on the next sync.
        if (success) {
            //synchronizing the copy into memory
            success = flushText(remoteHash, originUrl);
        }
        if (success) {
            //copy overwritten successfully. store local hash files
            saveLocalHash(originUrl, remoteHash);
        }

        return success;
    }


    /**
     * 根据hash获取对应本地文案加载到内存中
     * △note 该方法不会关心联网结果，只是单纯的进行本地缓存的读取工作
     * @param hash 文案版本hash
     * @param domainKey 文案文件在线下载地址，由地址前缀和语种key构成
     * @return 加载是否成功
     */
    public boolean flushText(String hash, String domainKey) {
        // Strips the server domain from the full url to get back the urlKey that languages is
        // keyed by.
        String key = domainKey.replace(DynamicTextUtils.getTextServerDomain(), "");
        String lang = languages.get(key);
        if (lang != null && !TextUtils.isEmpty(lang)) {
            return loadDynamicText(hash, lang);
        }
        return false;
    }

    /**
     * 根据本地hash将指定地址对应语种的文案加载到内存
     * △note 该方法不会关心联网结果，只是单纯的进行本地缓存的读取工作
     * @param urlKey 文案地址key
     */
    private void refreshText(String urlKey) {

        String lang = languages.get(urlKey);
        String hash = loadLocalHash(urlKey);

        // lang may be null when the key was never registered; that leads to a path ending in
        // "null.txt", which fails to load.
        loadDynamicText(hash, lang);
        PluginLogger.detail("TextCache The text is dynamically executed to update the HashMap. The current language is" + lang);
    }

    /**
     * 下载文案并保存到对应hash目录，成功后移除旧hash目录
     * @param remoteUrl 文案下载地址
     * @param remoteHash 新文案的hash值
     * @param localHash 旧文案的hash值
     */
    private boolean unpackText(String remoteUrl, String remoteHash, String localHash) {
        // Rejects hashes such as "../x" that would resolve outside textDir; the hash comes from
        // the remote response.
        if (!isInsideTextDir(remoteHash)) {
            PluginLogger.detail("TextCache invalid hash directory: " + remoteHash);
            return false;
        }
        return DynamicTextUtils.downloadTexts(remoteUrl, remoteHash, this.textDir + File.separator + remoteHash, this.textDir + File.separator + localHash);
    }

    private boolean isInsideTextDir(String hash) {
        try {
            String base = new File(this.textDir + File.separator).getCanonicalPath();
            String target = new File(this.textDir + File.separator + hash).getCanonicalPath();
            // A hash of "" or "." resolves to textDir itself and is accepted.
            if (target.equals(base)) {
                return true;
            }
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 存储语种与Url地址的对应关系，在domainKey完成提取后可正式使用
     * @param key 文案文件在线下载地址key
     * @param lang 语种 语种格式保持一致
     */
    private void putLanguage(String key, String lang) {
        //由于巴西地区需要返回参数葡萄牙（葡萄牙），因此进行key替换
        if (lang.equals("pt-br")) {
            languages.put(key, "pt-pt");
        } else {
            languages.put(key, lang);
        }
    }

    /**
     * 是否启用动态语言
     * @return 对应地址是否启用动态语言
     */
    public final boolean isEnable(String urlKey) {
        if (TextUtils.isEmpty(urlKey)) {
            return false;
        }
        // A key that was never registered or disabled counts as disabled.
        if (switches.get(urlKey) != null) {
            return switches.get(urlKey).isEnabled();
        }
        return false;
    }


    /**************************** related to locally cached file handling ****************************/


    /**
     * 指定hash值，指定语种，加载文案
     * @param hash 加载对应版本文案
     * @param language 加载对应语种文案
     * △note 该方法不会关心联网结果，只是单纯的进行本地缓存的读取工作
     */
    public boolean loadDynamicText(String hash, String language) {
        return DynamicTextUtils.loadCachedTexts(language, this.textDir + File.separator + hash);
    }

    /**
     * 取出本地重要参数：本地存储hash
     * @param domainKey 文案地址，据此获取对应的配置
     * @return 数据
     */
    public String loadLocalHash(String domainKey) {
        String hash = "";
        if (preferences != null && !TextUtils.isEmpty(domainKey)) {
            //按地址区分，加上hash文字代表存储本地hash
            String hashKey = domainKey.replace(DynamicTextUtils.getTextServerDomain(), "") + PluginConstant.TEXT_KEY_HASH;
            hash = preferences.getString(hashKey, "");
        }
        return hash;
    }

    /**
     * 保存本地hash，用于下次检查是否需要更新文件
     * @param domainKey 文案地址
     * @param hash 文案hash值
     */
    private void saveLocalHash(String domainKey, String hash) {
        if (preferences != null && !TextUtils.isEmpty(domainKey)) {

            //store the hash to determine the current copy version
            String hashKey = domainKey.replace(DynamicTextUtils.getTextServerDomain(), "") + PluginConstant.TEXT_KEY_HASH;
            preferences.edit().putString(hashKey, hash).apply();
        }
    }

    /*****************************Update status listening event *****************************/
    /**
     * 文案更新结果监听
     */
    public interface TextCacheListener {
        void onResult(String domainKey, boolean result, PluginCallback callback);
    }


}
