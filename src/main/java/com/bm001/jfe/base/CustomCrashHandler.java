/*
 * Process-wide handler for uncaught exceptions. setCustomCrashHanler installs the single shared
 * instance as the default handler and remembers the one it replaced. uncaughtException logs the
 * package, thread name and stack trace, then forwards to that earlier handler.
 */
package com.bm001.jfe.base;

import android.content.Context;
import android.util.Log;

import com.bm001.jfe.util.LogUtils;

/**
 * 全局异常捕获：记录崩溃信息后交给原来的处理器
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CustomCrashHandler sInstance = new CustomCrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CustomCrashHandler getInstance() {
        return sInstance;
    }

    public void setCustomCrashHanler(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping re-installation keeps mDefaultHandler from pointing at this instance, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e("CrashHandler", mContext.getPackageName() + " crashed in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        // With no earlier handler, the exception is only logged here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
