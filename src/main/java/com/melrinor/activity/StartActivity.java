/*
 * Drives a live-control screen for a camera-equipped device reached over Wi-Fi. It shows the video
 * from LogicWiFi, turns two on-screen sticks plus four Seekbar_package bars into an 8-byte control
 * frame sent every 40 ms, and takes photos and MP4 recordings both locally and on the device's SD
 * card. Frames from CallbackStream go to lgXxhView for display and to LogicGuest for gesture
 * detection; a detected gesture starts a 3 s countdown that ends in takePhoto or startVideo.
 * Recording runs through the hardware encoder, whose callbacks feed LogicWiFi's app recorder using
 * videoFileName. Buttons in ControlClick set and clear flag bits in the shared static
 * newtargets[5], which the send timer reads on its own thread.
 */
package com.melrinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicGuest;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.newsurfacelib.lgHwEncoder;
import com.zenvevan.newsurfacelib.lgXxhView;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends AutoLayoutActivity implements LogicWiFi.LogicWiFiInterface, lgHwEncoder.lgHwEncoderInterface {
    private static final int BG = 0x1111;
    private static final int STREAMFORAMT = 104;
    /**
     * TAKEPHTO (273) has the same value as TIME_TURNUP (0x111). They go to different handlers,
     * mHandler and UI_Handler, so they never meet in one switch.
     */
    private static final int TAKEPHTO = 273;
    private static final int VEDIO = 529;
    /**
     * Control frame sent by the send timer. Byte 0 and byte 7 are fixed, bytes 1 to 4 carry the
     * four clamped channel values, byte 5 the button flag bits and byte 6 the XOR check byte. It
     * is written from both the UI thread and the timer thread.
     */
    public static byte[] newtargets = new byte[8];
    /**
     * True from a roll press until the 3 s turn-up timer or a second press clears it.
     * StopTurnupTimer cancels the timer only while this is still true.
     */
    public static boolean rollBool = false;
    private static final int TIME_TURNUP = 0x111;
    /**
     * What UI_Handler receives from the record clock timer every 500 ms. It is distinct from
     * STREAMFORAMT (104), which goes to the same handler.
     */
    private final int TIME_UPDATE = 100;
    private ImageView mMovja_iv,mMovjar_iv,mNohead_img,mCheckout_img,mHide_img,mRev_img,m3D_img,mGravity_img,mSetting_img,mOn_img,tra_sub,
            mVga_img,mSpeed_img,mStop_img,mLanding_img,mTakeoff_img,mTrack_img;
    /**
     * Counts speed-button presses. Only presscount % 3 is used, so the speeds cycle 60, 100, 30
     * starting from the first press.
     */
    private int presscount;
    private lgXxhView video_view;
    public static ImageView mRoll_img;
    private TextView guest_time,record_time;
    public static ImageView trackball;
    public static AirSld show1, show2;
    private LinearLayout mSetting_ll;
    private Seekbar_package package1, package2, package3, package4;
    /**
     * Screen size taken from MyApplication when the activity is constructed. initView lays out the
     * sticks and bars from these values.
     */
    private int mScreenWidth = MyApplication.width, mScreenHeight = MyApplication.height;
    private float slidersize;
    private ImageView mRecord;
    private Bitmap bitmap;
    /**
     * takePhoto, startVideo and the photo button append the timestamp straight to these paths with
     * no separator added.
     */
    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();
    /**
     * Written on the record clock's timer thread and read by UI_Handler on the main thread after a
     * TIME_UPDATE message.
     */
    private String recordTime;
    private String videoFileName;
    private MyTrackView mTrackView;
    private Accelerate acc;
    /**
     * timer drives the record clock and timersend drives the control frames. Each is cancelled and
     * set to null by its own stop method.
     */
    private Timer timer,timersend;
    /**
     * The send task. stopSendMsg cancels the timer only when both this and timersend are non-null.
     */
    private TimerTask mTimerTask;
    /**
     * Restarts gesture detection while gestures are on. It is posted with a 1 s delay for each
     * VEDIO message.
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
     * Non-null exactly while a gesture countdown runs. startTakeTime tests it so that gestures
     * arriving during a countdown start no second timer.
     */
    private Timer guestTimer;
    public static int boardId;
    /**
     * onBool gates the hide and track buttons, since they only act while control sending is
     * switched on.
     */
    private boolean settingBool = false, onBool = false, d3bool = false, trackBool = false, hideBool = false;
    /**
     * vgaBool says whether gesture detection should run. onResume and the delayed runnables
     * restart detection only while it is true.
     */
    private boolean noheadBool = false, gravityBool = false, vgaBool = false, RecButFlag = false;
    /**
     * Set by the LogicGuest callback and read when the countdown ends to choose between a photo
     * and a video.
     */
    private String guestState;
    private int aileValue, elevValue, ruddValue, throValue;
    /**
     * Left margin of the left stick, set in initView to an eighth of the screen height.
     */
    private float sldmarginleft = 0;
    private byte isVga = 1;
    /**
     * Shared LogicWiFi singleton. initLogicLib points its Interface at this activity so stream and
     * encoder callbacks arrive here.
     */
    private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
    private LogicGuest logicGuest;
    public int mImageId;
    private int mBoardId;
    /**
     * Counts down 3, 2, 1, 0 once per second during a gesture countdown. closeTakePhotoTime puts
     * it back to 3.
     */
    private int takePhotoCountdown = 3;
    private String name = "";
    /**
     * userInfo ("test_info") holds the stick mode under "values". userInfocount, the default
     * preferences, holds the values under "elev", "rudd", "aile" and "thro" that the checkout
     * button resets to 0.
     */
    private SharedPreferences userInfo,userInfocount;
    private int selectmode;
    /**
     * Registered in onResume and unregistered in onPause, so the two calls must stay paired.
     */
    private WifiStateReceiver mWifiReceiver;
    @SuppressLint("HandlerLeak")
    Handler UI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_UPDATE:
                    // Shows the string the record clock last formatted, for example "00:07".
                    record_time.setText(recordTime);
                    break;
                case TIME_TURNUP:
                    // Cancel runs first, while rollBool is still true, because StopTurnupTimer
                    // only cancels when rollBool is set.
                    StopTurnupTimer();
                    // Clears bit 0x08, the bit set by the roll press, so frames sent from now on
                    // drop it.
                    newtargets[5] &= 0xf7;
                    mRoll_img.setImageResource(R.mipmap.roll_nor);
                    rollBool = false;
                    break;
                case STREAMFORAMT:
                    // Decodes the JPEG or other bitmap bytes stored under key "movja" and shows
                    // the same Bitmap in both preview images. Only mMovja_iv is made visible here.
                    byte[] b = msg.getData().getByteArray("movja");
                    bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    mMovja_iv.setVisibility(View.VISIBLE);
                    mMovja_iv.setImageBitmap(bitmap);
                    mMovjar_iv.setImageBitmap(bitmap);
                    break;
            }
        }
    };
    /**
     * rate is added to the track level in onTrackClick. rateCount is the 0..4 position of the
     * track-speed button.
     */
    private int rate = 0,rateCount=0;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Restarts gesture detection 1 s after the save and empties guestState, so the
                // finished gesture is not acted on again.
                case TAKEPHTO:
                    Toast.makeText(StartActivity.this, "Save successfully ...", Toast.LENGTH_SHORT)
                            .show();
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            logicGuest.startGuest();
                            guestState = "";
                        }
                    };
                    // This Handler is created inside handleMessage on the main looper, so the
                    // delayed restart also runs on the main thread.
                    new Handler().postDelayed(run, 1000);
                    break;
                case VEDIO:
                    // Posts the shared runnable, which restarts detection only if vgaBool is still
                    // true after the 1 s delay.
                    new Handler().postDelayed(runnable, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start);
        userInfo=getSharedPreferences("test_info", Context.MODE_PRIVATE);
        userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext() );
        // Creates the photo and video folders before any capture writes into them. onResume
        // repeats this.
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }
        // initView must run first, because slidercurrent and initcurrent use show1, show2, the
        // packages and slidersize that it sets.
        initView();//初始化控件、、、滑竿
        // Starting speed 30 matches speed step 0 of the speed button, which shows the speed_1
        // icon.
        AirSld.setSpeed(30);
        slidercurrent();
        initcurrent();
        // Registers the gesture callback once. Detection itself starts only through the vga button
        // or onResume.
        logicGuest = LogicGuest.getInstance();
        logicGuest.setCallbackGuestListener(new LogicGuest.CallbackGuestListener() {

            @Override
            public void CallbackGuestState(String state) {
                // Stored before any check. The countdown started below reads it about 3 s later to
                // decide what to do.
                guestState = state;
                if (state.equals(LogicGuest.GUEST_YES)) {//拍摄照片
                    // While RecordState() is 2, a photo gesture is ignored, and guestState is
                    // emptied so no countdown acts on it.
                    if (mLogicWiFi.RecordState() == 2) {
                        guestState = "";
                        return;
                    }
                    // Detection is stopped during the countdown. The TAKEPHTO or VEDIO message
                    // that follows the action starts it again.
                    logicGuest.stopGuest();
                    startTakeTime();
                }
                // No RecordState check here. A second hand gesture while recording reaches
                // startVideo with RecButFlag true and stops the recording.
                if (state.equals(LogicGuest.GUEST_SHOUZHANG)) {//开始录像
                    logicGuest.stopGuest();
                    startTakeTime();
                }
            }
        });
        //6.requestCode 此次请求的requestCode，你可以不设定，也可以是你想要的。 permission(String...)
        // PermissionList中放入要申请的权限。 callback申请结果的监听
        AndPermission.with(this)
                .requestCode(100)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, final Rationale rationale) {
                        // Shown when the user has denied storage access before. resume asks again
                        // and cancel gives up on the request.
                        AlertDialog.newBuilder(StartActivity.this)
                                .setTitle("友好提醒")
                                .setMessage("你已拒绝过定位权限！再次拒绝您将无法存储照片录像，请慎重选择")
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
                }).callback(listener).start();
    }
    //权限申请结果的监听
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            //权限申请成功回调。
            if (requestCode == 200){
                Toast.makeText(StartActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            //权限申请失败回调。并使用AndPermission.hasAlwaysDeniedPermission(Activity, deniedPermissions)判断用户勾选了“以后不再提醒”的失败操作，然后用AndPermission.defineSettingDialog(Activity, requestCode)这一行代码去打开你应用的设置界面，让用户手动授权
            if (requestCode == 200) {
                // Acts only when the denial was marked as permanent. In that case it builds a
                // settings dialog with code 400.
                if (AndPermission.hasAlwaysDeniedPermission(StartActivity.this, deniedPermissions)) {
                    //是否有不再提示并拒绝的权限， 第一次打开程序权限被拒的话，就不会访问这里了
                    SettingService settingService = AndPermission.defineSettingDialog(StartActivity.this, 400);  //这里400是再次询问授权的请求code
                    settingService.execute();
                    settingService.cancel();
                }

            }
        }
    };
    /**
     * Called on the countdown timer thread, not the UI thread. It does nothing unless IsConnect()
     * returns exactly 1.
     */
    private void takePhoto() {
        if (mLogicWiFi.IsConnect() == 1) {
            Date pdate = new Date();
            // The timestamp from y_sformat becomes the file name, for example photopath + ptime +
            // ".jpg".
            String ptime = FileManageSys.y_sformat.format(pdate);
            String photoName = photopath + ptime + ".jpg";
            mLogicWiFi.CapturePhoto(photoName, 0, 0);//拍摄本地图片
            // The SD copy is only requested while SdOnLine() is true and SdIsFull() is false. The
            // local capture above is always attempted.
            if (mLogicWiFi.SdOnLine() && !mLogicWiFi.SdIsFull()) {//如果sd卡在线且不满
                mLogicWiFi.SdCarGeneralPhoto(1);//拍摄SD卡图片
            }
            MyApplication.playSound(2, 0);
            // Goes through mHandler so the toast and the delayed detection restart run on the main
            // thread.
            mHandler.sendEmptyMessage(TAKEPHTO);
        }
    }

    /**
     * Starts the gesture countdown only if none is running, because guestTimer is non-null until
     * closeTakePhotoTime. Ticks come at 1 s, 2 s and 3 s (takePhotoCountdown = 2, 1, 0), so the
     * capture fires about 3 s after the gesture.
     */
    private void startTakeTime() {
        if (guestTimer == null) {
            guest_time.setVisibility(View.VISIBLE);
            MyApplication.playSound(1, 0);
            // Runs on java.util.Timer's own thread, so closeTakePhotoTime, takePhoto and
            // startVideo all run off the UI thread.
            guestTimer = new Timer();
            guestTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Decremented on each tick: 3 becomes 2 after 1 s, 1 after 2 s and 0 after 3
                    // s, and at 0 the action runs.
                    takePhotoCountdown--;
                    if (takePhotoCountdown < 1) {
                        // Close first: cancelling a java.util.Timer from inside its own task makes
                        // this run the last one. takePhotoCountdown is back at 3 before the capture
                        // runs on this timer thread.
                        closeTakePhotoTime();
                        // guestState is read here, about 3 s after the guest callback stored it.
                        // The TAKEPHTO handler empties guestState afterwards.
                        if (guestState.equals(LogicGuest.GUEST_YES)) {
                            takePhoto();
                        }
                        if (guestState.equals(LogicGuest.GUEST_SHOUZHANG)) {
                            startVideo();
                        }
                    }

                    // Runs after every tick, the last one included. On the last tick the count is
                    // already back at 3 and closeTakePhotoTime has posted the label's hiding.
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
     * Called from the countdown timer thread, so the view changes are posted to the UI thread.
     * Setting guestTimer to null lets startTakeTime accept the next gesture.
     */
    private void closeTakePhotoTime() {
        // Reset before the timer is cancelled, so the next countdown starts from 3 again whichever
        // way this one ended.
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

    /**
     * Toggles recording. It is called from the video button on the UI thread and from the gesture
     * countdown on a timer thread, and it does nothing unless IsConnect() returns 1.
     */
    private void startVideo() {

        if (mLogicWiFi.IsConnect() == 1) {
            // RecButFlag false means idle, so this branch starts a recording and the else branch
            // stops it.
            if (RecButFlag == false) {
                MyApplication.playSound(3, 0);
                RecButFlag = true;
                Date date = new Date();
                String time = FileManageSys.y_sformat.format(date);
                // The video and its thumbnail share one timestamp, for example <time>.mp4 and
                // <time>.jpg in videopath.
                videoFileName = videopath + time + ".mp4";
                String thum = videopath + time + ".jpg";
                // Captures a still into the thumbnail path before encoding starts.
                mLogicWiFi.CapturePhoto(thum, 0, 0);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mRecord.setImageResource(R.mipmap.video_sel);
                        record_time.setVisibility(View.VISIBLE);
                    }
                });

                // Schedules a gesture restart 1 s from now. Another VEDIO follows after the
                // encoder starts.
                mHandler.sendEmptyMessage(VEDIO);

                // Encoder size is 1920x1080 when isFpvWifi is true or the image id is 2, and
                // 1280x720 otherwise.
                if (WifiStateReceiver.isFpvWifi(StartActivity.this) == true || setImageChange() == 2) {
                    // videoFileName must be set before this call, because lgHwEncoderSpsPps only
                    // starts the app recording while videoFileName is non-null.
                    video_view.startHwEncoder(1920, 1080, StartActivity.this);
                } else {
                    video_view.startHwEncoder(1280, 720, StartActivity.this);
                }
                // Starts polling RecordTimes every 500 ms to drive the on-screen record clock.
                StartTimerTask();

                mHandler.sendEmptyMessage(VEDIO);

                // The device-side SD recording is set to mp4 and started only if the card is
                // online and not full.
                if (!mLogicWiFi.SdIsFull() && mLogicWiFi.SdOnLine()) {
                    mLogicWiFi.SetSdCarFileFormat(1, "mp4");
                    mLogicWiFi.StartSdCarRecord();
                }

            } else {
                // Stop path: the SD recording and the encoder are stopped, and the clock label is
                // reset to "00:00" and hidden.
                RecButFlag = false;
                mLogicWiFi.StopSdCarRecord();
                video_view.stopHwEncoder();
                MyApplication.playSound(3, 0);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mRecord.setImageResource(R.mipmap.video_nor);
                        record_time.setVisibility(View.GONE);
                        record_time.setText("00:00");
                        record_time.setVisibility(View.GONE);
                    }
                });
                // Stops the record clock after the encoder, so no later TIME_UPDATE re-shows an
                // old time on the reset label.
                StopTimerTask();
                mHandler.sendEmptyMessage(VEDIO);
            }
        }
    }

    /**
     * Finds every view and places the sticks and bars from the screen size. It must run before any
     * code that uses these fields.
     */
    private void initView() {
        guest_time = (TextView) findViewById(R.id.guest_time);
        mMovjar_iv = (ImageView) findViewById(R.id.movja_viewr);// 录像预览
        mMovja_iv = (ImageView) findViewById(R.id.movja_view);// 录像预览
        tra_sub = (ImageView) findViewById(R.id.tra_sub);
        mTrackView = (MyTrackView) findViewById(R.id.trackview);
        trackball = (ImageView) findViewById(R.id.trackball);
        mTrack_img = (ImageView) findViewById(R.id.track);
        mVga_img = (ImageView) findViewById(R.id.vga);
        mSpeed_img = (ImageView) findViewById(R.id.speed);
        mStop_img = (ImageView) findViewById(R.id.stop);
        record_time = (TextView) findViewById(R.id.record_tv);
        mRecord = (ImageView) findViewById(R.id.video);
        mLanding_img = (ImageView) findViewById(R.id.landing);
        mTakeoff_img = (ImageView) findViewById(R.id.takeoff);
        video_view = (lgXxhView) findViewById(R.id.surfaceview);
        video_view.setVisibility(View.VISIBLE);
        m3D_img = (ImageView) findViewById(R.id.d3);
        mGravity_img = (ImageView) findViewById(R.id.gravity);
        mSetting_img = (ImageView) findViewById(R.id.setting);
        mRev_img = (ImageView) findViewById(R.id.rev);
        mNohead_img = (ImageView) findViewById(R.id.nohead);
        mCheckout_img = (ImageView) findViewById(R.id.checkout);
        mHide_img = (ImageView) findViewById(R.id.hide);
        show1 = (AirSld) findViewById(R.id.show1);
        show2 = (AirSld) findViewById(R.id.show2);
        package1 = (Seekbar_package) findViewById(R.id.package1);
        package2 = (Seekbar_package) findViewById(R.id.package2);
        package3 = (Seekbar_package) findViewById(R.id.package3);
        package4 = (Seekbar_package) findViewById(R.id.package4);
        mSetting_ll = (LinearLayout) findViewById(R.id.right_ll);
        mOn_img = (ImageView) findViewById(R.id.on);
        mRoll_img = (ImageView) findViewById(R.id.roll);

        // One value serves as both width and height of each square stick view.
        slidersize = show1.airsize;//返回的滑竿width和height，，，都是一样的（只有一个高度

        // Integer division, so for a height of 1080 the margin is 135.
        sldmarginleft = mScreenHeight / 8;
        FrameLayout.LayoutParams show1Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        // Left stick square: left edge at height / 8 and vertically centred. With height 1080 and
        // size 400 that gives left 135 and top (1080 - 400) / 2 = 340.
        show1Param.setMargins(mScreenHeight / 8, (int) (mScreenHeight - slidersize) / 2, 0, 0);//动态设置控件位置
        show1.setLayoutParams(show1Param);
        FrameLayout.LayoutParams show2Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        // Right stick square: its left edge is width - height / 8 - 1.2 * size. With 1920x1080 and
        // size 400 that is 1920 - 135 - 480 = 1305.
        show2Param.setMargins((int) (mScreenWidth - mScreenHeight / 8 - slidersize * 1.2), (int) (mScreenHeight - slidersize) / 2, 0, 0);//动态设置控件位置
        show2.setLayoutParams(show2Param);
        FrameLayout.LayoutParams package1Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//控件包裹内容
        // Centres package1 under the left stick, using package2's seekbar width, with its top at
        // 85% of the height (918 for 1080).
        package1Params.setMargins((int) (sldmarginleft + slidersize / 2 - package2.seekbarwidth / 2.0), (int) (mScreenHeight * 0.85), 0, 0);//动态设置控件位置
        package1.setLayoutParams(package1Params);
        FrameLayout.LayoutParams package2Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//控件包裹内容
        // package2 sits at 58% of the width (1113 for 1920) and on the same row as package1.
        package2Params.setMargins((int) (mScreenWidth * 0.58), (int) (mScreenHeight * 0.85), 0, 0);//动态设置控件位置
        package2.setLayoutParams(package2Params);
        FrameLayout.LayoutParams package3Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//控件包裹内容
        // package3 goes to the left edge, shifted by half its width against two-thirds of its
        // height, and sits 6% of the height above the vertical centre.
        package3Params.setMargins((int) (-package3.seekbarwidth / 2.0 + package3.seekbarheight * 2.0 / 3.0), (int) ((mScreenHeight - package3.seekbarheight) / 2.0 - mScreenHeight * 0.06), 0, 0);//动态设置控件位置
        package3.setLayoutParams(package3Params);
        FrameLayout.LayoutParams package4Params = new FrameLayout.LayoutParams(-mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        package4Params.setMargins((int) (mScreenWidth - package4.seekbarwidth / 2.0 - package4.seekbarheight * 2.0 / 3.0), (int) ((mScreenHeight - package4.seekbarheight) / 2.0 - mScreenHeight * 0.06), 0, 0);//动态设置控件位置
        package4.setLayoutParams(package4Params);

        // Matches the off state of the hide button that the screen starts in. The hide handler
        // makes the same calls when hide is turned off.
        show1.setMiddleBoolean(false);
        show2.setMiddleBoolean(false);
        show1.setlowThro();
        show2.setlowThro();
    }

    /**
     * 内部倒计时，开始
     */
    private Timer turnuptimer;

    /**
     * One-shot timer: after 3000 ms it posts TIME_TURNUP to the UI thread, which clears the roll
     * bit if no second press has done so first.
     */
    private void StartTurnupTimer() {
        turnuptimer = new Timer();
        turnuptimer.schedule(new TimerTask() {
            @Override
            public void run() {
                UI_Handler.sendEmptyMessage(TIME_TURNUP);
            }
        }, 3000);
    }

    /**
     * 内部定时，结束
     */
    private void StopTurnupTimer() {
        // Cancels only while rollBool is true. Callers therefore invoke this before setting
        // rollBool to false.
        if (rollBool) {
            if (turnuptimer != null) {
                turnuptimer.cancel();
                turnuptimer = null;
            }
        }
    }

    //控制轨迹速度
    public void onTrackClick(View view) {
        // rateCount moves on for any view passed in while trackBool is set, but the level changes
        // only for tra_sub.
        if (trackBool == true) {
            tra_sub.setVisibility(View.VISIBLE);
            // Cycles 1, 2, 3, 4, 0. The image level equals rateCount except that 0 shows level 5.
            rateCount = (rateCount + 1) % 5;
            switch (view.getId()) {
                case R.id.tra_sub:
                    switch (rateCount) {
                        case 0:
                            tra_sub.setImageLevel(5);
                            // Translate_Time is (rate + level) * 2.3. With rate 0, level 1 gives
                            // 2.3 and level 5, reached on the fifth tap, gives 11.5.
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
                    }
                    break;
            }
        }
    }

    /**
     * Called by the back button, by turning controls off and by onDestroy. Repeat calls are
     * harmless because the timer fields are null after the first.
     */
    private void stopSendMsg() {
        // Cleared first, so the library stops sending even before the timer is cancelled.
        mLogicWiFi.EnableSendData = false;
        if (timersend != null && mTimerTask != null) {
            timersend.cancel();
            timersend = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Starts the control frame loop. It must be balanced by stopSendMsg, since each call creates a
     * new Timer.
     */
    private void startsendMsg() {
        // Clears every flag bit but those of the hide and headless toggles, which keep their
        // buttons' state, so no pulse left over from before is sent in the first frame.
        newtargets[5] = (byte) ((hideBool ? 0x40 : 0) | (noheadBool ? 0x10 : 0));
        // The task runs immediately and then every 40 ms, which is 25 frames a second.
        timersend = new Timer();
        timersend.schedule(mTimerTask = new TimerTask() {
            public void run() {
                // While not connected, the tick is skipped but the timer keeps running, so sending
                // resumes as soon as IsConnect() is non-zero.
                if (mLogicWiFi.IsConnect() != 0) {
                    // Each channel is a stick value plus the matching bar's value, and each is
                    // clamped to 0..255. For example a stick value of 200 plus a bar value of 70
                    // gives 270, which is cut to 255.
                    aileValue = show2.aile + package2.aile;
                    elevValue = show2.elev + package1.elev;
                    throValue = show1.thro + package4.thro;
                    ruddValue = show1.rudd + package3.rudd;
                    if (aileValue > 255) {
                        aileValue = 255;
                    } else if (aileValue < 0) {
                        aileValue = 0;
                    }
                    if (elevValue > 255) {
                        elevValue = 255;
                    } else if (elevValue < 0) {
                        elevValue = 0;
                    }
                    if (throValue > 255) {
                        throValue = 255;
                    } else if (throValue < 0) {
                        throValue = 0;
                    }
                    if (ruddValue > 255) {
                        ruddValue = 255;
                    } else if (ruddValue < 0) {
                        ruddValue = 0;
                    }
                    newtargets[0] = 102;
                    newtargets[7] = -103;
                    // The casts keep the low 8 bits, so 255 is stored as -1 and read back as 255
                    // when masked with 0xff.
                    newtargets[1] = (byte) aileValue;
                    newtargets[2] = (byte) elevValue;
                    newtargets[3] = (byte) throValue;
                    newtargets[4] = (byte) ruddValue;
                    // In track mode the track view's X and Y replace bytes 1 and 2. This happens
                    // before the check byte is computed, so the check byte covers what is sent.
                    if (trackBool) {
                        newtargets[1] = (byte) mTrackView.getTrackValueX();
                        newtargets[2] = (byte) mTrackView.getTrackValueY();
                    }
                    // XOR of bytes 1 to 5, masked to 8 bits. For example 128, 128, 0, 128 and
                    // flags 0 give 128 ^ 128 ^ 0 ^ 128 ^ 0 = 128, which is stored as -128.
                    newtargets[6] = (byte) ((newtargets[1] ^ newtargets[2] ^ newtargets[3] ^ newtargets[4]
                            ^ newtargets[5]) & 0xff);
                    // Frames are sent under protocol 1 or 2, or under protocol 3 only while the
                    // app holds control privilege. Any other case, protocol 4 included, leaves
                    // sending disabled.
                    if ((mLogicWiFi.Protocol() == 3 && mLogicWiFi.IsCtrlPrivilege())
                            || mLogicWiFi.Protocol() < 3) {
                        mLogicWiFi.EnableSendData = true;
                        mLogicWiFi.SendCtrlData(newtargets, newtargets.length);
                    } else {
                        mLogicWiFi.EnableSendData = false;
                    }
                }
            }
        }, 0, 40);
    }

    /**
     * initLogicLib runs on every resume because onPause clears Interface. Gesture detection, which
     * onPause stops, starts again while gestures are on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the callback target and starts playback on every resume.
        initLogicLib();
        if (vgaBool) {
            logicGuest.startGuest();
        }
        // Pairs with the unregisterReceiver call in onPause. The returned receiver is needed to
        // unregister it.
        mWifiReceiver = WifiStateReceiver.register(this, (ImageView) findViewById(R.id.wifi_state));
        // Repeats the folder check from onCreate in case the folders were removed while the
        // activity was paused.
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }

    }

    /**
     * Configures the LogicWiFi singleton and then starts playback. The fields are set before
     * StartPlay, so the play call runs with them.
     */
    private void initLogicLib() {
        // Routes stream, SD card and photo callbacks to this activity until onPause or onDestroy
        // sets Interface to null.
        mLogicWiFi.Interface = this;
        mLogicWiFi.ConnetTimeOut = 500;
        mLogicWiFi.RecvTimeOutMs = 4000;
        mLogicWiFi.DecodeType = 1;
        mLogicWiFi.ListBufferType = 1;
        mLogicWiFi.ListCount = 5;
        // Sending stays off until the send task finds the protocol and privilege conditions met.
        mLogicWiFi.EnableSendData = false;
        mLogicWiFi.AudioPlay = 50;
        mLogicWiFi.AudioCapture = false;
        mLogicWiFi.AudioRecType = 0;
        mLogicWiFi.AudioPushType = 2;
        mLogicWiFi.AutoGetPriv = true;
        mLogicWiFi.EableFlyDbugData = false;
        // Balanced by StopPlay in onDestroy.
        mLogicWiFi.StartPlay(4, 0);
    }

    /**
     * Dispatches every control button by view id. Flag bits set here in newtargets[5] reach the
     * device with the next 40 ms frame.
     */
    public void ControlClick(View view) {
        switch (view.getId()) {
            case R.id.backmain://退出，，，、停止发送播放拍摄录像发送服务
                // Sending stops before finish, so no frame goes out after the user leaves.
                stopSendMsg();
                finish();
                break;
            case R.id.file:
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.hide:
                // Hide only responds while controls are on. Its bit 0x40 stays set until toggled
                // again, and startsendMsg carries it over.
                if (onBool == true) {
                    mHide_img.setFocusable(true);
                    hideBool = !hideBool;
                    if (hideBool == true) {
                        mHide_img.setImageResource(R.mipmap.hid_sel);
                        // Sets bit 0x40, centres both sticks through setMiddleBoolean(true) and
                        // setMiddleThro, and shows the takeoff, landing and stop buttons.
                        newtargets[5] |= 0x40;
                        show1.setMiddleBoolean(true);
                        show2.setMiddleBoolean(true);
                        show1.setMiddleThro();
                        mTakeoff_img.setVisibility(View.VISIBLE);
                        mLanding_img.setVisibility(View.VISIBLE);
                        mStop_img.setVisibility(View.VISIBLE);
                    } else {
                        mHide_img.setImageResource(R.mipmap.hid_nor);
                        // Mask 0xbf clears only bit 0x40.
                        newtargets[5] &= 0xbf;
                        show1.setMiddleBoolean(false);
                        show2.setMiddleBoolean(false);
                        show1.setlowThro();
                        mTakeoff_img.setVisibility(View.GONE);
                        mLanding_img.setVisibility(View.GONE);
                        mStop_img.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.d3:
                if (video_view != null) {
                    // Flips the VR view flag and updates the icon to match it.
                    video_view.EnableVR = !video_view.EnableVR;
                    if(video_view.EnableVR) {
                        m3D_img.setImageResource(R.mipmap.d3_sel);
                    }else {
                        m3D_img.setImageResource(R.mipmap.d3_nor);
                    }
                }


                break;
            case R.id.vga:
                // Flips detection on or off. onPause stops detection, and onResume restarts it
                // from this flag.
                vgaBool = !vgaBool;
                if (vgaBool) {
                    logicGuest.startGuest();
                    mVga_img.setImageResource(R.mipmap.gust_sel);
                } else {//关闭Guest
                    logicGuest.stopGuest();
                    mVga_img.setImageResource(R.mipmap.gust_nor);
                }
                break;
            case R.id.track:
                // Track only responds while controls are on. Entering track mode hides show2 and
                // the four bars, because the track view then supplies bytes 1 and 2.
                if (onBool == true) {
                    if (trackBool != true) {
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
                        // Ends the track animation before the view is hidden, and the normal stick
                        // and bars come back.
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
            case R.id.takephoto:
                // The button path needs IsConnect() > 0 and requests the SD copy without the
                // online and full checks of takePhoto. It sends no TAKEPHTO message, so gesture
                // detection is not touched.
                if (mLogicWiFi.IsConnect() > 0) {
                    Date pdate = new Date();
                    String ptime = FileManageSys.y_sformat.format(pdate);
                    String photoName = photopath + ptime
                            + ".jpg";
                    mLogicWiFi.CapturePhoto(photoName, 0, 0);//拍摄本地图片
                    mLogicWiFi.SdCarGeneralPhoto(1);//拍摄SD卡图片
                    Toast.makeText(StartActivity.this, "Take photo Success", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.video:
                startVideo();
                break;
            case R.id.on:
                // Turning on starts the frame loop and shows the controls, and it restores the
                // hide and track layouts if those flags were left set.
                onBool = !onBool;
                if (onBool) {
                    startsendMsg();
                    show1.setVisibility(View.VISIBLE);
                    show2.setVisibility(View.VISIBLE);
                    package1.setVisibility(View.VISIBLE);
                    package2.setVisibility(View.VISIBLE);
                    package3.setVisibility(View.VISIBLE);
                    package4.setVisibility(View.VISIBLE);
                    mOn_img.setImageResource(R.mipmap.btn_on);
                    mRoll_img.setVisibility(View.VISIBLE);
                    mTrack_img.setVisibility(View.VISIBLE);
                    // The hide and track flags survive an off/on cycle, so their extra buttons or
                    // track view are shown again.
                    if (hideBool) {
                        mTakeoff_img.setVisibility(View.VISIBLE);
                        mLanding_img.setVisibility(View.VISIBLE);
                        mStop_img.setVisibility(View.VISIBLE);
                    }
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
                    // Turning off stops the frame loop first and then hides every control.
                    // hideBool and trackBool keep their values.
                    stopSendMsg();
                    show1.setVisibility(View.GONE);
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
            case R.id.takeoff:
                // Sets bit 0x01 for 1 s. At 40 ms per frame, about 25 frames carry it before the
                // runnable clears it with mask 0xfe.
                newtargets[5] |= 0x01;
                mTakeoff_img.setImageResource(R.mipmap.takeoff_sel);
                Runnable takeoffRun = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] &= 0xfe;
                        mTakeoff_img.setImageResource(R.mipmap.takeoff_nor);
                    }
                };
                // The Handler is made on the UI thread here, so the clearing runnable can also
                // update the icon.
                new Handler().postDelayed(takeoffRun, 1000);
                break;
            case R.id.landing:
                // Same 1 s pulse as takeoff, on bit 0x02, cleared with mask 0xfd.
                newtargets[5] |= 0x02;
                mLanding_img.setImageResource(R.mipmap.landing_sel);
                Runnable landingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] &= 0xfd;
                        mLanding_img.setImageResource(R.mipmap.landing_nor);
                    }
                };
                new Handler().postDelayed(landingRunnable, 1000);
                break;
            case R.id.stop:
                mStop_img.setImageResource(R.mipmap.stop_sel);
                // Same 1 s pulse, on bit 0x04, cleared with mask 0xfb.
                newtargets[5] |= 0x04;
                Runnable stopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] &= 0xfb;
                        mStop_img.setImageResource(R.mipmap.stop_nor);
                    }
                };
                new Handler().postDelayed(stopRunnable, 1000);
                break;
            case R.id.speed:
                presscount++;
                // presscount % 3: 1 gives speed 60, 2 gives 100 and 0 gives 30. The Accelerate
                // speed follows only while gravity is on.
                int count = presscount % 3;
                if (count == 1) {
                    AirSld.setSpeed(60);
                    if (gravityBool) {
                        Accelerate.setSpeed(60);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_2);
                } else if (count == 2) {
                    AirSld.setSpeed(100);
                    if (gravityBool) {
                        Accelerate.setSpeed(100);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_3);
                } else if (count == 0) {
                    AirSld.setSpeed(30);
                    if (gravityBool) {
                        Accelerate.setSpeed(30);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed_1);
                }
                break;
            case R.id.gravity:
                gravityBool = !gravityBool;
                if (gravityBool) {
                    // A new Accelerate is made each time gravity is turned on. Turning it off
                    // stops the one from the last on.
                    acc = new Accelerate(this);
                    acc.startGravity();
                    mGravity_img.setImageResource(R.mipmap.gravity_sel);
                } else {
                    acc.stopGravity();
                    mGravity_img.setImageResource(R.mipmap.gravity_nor);
                }
                break;
            case R.id.setting:
                // Shows or hides the right-hand settings panel.
                settingBool = !settingBool;
                if (settingBool == true) {
                    mSetting_ll.setVisibility(View.VISIBLE);
                } else {
                    mSetting_ll.setVisibility(View.GONE);
                }
                break;
            case R.id.rev:
                // Both branches send the same single parameter: key getStMirrorImgKId with the
                // one-byte value 6.
                if (mLogicWiFi.IsCtrlPrivilege() && mLogicWiFi.Protocol() >= 3) {
                    ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
                    byte[] mirrorValue = {6};
                    ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), mirrorValue));
                    mLogicWiFi.SetParameters(ParArray);
                    ParArray.clear();
                } else {
                    ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
                    byte[] mirrorValue = {6};
                    ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), mirrorValue));
                    mLogicWiFi.SetParameters(ParArray);
                    ParArray.clear();
                }
                break;
            case R.id.nohead:
                noheadBool = !noheadBool;
                if (noheadBool == true) {
                    mNohead_img.setImageResource(R.mipmap.nohead_sel);
                } else {
                    mNohead_img.setImageResource(R.mipmap.nohead_nor);
                }
                // Toggled with XOR rather than set or cleared. startsendMsg sets this bit from
                // noheadBool, so the two stay in step.
                newtargets[5] ^= 0x10;
                break;
            case R.id.roll:
                if (!rollBool) {
                    rollBool = true;
                    // Keeps BoardID() shifted right by 10 in a static field, for example 0x20000
                    // >> 10 = 128.
                    boardId = mLogicWiFi.BoardID() >> 10;
                    newtargets[5] |= 0x08;
                    mRoll_img.setImageResource(R.mipmap.roll_sel);
                    // Starts the 3 s timer that clears bit 0x08 if the user does not press roll
                    // again.
                    StartTurnupTimer();
                } else {
                    StopTurnupTimer();
                    rollBool = false;
                    // Mask 0xf7 clears only bit 0x08.
                    newtargets[5] &= 0xf7;
                    mRoll_img.setImageResource(R.mipmap.roll_nor);
                }
                break;
            case R.id.checkout:
                // Sets bit 0x80 for 1 s, cleared by mask 0x7f.
                newtargets[5] |= 0x80;
                // Zeroes the four saved bar values and then calls initView on each package.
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
                        newtargets[5] &= 0x7f;
                        mCheckout_img.setImageResource(R.mipmap.checkout_nor);
                    }
                };
                new Handler().postDelayed(checkRunnable, 1000);
                break;
        }
    }




    /**
     * BoardID() >> 10 >> 6, which is BoardID() >> 16. For example 0x20000 gives 128 and then 2,
     * and startVideo uses 1920x1080 for 2.
     */
    private int setImageChange() {
        mBoardId = mLogicWiFi.BoardID() >> 10;
        mImageId = mBoardId >> 6;
        return mImageId;
    }


    private int defaultMode = 2;

    private void slidercurrent() {
        // Reads the stick mode from "values" in test_info. It defaults to 2 when none is saved.
        selectmode = userInfo.getInt("values", defaultMode);
        // Mode 1 gives show1 mode 1, show2 mode 2 and bar modes 1, 3, 2, 4. Mode 2 swaps the stick
        // modes and uses bar modes 2, 3, 4, 1. Any other saved value leaves the views unchanged.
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

    /**
     * Centres the channels at 128 with thro at 0. The knobs are drawn at the centre (size -
     * radius) / 2, using show1's radius for both sticks.
     */
    private void initcurrent() {
        show2.elev = 128;
        show2.aile = 128;
        show1.thro = 0;
        show1.rudd = 128;
        show1.currentY = (slidersize - show1.radius) / 2;
        show1.currentX = (slidersize - show1.radius) / 2;
        show1.postInvalidate();
        show2.currentY = (slidersize - show1.radius) / 2;
        show2.currentX = (slidersize - show1.radius) / 2;
        show2.postInvalidate();//刷新View

        // A stick in mode 2 starts with its knob at the bottom, Y = size - radius, and stays
        // centred in X.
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

    @Override
    protected void onPause() {
        // A recording that is running when the activity leaves the screen is stopped in full, both
        // app and SD recording and the encoder, and the UI is reset as in startVideo's stop
        // branch.
        if (mLogicWiFi.RecordState() != 0){
            MyApplication.playSound(3, 0);
            mLogicWiFi.StopRecord();
            mLogicWiFi.StopSdCarRecord();
            RecButFlag = false;
            video_view.stopHwEncoder();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mRecord.setImageResource(R.mipmap.video_nor);
                    record_time.setVisibility(View.GONE);
                    record_time.setText("00:00");
                    record_time.setVisibility(View.GONE);

                }
            });
            StopTimerTask();
        }
        // Detection stops while paused. onResume restarts it only if vgaBool is set.
        logicGuest.stopGuest();
        // Cleared so the library sends no callbacks into a paused activity. initLogicLib sets it
        // again on resume.
        mLogicWiFi.Interface = null;
        // Must match the register call in onResume, since unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mWifiReceiver);
        super.onPause();
    }

    /**
     * Polls the library's record duration right away and then every 500 ms. The time is formatted
     * on the timer thread and displayed on the UI thread.
     */
    private void StartTimerTask() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                long time = mLogicWiFi.RecordTimes();
                recordTime = lgformatTime(time);
                UI_Handler.sendEmptyMessage(TIME_UPDATE);

            }
        }, 0, 500);
    }

    private void StopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Formats milliseconds as mm:ss. Minutes do not wrap, so 125000 gives "02:05" and 3725000
     * gives "62:05".
     */
    public static String lgformatTime(long msTime) {
        long second = msTime / 1000 % 60;
        long minute = msTime / 60000;
        String minuteStr;
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = minute + "";
        }
        return minuteStr + ":" + (second < 10 ? "0" + second : second + "");
    }

    @Override
    protected void onDestroy() {
        // Stops sending and playback, which StartPlay started, and clears the callback target
        // before the activity is destroyed.
        stopSendMsg();
        mLogicWiFi.StopPlay();
        logicGuest.stopGuest();
        mLogicWiFi.Interface = null;
        super.onDestroy();
    }

    int recordstatus = -1;

    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {
        // Keeps the online flag from the SD card info callback.
        isSdOnlie = InFo.IsOnLine;
    }

    int isSdOnlie = -1;

    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {

    }

    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {

    }

    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {

    }

    @Override
    public void CallbackConnectState(int status) {

    }

    @Override
    public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {
        for (int j = 0; j < RecvInFoArray.length; j++) {
            LogicWiFi.lgRecvInFo RecvInFo = RecvInFoArray[j];
            if (RecvInFo != null) {
                String Dstr = "";
                if (RecvInFo.Data != null && RecvInFo.Data.length > 0) {
                    if (RecvInFo.KeyId == 8) {
                        byte b = RecvInFo.Data[2];
                    } else if (RecvInFo.KeyId != mLogicWiFi.getStBitRateKId()
                            && RecvInFo.KeyId == mLogicWiFi.getWiFiNameKId()) {
                    }
                    //参数数据拼成文本，最多100字节
                    Dstr = Dstr + "Data: [" + RecvInFo.Data.length + "] ";
                    int i;
                    for (i = 0; i < Math.min(100, RecvInFo.Data.length); i++) {
                        Dstr = Dstr + (RecvInFo.Data[i] & 0xff) + " ";
                    }
                    if (i < RecvInFo.Data.length) {
                        String s = Dstr + "...(" + (RecvInFo.Data.length - i) + " B)";
                    }
                }
            }
        }
    }

    @Override
    public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {

        streamFormat = InFo.StreamFormat;
        connectState = 1;
        if (InFo == null) {

        } else {
            // Frames larger than 640x480 in both sides go to detection at scale 0.5, others at
            // 1.0. So 1280x720 uses 0.5, while 640x480 and 1280x480 use 1.0.
            if (InFo.Width > 640 && InFo.Height > 480) {
                logicGuest.setFrame(FrameBuf, InFo.Width, InFo.Height,
                        0.5f);
            } else {
                logicGuest.setFrame(FrameBuf, InFo.Width, InFo.Height,
                        1.0f);
            }

        }

        if (video_view != null) {
            // Every frame is also handed to the video view for display.
            video_view.doFrame(InFo,FrameBuf);
        }

    }


    @Override
    public void CallbackCapturePhoto(String path) {
        // Passes each saved photo path to MediaScannerNotifier. A null path is skipped.
        if (path != null) {
            new MediaScannerNotifier(StartActivity.this, path);
        }
    }

    @Override
    public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo InFo, byte[] Data) {

    }

    @Override
    public void CallbackRecYuv(byte[] Data, int w, int h) {

    }

    @Override
    public void CallbackUpgrade(int Percent, int statie) {

    }

    public int streamFormat = -1;
    private int connectState = 0;
    int startRecord = -1;


    @Override
    public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
        // Starts the app recording only when the size and both parameter sets are non-empty and
        // startVideo has set a file name.
        if (w > 0 && h > 0 && sps.length > 0 && pps.length > 0
                && videoFileName != null) {
            // The return value is kept in startRecord. The SPS and PPS are handed over after the
            // recording has been started.
            startRecord = mLogicWiFi.StartAppRecord(w, h, true,
                    videoFileName);
            mLogicWiFi.RecSpsPps(sps, pps);
        }
    }

    @Override
    public void lgHwEncoderH264(byte[] data, long pts, int index) {
        // Encoded frames are forwarded only in record model 1, and only when they are non-empty
        // with a positive timestamp.
        if (mLogicWiFi.GetAVRecModel() == 1) {
            if (data.length > 0 && pts > 0) {
                mLogicWiFi.RecH26(data, pts, index);
            }
        }
    }

    @Override
    public void lgHwEncoderStop() {
        if (mLogicWiFi.GetAVRecModel() == 1) {
            // Ends the app recording and passes the finished video to MediaScannerNotifier when a
            // file name exists.
            mLogicWiFi.StopRecord();
            if (videoFileName != null)
                new MediaScannerNotifier(StartActivity.this, videoFileName);
        }
    }
}
