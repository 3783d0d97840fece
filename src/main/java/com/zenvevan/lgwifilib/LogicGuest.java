/*
 * Runs a native analysis routine over and over on the latest frame it has been given, and reports
 * each non-empty text result to a listener. The single instance is built when the class is first
 * loaded, after the native library loads, and its constructor resets and then initialises the
 * native side. startGuest begins a chain of passes on a cached thread pool. Each pass holds the
 * instance lock, calls startProcess on the stored frame, posts the result to the Handler and,
 * while isGuestStart is true, submits the next pass. stopGuest clears the flag, so the chain ends
 * after the current pass.
 */
package com.zenvevan.lgwifilib;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogicGuest {

    private static final String TAG = "123456";
    private static final LogicGuest SingleClass;
    private byte[]frame;
    private int frameWidth, frameHeight;
    private float scalSize;
    private Timer timer;
    /**
     * volatile so that a pass on a pool thread sees the flag cleared by stopGuest on another
     * thread.
     */
    public volatile boolean isGuestStart;

    private CallbackGuestListener guestStateListener;

    private ExecutorService mThreadPool;

    public static String GUEST_OK = "OK";
    public static String GUEST_YES = "YES";
    public static String GUEST_SHOUZHANG = "SHOUZHANG";

    /**
     * Built with the instance inside the static block, so it binds to the Looper of the thread
     * that first loads this class, and listener calls run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            // Empty results are dropped, so the listener only hears results that carry text.
            if (guestStateListener != null && !result.isEmpty()) {
                guestStateListener.CallbackGuestState(result);
            }
        }
    };

    public interface CallbackGuestListener {
        void CallbackGuestState(String guestState);
    }

    public void setCallbackGuestListener(CallbackGuestListener listener) {
        this.guestStateListener = listener;
    }


    static {

        try {
            System.loadLibrary("guest");
        }catch (UnsatisfiedLinkError e){
            Log.e("loadLibraryError---",e.getMessage());
        }

        // created after the library is loaded, the constructor calls native methods
        SingleClass = new LogicGuest();
    }

    public static LogicGuest getInstance() {


        return SingleClass;
    }

    /**
     * Resets the native side before initialising it, so it starts from a fresh state when the
     * instance is built.
     */
    private LogicGuest() {
        closeGuest();
        initGuest();
        mThreadPool = Executors.newCachedThreadPool();
    }

    /**
     * Keeps the caller's array itself, so a pass reads whatever the array holds when it runs; a
     * pass skips frames with zero width or height.
     */
    public void setFrame(byte[] frame,int width, int height, float scalSize) {
        this.frame = frame;
        this.frameWidth = width;
        this.frameHeight = height;
        this.scalSize = scalSize;
    }

    public void startGuest() {
        isGuestStart = true;
        start();
    }

    /**
     * Each pass submits the next while isGuestStart is true. Calling startGuest again while
     * running starts a second chain; passes of all chains run one at a time.
     */
    private void start() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LogicGuest.this) {
                    // currentThreadTimeMillis counts time this thread has spent running, so the
                    // logged figure is the pass's CPU time, not wall time.
                    long curtime = SystemClock.currentThreadTimeMillis();
                    if (frame != null && frameWidth > 0 && frameHeight > 0) {
                        try {
                            String result = startProcess(frame, frameWidth, frameHeight, scalSize);
                            mHandler.obtainMessage(0, result).sendToTarget();
                        } catch (Exception e) {
                            Log.e(TAG, "run: " + e.getMessage());
                        }

                        Log.e(TAG, "run: " + (SystemClock.currentThreadTimeMillis() - curtime) + "");
                    }
                    // The next pass goes to another pool thread and waits on the lock until this
                    // pass returns, so passes never overlap.
                    if (isGuestStart) {
                        start();
                    }
                }
            }
        });
    }

    /**
     * Clearing the flag lets a pass already running finish and post its result, but it submits no
     * further pass.
     */
    public void stopGuest() {
        isGuestStart = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public void releaseGuest() {
        isGuestStart = false;
        stopGuest();
        closeGuest();
    }

    private native Rect getFaceRect();

    private native void initGuest();

    private native String startProcess(byte[] argb, int width, int height, float scalSize);

    private native void closeGuest();


}
