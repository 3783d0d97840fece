/*
 * Turns accelerometer tilt into stick values and knob positions for the mode-1 AirSld pads. Each
 * event maps values[1] to the static aile and values[0] to elev. Both use a 0–255 scale centred on
 * 128. Readings between -1 and 1 are a dead zone, readings up to MAX_ANGLE scale linearly, and
 * larger ones clamp. The static speed narrows the range to 65–191 at 60 and 90–165 at 30; any
 * other value keeps 0–255. startGravity sets gravitytof on both pads, which makes their touch
 * handling stand aside. stopGravity re-centres the values and the knobs.
 */
package com.melrinor.myview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.Toast;

import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.MyApplication;
import com.melrinor.activity.StartActivity;

@SuppressWarnings("deprecation")
public class Accelerate implements SensorEventListener {
	AirSld show1, show2;
	/**
	 * Set separately from AirSld's speed through this class's own setSpeed.
	 */
	private static int speed;
	private float MAX_ANGLE;
	private int forword_back, left_right;
	private SensorManager mSensorManager;
	private Sensor asensor;
	private boolean endacc;
	private float size, middle;

	public Accelerate(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		asensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 加速度传感器
		if (asensor == null) {
			Toast.makeText(context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
		}
		// show1 and show2 must already be assigned on the chosen activity, since show1 is
		// dereferenced a few lines below.
		if (MainActivity.ipId == 1) {
			show1 = IjkStartActivity.show1;
			show2 = IjkStartActivity.show2;
		} else {
			show1 = StartActivity.show1;
			show2 = StartActivity.show2;
		}
		MAX_ANGLE=9f;
		left_right=128;
		forword_back=128;
		// size and middle match AirSld's airsize and centred knob offset, since both come from
		// MyApplication.height. This puts x and y in the pad's own coordinates.
		size=MyApplication.height/2;
		middle=(show1.airsize-show1.radius)/2;
	}
    public  static void setSpeed(int s){
        speed=s;
    }
	public void startGravity() {
		endacc = false;
		show1.gravitytof = true;
		show2.gravitytof = true;
		mSensorManager.registerListener(this, asensor, SensorManager.SENSOR_DELAY_GAME); // 注册监听器
	}

	public void stopGravity() {
		// endacc is set before unregistering, so an event already queued is ignored.
		endacc = true;
		mSensorManager.unregisterListener(this); // 注销监听器
		AirSld.aile=128;
		AirSld.elev=128;
		if (show1.mode == 1) {			 
			show1.currentY = middle;
			show1.currentX = middle;
			show1.postInvalidate();
		}
		if (show2.mode == 1) {
			show2.currentY = middle;
			show2.currentX = middle;
			show2.postInvalidate();
		}
		show1.gravitytof = false;
		show2.gravitytof = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float x = 0, y = 0;
		int sensorType = event.sensor.getType();
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			if (!endacc) {
				float forword_back_gravity = values[0]; // x轴方向的重力加速度，向右为正
				float left_right_gravity = values[1]; // y轴方向的重力加速度，向前为正
				// The knob's top-left runs from 0 to 2 * phoneWide, and phoneWide is the centred
				// position.
				float phoneWide=(size-show1.radius)/2;
				x=phoneWide;
				y=phoneWide;
				// 保留四位小数，用于区间判断和滑块位置
				float yGravity = Math.round(forword_back_gravity * 10000) / 10000f;
				float xGravity = Math.round(left_right_gravity * 10000) / 10000f;
				if (xGravity < -MAX_ANGLE) {
					x=0;
					left_right = 0;
					if (speed == 60) {
						left_right = 65;
					} else if(speed == 30){
						left_right = 90;
					}
				} else if (-1 >= xGravity && xGravity >=-MAX_ANGLE) {
					x = (-1 * phoneWide* (1 + xGravity) / (1 - MAX_ANGLE)) + phoneWide;
					// The branch tests the rounded value, but the formula uses the raw reading.
					// Example at default speed with -5: 128 * (9 - 5) / 8 = 64, and x = phoneWide
					// / 2. At speed 60 the value is 65 + 63 * 4 / 8 = 96.5, truncated to 96.
					left_right = (int) (128 * (MAX_ANGLE + left_right_gravity) / (MAX_ANGLE - 1) );
					if (speed == 60) {
						left_right = (int) (65 + 63 * (MAX_ANGLE + left_right_gravity) / (MAX_ANGLE - 1) );
					} else if(speed == 30){
						left_right = (int) (90 + 38 * (MAX_ANGLE + left_right_gravity) / (MAX_ANGLE - 1) );
					}
				} else if (-1 < xGravity && xGravity < 1) {
					x =  phoneWide;
					left_right = 128;
				} else if (xGravity >= 1 && xGravity <= MAX_ANGLE) {
					x = phoneWide * (xGravity - 1) / (MAX_ANGLE - 1) + phoneWide;
					// Example with 5: 128 + 127 * 4 / 8 = 191.5, truncated to 191, and x = 1.5 *
					// phoneWide.
					left_right = (int) (128 + 127 * (left_right_gravity - 1) / (MAX_ANGLE - 1));
					if (speed == 60) {
						left_right = (int) (128 + 63 * (left_right_gravity - 1) / (MAX_ANGLE - 1));
					} else if(speed == 30){
						left_right = (int) (128 + 37 * (left_right_gravity - 1) / (MAX_ANGLE - 1));
					}
				} else if (xGravity > MAX_ANGLE) {
					x = phoneWide * 2;
					left_right = 255;
					if (speed == 60) {
						left_right = 191;
					} else if(speed == 30){
						left_right = 165;
					}
				}
				if (yGravity < -MAX_ANGLE) {
					Log.e("--------->9.8", "fba----->" + yGravity);
					// The top clamp puts the knob at radius / 2, not 0.
					y = show1.radius / 2; // 到顶上
					forword_back = 255;
					if (speed == 60) {
						forword_back = 191;
					} else if(speed == 30){
						forword_back = 165;
					}
				} else if (-1 >= yGravity && yGravity >= -MAX_ANGLE) {
					y = (1 + yGravity) * -phoneWide / (1 - MAX_ANGLE) + phoneWide;
					// A negative reading raises elev and moves the knob up. For -5: 128 + 127 *
					// (-4) / (-8) = 191.5, truncated to 191, and y = phoneWide / 2.
					forword_back = (int) (128 + 127 * (1 + forword_back_gravity) / (1 - MAX_ANGLE)); // 向前推
					if (speed == 60) {
						forword_back = (int) (128 + 63 * (1 + forword_back_gravity) / (1 - MAX_ANGLE));
					} else if(speed == 30){
						forword_back = (int) (128 + 37 * (1 + forword_back_gravity) / (1 - MAX_ANGLE));
					}
				} else if (-1 < yGravity && yGravity < 1) {
					y = phoneWide;
					forword_back = 128; // 不动
				} else if (yGravity >= 1 && yGravity <= MAX_ANGLE) {
					y = phoneWide * (yGravity - 1) / (MAX_ANGLE - 1) + phoneWide;
					// For 5: 128 + 128 * (-4) / 8 = 64, and y = 1.5 * phoneWide.
					forword_back = (int) (128 + 128 * (1 - forword_back_gravity) / (MAX_ANGLE - 1)); // 向后拉
					if (speed == 60) {
						forword_back = (int) (128 + 63 * (1 - forword_back_gravity) / (MAX_ANGLE - 1));
					} else if(speed == 30){
						forword_back = (int) (128 + 38 * (1 - forword_back_gravity) / (MAX_ANGLE - 1));
					}
				} else if (yGravity > MAX_ANGLE) {
					y = phoneWide * 2; // 到底部
					forword_back = 0;
					if (speed == 60) {
						forword_back = 65;
					} else if(speed == 30){
						forword_back = 90;
					}
				}
				// Every mode-1 pad gets the same x and y. Pads in other modes only see the shared
				// static values.
				AirSld.elev = forword_back;
				AirSld.aile = left_right;
				if (show1.mode == 1) {
					show1.currentX = x;
					show1.currentY = y;
					show1.postInvalidate();
				}
				if (show2.mode == 1) {
					show2.currentX = x;
					show2.currentY = y;
					show2.postInvalidate();
				}
			}
			break;
		default:
			break;
		}
	}

}
