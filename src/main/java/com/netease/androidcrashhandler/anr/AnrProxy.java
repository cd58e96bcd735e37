/*
 * Detects application-not-responding events and records what was happening when they occurred.
 * start attaches a listener to an ANRWatchDog built with 5000. When it fires, the listener writes
 * the ANRError stack trace to crashhunter.anr under InitProxy's upload path and then passes the
 * error to the stored JavaCrashCallBack. storageAnrContextInfo runs once per instance on a
 * background thread: it polls ActivityManager for process error state, saves handled and
 * still-pending looper messages as JSON, polls again, and then kills the current process. The
 * singleton holds both the callback and the run-once flag for all callers.
 */
package com.netease.androidcrashhandler.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.anr.messageQueue.HandleMessage;
import com.netease.androidcrashhandler.anr.messageQueue.HookMessage;
import com.netease.androidcrashhandler.anr.messageQueue.LooperMessageLoggingManager;
import com.netease.androidcrashhandler.anr.messageQueue.NonHandleMessage;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnrProxy {
    /**
     * Must be set through setJavaCrashCallBack before an ANR is reported, because the listener in
     * start calls it without checking for null.
     */
    private JavaCrashCallBack mJavaCrashCallBack = null;
    /**
     * The instance is created lazily on the first getInstance call and returned from then on, so
     * every caller shares the same callback and run-once flag.
     */
    private static AnrProxy sAnrProxy = null;
    private static final String TAG = "AnrProxy";

    private AnrProxy() {}

    public static AnrProxy getInstance() {
        if (null == sAnrProxy) {
            sAnrProxy = new AnrProxy();
        }
        return sAnrProxy;
    }

    public void start() {
        LogUtils.i("trace", TAG + " [start]" + " start");
        int timeout = 5000;
        ANRWatchDog watchDog = new ANRWatchDog(timeout);
        watchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                LogUtils.i("trace", TAG + " [start]" + " 发生了anr");
                try {

                    //把anr的堆栈写入到 crashhunter.anr
                    InitProxy initProxy = InitProxy.getInstance();
                    String path = initProxy.sUploadFilePath;
                    // A new FileOutputStream without the append flag replaces any earlier
                    // crashhunter.anr, so only the latest ANR trace is kept on disk.
                    File anrFile = new File(path,"crashhunter.anr");
                    FileOutputStream fos = new FileOutputStream(anrFile);
                    PrintStream ps = new PrintStream(fos);
                    error.printStackTrace(ps);
                    ps.flush();
                    ps.close();
                    LogUtils.i("trace", TAG + " [start]" + " "+"anr日志写入到 crashhunter.anr");

                    // The callback runs only after the trace file has been written. If the file
                    // cannot be opened, the FileNotFoundException jumps to the catch and the
                    // callback is skipped for that ANR.
                    LogUtils.i("trace", TAG + " [start] " + "anr事件回调给接入方");
                    //回调给接入方
                    mJavaCrashCallBack.crashCallBack(error);


                }catch (FileNotFoundException e) {
                    LogUtils.i("trace", TAG + " [start]" + " FileNotFoundException=" + e.toString());
                    e.printStackTrace();
                }

            }
        });
        watchDog.start();
    }

    public JavaCrashCallBack getJavaCrashCallBack() {
        return mJavaCrashCallBack;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        mJavaCrashCallBack = callBack;
    }

    /**
     * Polls getProcessesInErrorState until a non-null entry turns up or retryCount polls have been
     * made, sleeping one second between polls. Example: retryCount 12 with no entry gives 12 polls
     * and 11 sleeps, about 11 seconds. A retryCount of 1, 0 or less gives a single poll and no
     * sleep. Returns true once an entry was written. Interruption of the sleep and errors from
     * str2File propagate to the caller.
     */
    private boolean storageProcessErrorStateInfo(int retryCount) throws Exception{
        LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo]" + " start");
        boolean isSuc = false;
        ActivityManager activityManager = (ActivityManager) NTCrashHunterKit.sharedKit().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int tryCount = retryCount;
        while(true) {
            List<ActivityManager.ProcessErrorStateInfo> processErrorStateInfoList =  activityManager.getProcessesInErrorState();
            if(null != processErrorStateInfoList) {
                //只写入第一条非空的 ProcessErrorStateInfo
                for (ActivityManager.ProcessErrorStateInfo processErrorStateInfo : processErrorStateInfoList) {
                    if (null == processErrorStateInfo) {
                        continue;
                    }
                    LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo]" + " longMsg= " + processErrorStateInfo.longMsg);

                    // Three newlines on each side keep the longMsg apart from the other text that
                    // goes to messageContext.message, including the JSON that
                    // storageAnrContextInfo writes between its two polls.
                    String fileStr = "\n\n\n" + processErrorStateInfo.longMsg + "\n\n\n";
                    InitProxy initProxy = InitProxy.getInstance();
                    CUtil.str2File(fileStr, initProxy.sUploadFilePath, "messageContext.message", true);
                    isSuc = true;
                    break;
                }
            } else {
                LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo]" + " iprocessErrorStateInfoList is null");
            }

            if(isSuc) {
                LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo]" + " 获取cpu信息成功");
                break;
            } else {
                // The count drops before the check, so retryCount is the total number of polls,
                // not the number of extra tries after the first one.
                tryCount--;
                if(tryCount > 0) {
                    LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo]" + " 等待获取cpu信息，还剩超时时间：" + tryCount +"s");
                    Thread.sleep(1000); //获取异常，等待1秒，继续获取
                } else {
                    LogUtils.i("trace", TAG + " [storageProcessErrorStateInfo]" + " 获取cpu信息失败，且超时时间已到");
                    break;
                }
            }
        }

        return isSuc;
    }

    /**
     * Set before the worker thread starts, so any later call on this instance returns at once,
     * even if the first run failed partway.
     */
    private boolean hasStorageAnrContextInfo = false;

    /*
     * 第一步，获取 ProcessErrorStateInfo
     * 第二步，获取 handler handleMessage,  handler no handleMessage,  handler message, handler no handle message
     * 第三步，获取 ProcessErrorStateInfo
     *
     * */
    public void storageAnrContextInfo() {
        if(hasStorageAnrContextInfo) {
            LogUtils.i("trace", TAG + " [storageAnrContextInfo]" + " 任务已执行");
            return;
        }
        LogUtils.i("trace", TAG + " [storageAnrContextInfo]" + " start");
        hasStorageAnrContextInfo = true;
        // A separate thread keeps the caller from blocking through the two polls below, which can
        // sleep about 11 and then 19 seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //存 ProcessErrorStateInfo
                    ActivityManager activityManager = (ActivityManager) NTCrashHunterKit.sharedKit().getContext().getSystemService(Context.ACTIVITY_SERVICE);
                    LogUtils.i("trace", TAG + " [storageAnrContextInfo]" + " 第一次获取 ProcessErrorStateInfo");
                    //第一次获取 ProcessErrorStateInfo，尝试 12 次，一次 1 秒
                    storageProcessErrorStateInfo(12);
                    // 获取messageQueue中的消息
                    LooperMessageLoggingManager.getInstance().getAnrMeessage();
                    StringBuilder jsonStrBuilder = new StringBuilder();

                    // Resulting shape is {"handle_message":[...],"nonhandle_message":[...]}. Both
                    // keys are always present, and an array stays empty when nothing was collected
                    // for it.
                    JSONObject jsonobject = new JSONObject();
                    JSONArray handleMessageJsonarray = new JSONArray();
                    JSONArray nonHandleMessageJsonarray = new JSONArray();

                    // mHandleQueue is read statically through the class. Draining it below removes
                    // its entries, so any later reader finds them gone.
                    BlockingQueue<HandleMessage> handleQueue = LooperMessageLoggingManager.mHandleQueue;
                    // the queue is null until it has been created; the size is then logged as 0
                    LogUtils.i("trace", TAG + " [storageAnrContextInfo]" + " handleQueue size = " + (null == handleQueue ? 0 : handleQueue.size()));
                    //handlemessage
                    if (null != handleQueue && handleQueue.size() > 0) {
                        ArrayList<HandleMessage> list = new ArrayList<HandleMessage>();
                        // The whole queue is moved into a list first, keeping queue order, and
                        // each entry is then converted with parse2Json in that order.
                        while (!handleQueue.isEmpty()) {
                            HandleMessage messageInfo = handleQueue.remove();
                            list.add(messageInfo);
                        }

                        for (int i = 0; i < list.size(); i++) {
                            HandleMessage messageInfo = list.get(i);
                            handleMessageJsonarray.put(messageInfo.parse2Json());
                        }
                    }

                    //nonhandlemessage
                    HookMessage.getAllMessageFromMessageQueue(false);
                    // The list is read only after getAllMessageFromMessageQueue(false) has run,
                    // and the loop expects it to be non-null.
                    ArrayList<NonHandleMessage> nonHandleMessages = HookMessage.getNonHandleMessageArrayList();
                    for (int i = 0; i < nonHandleMessages.size(); i++) {

                        NonHandleMessage unhandleMessage = nonHandleMessages.get(i);

                        nonHandleMessageJsonarray.put(unhandleMessage.parse2Json());

                    }

                    jsonobject.put("handle_message", handleMessageJsonarray);
                    jsonobject.put("nonhandle_message", nonHandleMessageJsonarray);
                    jsonStrBuilder = new StringBuilder();
                    jsonStrBuilder.append(jsonobject.toString());

                    String fileStr = jsonStrBuilder.toString();
                    InitProxy initProxy = InitProxy.getInstance();
                    // The JSON goes to the same messageContext.message file that both error-state
                    // polls write to, and it is written between those two polls.
                    CUtil.str2File(fileStr, initProxy.sUploadFilePath, "messageContext.message", true);

                    //尝试 20 次，一次 1s
                    LogUtils.i("trace", TAG + " [storageAnrContextInfo]" + " 第二次获取 ProcessErrorStateInfo");
                    // The second poll runs for up to 20 tries (19 sleeps) and its result is
                    // ignored. An exception in any step skips the remaining steps, but the process
                    // kill in finally still runs.
                    storageProcessErrorStateInfo(20);
                } catch (Exception e) {
                    LogUtils.i("trace", TAG + " [storageAnrContextInfo]" + " Exception = " + e.toString());
                    e.printStackTrace();
                }finally {
                    //执行完 当前进程退出
                    Process.killProcess(Process.myPid());
                }
            }
        }).start();

    }
}
