/*
 * Builds the statistics report for one download task and returns it as a JSON string. getInfo
 * reads the current task handle from TaskHandleOp, device and app data from DownloadInitInfo,
 * device readings from ReportUtil, the total file count from DownloadListenerProxy and, in full
 * mode, the split threshold from ConfigProxy, and copies them all into one JSONObject. With
 * onlyBase set it stops after the base attributes. Otherwise it adds nested objects for DNS
 * results, timings, file counts, sizes, per-channel speeds, blocked IPs and error codes. Nothing
 * is kept between calls, so each call reflects whatever those shared singletons hold at that
 * moment.
 */
package com.netease.download.reporter;

import android.text.TextUtils;

import com.netease.download.config.ConfigProxy;
import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;
import com.netease.download.util.LogUtil;
import com.netease.download.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no report data itself; the only state is the singleton reference, and every value in the
 * report is read from other singletons while getInfo runs.
 */
public class ReportInfo {

    private static final String TAG = "ReportInfo_new";
    /**
     * Set by getInstance on first use; the static block only makes the starting null explicit.
     */
    private static ReportInfo sReportInfo;

    static {
        sReportInfo = null;
    }



    /**
     * Private so that instances come only through getInstance.
     */
    private ReportInfo() {
    }

    /**
     * Creates the instance on the first call and hands back that same instance on every later
     * call.
     */
    public static ReportInfo getInstance() {
        if (sReportInfo == null) {
            sReportInfo = new ReportInfo();
        }
        return sReportInfo;
    }

    /**
     * 获取上报信息
     *
     * @param onlyBase 为true时只上报基础属性数据
     * @return 上报信息的JSON字符串
     */
    public String getInfo(final boolean onlyBase) {

        // Every key, base or full, goes into this single object, so base-only and full reports
        // share the same leading fields.
        JSONObject statisticsObj = new JSONObject();

        // Any failure from a getter or from JSONObject.put ends filling at that point instead of
        // skipping just one key, and control jumps to the catch below.
        try {


            //基础属性数据
            statisticsObj.put("sessionid", TaskHandleOp.getInstance()
                    .getTaskHandle().getSessionid());
            statisticsObj.put("transid", DownloadInitInfo.getInstances()
                    .getmTransid());
            statisticsObj.put("udid", DownloadInitInfo.getInstances()
                    .getmUdid());
            statisticsObj.put("orbit_id", TaskHandleOp.getInstance()
                    .getTaskHandle().getNtesOrbitId());
            statisticsObj.put("os_name", DownloadInitInfo.getInstances()
                    .getmOsName());
            statisticsObj.put("os_ver", DownloadInitInfo.getInstances()
                    .getmOsVer());
            statisticsObj.put("mobile_type", DownloadInitInfo.getInstances()
                    .getmMobileType());
            statisticsObj.put("cpu_model", ReportUtil.getInstances()
                    .getCpuModel());
            statisticsObj.put("cpu_clockspeed", ReportUtil.getInstances()
                    .getCpuClockspeed());
            statisticsObj.put("timezone", DownloadInitInfo.getInstances()
                    .getmTimeZone());
            statisticsObj.put("areazone", DownloadInitInfo.getInstances()
                    .getmAreaZone());
            statisticsObj.put("network", ReportUtil.getInstances()
                    .getNetworkType());
            statisticsObj.put("network_isp", DownloadInitInfo.getInstances()
                    .getmImsi());
            statisticsObj.put("network_signal", ReportUtil.getInstances()
                    .getNetworkSignal());
            statisticsObj.put("network_lost", TaskHandleOp.getInstance()
                    .getTaskHandle().getNetworkLost());
            statisticsObj.put("network_switch", TaskHandleOp.getInstance()
                    .getTaskHandle().getNetworkSwitch());
            statisticsObj.put("app_channel", DownloadInitInfo.getInstances()
                    .getmAppChannel());
            statisticsObj.put("udt_ver", "2.8.2");
            statisticsObj.put("project", DownloadInitInfo.getInstances()
                    .getProjectId());
            statisticsObj.put("dl_params_threadnum", TaskHandleOp.getInstance()
                    .getTaskHandle().getThreadnum());
            statisticsObj.put("dl_params_downloadid", TaskHandleOp.getInstance()
                    .getTaskHandle().getDownloadId());
            // Booleans are appended to "" so they go out as the strings "true" or "false", unlike
            // httpdns and removed_ip further down, which are put as JSON booleans.
            statisticsObj.put("dl_params_wifionly", TaskHandleOp.getInstance()
                    .getTaskHandle().isWifiOnly() + "");
            statisticsObj.put("dl_params_oversea", TaskHandleOp.getInstance()
                    .getTaskHandle().getOverSea());
            statisticsObj.put("dl_params_isrenew", TaskHandleOp.getInstance()
                    .getTaskHandle().isRenew() + "");
            statisticsObj.put("dl_params_mergemode", TaskHandleOp.getInstance()
                    .getTaskHandle().isMergeMode() + "");
            statisticsObj.put("dl_params_mergespace", TaskHandleOp.getInstance()
                    .getTaskHandle().getMergeSpace());
            statisticsObj.put("dl_params_mergemax", TaskHandleOp.getInstance()
                    .getTaskHandle().getMergeMax());
            statisticsObj.put("dl_params_type", TaskHandleOp.getInstance()
                    .getTaskHandle().getType());

            // The file count comes from the listener proxy rather than the task handle; the same
            // value drives complete_rate and dl_task_files.total below.
            statisticsObj.put("dl_files", DownloadListenerProxy.getmTotalFileCount());
            //任务所有文件总大小
            statisticsObj.put("dl_sizes", TaskHandleOp.getInstance()
                    .getTaskHandle().getTaskAllSizes());
            statisticsObj.put("dl_type", TaskHandleOp.getInstance()
                    .getTaskHandle().getChannel1());
            //任务执行状态，完成/失败码
            statisticsObj.put("status", TaskHandleOp.getInstance()
                    .getTaskHandle().getStatus());
            //用户测试中自定义业务打印日志
            statisticsObj.put("testlog", TaskHandleOp.getInstance()
                    .getTaskHandle().getLogTest());
            // Everything from here on is skipped when onlyBase is true, so a base report carries
            // only the keys written above.
            if (!onlyBase) {
                statisticsObj.put("dl_params_split",
                        ConfigProxy.getInstances().getmConfigParams().mSplitThreshold);
                ///////////////////////////////dns_ip start/////////////////////////////////////////////////////
                HashMap<String, JSONArray> channelDnsIpMap = TaskHandleOp.getInstance().getTaskHandle().getChannelDnsIpMap();
                // Built as {channel: {cdnIndexOrDomainPart: ipArray}} and always written, as {}
                // when the map is null or empty or when no domain passes the filter.
                JSONObject localDnsIpJSON = new JSONObject();
                if (channelDnsIpMap != null && !channelDnsIpMap.isEmpty()) {
                    for (Map.Entry<String, JSONArray> entry : channelDnsIpMap.entrySet()) {
                        String channelFormDomain = Util.parseChannel(entry.getKey());
                        // Only domains whose parsed channel is one of the three listed names are
                        // reported; any other domain, or one that yields an empty channel, is left
                        // out.
                        if (!TextUtils.isEmpty(channelFormDomain) && ("gdl".equals(channelFormDomain)
                                || "gph".equals(channelFormDomain)
                                || "update".equals(channelFormDomain))) {
                            JSONObject tempChannelJSON = null;
                            if (!TextUtils.isEmpty(channelFormDomain)) {
                                // Reuses the channel's inner object when an earlier domain already
                                // mapped to that channel, so several domains of one channel end up
                                // side by side in it.
                                if (localDnsIpJSON.has(channelFormDomain)) {
                                    tempChannelJSON = localDnsIpJSON.getJSONObject(channelFormDomain);
                                } else {
                                    tempChannelJSON = new JSONObject();
                                }
                            }

                            // When Util.getCdnIndex returns "-1" the inner key falls back to
                            // Util.getDomainFirstPart; two domains that give the same inner key
                            // under one channel overwrite each other, and which one survives
                            // depends on HashMap iteration order.
                            String fix = Util.getCdnIndex(entry.getKey());
                            if (!"-1".equals(fix)) {

                                tempChannelJSON.put(fix, entry.getValue());
                            } else {
                                tempChannelJSON.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
                            }

                            // Putting the object back is needed for a new channel and simply
                            // replaces it with itself for an existing one.
                            localDnsIpJSON.put(channelFormDomain, tempChannelJSON);
                        }
                    }

                }
                statisticsObj.put("localdns_ips", localDnsIpJSON);
                ///////////////////////////////dns_ip end/////////////////////////////////////////////////////
            
                /*
                 * 获取域名解析时间
                 */
                HashMap<String, Long> channelDnsTimeMap = TaskHandleOp.getInstance().getTaskHandle().getChannelDnsCostTimeMap();
                JSONObject localDnsTimeJSON = new JSONObject();
                // Summed only over whitelisted domains and carried down to dl_task_cost.dns, so
                // this block has to run before that key is written.
                long allDnsTime = 0;
                if (channelDnsTimeMap != null && !channelDnsTimeMap.isEmpty()) {
                    for (Map.Entry<String, Long> entry : channelDnsTimeMap.entrySet()) {
                        String channelFormDomain = Util.parseChannel(entry.getKey());
                        if (!TextUtils.isEmpty(channelFormDomain) && ("gdl".equals(channelFormDomain)
                                || "gph".equals(channelFormDomain)
                                || "update".equals(channelFormDomain))) {
                            JSONObject tempChannelJSON;
                            // Same grouping as the IP block: one inner object per channel, reused
                            // when the channel was seen before.
                            if (localDnsTimeJSON.has(channelFormDomain)) {
                                tempChannelJSON = localDnsTimeJSON.getJSONObject(channelFormDomain);
                            } else {
                                tempChannelJSON = new JSONObject();
                            }
                            String fix = Util.getCdnIndex(entry.getKey());
                            if (!"-1".equals(fix) ) {
                                tempChannelJSON.put(fix, entry.getValue());
                            } else {
                                tempChannelJSON.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
                            }
                            // Example: two gdl domains costing 30 and 45 and one update domain
                            // costing 20 give allDnsTime 95.
                            allDnsTime += entry.getValue();
                            localDnsTimeJSON.put(channelFormDomain, tempChannelJSON);
                        }

                    }
                }
                // Like localdns_ips, this key is present even when nothing passed the filter.
                statisticsObj.put("localdns_time", localDnsTimeJSON);
			
                /*
                 * 获取httpdns所有支持的字段
                 */
                statisticsObj.put("httpdns", TaskHandleOp.getInstance().getTaskHandle().isIsHttpdns());
                // Unlike the local DNS blocks there is no channel whitelist here, and httpdns_ips
                // is written only when the map has entries.
                HashMap<String, JSONArray> channelHttpdnsIpsMap = TaskHandleOp.getInstance().getTaskHandle().getChannelHttpdnsIpMap();
                if (channelHttpdnsIpsMap != null && !channelHttpdnsIpsMap.isEmpty()) {
                    JSONObject httpdnsIpsJSON = new JSONObject();
                    for (Map.Entry<String, JSONArray> entry : channelHttpdnsIpsMap.entrySet()) {
                        String channelFormDomain = Util.parseChannel(entry.getKey());
                        // an entry whose domain names no channel is dropped
                        if (TextUtils.isEmpty(channelFormDomain)) {
                            continue;
                        }
                        JSONObject tempChannelJSON = null;
                        if (!TextUtils.isEmpty(channelFormDomain)) {
                            if (httpdnsIpsJSON.has(channelFormDomain)) {
                                tempChannelJSON = httpdnsIpsJSON.getJSONObject(channelFormDomain);
                            } else {
                                tempChannelJSON = new JSONObject();
                            }
                        }
                        // Same inner-key rule as above: CDN index when available, otherwise the
                        // first part of the domain.
                        String fix = Util.getCdnIndex(entry.getKey());
                        if (!"-1".equals(fix)) {
                            tempChannelJSON.put(fix, entry.getValue());
                        } else {
                            tempChannelJSON.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
                        }

                        httpdnsIpsJSON.put(channelFormDomain, tempChannelJSON);
                    }
                    statisticsObj.put("httpdns_ips", httpdnsIpsJSON);
                }
                        
                /*
                 * 计算下载完成率
                 */
                DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
                float value;
                //文件总数为0时，完成率为0
                if (0 != DownloadListenerProxy.getmTotalFileCount()) {
                    //成功的文件数量/总文件数量
                    value = ((float) TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileSuccessCount()) / DownloadListenerProxy
                            .getmTotalFileCount() * 100;
                    // The percentage is rounded to two places by DecimalFormat and parsed back
                    // into a double; e.g. 2 successes of 3 files give 66.666…, formatted as
                    // "66.67" and sent as 66.67, while 3 of 4 give 75.0.
                    statisticsObj.put("complete_rate", Double.parseDouble(df.format(value)));
                } else {
                    // With no files the rate is sent as 0.0 instead of dividing by zero.
                    statisticsObj.put("complete_rate", 0.0);
                }
                        
                        
                /*
                 * 获取文件合并成功率
                 */
                DecimalFormat mergeRateFormat = new DecimalFormat("0.0000");//格式化小数，不足的补0
                float mergeRate;
                
                mergeRate = TaskHandleOp.getInstance().getTaskHandle().getMergeRate();
                // The handle's rate is sent rounded to four places; e.g. 0.987654 becomes "0.9877"
                // and then 0.9877.
                statisticsObj.put("dl_merge_rate", Double.parseDouble(mergeRateFormat.format(mergeRate)));
                        

                /*
                 * 任务文件统计:
                 * 获取所有任务的文件数量，（包含校验成功失败，合并成功失败信息）
                 * 合并模式:total(任务总数)/validate（校验成功）/request（发起请求）/finish(合并完成)/request_error（请求失败）/verify_error（校验失败）
                 * 非合并模式:total(任务总数)/validate（校验成功）/request（发起请求）/finish(校验完成)/request_error（请求失败）/verify_error（校验失败）
                 */
                JSONObject fileNumTotalJSON = new JSONObject();

                // Both branches write the same seven keys; merge mode takes transfer, finish and
                // verify_error from merged-file counters, the other mode from individual-file
                // counters.
                if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode()) {
                    fileNumTotalJSON.put("total", DownloadListenerProxy.getmTotalFileCount());
                    fileNumTotalJSON.put("validate", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileHasSuccessCount());
                    fileNumTotalJSON.put("request", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreCount());
                    fileNumTotalJSON.put("transfer", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreMergeFileCount());
                    fileNumTotalJSON.put("request_error", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreFailCount());
                    // finish adds files that passed verification after download to files that were
                    // already present and valid; e.g. 8 verified plus 2 already present gives 10.
                    fileNumTotalJSON.put("finish", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreMergeFileVerifySuccessCount() + TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileHasSuccessCount()); // 合并成功的文件校验结束 加上 已经有文件的
                    fileNumTotalJSON.put("verify_error", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreMergeFileVerifyFailCount());
                } else {
                    fileNumTotalJSON.put("total", DownloadListenerProxy.getmTotalFileCount());
                    fileNumTotalJSON.put("validate", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileHasSuccessCount());
                    fileNumTotalJSON.put("request", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreCount());
                    fileNumTotalJSON.put("transfer", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreSuccessCount());
                    fileNumTotalJSON.put("request_error", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreFailCount());
                    // Same sum as in merge mode, but with the per-file verify-success counter.
                    fileNumTotalJSON.put("finish", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreVerifySuccessCount() + TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileHasSuccessCount());
                    fileNumTotalJSON.put("verify_error", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskFileEnterDownloadProcessCoreVerifyFailCount());

                }

                statisticsObj.put("dl_task_files", fileNumTotalJSON);
			
                /*
                 * 大小统计
                 * 合并模式：total（总大小）/transfer（传输大小）/finish（合并完成大小）
                 * 非合并模式：total/transfer/finish（校验完成大小）
                 */
                JSONObject dataSizesTotalJSON = new JSONObject();
                        
                /*
                 * 任务总大小
                 */
                dataSizesTotalJSON.put("total", TaskHandleOp.getInstance().getTaskHandle()
                        .getTaskMergeAllSizes());
                        
                /*
                 * 获取文件传输大小
                 */
                
                dataSizesTotalJSON.put("transfer", TaskHandleOp.getInstance().getTaskHandle()
                        .getTaskCurTimeDownloadSizes());
                        
                /*
                 * 获取所有文件大小(不包含校验失败的)
                 */
                if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode()) {
                    // Merge mode reports bytes of verified merged files; the other branch reports
                    // bytes of verified individual files.
                    dataSizesTotalJSON.put("finish", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskDownloadMergeFileVerifySizes());
                } else {
                    dataSizesTotalJSON.put("finish", TaskHandleOp.getInstance().getTaskHandle()
                            .getTaskDownloadFileVerifySizes());
                }

                // The total here comes from getTaskMergeAllSizes, whereas the base key dl_sizes
                // comes from getTaskAllSizes, so the two totals are read from different counters.
                statisticsObj.put("dl_task_sizes", dataSizesTotalJSON);
			
                /*
                 * 耗时统计
                 */
                JSONObject taskCostTimeJSON = new JSONObject();
                    
                /*
                 * 获取所有任务总耗时
                 */
                long totalAllTime = TaskHandleOp.getInstance().getTaskHandle().getTimeToEndTask() - TaskHandleOp.getInstance().getTaskHandle().getTimeToStartTask();
                // Plain difference of the handle's end and start stamps; e.g. start 1000 and end
                // 61000 give 60000, in whatever unit the handle stores.
                taskCostTimeJSON.put("total", totalAllTime);
                
                /*
                 * 获取httpdns耗时
                 */
                long allHttpdnsTime = TaskHandleOp.getInstance().getTaskHandle().getTimeToFinishHTTPDNS() - TaskHandleOp.getInstance()
                        .getTaskHandle().getTimeToStartHTTPDNS();
                

                /*
                 * 获取参数解析耗时
                 */
                long paramsTime = TaskHandleOp.getInstance().getTaskHandle().getTimeToFinishParseParams() - TaskHandleOp.getInstance()
                        .getTaskHandle().getTimeToStartParseParams();
                // The HTTPDNS interval computed just above has no key of its own; it reaches the
                // report only inside dns.
                taskCostTimeJSON.put("params", paramsTime);
			
                /*
                 * 各cdn的下载耗时
                 */
                HashMap<String, Long> channelDownloadCostTimeMap = TaskHandleOp.getInstance().getTaskHandle().getChannelDownloadCostTimeMap();
                // A flat map of cdnIndexOrDomainPart to cost with no channel level, so equal inner
                // keys coming from different whitelisted channels overwrite one another.
                JSONObject downloadCostTimeJSON = new JSONObject();
                if (channelDownloadCostTimeMap != null && !channelDownloadCostTimeMap.isEmpty()) {
                    for (Map.Entry<String, Long> entry : channelDownloadCostTimeMap.entrySet()) {
                        String channelFormDomain = Util.parseChannel(entry.getKey());
                        if (!TextUtils.isEmpty(channelFormDomain) && ("gdl".equals(channelFormDomain)
                                || "gph".equals(channelFormDomain)
                                || "update".equals(channelFormDomain))) {
                            String fix = Util.getCdnIndex(entry.getKey());
                            if (!"-1".equals(fix)) {
                                downloadCostTimeJSON.put(fix, entry.getValue());
                            } else {
                                downloadCostTimeJSON.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
                            }
                        }
                    }
                }

                // dns sums the whitelisted local DNS costs and the HTTPDNS interval; e.g. 95 plus
                // 40 gives 135.
                taskCostTimeJSON.put("dns", allDnsTime + allHttpdnsTime);
                taskCostTimeJSON.put("download", downloadCostTimeJSON);
                statisticsObj.put("dl_task_cost", taskCostTimeJSON);
			
                /*
                 * 获取所有channel的速度信息
                 */
                HashMap<String, JSONArray> channelSpeedMap = TaskHandleOp.getInstance().getTaskHandle().getChannelSpeedMap();
                // dl_task_speed, including its total, is written only when at least one channel
                // has an entry in the speed map.
                if (channelSpeedMap != null && !channelSpeedMap.isEmpty()) {
                    // 速度
                    JSONObject downloadSpeedJSON = new JSONObject();
				
                    /*
                     * 获取所有任务平均速度		kb/s
                     */
                    long averageSpeed = (long) (((double) (TaskHandleOp.getInstance().getTaskHandle().getTaskAllSizes() * 1.0 / 1024)) / (((double) (TaskHandleOp.getInstance().getTaskHandle().getTimeToEndTask() - TaskHandleOp.getInstance().getTaskHandle().mTimeToStartTask))* 1.0 / 1000));
                    downloadSpeedJSON.put("total", averageSpeed);
                
                    /*
                     * 解析获取每个channel的速度信息
                     */
                    for (Map.Entry<String, JSONArray> entry : channelSpeedMap.entrySet()) {
                        JSONArray speedArray = entry.getValue();
                        long maxSpeed = -1;
                        // Min starts at 1024*1024*1024 (1073741824) and max at -1, so the first
                        // sample replaces both. A channel whose array has no samples keeps these
                        // start values, and an average of 0.
                        long minSpeed = 1024 * 1024 * 1024;
                        long allSpeed = 0;
                        // The scan runs only for a non-null key with samples; e.g. samples 300,
                        // 500 and 400 give max 500, min 300 and a sum of 1200.
                        if (null != entry.getKey() && speedArray.length() > 0) {
                            for (int i = 0; i < speedArray.length(); i++) {
                                long curSpeed = speedArray.getLong(i);
                                if (curSpeed > maxSpeed) {
                                    maxSpeed = curSpeed;
                                }
                                if (curSpeed < minSpeed) {
                                    minSpeed = curSpeed;
                                }
                                allSpeed += curSpeed;
                            }
                        }
                    
                        /*
                         * max
                         */
                        JSONObject downloadSpeedMaxJSON = null;
                        // max, min and avg are each a single object shared by all channels and
                        // fetched again on every pass, so each channel adds its own inner key to
                        // the same three objects.
                        if (downloadSpeedJSON.has("max")) {
                            downloadSpeedMaxJSON = downloadSpeedJSON.getJSONObject("max");
                        } else {
                            downloadSpeedMaxJSON = new JSONObject();
                        }
                    
                        /*
                         * min
                         */
                        JSONObject downloadSpeedMinJSON = null;
                        if (downloadSpeedJSON.has("min")) {
                            downloadSpeedMinJSON = downloadSpeedJSON.getJSONObject("min");
                        } else {
                            downloadSpeedMinJSON = new JSONObject();
                        }
                        
                        /*
                         * avg
                         */
                        JSONObject downloadSpeedAvgJSON = null;
                        if (downloadSpeedJSON.has("avg")) {
                            downloadSpeedAvgJSON = downloadSpeedJSON.getJSONObject("avg");
                        } else {
                            downloadSpeedAvgJSON = new JSONObject();
                        }

                        // Inner keys follow the same CDN-index-or-domain-part rule, so equal inner
                        // keys from different channels overwrite each other in max, min and avg.
                        String fix = Util.getCdnIndex(entry.getKey());
                        if (!"-1".equals(fix) ) {
                            if (null != downloadSpeedMaxJSON) {
                                downloadSpeedMaxJSON.put(fix, maxSpeed);
                            }
                            
                            if (null != downloadSpeedMinJSON) {
                                downloadSpeedMinJSON.put(fix, minSpeed);
                            }
                            
                            if (null != downloadSpeedAvgJSON) {
                                // The average uses integer division: a sum of 1200 over 3 samples
                                // gives 400, and 1000 over 3 gives 333.
                                downloadSpeedAvgJSON.put(fix, (speedArray.length() > 0 ? allSpeed / speedArray.length() : 0));
                            }
                        } else {
                            if (null != downloadSpeedMaxJSON) {
                                downloadSpeedMaxJSON.put(Util.getDomainFirstPart(entry.getKey()), maxSpeed);
                            }

                            if (null != downloadSpeedMinJSON) {
                                downloadSpeedMinJSON.put(Util.getDomainFirstPart(entry.getKey()), minSpeed);
                            }

                            if (null != downloadSpeedAvgJSON) {
                                downloadSpeedAvgJSON.put(Util.getDomainFirstPart(entry.getKey()), (speedArray.length() > 0 ? allSpeed / speedArray.length() : 0));
                            }
                        }

                        // Writing the three objects back makes them present after the first
                        // channel; later passes put the same objects again.
                        downloadSpeedJSON.put("max", downloadSpeedMaxJSON);
                        downloadSpeedJSON.put("min", downloadSpeedMinJSON);
                        downloadSpeedJSON.put("avg", downloadSpeedAvgJSON);
                    
                    }
                
                    /*
                     * task_speed
                     */
                    statisticsObj.put("dl_task_speed", downloadSpeedJSON);
                }
                
                /*
                 * 是否有被阻断的ip
                 */
                statisticsObj.put("removed_ip", TaskHandleOp.getInstance().getTaskHandle().isRemoveIp());
			
                /*
                 * 阻断的ip列表
                 */
                HashMap<String, JSONArray> removeIpMap = TaskHandleOp.getInstance().getTaskHandle().getRemoveIpsMap();
                // Same channel whitelist and nesting as localdns_ips, but removed_ips is left out
                // entirely when the map is null or empty, whereas localdns_ips is still written as
                // {}.
                if (removeIpMap != null && !removeIpMap.isEmpty()) {
                    JSONObject removeIpsJSON = new JSONObject();
                    for (Map.Entry<String, JSONArray> entry : removeIpMap.entrySet()) {
                        String channelFormDomain = Util.parseChannel(entry.getKey());
                        if (!TextUtils.isEmpty(channelFormDomain) && ("gdl".equals(channelFormDomain)
                                || "gph".equals(channelFormDomain)
                                || "update".equals(channelFormDomain))) {
                            JSONObject tempChannelJSON = null;
                            if (!TextUtils.isEmpty(channelFormDomain)) {
                                if (removeIpsJSON.has(channelFormDomain)) {
                                    tempChannelJSON = removeIpsJSON.getJSONObject(channelFormDomain);
                                } else {
                                    tempChannelJSON = new JSONObject();
                                }
                            }

                            String fix = Util.getCdnIndex(entry.getKey());
                            if (!"-1".equals(fix)) {
                                tempChannelJSON.put(fix, entry.getValue());
                            } else {
                                tempChannelJSON.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
                            }

                            removeIpsJSON.put(channelFormDomain, tempChannelJSON);
                        }
                    }
                    statisticsObj.put("removed_ips", removeIpsJSON);
                }
            
                /*
                 * 获取任务请求的错误码,统计信息
                 */
                HashMap<Integer, Long> taskFailCodeNum = TaskHandleOp.getInstance().getTaskHandle().getTaskFailCodeMap();
                if (taskFailCodeNum != null && !taskFailCodeNum.isEmpty()) {
                    JSONObject retCodeJSON = new JSONObject();
                    // "0" holds the success count, read straight from the handle's field, and
                    // appears only when some failure code exists, so a run with no failures has no
                    // retcode_num at all.
                    retCodeJSON.put("0", TaskHandleOp.getInstance().getTaskHandle().mTaskFileSuccessCount);
                    for (Map.Entry<Integer, Long> entry : taskFailCodeNum.entrySet()) {
                        // Integer codes become string keys; a failure code 0 in the map would
                        // replace the success count put just above.
                        retCodeJSON.put(entry.getKey() + "", entry.getValue());
                    }

                    // A non-zero cancel count is put under "12" after the loop, so it replaces any
                    // count the fail map held under that same key.
                    if (0 != TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount()) {
                        retCodeJSON.put("12", TaskHandleOp.getInstance().getTaskHandle()
                                .getTaskFailCancelCodeCount());
                    }

                    statisticsObj.put("retcode_num", retCodeJSON);
                }
            
                /*
                 * http错误码统计
                 */
                HashMap<Integer, Long> httpCodeNumMap = TaskHandleOp.getInstance().getTaskHandle().getHttpFailMap();
                if (httpCodeNumMap != null && !httpCodeNumMap.isEmpty()) {
                    JSONObject httpCodeJSON = new JSONObject();
                    // total comes from a separate counter on the handle, not from summing the
                    // per-code values that follow.
                    httpCodeJSON.put("total", TaskHandleOp.getInstance().getTaskHandle().getHttpFailCount());
                    for (Map.Entry<Integer, Long> entry : httpCodeNumMap.entrySet()) {
                        httpCodeJSON.put(entry.getKey() + "", entry.getValue());
                    }
                    statisticsObj.put("httpcode_num", httpCodeJSON);
                }
            
                /*
                 * errcode_{i}_files
                 */
                HashMap<Integer, JSONArray> taskFailFileInfoes = TaskHandleOp.getInstance().getTaskHandle().getTaskFailFileInfoMap();
                if (null != taskFailFileInfoes && taskFailFileInfoes.size() > 0) {
                    for (Map.Entry<Integer, JSONArray> entry : taskFailFileInfoes.entrySet()) {
                        // Each failure code gets its own top-level key; e.g. code 5 yields
                        // errcode_5_files holding that code's file array.
                        statisticsObj.put("errcode_" + entry.getKey() + "_files", entry.getValue());
                    }
                }

                /*
                 * httpcode_{i}_files
                 */
                HashMap<Integer, JSONArray> httpFailFileInfoes = TaskHandleOp.getInstance().getTaskHandle().getHttpFailFileNameMap();
                if (null != httpFailFileInfoes && httpFailFileInfoes.size() > 0) {
                    for (Map.Entry<Integer, JSONArray> entry : httpFailFileInfoes.entrySet()) {
                        // Same pattern for HTTP codes; e.g. 404 yields httpcode_404_files.
                        statisticsObj.put("httpcode_" + entry.getKey() + "_files", entry.getValue());
                    }
                }
                //unisdk
                statisticsObj.put(KeyConst.KEY_UNISDK_VER, DownloadInitInfo.getInstances().getmUnisdkVersion());
                // The two SDK version keys come last and, like everything in this branch, are
                // missing from base-only reports.
                statisticsObj.put(KeyConst.KEY_UNI_CHANNEL_VER, DownloadInitInfo.getInstances().getmUnisdkChannelVersion());
            }
        } catch (Exception e) {
            // Only logs and prints the trace, then falls through to the return below.
            LogUtil.i(TAG, TAG + " [getInfo] Exception=" + e.toString());
            e.printStackTrace();
        }

        // Serialized once at the end, so a failure midway still yields a JSON string holding every
        // key put before it.
        return statisticsObj.toString();
    }

}
