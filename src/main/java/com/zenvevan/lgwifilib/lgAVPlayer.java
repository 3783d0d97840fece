/*
 * Declares native playback controls (start by type and address, pause, continue, seek, size and
 * time queries) and forwards frame buffers and state codes to an AVPlayerInterface. The two
 * private callback methods post a Message to a Handler on the main Looper, which then calls
 * Interface. Callbacks therefore always arrive on the main thread, whichever thread produced them.
 * getInstance returns a shared instance, though the public constructor lets callers make others.
 */
package com.zenvevan.lgwifilib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class lgAVPlayer {

    public interface AVPlayerInterface{
        void lgAVPlayerStreamCallback(byte[] dataBuf, int Width, int Height);
        void lgAVPlayerSateCallbac(int Sate);
    }

    public native int StartPlay(int Type, String Ip);
    public native void StopPlay();
    public native void PausePlay();
    public native void ContinuePlay();
    public native int PlayState();
    public native int GetWidth(); 						//获取视频宽度
    public native int GetHeight();						//获取视频高度
    public native long GetCurTimeMs(); 					//获取视频当前播放时间
    public native long GetDurTimeMs(); 					//获取视频总时长
    public native void SeekTimeMs(double Rate); 		//定位文件播放位置

    static {
        // A missing library is ignored here, so the failure surfaces only when a native method is
        // first called.
        try {
            System.loadLibrary("lgAVPlayer");
        } catch(UnsatisfiedLinkError use){
            // NOP
        }
    }

    private static lgAVPlayer mLgAVPlayer = new lgAVPlayer();
    public lgAVPlayer() { }

    public static lgAVPlayer getInstance(){
        return mLgAVPlayer;
    }

    /**
     * When null, messages are still posted but dropped in the Handler.
     */
    public AVPlayerInterface Interface = null;

    /**
     * Message what codes: 0 for a frame, 1 for a state change.
     */
    public final int LgWiFi_ITF_AVPlayerStream = 0;
    public final int LgWiFi_ITF_AVPlayerSate   = 1;
    public byte Volume = 100;


    private Handler AvpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message nMsg) {
            super.handleMessage(nMsg);
            nMsg.getData();

            switch (nMsg.what){
                case LgWiFi_ITF_AVPlayerStream:{
                    if(Interface != null){
                        Interface.lgAVPlayerStreamCallback((byte[])nMsg.obj, nMsg.arg1, nMsg.arg2);
                    }
                }break;

                case LgWiFi_ITF_AVPlayerSate:{
                    if(Interface != null){
                        Interface.lgAVPlayerSateCallbac(nMsg.arg1);
                    }
                }break;

                default:break;
            }
        }
    };

    /**
     * arg1 and arg2 carry the width and height or the state code, and obj carries the frame
     * buffer. A non-empty BufWord is attached as a Bundle under the key "byte[]"; both callers
     * pass null.
     */
    private void lgAVplayerHandlerSendMessage(int what, int arg1, int arg2, Object obj, byte[] BufWord){
        Message tMsg = new Message();
        tMsg.what = what;
        tMsg.arg1 = arg1;
        tMsg.arg2 = arg2;
        tMsg.obj  = obj;

        if(BufWord != null && BufWord.length > 0){
            Bundle tBundle = new Bundle();
            tBundle.putByteArray("byte[]",BufWord);
            tMsg.setData(tBundle);
        }

        AvpHandler.sendMessage(tMsg);
    }

    private void lgCallbacAVPlayerStream(byte[] dataBuf, int Width, int Height){
        // Null buffers are dropped; the array is posted as is, so the receiver gets the same array
        // object.
        if(dataBuf != null){
            lgAVplayerHandlerSendMessage(LgWiFi_ITF_AVPlayerStream, Width, Height, dataBuf, null);
        }
    }

    private void lgCallbacAVPlayerSate(int Sate){
        lgAVplayerHandlerSendMessage(LgWiFi_ITF_AVPlayerSate, Sate, 0, null, null);

        // The log queries width, height and times from the native player on the calling thread,
        // not on the main thread.
        Log.i("ddd","AVPlayerSate: "+Sate
                +"   W:"+GetWidth()
                +"   H:"+GetHeight()
                +"  Time:"+GetCurTimeMs()
                +"   dur:"+GetDurTimeMs()
                +"   Volume:"+Volume

        );

    }


}
