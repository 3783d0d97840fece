/*
 * A circular joystick view that turns its knob position into the shared static channels elev,
 * aile, thro and rudd. Touch events record x and y on the UI thread and post message codes to a
 * HandlerThread owned by this view. On that thread, firstmode keeps the knob inside the circle and
 * move sets region flags. The mode then picks the channels: ELEV and AILE for mode 1, THRO and
 * RUDD for mode 2. On release, up re-centres the knob. The channels are static, so every instance
 * and Accelerate write the same values, and building a view resets them. The thread keeps running
 * until exitSld posts the quit code.
 */
package com.melrinor.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrinor.R;
import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.MyApplication;
import com.melrinor.activity.StartActivity;

import java.util.Timer;

public class AirSld extends View {

    /**
     * Channel values run from 0 to 255, with 128 as the centre.
     */
    public static int elev, aile, thro, rudd;
    /**
     * 60 and 30 select narrower output ranges; any other value uses the full 0–255.
     */
    private static int speed;
    boolean up, down, left, right, bottom, top, stopY, stopX, stopThro, thromidle, leftmax, rightmax, throtop, throbottom, strightX, strightY,fanwei,nbool;
    float BigRsubSmallR, bigRAddSmallR, bigDiamSubSmallR, smallR, x, y, middleX, middleY;
    int n, width, height;
    private int screenHeight =MyApplication.height;
    public int mode;
    public boolean gravitytof = false;
    private boolean knobPressed = false;
    private int MAXVALUE = 255, MIDVALUE = 128, MINVALUE = 0;
    private Handler  SldLoop = null,RefreshUi=null;
    private boolean middleBool = false;
    /**
     * Both sizes come from the app-wide height, not the measured view. The knob bitmap is radius
     * pixels square, so radius is its full width. For example, a height of 1000 gives airsize 500
     * and radius 100.
     */
    public int radius = screenHeight / 10;
    public float airsize =screenHeight / 2;
    /**
     * The knob bitmap's top-left corner. The handler thread writes it and onDraw reads it.
     */
    public float currentX,currentY;
    float TT, TB;
    Bitmap bubble, circleBitmap;
    public static  Timer mTimer;
    private boolean boundary;

    public AirSld(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.mipmap.slider_bg);
        currentX =(airsize-radius)/2;
        currentY =(airsize-radius)/2;
        smallR = radius / 2;
        BigRsubSmallR = airsize / 2 - radius / 2;
        bigRAddSmallR = airsize / 2 + radius / 2;
        bigDiamSubSmallR = airsize - radius / 2;
        TT = radius / 2;
        TB = airsize - radius;
        bubble = BitmapFactory.decodeResource(getResources(), R.mipmap.slider_point);
        circleBitmap = ThumbnailUtils.extractThumbnail(bubble, radius, radius);

        HandlerThread mTouchThread = new HandlerThread(System.currentTimeMillis() + "");
        mTouchThread.start();
        SldLoop = new Handler(mTouchThread.getLooper()) {//children thread
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Codes: 1 for press, 2 for drag, 3 for release, 4 for quit. Each case reads
                    // the x and y fields when it runs, and these may be newer than the event that
                    // posted it.
                    case 1:
                        firstmode(x, y);
                        break;
                    case 2:
                        move();
                        break;
                    case 3:
                        up();
                        break;
                    case 4:
                        getLooper().quit();
                        break;
                }
            }
        };
        elev = MIDVALUE;
        aile = MIDVALUE;
        rudd = MIDVALUE;
        // middleBool still holds its initial false here, so thro always starts at 0.
        // setMiddleBoolean only affects later resets.
        if(middleBool)
        {thro=MIDVALUE;}
        else{thro=MINVALUE;}

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(circleBitmap, currentX, currentY, null);
    }

    /**
     * Runs only if the active activity has armed its roll flag; ipId 1 selects IjkStartActivity
     * and 2 selects StartActivity. It sets bit 3 (value 8) of newtargets[5] and disarms the flag.
     * After 300 ms it restores the icon and clears the bit with mask 0xf7, so each arming gives
     * one pulse.
     */
    private void turnRoll() {
        if (IjkStartActivity.rollBool && MainActivity.ipId == 1) {
            IjkStartActivity.newtargets[5] = (byte) (IjkStartActivity.newtargets[5] | (1 << 3));
            IjkStartActivity.rollBool = false;
            Runnable r1 = new Runnable() {
                @Override
                public void run() {
                    IjkStartActivity.mRoll_img.setImageResource(R.mipmap.roll_nor);
                    IjkStartActivity.newtargets[5] =(byte) (IjkStartActivity.newtargets[5] & 0xf7);
                }
            };
            // new Handler() binds to the calling thread's looper. Called from onTouchEvent, that
            // is the UI thread, so the icon update runs there.
            Handler h1 = new Handler();
            h1.postDelayed(r1, 300);
        }else if (StartActivity.rollBool&& MainActivity.ipId == 2) {
            StartActivity.newtargets[5] = (byte) (StartActivity.newtargets[5] | (1 << 3));
            StartActivity.rollBool = false;
            Runnable r1 = new Runnable() {
                @Override
                public void run() {
                    StartActivity.mRoll_img.setImageResource(R.mipmap.roll_nor);
                    StartActivity.newtargets[5] =(byte) (StartActivity.newtargets[5] & 0xf7);
                }
            };
            Handler h1 = new Handler();
            h1.postDelayed(r1, 300);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        y = event.getY();
        x = event.getX();
        // While gravity drives a mode-1 pad, touches are consumed and ignored. x and y are still
        // recorded above.
        if ((mode == 1 && gravitytof)) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag begins only if the press lands inside the knob's square bounds.
                if (y >= currentY && y <= currentY + radius && x >= currentX && x <= currentX + radius) {
                    knobPressed = true;
                    SldLoop.sendEmptyMessage(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                SldLoop.sendEmptyMessage(2);
                // These checks run on the UI thread right after posting, so they see the aile and
                // elev values last written, in any mode. A value more than halfway from the centre
                // to its end snaps to that end, after turnRoll runs. At speed 30 the halfway point
                // is 128 + 37 / 2 ≈ 146, so 147 becomes 165 and 108 becomes 90.
                if (speed == 30) {
                    boundary = aile > 146|| aile < 109 || elev > 146 || elev < 109;
                    if (boundary){
                        turnRoll();
                    }
                    if (aile > 146) {
                        aile = 165;
                    }
                    else if(aile<109){
                        aile = 90;
                    }
                    if (elev > 146) {
                        elev = 165;
                    }if(elev < 109){
                        elev=90;
                    }
                }else if (speed == 60) {
                    boundary = aile > 159 || aile < 97 || elev > 159 || elev < 97;
                    if (boundary){
                        turnRoll();
                    }
                    if (aile > 159) {
                        aile = 191;
                    }
                    else if(aile<97){
                        aile = 65;
                    }
                    if (elev > 159) {
                        elev = 191;
                    }if(elev<97){
                        elev=65;
                    }
                }else {
                    boundary = aile > 191 || aile < 64 || elev > 191 || elev < 64;
                    if (boundary){
                        turnRoll();
                    }
                    if (aile > 191) {
                        aile = MAXVALUE;
                    }
                    else if(aile<64){
                        aile = MINVALUE;
                    }
                    if (elev > 191) {
                        elev = MAXVALUE;
                    }if(elev<64){
                        elev=MINVALUE;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                SldLoop.sendEmptyMessage(3);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps the knob centre within radius r = (airsize - radius) / 2 of the view centre. A touch
     * outside that circle is projected onto it in the same direction. Example with airsize 500 and
     * radius 100: r = 200 and the centre is 250. A touch at (250, 0) gives len 250 and dy 200, so
     * the knob's top-left is (200, 0).
     */
    public void firstmode(float fx, float fy) {
        float x2 = airsize / 2;
        float y2 = airsize / 2;
        float r = (airsize - radius) / 2;
        double len = Math.sqrt((fx - x2) * (fx - x2) + (fy - y2) * (fy - y2));
        if (len < r) {
            currentX =  fx - radius / 2;
            currentY =  fy - radius / 2;
        } else {
            // 超出范围时把滑块限制在圆周上
            float xx = fx - x2;
            // yy is flipped so dy grows upward, and the subtraction in currentY undoes the flip.
            float yy = y2 - fy;
            float dx = (float) (r * xx / len);
            float dy = (float) (r * yy / len);
            currentX =  dx + x2 - radius / 2;
            currentY =  y2 - dy - radius / 2;
        }
        // postInvalidate is required because this runs on the handler thread, not the UI thread.
        postInvalidate();
    }

    private void move() {

        firstmode(x, y);
        middleY =currentY + radius / 2;
        middleX =currentX + radius / 2;
        // The flags overlap. ELEV, AILE, THRO and RUDD test them in order, and later assignments
        // overwrite earlier ones. The stop bands span the centre ± radius / 2, which is 200–300 in
        // the example above.
        top = middleY <= smallR;
        strightY = middleY >= smallR && middleY <= bigDiamSubSmallR;
        bottom = middleY >= bigDiamSubSmallR;
        stopY = middleY >= BigRsubSmallR && middleY <= bigRAddSmallR;
        leftmax = middleX <= smallR;
        strightX = middleX >= smallR && middleX <= bigDiamSubSmallR;
        rightmax = middleX >= bigDiamSubSmallR;
        stopX = middleX >= BigRsubSmallR && middleX <= bigRAddSmallR;
        throtop = middleY <= TT;
        thromidle = middleY >= TT && middleY <= TB;
        throbottom = middleY >= TB;
        stopThro = middleY >= BigRsubSmallR && middleY <= bigRAddSmallR;
        // A mode other than 1 or 2 moves the knob but updates no channel.
        if (mode == 1) {
            ELEV();
            AILE();
        }
        if (mode == 2) {
            THRO();
            RUDD();

        }
    }
    public void setMiddleThro() {
        if(mode == 1){
            aile = MIDVALUE;
            elev = MIDVALUE;
        }else if (mode == 2) {
            rudd = MIDVALUE;
            thro = MIDVALUE;
        }
        currentX =  (airsize - radius) / 2;
        currentY =  (airsize - radius) / 2;
        postInvalidate();
    }
    /**
     * With middleBool off, a mode-2 pad drops throttle to 0 and parks the knob at the bottom edge,
     * centred in x. Otherwise it behaves like setMiddleThro.
     */
    public void setlowThro(){
        if(middleBool){
            if (mode == 1) {
                aile = MIDVALUE;
                elev = MIDVALUE;
            } else if (mode == 2) {
                rudd = MIDVALUE;
                thro = MIDVALUE;
            }
            currentX =  (airsize - radius) / 2;
            currentY =  (airsize - radius) / 2;
        } else{
           if (mode == 1) {
            aile = MIDVALUE;
            elev = MIDVALUE;
            currentX =  (airsize - radius) / 2;
            currentY = (airsize - radius) / 2;
        }else  if (mode == 2) {
            rudd = MIDVALUE;
            thro = MINVALUE;
            currentX =  (airsize - radius) / 2;
            currentY =  airsize - radius;
        }
    }
        postInvalidate();
    }

    public void setMiddleBoolean(boolean m){
        middleBool=m;
    }

    /**
     * With middleBool off, a mode-2 pad re-centres only rudder and x, so throttle and knob height
     * stay where they were released.
     */
    private void up() {
        if(middleBool){
            setMiddleThro();
        } else {
            if (mode == 1) {
                aile = MIDVALUE;
                elev = MIDVALUE;
                currentX =  (airsize - radius) / 2;
                currentY = (airsize - radius) / 2;
            } else if (mode == 2) {
                rudd = MIDVALUE;
                currentX =  (airsize - radius) / 2;
            }
            postInvalidate();
        }
    }

    /**
     * The linear value comes first, the centre band then forces 128, and the edges override both.
     * A higher knob gives a higher elev. Example with airsize 500 and radius 100: middleY 100
     * gives round(255 * (100 - 450) / (50 - 450)) = 223 at default speed, and round(65 + 126 * 350
     * / 400) = 175 at speed 60.
     */
    public void ELEV() {
        if (top) {
            elev = MAXVALUE;
            if (speed == 60) {
                elev = 191;
            } else if (speed == 30) {
                elev = 165;
            }
        }
        if (strightY) {
            elev = Math.round(MAXVALUE * (middleY - bigDiamSubSmallR) / (smallR - bigDiamSubSmallR));
            if (speed == 60) {
                elev = Math.round(65 + 126 * ((middleY - bigDiamSubSmallR) / (smallR - bigDiamSubSmallR)));
            } else if (speed == 30) {
                elev = Math.round(90 + 75 * (middleY - bigDiamSubSmallR) / (smallR - bigDiamSubSmallR));
            }
        }
        if (stopY) {
            elev = MIDVALUE;
        }
        if (bottom) {
            elev = MINVALUE;
            if (speed == 60) {
                elev = 65;
            } else if (speed == 30) {
                elev = 90;
            }
        }
    }
    /**
     * Shared by every pad. Accelerate keeps its own speed, set on its own.
     */
    public static void setSpeed(int s){
        speed=s;
    }
    public static int getSpeed(){
        return speed;
    }

    /**
     * Rises linearly from 0 at the left edge to 255 at the right, and the centre band forces 128.
     * For example, middleX 100 gives round(255 * 50 / 400) = 32.
     */
    public void RUDD() {
        if (leftmax) {
            rudd = MINVALUE;
        }
        if (strightX) {
            rudd = Math.round(MAXVALUE * (middleX - smallR) / (bigDiamSubSmallR - smallR));
        }
        if (stopX) {
            rudd = MIDVALUE;
        }
        if (rightmax) {
            rudd = MAXVALUE;
        }
    }

    /**
     * Falls from 255 at TT to 0 at TB, and the centre band forces 128. With TT 50 and TB 400,
     * middleY 100 gives round(255 * 300 / 350) = 219. The knob centre can go lower than TB, and
     * there the throttle stays 0.
     */
    public void THRO() {
        if (throtop) {
            thro = MAXVALUE;
        }
        if (thromidle) {
            thro = Math.round(MAXVALUE * (TB - middleY) / (TB - TT));
        }
        if (stopThro) {
            thro = MIDVALUE;
        }
        if (throbottom) {
            thro = MINVALUE;
        }
    }
    /**
     * Scales middleX the same way as RUDD, within the range set by speed, but with no centre band.
     * At the exact middle, 250, it gives round(127.5) = 128.
     */
    public void AILE() {
        if (leftmax) {
            if (speed == 60) {
                aile = 65;
            } else if (speed == 30) {
                aile = 90;
            }else{
                aile = MINVALUE;
            }
        }
        if (strightX) {
            aile = Math.round(MAXVALUE * (middleX - smallR) / (bigDiamSubSmallR - smallR));
            if (speed == 60) {
                aile = Math.round(65 + 126 * (middleX - smallR) / (bigDiamSubSmallR - smallR));
            } else if (speed == 30) {
                aile = Math.round(90 + 75 * (middleX - smallR) / (bigDiamSubSmallR - smallR));
            }
        }
        if (rightmax) {
            if (speed == 60) {
                aile = 191;
            } else if (speed == 30) {
                aile = 165;
            } else {
                aile = MAXVALUE;
            }
        }
    }
//    退出滑块处理线程
    public void exitSld(){
        // Quits the handler thread's looper. Messages posted after that are not delivered, so
        // touches no longer move the knob.
        SldLoop.sendEmptyMessage(4);
    }
}
