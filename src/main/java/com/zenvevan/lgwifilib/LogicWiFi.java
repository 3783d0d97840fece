/*
 * Java calls into the native library through the native methods. Events come back the other way:
 * each lgCallback method wraps its event in a Message and posts it to WiFiHandler, which runs on
 * the main looper and calls Interface only if it is still set at delivery time. WiFiHandler
 * dispatches four of the interface's twelve callbacks: connect state, stream frames, captured
 * photos and SD basic info. The class's static initializer tries to load the library before it
 * creates the single instance that getInstance returns.
 */
package com.zenvevan.lgwifilib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Java side of the native Wi-Fi library that talks to the drone: playback of its camera, control
 * data, photos, recordings, SD card commands and parameters. The private lgCallback methods are
 * called by the native side and forward to Interface on the main thread.
 */
public class LogicWiFi {

    /**
     * Implementations receive calls on the main thread. Setting Interface back to null stops
     * delivery, because handleMessage drops any message that arrives while it is null.
     */
    public interface LogicWiFiInterface {
        void CallbackSdCarState(lgSdCarStatusInFo SCSInFo);
        void CallbackSdCarBasicInFo(lgSdCarBasicInFo InFo);
        void CallbackSdCarDlState(lgSdCarDlState ScdlStatus);
        void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray);
        void CallbackBroadcastInFo(lgBroadcastInFo bInFo);
        void CallbackConnectState(int status);
        void CallbackParameters(lgRecvInFo[] RecvInFoArray);
        void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf);
        void CallbackCapturePhoto(String path);
        void CallbackH264Stream(lgH264StreamInFo InFo, byte[] Data);
        void CallbackRecYuv(byte[] Data, int w, int h);
        void CallbackUpgrade(int Percent, int statie);
    }

    /**
     * These are non-static inner classes, so each instance holds a reference to its enclosing
     * LogicWiFi, and code that creates one needs an instance such as the singleton.
     */
    public class lgFrameInFo {
        public int Width;
        public int Height;
        public int StreamFormat;
    }

    /**
     * Pairs a key id with its data bytes. SetParameters takes a list of these, and
     * CallbackParameters hands back an array of them.
     */
    public class lgRecvInFo {
        public int KeyId;
        public byte[] Data;

        public lgRecvInFo(int KeyId, byte[] Data) {
            this.KeyId = KeyId;
            this.Data = Data;
        }
    }

    public class lgSdCarBasicInFo {
        public int IsOnLine;
    }

    public class lgSdCarStatusInFo { }
    public class lgSdCarDlState { }
    public class lgSdCarFileInFo { }
    public class lgBroadcastInFo { }
    public class lgH264StreamInFo { }

    public native int StartPlay(int Type, int Channel);
    public native void StopPlay();
    public native int IsConnect();                       //1 已连接
    public native int BoardID();
    public native int Protocol();
    public native boolean IsCtrlPrivilege();
    public native int SendCtrlData(byte[] Data, int Len);  //EnableSendData 为 true 时发送
    public native int CapturePhoto(String Path, int Width, int Height);
    public native boolean SdOnLine();
    public native boolean SdIsFull();
    public native int SdCarGeneralPhoto(int Count);
    public native int SetSdCarFileFormat(int Type, String Format);
    public native int StartSdCarRecord();
    public native int StopSdCarRecord();
    public native int SetParameters(ArrayList<lgRecvInFo> ParArray);
    public native int getStMirrorImgKId();
    public native int getStBitRateKId();
    public native int getWiFiNameKId();
    public native int StartAppRecord(int Width, int Height, boolean IsMp4, String Path);
    public native int RecSpsPps(byte[] Sps, byte[] Pps);
    public native int RecH26(byte[] Data, long Pts, int Index);
    public native int StopRecord();
    public native int RecordState();                     //0 未录像，2 录像中
    public native long RecordTimes();                    //已录像毫秒数
    public native int GetAVRecModel();                   //1 帧来自 App 的编码器

    static {
        // A load failure is ignored here; the native methods then throw UnsatisfiedLinkError when
        // called.
        try {
            System.loadLibrary("LogicWiFi");
        } catch (UnsatisfiedLinkError use) {
            // NOP
        }
    }

    /**
     * This instance is created during class initialization, after the static block above has tried
     * to load the library, so getInstance always returns this same object.
     */
    private static LogicWiFi mLogicWiFi = new LogicWiFi();

    public static LogicWiFi getInstance() {
        return mLogicWiFi;
    }

    /**
     * handleMessage reads this field when a message is delivered, not when it is posted, so events
     * still queued when it is set to null are dropped.
     */
    public LogicWiFiInterface Interface = null;

    public int ConnetTimeOut = 500;
    public int RecvTimeOutMs = 4000;
    public int DecodeType = 1;
    public int ListBufferType = 1;
    public int ListCount = 5;
    public boolean EnableSendData = false;
    public int AudioPlay = 50;
    public boolean AudioCapture = false;
    public int AudioRecType = 0;
    public int AudioPushType = 2;
    public boolean AutoGetPriv = true;
    public boolean EableFlyDbugData = false;

    /**
     * These are the Message.what codes used by WiFiHandler.
     */
    public final int LgWiFi_ITF_ConnectState = 0;
    public final int LgWiFi_ITF_Stream = 1;
    public final int LgWiFi_ITF_CapturePhoto = 2;
    public final int LgWiFi_ITF_SdCarBasicInFo = 3;

    /**
     * Bound to the main Looper, so Interface callbacks run on the main thread whatever thread
     * posts.
     */
    private Handler WiFiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message nMsg) {
            super.handleMessage(nMsg);
            if (Interface == null) {
                return;
            }
            switch (nMsg.what) {
                // The case labels use instance fields. This compiles because a final field with a
                // constant initializer is a constant expression.
                case LgWiFi_ITF_ConnectState:
                    Interface.CallbackConnectState(nMsg.arg1);
                    break;
                case LgWiFi_ITF_Stream:
                    // The frame bytes travel in the message's Bundle under the key "byte[]".
                    // getData returns an empty Bundle when none was set, but lgCallbackStream only
                    // posts frames that have bytes.
                    Interface.CallbackStream((lgFrameInFo) nMsg.obj, nMsg.getData().getByteArray("byte[]"));
                    break;
                case LgWiFi_ITF_CapturePhoto:
                    Interface.CallbackCapturePhoto((String) nMsg.obj);
                    break;
                case LgWiFi_ITF_SdCarBasicInFo:
                    Interface.CallbackSdCarBasicInFo((lgSdCarBasicInFo) nMsg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills a fresh Message with what, arg1 and obj and queues it on WiFiHandler. sendMessage
     * returns at once, so native threads never wait for the main thread.
     */
    private void lgWiFiHandlerSendMessage(int what, int arg1, Object obj, byte[] BufWord) {
        Message tMsg = new Message();
        tMsg.what = what;
        tMsg.arg1 = arg1;
        tMsg.obj = obj;
        // A null or empty buffer leaves the message without a data Bundle.
        if (BufWord != null && BufWord.length > 0) {
            Bundle tBundle = new Bundle();
            tBundle.putByteArray("byte[]", BufWord);
            tMsg.setData(tBundle);
        }
        WiFiHandler.sendMessage(tMsg);
    }

    /**
     * The status goes through unchanged in arg1.
     */
    private void lgCallbackConnectState(int status) {
        lgWiFiHandlerSendMessage(LgWiFi_ITF_ConnectState, status, null, null);
    }

    private void lgCallbackStream(lgFrameInFo InFo, byte[] FrameBuf) {
        // Empty frames are dropped.
        if (FrameBuf != null && FrameBuf.length > 0) {
            // InFo travels as obj and the frame as Bundle data, which is the pair that the
            // LgWiFi_ITF_Stream case unpacks.
            lgWiFiHandlerSendMessage(LgWiFi_ITF_Stream, 0, InFo, FrameBuf);
        }
    }

    private void lgCallbackCapturePhoto(String path) {
        lgWiFiHandlerSendMessage(LgWiFi_ITF_CapturePhoto, 0, path, null);
    }

    private void lgCallbackSdCarBasicInFo(lgSdCarBasicInFo InFo) {
        lgWiFiHandlerSendMessage(LgWiFi_ITF_SdCarBasicInFo, 0, InFo, null);
    }
}
