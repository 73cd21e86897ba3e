/*
 * Runs queued tasks one after another on whichever thread calls scheduleNext, and keeps one
 * callback per URI so that repeated requests for a URI share a single task. add only queues a
 * task; nothing runs until scheduleNext is called, and that call then drains the whole queue. A
 * URI's callback stays registered until removeCallBackByUri, and while it is registered, later
 * adds for that URI only swap the callback.
 */
package com.bm001.jfe.network.routercenter;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 按顺序逐个执行任务，同一uri只保留最新的回调
 */
public class SerialExecutor {

    private static SerialExecutor instance;

    final Queue<Runnable> tasks = new LinkedBlockingQueue<>();

    Runnable active;

    private HashMap<String, DownloadManager.DownloadRouterCallBack> uriCallBacks = new HashMap<>();

    private SerialExecutor() {

    }

    public static SerialExecutor getInstance() {
        if (instance == null) {
            synchronized (SerialExecutor.class) {
                if (instance == null) {
                    instance = new SerialExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Example: add("a", cb1, r1) then add("a", cb2, r2) queues only r1, and getCallBackByUri("a")
     * returns cb2, so r1's result can reach the newest caller.
     */
    public void add(String uri, DownloadManager.DownloadRouterCallBack callBack, final Runnable runnable) {
        if (uriCallBacks.containsKey(uri)) {
            uriCallBacks.remove(uri);
            uriCallBacks.put(uri, callBack);
        } else {
            tasks.add(runnable);
            uriCallBacks.put(uri, callBack);
        }
    }

    //任务在调用线程上同步执行，完成后接着执行下一个
    private void execute(final Runnable r) {
        try {
            r.run();
        } finally {
            scheduleNext();
        }
    }

    public void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            execute(active);
        }
    }

    public DownloadManager.DownloadRouterCallBack getCallBackByUri(String uri) {
        return uriCallBacks.get(uri);
    }

    public void removeCallBackByUri(String uri) {
        uriCallBacks.remove(uri);
    }

}
