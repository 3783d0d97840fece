/*
 * Plays a live RTSP stream from a device whose IP is kept in preferences and, while output is on,
 * sends an 8-byte control packet every 40 ms through the player's RTCP channel. The two sticks and
 * four trim bars supply the channel values, and the buttons in ControlClick set or clear flag bits
 * in byte 5, several of them with a timed reset. Photos and recordings go through the video view,
 * with their size chosen from the board ids or the last frame width. A hand gesture from
 * LogicGuest can start a 3-second countdown to either one. The static newtargets array is written
 * both on the UI thread and on the send timer's thread.
 */
package com.melrinor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.duduhuo.custoast.CusToast;

import com.zenvevan.lgwifilib.FirmwareUpdateManager;
import com.zenvevan.lgwifilib.LogicGuest;
import com.zenvevan.utils.FileManageSys;
import com.zenvevan.utils.MediaScannerNotifier;
import com.melrinor.R;
import com.melrinor.myview.Accelerate;
import com.melrinor.myview.AirSld;
import com.melrinor.myview.MyTrackView;
import com.melrinor.myview.Seekbar_package;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Implements GetBordId so the firmware manager can report two ids. boradId keeps them only when
 * both are nonzero, and together they can force 1280x720 capture.
 */
public class IjkStartActivity extends AutoLayoutActivity implements FirmwareUpdateManager.GetBordId {

    private static final String TAG = "IjkStartActivity";
    private String mVideoPath;
    private int streamFormat = -1;
    private boolean vgaBool;
    /**
     * Public and static so it can be read outside this activity. It is true from a roll press
     * until the 3 s turn-up timer or a second press clears it, and StopTurnupTimer does nothing
     * while it is false.
     */
    public static boolean rollBool = false;
    private static int videoRotationDegree = 0;
    /**
     * Milliseconds between tearing the player down and starting it again in
     * stopAndRestartPlayback.
     */
    private static final int RECONNECT_INTERVAL = 500;
    /**
     * Read once, when the activity object is built. initView places the sticks and trim bars from
     * these two values.
     */
    private int mScreenWidth = MyApplication.width;
    private int mScreenHeight = MyApplication.height;
    /**
     * Written by every received frame. frameWidth stays 0 until the first frame arrives, so
     * capture falls back to 640x480 unless the board ids select the larger size.
     */
    private int frameWidth;
    private int frameHeight;
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int VIDEO_VIEW_ASPECT = 3;
    private Accelerate acc;
    /**
     * Counts presses of the speed button. Only its value mod 3 is used, so it keeps growing and
     * the three speeds repeat in a cycle.
     */
    private int presscount = 0;
    private SharedPreferences userInfo;
    /**
     * Default preferences that hold the trim values; the calibrate button writes 0 to all four
     * keys.
     */
    SharedPreferences userInfocount;
    private int selectmode;
    private IjkVideoView mVideoView;
    private FirmwareUpdateManager updateManager;
    /**
     * The control packet. Bytes 0 and 7 are constant, bytes 1 to 4 carry aileron, elevator,
     * throttle and rudder, byte 5 holds flag bits and byte 6 is the XOR of bytes 1 to 5. The flag
     * bits are 1 takeoff, 2 landing, 4 stop, 8 roll, 16 headless, 64 high mode and 128 calibrate.
     */
    public static byte[] newtargets = new byte[8];
    /**
     * Filled from incoming player data whose byte 0 is 102 and byte 4 is -103. As signed bytes,
     * these are the same two values that bound the outgoing packet, since (byte) 153 is -103.
     */
    public static byte boardId = 0;
    private static boolean isNewBoard = false;

    private LinearLayout mSetting_ll;

    private ImageView m3D_img;
    private ImageView mFlip_img;
    private ImageView mSetting_img;
    public static ImageView mRoll_img;
    private ImageView mFight_iv;
    private ImageView mGravity_img;
    private ImageView mNohead_img;
    private ImageView mCheckout_img;
    private ImageView mHide_img;
    private ImageView mOn_img;
    public static ImageView trackball;
    private ImageView mTrack_img;
    private ImageView mVga_img;
    private ImageView mSpeed_img;
    private ImageView mStop_img;
    private ImageView mLanding_img;
    private ImageView mTakeoff_img;
    private ImageView mRecord;
    private ImageView tra_sub;
    private MyTrackView mTrackView;
    private TextView record_time;
    private String guestState;

    /**
     * Static so other classes can reach the sticks. The send timer reads throttle and rudder from
     * show1 and aileron and elevator from show2.
     */
    public static AirSld show1;
    public static AirSld show2;

    private TextView guest_time;
    /**
     * Each timer is created on start and set to null on stop, so a non-null value means its count
     * is running; startTakeTime relies on this for guestTimer.
     */
    private Timer recordTimer;
    private Timer guestTimer;


    /**
     * The four trim bars. Seekbar_package keeps static aile, elev, thro and rudd offsets, and the
     * send timer adds them to the stick values.
     */
    private Seekbar_package package1;
    private Seekbar_package package2;
    private Seekbar_package package3;
    private Seekbar_package package4;


    private Timer timersend;

    /**
     * Left margin of the left stick, an eighth of the screen height. It is reused to centre
     * package1 under that stick.
     */
    private float sldmarginleft;
    private float slidersize;
    private int elevValue;
    private int aileValue;
    private int throValue;
    private int ruddValue;
    /**
     * Message code for the end of a roll. It must differ from TIME_UPDATE, FRAMECALLBACK, TAKEPHTO
     * and VEDIO (100, 0x11, 0x12, 0x13), because UI_Handler switches on all of them.
     */
    private static final int TIME_TURNUP = 273;

    private Timer turnuptimer;
    /**
     * Both paths are read when the object is built. The capture code drops their last character to
     * get the directory name it passes to takePicture.
     */
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();
    private String photoFileName;
    private String videoFileName;
    private String videoPath;
    private String photoDir;
    /**
     * Seconds shown in guest_time before a gesture photo or recording; closeTakePhotoTime sets it
     * back to 3.
     */
    private int takePhotoCountdown = 3;

    /**
     * Acts only on request code 200. Success shows a toast, and a failure opens the library's
     * settings dialog when a permission has been denied for good.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 200) {
                Toast.makeText(IjkStartActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                if (AndPermission.hasAlwaysDeniedPermission(IjkStartActivity.this, deniedPermissions)) {
                    SettingService settingService = AndPermission.defineSettingDialog(IjkStartActivity.this, 400);
                    settingService.execute();
                    settingService.cancel();
                }
            }
        }
    };
    /**
     * Posted 1 s after a VEDIO message. It restarts gesture detection only if the gesture button
     * is still on, so switching it off during that second keeps detection stopped.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (vgaBool) {
                logicGuest.startGuest();
            }
        }
    };

    /**
     * Does nothing while a countdown is already running, so a second gesture during the count
     * cannot start another timer. The count lives on the timer thread, and its text is posted to
     * the UI thread.
     */
    private void startTakeTime() {
        if (guestTimer == null) {
            guest_time.setVisibility(View.VISIBLE);
            MyApplication.playSound(1, 0);
            guestTimer = new Timer();
            guestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks once a second after a 1 s delay, so the action fires on the third tick
                    // (3 → 2 → 1 → 0). It then resets to 3, and guestState decides between photo
                    // and video.
                    takePhotoCountdown--;
                    if (takePhotoCountdown < 1) {
                        closeTakePhotoTime();
                        if (guestState.equals(LogicGuest.GUEST_YES)) {
                            takePhoto(1);
                        }
                        if (guestState.equals(LogicGuest.GUEST_SHOUZHANG)) {
                            recordVideo();
                        }
                    }
                    // This runs even after closeTakePhotoTime has reset the count in the same
                    // tick, so on the last tick the label receives 3 while it is being hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            guest_time.setText(takePhotoCountdown + "");
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    /**
     * Called on the countdown's own timer thread when the count ends, and from onDestroy. The view
     * changes go through runOnUiThread for that reason. Setting guestTimer to null lets the next
     * startTakeTime begin a fresh count.
     */
    private void closeTakePhotoTime() {
        takePhotoCountdown = 3;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guest_time.setVisibility(View.GONE);
                guest_time.setText("3");
            }
        });
        if (guestTimer != null) {
            guestTimer.cancel();
            guestTimer = null;
        }
    }

    private LogicGuest logicGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The device IP comes from the device_ip preference, with a fixed default. The stream URL
        // (rtsp scheme, the IP, port 6060, path logic) and the firmware manager both use it.
        userInfo = getSharedPreferences("test_info", Context.MODE_PRIVATE);
        String ip = userInfo.getString("device_ip", "192.168.199.1");
        mVideoPath = "rtsp://" + ip + ":6060/logic";
        userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The capture directories are created up front so that photos and recordings have
        // somewhere to go; onResume checks them again.
        File fileDir = new File(photopath);
        File videodir = new File(videopath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        if (!videodir.exists()) {
            videodir.mkdirs();
        }
        // initView must run first. slidercurrent and initcurrent set modes and knob positions on
        // the views it looks up, and initcurrent also uses the slidersize that it sets.
        initView();
        // Starts at the lowest of the three speeds, the same one the speed button returns to when
        // presscount mod 3 is 0.
        AirSld.setSpeed(30);
        slidercurrent();
        initcurrent();
        // The native player libraries are loaded before initPlay configures the video view and
        // gives it the stream path.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        initPlay();
        //权限
        AndPermission.with(this).requestCode(100).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AlertDialog.newBuilder(IjkStartActivity.this)
                                .setTitle("友好提醒").setMessage("你已拒绝过定位权限！再次拒绝您将无法存储照片录像，请慎重选择")
                                .setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                }).setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.cancel();
                            }
                        }).show();
                    }
                })
                .callback(listener)
                .start();
        // LogicGuest is a shared singleton. Its listener below is replaced on every onCreate, and
        // detection only starts when the gesture button is pressed.
        logicGuest = LogicGuest.getInstance();
        logicGuest.setCallbackGuestListener(new LogicGuest.CallbackGuestListener() {
            @Override
            public void CallbackGuestState(String state) {
                // A GUEST_YES gesture is dropped while recording, and guestState is cleared so
                // the countdown cannot take a photo. Detection stops during the countdown and is
                // restarted by TAKEPHTO or VEDIO.
                guestState = state;
                if (state.equals(LogicGuest.GUEST_YES)) {
                    if (recording) {
                        guestState = "";
                        return;
                    } else {
                        logicGuest.stopGuest();
                        startTakeTime();
                    }
                }
                if (state.equals(LogicGuest.GUEST_SHOUZHANG)) {
                    logicGuest.stopGuest();
                    startTakeTime();
                }
            }
        });
        // The manager connects to the same IP. mGetBordId is set before any connection, so boradId
        // can receive the ids, and a Connected state starts the update exchange.
        updateManager = new FirmwareUpdateManager(this, ip);
        updateManager.mGetBordId = this;
        updateManager.setOnSocketConnectListener(new FirmwareUpdateManager.SocketConnect() {
            @Override
            public void onConnectSstae(int state) {
                Log.e(TAG, "onConnectSstae: " + state);
                if (state == FirmwareUpdateManager.Connected) {
                    updateManager.startUpDate();
                }
                if (state == FirmwareUpdateManager.DisConnect) {
                    Log.e(TAG, "onConnectSstae: 连接失败");
                }
            }
        });
    }

    private void initView() {
        guest_time = (TextView) findViewById(R.id.guest_time);
        tra_sub = (ImageView) findViewById(R.id.tra_sub);
        mTrackView = (MyTrackView) findViewById(R.id.trackview);  // TrackView
        trackball = (ImageView) findViewById(R.id.trackball);  // trackball
        mTrack_img = (ImageView) findViewById(R.id.track);
        mVga_img = (ImageView) findViewById(R.id.vga);
        mSpeed_img = (ImageView) findViewById(R.id.speed);
        mStop_img = (ImageView) findViewById(R.id.stop);
        record_time = (TextView) findViewById(R.id.record_tv);
        mRecord = (ImageView) findViewById(R.id.video);
        mLanding_img = (ImageView) findViewById(R.id.landing);
        mTakeoff_img = (ImageView) findViewById(R.id.takeoff);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setVisibility(View.VISIBLE);
        m3D_img = (ImageView) findViewById(R.id.d3);
        mGravity_img = (ImageView) findViewById(R.id.gravity);
        mSetting_img = (ImageView) findViewById(R.id.setting);
        mFlip_img = (ImageView) findViewById(R.id.rev);
        mNohead_img = (ImageView) findViewById(R.id.nohead);
        mCheckout_img = (ImageView) findViewById(R.id.checkout);
        mHide_img = (ImageView) findViewById(R.id.hide);
        show1 = (AirSld) findViewById(R.id.show1);                     //摇杆1
        show2 = (AirSld) findViewById(R.id.show2);                     //摇杆2
        package1 = (Seekbar_package) findViewById(R.id.package1);
        package2 = (Seekbar_package) findViewById(R.id.package2);
        package3 = (Seekbar_package) findViewById(R.id.package3);
        package4 = (Seekbar_package) findViewById(R.id.package4);
        mSetting_ll = (LinearLayout) findViewById(R.id.right_ll);
        mOn_img = (ImageView) findViewById(R.id.on);
        mRoll_img = (ImageView) findViewById(R.id.roll);

        // slidersize comes from the stick view itself. For example, with a height of 1080 and a
        // size of 300, show1 sits 135 px from the left and (1080 - 300) / 2 = 390 px from the top.
        slidersize = show1.airsize;
        sldmarginleft = mScreenHeight / 8;
        FrameLayout.LayoutParams show1Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        show1Param.setMargins(mScreenHeight / 8, (int) (mScreenHeight - slidersize) / 2, 0, 0);
        show1.setLayoutParams(show1Param);
        FrameLayout.LayoutParams show2Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        // show2 mirrors show1 on the right. With a width of 1920, its left margin is 1920 - 135 -
        // 1.2 * 300 = 1425.
        show2Param.setMargins((int) (mScreenWidth - mScreenHeight / 8 - slidersize * 1.2), (int) (mScreenHeight - slidersize) / 2, 0, 0);
        show2.setLayoutParams(show2Param);

        FrameLayout.LayoutParams package1Params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres package1 under the left stick: the stick's left margin plus half its size, minus
        // half a trim bar's width, with the top at 85% of the screen height (918 of 1080).
        package1Params.setMargins((int) (sldmarginleft + slidersize / 2.f - package2.seekbarwidth / 2.0),
                (int) (mScreenHeight * 0.85),
                0, 0);
        package1.setLayoutParams(package1Params);
        FrameLayout.LayoutParams package2Params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        package2Params.setMargins(
                (int) (mScreenWidth * 0.58),
                (int) (mScreenHeight * 0.85),
                0, 0);
        package2.setLayoutParams(package2Params);

        FrameLayout.LayoutParams package3Params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // package3 is pulled left by half its width and moved back right by two thirds of its
        // height. Its top is the vertical centre for its height, raised by 6% of the screen
        // height. package4 is placed the same way from the right edge.
        package3Params.setMargins(
                (int) (-package3.seekbarwidth / 2.0 + package3.seekbarheight * 2.0 / 3.0),
                (int) ((mScreenHeight - package3.seekbarheight) / 2.0 - mScreenHeight * 0.06),
                0, 0);
        package3.setLayoutParams(package3Params);
        FrameLayout.LayoutParams package4Params = new FrameLayout.LayoutParams(
                -mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        package4Params.setMargins(
                (int) (mScreenWidth - package4.seekbarwidth / 2.0 - package4.seekbarheight * 2.0 / 3.0),
                (int) ((mScreenHeight - package4.seekbarheight) / 2.0 - mScreenHeight * 0.06),
                0, 0);
        package4.setLayoutParams(package4Params);
        // Both sticks start in low mode with the throttle at the bottom; the high-mode button
        // switches show1 to a centred throttle.
        show1.setMiddleBoolean(false);
        show2.setMiddleBoolean(false);
        show1.setlowThro();
        show2.setlowThro();

    }

    /**
     * Only reacts while track mode is on. The tap makes the step control visible and advances
     * rateCount through 1, 2, 3, 4, 0.
     */
    public void onTrackClick(View view) {
        if (trackBool) {
            tra_sub.setVisibility(View.VISIBLE);
            // rateCount advances before the view id is checked. On the first tap 0 becomes 1,
            // which shows level 1 and sets Translate_Time to (rate + 1) * 2.3, i.e. 2.3 when rate
            // is 0. The fifth tap gives 0, which shows level 5 and sets 11.5.
            rateCount = (rateCount + 1) % 5;
            switch (view.getId()) {
                case R.id.tra_sub:
                    switch (rateCount) {
                        case 0:
                            tra_sub.setImageLevel(5);
                            MyTrackView.Translate_Time = (rate + 5) * 2.3;
                            break;
                        case 1:
                            tra_sub.setImageLevel(1);
                            MyTrackView.Translate_Time = (rate + 1) * 2.3;
                            break;
                        case 2:
                            tra_sub.setImageLevel(2);
                            MyTrackView.Translate_Time = (rate + 2) * 2.3;
                            break;
                        case 3:
                            tra_sub.setImageLevel(3);
                            MyTrackView.Translate_Time = (rate + 3) * 2.3;
                            break;
                        case 4:
                            tra_sub.setImageLevel(4);
                            MyTrackView.Translate_Time = (rate + 4) * 2.3;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    private TimerTask mTimerTask;

    /**
     * Cancels only when both the timer and its task exist. The fields are then set to null so the
     * next startsendMsg creates fresh ones.
     */
    private void stopSendMsg() {
        if (timersend != null && mTimerTask != null) {
            timersend.cancel();
            timersend = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private void startsendMsg() {
        // Turning output on clears every flag bit (takeoff, landing, stop, roll, calibrate) before
        // the first packet goes out; headless and high mode keep their buttons' state.
        newtargets[5] = (byte) ((hideBool ? 64 : 0) | (noheadBool ? 16 : 0));
        // A new Timer is made on each call. The on button calls this and stopSendMsg alternately,
        // so that button never leaves two send timers running.
        timersend = new Timer();
        timersend.schedule(mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Stick plus trim, clamped to 0..255. For example, show2.aile 250 with a trim of
                // 20 gives 270, which is sent as 255.
                aileValue = show2.aile + Seekbar_package.aile;
                elevValue = show2.elev + Seekbar_package.elev;
                throValue = show1.thro + Seekbar_package.thro;
                ruddValue = show1.rudd + Seekbar_package.rudd;
                if (aileValue > 255) aileValue = 255;
                else if (aileValue < 0) aileValue = 0;
                if (elevValue > 255) elevValue = 255;
                else if (elevValue < 0) elevValue = 0;
                if (throValue > 255) throValue = 255;
                else if (throValue < 0) throValue = 0;
                if (ruddValue > 255) ruddValue = 255;
                else if (ruddValue < 0) ruddValue = 0;
                // Bytes 0 and 7 are written on every tick, so the packet has its fixed values even
                // before any other field changes.
                newtargets[0] = 102;
                newtargets[7] = (byte) 153;
                newtargets[1] = (byte) aileValue;
                newtargets[2] = (byte) elevValue;
                newtargets[3] = (byte) throValue;
                newtargets[4] = (byte) ruddValue;
                //轨迹开关
                if (trackBool) {
                    // In track mode the path view's X and Y replace aileron and elevator after the
                    // clamping, so show2 and the aileron and elevator trims have no effect on the
                    // packet.
                    newtargets[1] = (byte) mTrackView.getTrackValueX();
                    newtargets[2] = (byte) mTrackView.getTrackValueY();
                }
                // Checksum over bytes 1 to 5. With centred sticks (128, 128), throttle 0, rudder
                // 128 and no flags, this is 128 ^ 128 ^ 0 ^ 128 ^ 0 = 128, stored as -128.
                newtargets[6] = (byte) (newtargets[1] ^ newtargets[2] ^ newtargets[3] ^ newtargets[4] ^ newtargets[5]);
                // The packet goes out through the player's RTCP receiver-report channel, so it
                // only reaches the device while the stream is open.
                mVideoView.sendRtcpRrData(newtargets);
            }
        }, 0, 40);
    }

    /**
     * Registers every listener before setVideoPath at the end, so the prepared, error and data
     * callbacks are already in place when the stream opens.
     */
    private void initPlay() {
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setOnPreparedListener(new IjkVideoView.IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(IjkVideoView iv) {
                // Video output is switched on only after the stream has been prepared.
                onStartPlayback();
            }
        });
        mVideoView.setOnErrorListener(new IjkVideoView.IVideoView.OnErrorListener() {
            @Override
            public boolean onError(IjkVideoView iv, int what, int extra) {
                // Any player error tears the player down and reopens the same path after
                // RECONNECT_INTERVAL. Returning true reports the error as handled.
                stopAndRestartPlayback();
                return true;
            }
        });
        mVideoView.setOnReceivedRtcpSrDataListener(new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
            @Override
            public void onReceivedRtcpSrData(IjkVideoView iv, byte[] data) {
                Log.d(TAG, new String(data) + Arrays.toString(data));
            }
        });
        mVideoView.setOnReceivedFrameListener(mReceivedFrameListener);
        mVideoView.setOnReceivedDataListener(new IjkVideoView.IVideoView.OnReceivedDataListener() {
            @Override
            public void onReceivedData(IjkVideoView iv, byte[] data) {
                // Any other data clears isNewBoard again, so the flag reflects the latest packet.
                // boardId keeps the last value that matched.
                if (data[0] == 102 && data[4] == -103) {
                    isNewBoard = true;
                    boardId = data[1];
                } else {
                    isNewBoard = false;
                }

            }
        });
        mVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
            @Override
            public void onTookPicture(IjkVideoView iv, int result, String filepath) {
                // Result 1 means the picture was saved, so the file is handed to the media
                // scanner. Negative results show an error toast, and other values are ignored.
                if (result == 1) {
                    new MediaScannerNotifier(IjkStartActivity.this, photopath + photoFileName + ".jpg");
                    Toast.makeText(IjkStartActivity.this, "Save successfully ...", Toast.LENGTH_SHORT).show();
                } else if (result < 0) {
                    CusToast.showToast("拍照发生错误");
                }
            }
        });
        mVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
            @Override
            public void onRecordVideo(IjkVideoView iv, final int result, String filepath) {
                // The result may arrive off the main thread. Posting to the main looper keeps the
                // toast and the recording flag on the UI thread that ControlClick reads from.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // recording is set from what the player reports, not from the button: 0
                        // means the recording started, a negative value means it failed, and a
                        // positive value means it finished and the file is scanned.
                        if (result < 0) {
                            recording = false;
                            CusToast.showToast("录像发生错误");
                        } else if (result == 0) {
                            recording = true;
                            //start record
                        } else {
                            if (videoFileName != null) {
                                Log.e(TAG, "VIDEO " + videopath + videoFileName);
                                new MediaScannerNotifier(IjkStartActivity.this, videopath + videoFileName + ".mp4");
                            }
                            recording = false;
                        }
                    }
                });
            }
        });
        // The options are set before setVideoPath, so the first open of the stream already uses
        // them.
        applyOptionsToVideoView(mVideoView);

        mVideoView.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(IjkVideoView iv) {
                // End of stream does the same teardown as stopAndRestartPlayback, but does not
                // reopen; onResume opens the stream again.
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });
        // onCreate builds mVideoPath before calling this method, so the null branch is not reached
        // from there.
        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
        }
    }

    /**
     * Builds one option set from the library defaults and hands it to the view. readtimeout is 5 *
     * 1000000 (five million), and the x264 entries, including crf=20, are passed as x264 settings.
     */
    private void applyOptionsToVideoView(IjkVideoView videoView) {
        IjkMpOptions ijkMpOptions = IjkMpOptions.defaultOptions();
        ijkMpOptions.setPlayerOption("mediacodec", 0);
        ijkMpOptions.setPlayerOption("rtp-jpeg-parse-packet-method", 1);
        ijkMpOptions.setPlayerOption("readtimeout", 5 * 1000000);
        ijkMpOptions.setPlayerOption("preferred-image-type", 0);
        ijkMpOptions.setPlayerOption("image-quality-min", 2);
        ijkMpOptions.setPlayerOption("image-quality-max", 20);
        ijkMpOptions.setPlayerOption("preferred-video-type", 2);
        ijkMpOptions.setPlayerOption("video-need-transcoding", 1);
        ijkMpOptions.setPlayerOption("mjpeg-pix-fmt", 1);
        ijkMpOptions.setPlayerOption("video-quality-min", 2);
        ijkMpOptions.setPlayerOption("video-quality-max", 20);
        ijkMpOptions.setPlayerOption("x264-option-preset", 0);
        ijkMpOptions.setPlayerOption("x264-option-tune", 5);
        ijkMpOptions.setPlayerOption("x264-option-profile", 1);
        ijkMpOptions.setPlayerOption("x264-params", "crf=20");
        videoView.setOptions(ijkMpOptions);
    }

    @Override
    protected void onDestroy() {
        IjkMediaPlayer.native_profileEnd();
        // Packet sending stops before the activity is torn down, so the timer no longer touches
        // the view. So do the record, countdown and roll timers, gestures and the tilt sensor.
        stopSendMsg();
        StopTimerTask();
        closeTakePhotoTime();
        logicGuest.stopGuest();
        // StopTurnupTimer runs before rollBool is cleared, because it only cancels the timer while
        // rollBool is true.
        StopTurnupTimer();
        rollBool = false;
        // acc exists only while gravity mode is on; it is created anew each time that mode is
        // enabled.
        if (gravityBool) {
            acc.stopGravity();
        }
        // updateManager is created in onCreate, so it is non-null whenever onCreate has finished.
        if (updateManager != null) {
            updateManager.closeUpDate();
        }
        super.onDestroy();
    }

    private void onStartPlayback() {
        Log.d(TAG, "onStartPlayback");
        mVideoView.setOutputVideo(true);
    }

    private void stopAndRestartPlayback() {
        // Both steps go into the view's message queue. The teardown runs first, and the restart
        // follows 500 ms later with the same render, aspect and path that onResume uses.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
                Log.d(TAG, "断开");
            }
        });
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
                Log.d(TAG, "mVideoView.start();");
            }
        }, RECONNECT_INTERVAL);
    }

    /**
     * Called on the countdown timer thread when a GUEST_YES gesture completes. num is passed
     * through to takePicture, and the TAKEPHTO message brings gesture detection back 1 s later.
     */
    private void takePhoto(int num) {
        Date date = new Date();
        String time = FileManageSys.y_sformat.format(date);
        photoFileName = "PIC" + time;
        // Drops the final character of photopath, such as a trailing separator, to get the
        // directory argument.
        photoDir = photopath.substring(0, photopath.length() - 1);
        try {
            // Uses 1280x720 when the board has reported type 7 with id 1, or when the last frame
            // was wider than 640. Otherwise it uses 640x480. frameWidth stays 0 until a frame
            // arrives.
            if ((icType == 7 && ijkBoardId == 1) || frameWidth > 640) {
                mVideoView.takePicture(photoDir, photoFileName, 1280, 720, num);
            } else {
                mVideoView.takePicture(photoDir, photoFileName, 640, 480, num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.playSound(2, 0);
        UI_Handler.sendEmptyMessage(TAKEPHTO);
    }

    /**
     * Runs for every decoded frame. It keeps the latest buffer and size, and forwards only
     * non-empty frames with a positive size to UI_Handler.
     */
    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView iv, byte[] data, int width, int height, int pixelFormat) {
            frameData = data;
            frameHeight = height;
            frameWidth = width;
            if (frameData.length > 0 && frameWidth > 0 && frameHeight > 0){
                UI_Handler.sendEmptyMessage(FRAMECALLBACK);
            }
        }
    };
    /**
     * Message codes for UI_Handler, which also uses TIME_TURNUP. recording is only changed inside
     * the record callback.
     */
    private final int TIME_UPDATE = 100;
    private boolean recording = false;
    private final int  FRAMECALLBACK = 0x11;
    private final int  TAKEPHTO = 0x12;
    private final int  VEDIO = 0x13;
    private String recordTime;
    private byte[] frameData;

    /**
     * Created with no looper, so it binds to the thread that builds the activity (the main
     * thread). Timer threads send their messages here so the UI work happens on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler UI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FRAMECALLBACK:
                    if (logicGuest != null) {
                        // Frames narrower than 1280 are passed with 0.6, and wider ones with 0.45,
                        // as the last argument to setFrame.
                        if (frameWidth < 1280) {
                            logicGuest.setFrame(frameData,frameWidth,frameHeight, 0.6f);
                        } else {
                            logicGuest.setFrame(frameData,frameWidth,frameHeight, 0.45f);
                        }
                    }
                    // falls through to refresh the record time
                case TIME_UPDATE:
                    record_time.setText(m + ":" + s);
                    break;
                case TIME_TURNUP:
                    // The roll lasts from the press until this message: 3 s later the roll bit is
                    // cleared with mask 247, which keeps every bit except 8, and the icon is
                    // reset.
                    StopTurnupTimer();
                    newtargets[5] &= 247;
                    mRoll_img.setImageResource(R.mipmap.roll_nor);
                    rollBool = false;
                    break;
                case TAKEPHTO:
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            // Detection resumes 1 s after the photo, and guestState is cleared so a
                            // stale state cannot fire again.
                            logicGuest.startGuest();
                            guestState = "";
                        }
                    };
                    // This Handler is created on the main thread, since handleMessage runs there,
                    // so the restart also runs on the main thread.
                    new Handler().postDelayed(run, 1000);
                    break;
                case VEDIO:
                    new Handler().postDelayed(runnable, 1000);  //开启手势检测
                    break;
            }
        }
    };
    public String m;
    public String s;
    private boolean settingBool = false;

    public void ControlClick(View view) {
        switch (view.getId()) {
            case R.id.backmain://返回
                // Packet sending stops before finish, so no timer keeps writing into the view
                // after the user leaves.
                stopSendMsg();
                finish();
                break;
            case R.id.rev:
                mVideoView.setRotation180(!mVideoView.isRotation180());
                break;
            case R.id.file://相册
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.takephoto:         //拍照
                MyApplication.playSound(2, 0);  //播放拍照声音
                Date dpho = new Date();
                String tpho = FileManageSys.y_sformat.format(dpho);
                photoFileName = "PIC" + tpho;
                photoDir = photopath.substring(0, photopath.length() - 1);
                try {
                    // Uses the same size rule as takePhoto, but unlike the gesture path it does
                    // not pause or resume gesture detection.
                    if ((icType == 7 && ijkBoardId == 1) || frameWidth > 640) {
                        mVideoView.takePicture(photoDir, photoFileName, 1280, 720, 1);
                    } else {
                        mVideoView.takePicture(photoDir, photoFileName, 640, 480, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.video:  //录像
                // recording reflects the player's last report. A second tap before the start is
                // confirmed therefore starts recording again rather than stopping it.
                if (recording) {
                    mVideoView.stopRecordVideo();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StopTimerTask();
                            mRecord.setImageResource(R.mipmap.video_nor);
                            record_time.setVisibility(View.GONE);
                            record_time.setText("00:00");
                            record_time.setVisibility(View.GONE);
                        }
                    });
                } else {
                    MyApplication.playSound(3, 0);  //播放录像声音
                    Date drec = new Date();
                    String trec = FileManageSys.y_sformat.format(drec);
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRecord.setImageResource(R.mipmap.video_sel);
                                record_time.setVisibility(View.VISIBLE);
                            }
                        });
                        videoFileName = "REC" + trec;
                        videoPath = videopath.substring(0, videopath.length() - 1);
                        try {
                            // A still image with the REC name is taken into the trimmed directory
                            // just before recording starts, at the same size as the video.
                            if ((icType == 7 && ijkBoardId == 1) || frameWidth > 640) {
                                mVideoView.takePicture(videoPath, "REC" + trec, 1280, 720, 1);
                                mVideoView.startRecordVideo(videopath, videoFileName, 1280, 720);
                            } else {
                                mVideoView.takePicture(videoPath, "REC" + trec, 640, 480, 1);
                                mVideoView.startRecordVideo(videopath, videoFileName, 640, 480);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StartTimerTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                break;
            case R.id.d3:
                mVideoView.setVrMode(!mVideoView.isVrMode());
                if (mVideoView.isVrMode()) {
                    m3D_img.setImageResource(R.mipmap.d3_sel);
                } else {
                    m3D_img.setImageResource(R.mipmap.d3_nor);
                }
                break;
            case R.id.setting:
                settingBool = !settingBool;
                if (settingBool) {
                    mSetting_ll.setVisibility(View.VISIBLE);
                } else {
                    mSetting_ll.setVisibility(View.GONE);
                }
                break;
            case R.id.nohead:
                noheadBool = !noheadBool;
                if (noheadBool) mNohead_img.setImageResource(R.mipmap.nohead_sel);
                else mNohead_img.setImageResource(R.mipmap.nohead_nor);
                // XOR flips bit 16 on every press. startsendMsg sets the bit from noheadBool, so
                // the two stay in step.
                newtargets[5] = (byte) (newtargets[5] ^ 16);
                break;
            //一键校准
            case R.id.checkout:
                // Sets the calibrate bit, zeroes the four stored trims and reloads the trim bars.
                // The bit is cleared with mask 127 after 1 s, so about 25 packets at 40 ms carry
                // it.
                newtargets[5] = (byte) (newtargets[5] | 128);
                userInfocount.edit().putInt("elev", 0).apply();
                userInfocount.edit().putInt("rudd", 0).apply();
                userInfocount.edit().putInt("aile", 0).apply();
                userInfocount.edit().putInt("thro", 0).apply();
                package1.initView();
                package2.initView();
                package3.initView();
                package4.initView();
                mCheckout_img.setImageResource(R.mipmap.checkout_sel);
                Runnable checkRunnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] = (byte) (newtargets[5] & 127);
                        mCheckout_img.setImageResource(R.mipmap.checkout_nor);
                    }
                };
                new Handler().postDelayed(checkRunnable, 1000);
                break;
            case R.id.on:
                // Switching on starts the send timer and shows the controls. The takeoff, landing
                // and stop buttons appear only in high mode, and track mode keeps show2 and the
                // trim bars hidden.
                onBool = !onBool;
                if (onBool) {
                    startsendMsg();
                    show1.setVisibility(View.VISIBLE); //油门
                    show2.setVisibility(View.VISIBLE);
                    package1.setVisibility(View.VISIBLE);
                    package2.setVisibility(View.VISIBLE);
                    package3.setVisibility(View.VISIBLE);
                    package4.setVisibility(View.VISIBLE);
                    mOn_img.setImageResource(R.mipmap.btn_on);
                    mRoll_img.setVisibility(View.VISIBLE);
                    mTrack_img.setVisibility(View.VISIBLE);
                    if (hideBool) {
                        mTakeoff_img.setVisibility(View.VISIBLE);
                        mLanding_img.setVisibility(View.VISIBLE);
                        mStop_img.setVisibility(View.VISIBLE);
                    }
                    //轨迹
                    if (trackBool) {
                        show2.setVisibility(View.GONE);
                        package1.setVisibility(View.GONE);
                        package2.setVisibility(View.GONE);
                        package3.setVisibility(View.GONE);
                        package4.setVisibility(View.GONE);
                        mTrackView.setVisibility(View.VISIBLE);
                        tra_sub.setVisibility(View.VISIBLE);
                        mTrack_img.setImageResource(R.mipmap.travel_sel);
                    }
                } else {
                    // Switching off stops the packets first and then hides the controls. The flag
                    // bits stay as they are until startsendMsg clears them on the next switch-on.
                    stopSendMsg();
                    show1.setVisibility(View.GONE); //油门
                    show2.setVisibility(View.GONE);
                    package1.setVisibility(View.GONE);
                    package2.setVisibility(View.GONE);
                    package3.setVisibility(View.GONE);
                    package4.setVisibility(View.GONE);
                    mTrack_img.setVisibility(View.GONE);
                    mRoll_img.setVisibility(View.GONE);
                    mOn_img.setImageResource(R.mipmap.btn_off);
                    if (trackBool) {
                        mTrackView.endAnimer();
                        mTrackView.setVisibility(View.GONE);
                        trackball.setVisibility(View.GONE);
                        tra_sub.setVisibility(View.GONE);
                        mTrack_img.setImageResource(R.mipmap.travel_nor);
                    }
                    if (hideBool) {
                        mTakeoff_img.setVisibility(View.GONE);
                        mLanding_img.setVisibility(View.GONE);
                        mStop_img.setVisibility(View.GONE);
                    }
                }
                break;
            //自动翻滚
            case R.id.roll:
                // The first press sets bit 8 and starts the 3 s timer that clears it. A second
                // press within that time clears it at once.
                if (!rollBool) {
                    rollBool = true;
                    newtargets[5] = (byte) (newtargets[5] | 8);
                    mRoll_img.setImageResource(R.mipmap.roll_sel);
                    StartTurnupTimer();
                } else {
                    StopTurnupTimer();
                    rollBool = false;
                    newtargets[5] &= 247;
                    mRoll_img.setImageResource(R.mipmap.roll_nor);
                }
                break;
            case R.id.vga:
                // Starts or stops gesture detection. The gesture callback in onCreate stops it
                // again during each countdown.
                vgaBool = !vgaBool;
                if (vgaBool) {
                    logicGuest.startGuest();
                    mVga_img.setImageResource(R.mipmap.gust_sel);
                } else {
                    logicGuest.stopGuest();
                    mVga_img.setImageResource(R.mipmap.gust_nor);
                }
                break;
            case R.id.track:
                // Track mode can only change while output is on. It swaps show2 and the trim bars
                // for the path view, whose values replace aileron and elevator in each packet.
                if (onBool) {
                    if (!trackBool) {
                        trackBool = true;
                        tra_sub.setVisibility(View.VISIBLE);
                        package1.setVisibility(View.GONE);
                        package2.setVisibility(View.GONE);
                        package3.setVisibility(View.GONE);
                        package4.setVisibility(View.GONE);
                        mTrack_img.setImageResource(R.mipmap.travel_sel);
                        show2.setVisibility(View.GONE);
                        mTrackView.setVisibility(View.VISIBLE);
                    } else {
                        trackBool = false;
                        tra_sub.setVisibility(View.GONE);
                        mTrackView.endAnimer();
                        mTrack_img.setImageResource(R.mipmap.travel_nor);
                        mTrackView.setVisibility(View.GONE);
                        show2.setVisibility(View.VISIBLE);
                        package1.setVisibility(View.VISIBLE);
                        package2.setVisibility(View.VISIBLE);
                        package3.setVisibility(View.VISIBLE);
                        package4.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.speed:
                // Cycles through three speeds. The first press makes presscount 1, which gives 60;
                // the second gives 100; the third gives 30. The tilt sensor speed follows only
                // while gravity mode is on.
                presscount++;
                int newSpeed = presscount % 3;
                if (newSpeed == 1) {
                    AirSld.setSpeed(60);
                    if (gravityBool) {
                        Accelerate.setSpeed(60);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_2);
                } else if (newSpeed == 2) {
                    AirSld.setSpeed(100);
                    if (gravityBool) {
                        Accelerate.setSpeed(100);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_3);
                } else if (newSpeed == 0) {
                    AirSld.setSpeed(30);
                    if (gravityBool) {
                        Accelerate.setSpeed(30);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_1);
                }
                break;
            case R.id.stop:
                mStop_img.setImageResource(R.mipmap.stop_sel);
                // Pulses the stop bit: it is set now and cleared with mask 251 after 1 s. The
                // landing (253) and takeoff (254) buttons below use the same pattern for their
                // bits.
                newtargets[5] = (byte) (newtargets[5] | 4);
                Runnable stopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] = (byte) (newtargets[5] & 251);
                        mStop_img.setImageResource(R.mipmap.stop_nor);
                    }
                };
                new Handler().postDelayed(stopRunnable, 1000);
                break;
            case R.id.landing:
                newtargets[5] = (byte) (newtargets[5] | 2);
                mLanding_img.setImageResource(R.mipmap.landing_sel);
                Runnable landingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] = (byte) (newtargets[5] & 253);
                        mLanding_img.setImageResource(R.mipmap.landing_nor);
                    }
                };
                new Handler().postDelayed(landingRunnable, 1000);
                break;
            case R.id.takeoff:
                newtargets[5] = (byte) (newtargets[5] | 1);
                mTakeoff_img.setImageResource(R.mipmap.takeoff_sel);
                Runnable takeoffRun = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] = (byte) (newtargets[5] & 254);
                        mTakeoff_img.setImageResource(R.mipmap.takeoff_nor);
                    }
                };
                new Handler().postDelayed(takeoffRun, 1000);
                break;
            //高低位切换
            case R.id.hide:
                // Only works while output is on. High mode sets bit 64, centres the throttle and
                // shows the takeoff, landing and stop buttons; low mode clears the bit with mask
                // 191 and puts the throttle back at the bottom.
                if (onBool) {
                    mHide_img.setFocusable(true);
                    hideBool = !hideBool;
                    //高位置
                    if (hideBool) {
                        mHide_img.setImageResource(R.mipmap.hid_sel);
                        newtargets[5] = (byte) (newtargets[5] | 64);
                        show1.setMiddleBoolean(true);
                        show2.setMiddleBoolean(true);
                        show1.setMiddleThro();
                        mTakeoff_img.setVisibility(View.VISIBLE);
                        mLanding_img.setVisibility(View.VISIBLE);
                        mStop_img.setVisibility(View.VISIBLE);
                    } else {
                        mHide_img.setImageResource(R.mipmap.hid_nor);
                        newtargets[5] = (byte) (newtargets[5] & 191);
                        show1.setMiddleBoolean(false);
                        show2.setMiddleBoolean(false);
                        show1.setlowThro();
                        mTakeoff_img.setVisibility(View.GONE);
                        mLanding_img.setVisibility(View.GONE);
                        mStop_img.setVisibility(View.GONE);
                    }
                }
                break;
            //重力感应
            case R.id.gravity:
                // Each time gravity mode is turned on, a new Accelerate is created; turning it off
                // stops the one created most recently.
                gravityBool = !gravityBool;
                if (gravityBool) {
                    acc = new Accelerate(this);
                    acc.startGravity();
                    mGravity_img.setImageResource(R.mipmap.gravity_sel);
                } else {
                    acc.stopGravity();
                    mGravity_img.setImageResource(R.mipmap.gravity_nor);
                }
                break;
            default:
                break;
        }
    }

    private void setVideoRotation(int degree) {
        mVideoView.setVideoRotation(degree);
    }

    /**
     * One-shot timer: after 3000 ms it sends TIME_TURNUP, so the roll bit is cleared on the UI
     * thread.
     */
    private void StartTurnupTimer() {
        turnuptimer = new Timer();
        turnuptimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TIME_TURNUP;
                UI_Handler.sendMessage(msg);
            }
        }, 3000);
    }

    private void StopTurnupTimer() {
        // Cancels only while rollBool is true, so callers have to call this before they clear
        // rollBool.
        if (rollBool)
            if (turnuptimer != null) {
                turnuptimer.cancel();
                turnuptimer = null;
            }
    }

    /**
     * A shorter roll pulse: bit 8 is set and cleared 300 ms later. rollBool is never set to true
     * here, but it is set to false when the pulse ends.
     */
    public void startRoll() {
        newtargets[5] = (byte) (newtargets[5] | 8);
        mRoll_img.setImageResource(R.mipmap.roll_sel);
        Runnable rollRunnable = new Runnable() {
            @Override
            public void run() {
                mRoll_img.setImageResource(R.mipmap.roll_nor);
                rollBool = false;
                newtargets[5] &= 247;
            }
        };
        new Handler().postDelayed(rollRunnable, 300);
    }

    private void slidercurrent() {
        // The values preference picks which stick carries throttle; it defaults to 2. Mode 1 and
        // mode 2 swap the stick modes and the trim-bar assignments, and any other value leaves the
        // views unchanged.
        selectmode = userInfo.getInt("values", 2);
        if (selectmode == 1) {
            show1.mode = 1;
            show2.mode = 2;
            package1.setmode = 1;
            package2.setmode = 3;
            package3.setmode = 2;
            package4.setmode = 4;
            package1.initView();
            package2.initView();
            package3.initView();
            package4.initView();
        }
        if (selectmode == 2) {
            show1.mode = 2;
            show2.mode = 1;
            package1.setmode = 2;
            package2.setmode = 3;
            package3.setmode = 4;
            package4.setmode = 1;
            package1.initView();
            package2.initView();
            package3.initView();
            package4.initView();
        }
    }

    private void initcurrent() {
        // Centres aileron, elevator and rudder at 128 and sets the throttle to 0. Both knobs are
        // placed in the middle, e.g. (300 - 60) / 2 = 120 for a size of 300 and a radius of 60. A
        // stick in mode 2 instead has its knob at the bottom, Y = 240.
        show2.elev = 128;
        show2.aile = 128;
        show1.thro = 0;
        show1.rudd = 128;
        show1.currentY = (slidersize - show1.radius) / 2;
        show1.currentX = (slidersize - show1.radius) / 2;
        show1.postInvalidate();
        show2.currentY = (slidersize - show1.radius) / 2;
        show2.currentX = (slidersize - show1.radius) / 2;
        show2.postInvalidate();
        if (show1.mode == 2) {
            show1.currentY = slidersize - show1.radius;
            show1.currentX = (slidersize - show1.radius) / 2;
            show1.postInvalidate();
        }
        if (show2.mode == 2) {
            show2.currentY = slidersize - show1.radius;
            show2.currentX = (slidersize - show1.radius) / 2;
            show2.postInvalidate();

        }
    }

    //停止录像计时
    private void StopTimerTask() {
        // Cancelling removes the repeating tick, and setting the field to null lets StartTimerTask
        // tell that no timer is running.
        if (recordTimer != null) {
            recordTimer.cancel();//将原任务从队列中移除
            recordTimer = null;
        }
    }

    /**
     * Elapsed recording time, counted by the record timer thread; m and s hold its two-digit text
     * for the label.
     */
    public int min = 0;
    public int sec = 0;

    //开始录像计时
    public void StartTimerTask() {
        // A timer still running from a tap whose recording has not started yet is replaced.
        StopTimerTask();
        sec = 0;
        min = 0;
        s = null;
        m = null;
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first tick runs at once, and sec is increased before formatting, so the
                // label starts at 00:01. When sec reaches 60 it becomes 0 and min goes up, e.g.
                // 0:59 becomes 01:00.
                sec++;
                if (sec == 60) {
                    sec = 0;
                    min++;
                    // After 60 minutes of an active recording, recordVideo takes its stop branch
                    // and ends the recording.
                    if (min == 60 && recording) {
                        recordVideo();
                    }
                }
                m = "" + min;
                s = "" + sec;
                if (sec < 10) {
                    s = "0" + sec;
                }
                if (min < 10) {
                    m = "0" + min;
                }
                Message msg = new Message();
                msg.what = TIME_UPDATE;
                UI_Handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    private boolean fightBool = false;

    /**
     * The gesture and time-limit path for recording. It works like the record button, but also
     * sends VEDIO so gesture detection resumes 1 s later, when the gesture button is still on.
     */
    private void recordVideo() {
        if (recording) {
            MyApplication.playSound(3, 0);  //播放录像声音
            mVideoView.stopRecordVideo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StopTimerTask();
                    mRecord.setImageResource(R.mipmap.video_nor);
                    record_time.setVisibility(View.GONE);
                    record_time.setText("00:00");
                    record_time.setVisibility(View.GONE);
                }
            });
            UI_Handler.sendEmptyMessage(VEDIO);
        } else {
            MyApplication.playSound(3, 0);  //播放录像声音
            Date drec = new Date();
            String trec = FileManageSys.y_sformat.format(drec);
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecord.setImageResource(R.mipmap.video_sel);
                        record_time.setVisibility(View.VISIBLE);
                    }
                });
                videoFileName = "REC" + trec;
                videoPath = videopath.substring(0, videopath.length() - 1);
                try {
                    if ((icType == 7 && ijkBoardId == 1) || frameWidth > 640) {
                        mVideoView.takePicture(videoPath, "REC" + trec, 1280, 720, 1);
                        mVideoView.startRecordVideo(videopath, videoFileName, 1280, 720);
                    } else {
                        mVideoView.takePicture(videoPath, "REC" + trec, 640, 480, 1);
                        mVideoView.startRecordVideo(videopath, videoFileName, 640, 480);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StartTimerTask();
                UI_Handler.sendEmptyMessage(VEDIO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume keeps the screen on and reopens the stream with the same render, aspect and
        // path that stopAndRestartPlayback uses.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
        // The receiver registered here is unregistered in onPause, so the two calls stay paired
        // across each resume and pause.
        mWifiReceiver = WifiStateReceiver.register(this, (ImageView) findViewById(R.id.wifi_state));
        File fileDir = new File(photopath);
        File videoDir = new File(videopath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mWifiReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unless background play is enabled, the player is torn down here, and onResume opens it
        // again.
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }
    }

    @Override
    public void boradId(int id1, int id2) {
        // Keeps the ids only when both are nonzero, so a zero report never clears ids that were
        // stored before.
        if (id2 != 0 && id1 != 0) {
            icType = id1;
            ijkBoardId = id2;
        }
    }
    /**
     * rate is added to every Translate_Time value in onTrackClick; rateCount is the step index
     * that it advances.
     */
    private int rate = 0;
    private int rateCount = 0;
    private boolean isRev = false;
    private boolean onBool = false;
    private boolean hideBool = false;
    private boolean noheadBool = false;
    private boolean gravityBool = false;
    private boolean trackBool = false;
    private byte[] revByte = new byte[5];
    private String strturnup = "MirrorImg=6;";
    private int ijkBoardId = 0;
    private int icType = 0;
    private WifiStateReceiver mWifiReceiver;
}
