/*
 * Lets the user draw a path with a finger and then replays it with a ball view. Touch events
 * sample points into a list while a smoothed black path is drawn, and on release with at least
 * three points the ball is placed on the first point and moved along each segment in turn. Each
 * segment is one handler message whose animator's end callback advances index and posts the next
 * message until the last segment, after which the ball is hidden. While a segment runs, xv and yv
 * hold direction values from 0 to 255 centred on 128, and a new touch down ends any replay first.
 * The path, the animator set and the animend flag are static, so every instance shares them.
 */
package com.melrinor.myview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.MyApplication;
import com.melrinor.activity.StartActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制轨迹VIEW
 */

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class MyTrackView extends View {

	// Copied once when the class loads, so later changes to MyApplication.width or height are not
	// seen here.
	private static int screenWidth = MyApplication.width;
	private static int screenHeight = MyApplication.height;
	private static final float TOUCH_TOLERANCE = 20;
	// 存储平移x，y轴的值
	private float xv = 128;
	// xv and yv are the direction values for the current segment, kept in 0 to 255, where 128
	// means no movement on that axis.
	private float yv = 128;
	// 记录滑动的时候的值
	private float x, y;
	// End point of the last recorded path segment; touchMove measures the 20 px tolerance from
	// here.
	private float preX, preY;
	// 定义一个触点集合
	private List<Point> positionlist = new ArrayList<Point>();
	private Point currentPoint;
	// Number of points in positionlist for the current gesture: touchDown sets it to 1 and each
	// added point increments it, so the last segment starts at index count - 2.
	public int count;
	private final Paint mGesturePaint = new Paint();
	private int balldp = 16;
	private int ballsizedp = 30;
	// Half the ball size in px; subtracting it from a point's coordinates centres the ball on that
	// point.
	private float ballpx;
	public static float ballsizepx;
	public static Path mPath = new Path();
	// Replay speed in px per ms, set on each touch down so that crossing the full screen width
	// takes Translate_Time seconds.
	private double Translate_Speed;
	// 滑动时间是2.3s走完屏幕宽度
	public static double Translate_Time = 2.3;
	// Cleared by endAnimer before it ends the running set, so the end callback that end() triggers
	// does not post the next segment.
	public static boolean animend;
	// Position in positionlist of the first point of the segment being animated.
	private int index = 0;
	private float distancetime;
	static AnimatorSet animatorSet = new AnimatorSet();
	ObjectAnimator animatorx, animatory;

	// Each 0x123 message animates one segment, from positionlist[index] to positionlist[index +
	// 1].
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x123:

				// A fresh set per segment, so the listener added below belongs only to this
				// segment.
				animatorSet = new AnimatorSet();
				if (!(count < 3)) {
					// 距离
					float distance;
					// 两个点的坐标差
					float Lx, Ly;

					Point point1, point2;
					point1 = positionlist.get(index);
					point2 = positionlist.get(index + 1);
					Lx = point2.x - point1.x;
					Ly = point2.y - point1.y;
					// Duration is distance over speed, cut to whole ms: on a 1920 px wide screen
					// the speed is 1920 / 2300 ≈ 0.835 px/ms, so a 50 px segment lasts 59 ms.
					distance = (float) Math.sqrt(Lx * Lx + Ly * Ly);

					// 动画的时间
					distancetime=(int)((distance / Translate_Speed));

					// 开始给值
					if (Lx > 6) {
						// A horizontal offset of 6 px or less counts as none. Clamping keeps Lx /
						// distance within -1..1; for Lx = 30 and Ly = 40 the distance is 50, so xv
						// = (int)(127 * 0.6 + 128) = 204.
						Lx = Lx > distance ? distance : Lx;
						xv = (int) (127 * Lx / distance + 128);
						setTrackValueX(xv);
					} else if (Lx < -6) {
						Lx = Lx < -distance ? -distance : Lx;
						xv = (int) (128 + 128 * Lx / distance);
						setTrackValueX(xv);
					} else {
						xv = 128;
						setTrackValueX(xv);
					}

					// Screen y grows downwards, so moving down lowers yv: Ly = 40 of a distance of
					// 50 gives 128 - 102.4, cut to 25.
					if (Ly > 6) {
						Ly = Ly > distance ? distance : Ly;
						yv = (int) (128 - 128 * Ly / distance);
						setTrackValueY(yv);
					} else if (Ly < -6) {
						Ly = Ly < -distance ? -distance : Ly;
						yv = (int) (-127 * Ly / distance + 128);
						setTrackValueY(yv);
					} else {
						yv = 128;
						setTrackValueY(yv);
					}

					// ipId selects which activity's trackball is driven; touchUp and initballp
					// make the same choice.
					if (MainActivity.ipId == 1) {
						animatorx = ObjectAnimator.ofFloat(
								IjkStartActivity.trackball, "translationX",
								point1.x - ballpx, point2.x - ballpx);
						animatory = ObjectAnimator.ofFloat(
								IjkStartActivity.trackball, "translationY",
								point1.y - ballpx, point2.y - ballpx);
					} else {
						animatorx = ObjectAnimator.ofFloat(StartActivity.trackball,
								"translationX", point1.x - ballpx,
										point2.x - ballpx);
						animatory = ObjectAnimator.ofFloat(StartActivity.trackball,
								"translationY", point1.y - ballpx,
										point2.y - ballpx);
					}
					animatorSet.playTogether(animatorx, animatory);
					animatorSet.setDuration((long) Math.abs(distancetime));
					animatorSet.start();
					animatorSet.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {

							// A replay stopped by a new touch leaves animend false, so the chain
							// ends here; after the last segment the ball is hidden and parked.
							if (animend) {
								if (index == count - 2) {
									initballp();
								} else {
									index++;
									handler.sendEmptyMessage(0x123);
								}
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				}
				break;
			}
		};
	};

	// This constructor leaves the paint at its defaults and does not compute the ball sizes; only
	// the AttributeSet constructor sets them up.
	public MyTrackView(Context context) {
		super(context);
	}

	public MyTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesturePaint.setAntiAlias(true);
		mGesturePaint.setDither(true);
		mGesturePaint.setStyle(Paint.Style.STROKE);
		mGesturePaint.setColor(Color.BLACK);
		mGesturePaint.setStrokeWidth(balldp);
		float scale = getResources().getDisplayMetrics().density;
		// ballsizedp / 2 is integer division (15), so at density 3 this gives 45.5 px for the half
		// size and 90.5 px for the full size.
		ballpx = ballsizedp / 2 * scale + 0.5f;
		ballsizepx = ballsizedp * scale + 0.5f;

		Translate_Time = 2.3;

	}

	// Always returns true, so the view keeps receiving the move and up events of the gesture. Any
	// exception raised while handling an event is printed, and the event is still consumed.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops any replay and clears the old path before a new one starts.
				endAnimer();
				touchDown(event);
				break;
			case MotionEvent.ACTION_UP:
				touchUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(event);
				break;
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mGesturePaint);
	}

	private void touchDown(MotionEvent event) {
		mPath.moveTo(x, y);
		preX = x;
		preY = y;
		count = 1;
		positionlist.clear();
		currentPoint = new Point();
		currentPoint.set((int) x, (int) y);
		positionlist.add(currentPoint);
		index = 0;
		Translate_Speed = screenWidth / (Translate_Time * 1000);
	}

	private void touchMove(MotionEvent event) {
		float dx = Math.abs(x - preX);
		float dy = Math.abs(y - preY);
		// Points closer than 20 px on both axes are skipped, which limits the number of segments.
		// Each curve uses the previous point as its control point and ends at the midpoint, which
		// rounds the corners.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			float cX = (x + preX) / 2;
			float cY = (y + preY) / 2;
			mPath.quadTo(preX, preY, cX, cY);
			preX = x;
			preY = y;
			currentPoint = new Point();
			currentPoint.x = (int) x;
			currentPoint.y = (int) y;
			positionlist.add(currentPoint);
			count++;
		}

	}

	public void touchUp(MotionEvent event) {
		// The final point is always added. A plain tap therefore gives count 2 and no replay, so
		// at least one accepted move is needed to reach three points.
		mPath.quadTo(preX, preY, x, y);
		currentPoint = new Point();
		currentPoint.set((int) x, (int) y);
		positionlist.add(currentPoint);
		count++;
		if (!(count < 3)) {
			if (MainActivity.ipId == 1) {
				IjkStartActivity.trackball.setVisibility(View.VISIBLE);
				// The ball starts centred on the first point before the first segment's message is
				// handled.
				IjkStartActivity.trackball.setX(positionlist.get(0).x - ballpx);
				IjkStartActivity.trackball.setY(positionlist.get(0).y - ballpx);
			} else {
				StartActivity.trackball.setVisibility(View.VISIBLE);
				StartActivity.trackball.setX(positionlist.get(0).x - ballpx);
				StartActivity.trackball.setY(positionlist.get(0).y - ballpx);
			}
			animend = true;
			handler.sendEmptyMessage(0x123);
		}
		System.out.println("count = " + count);
	}

	public void setTrackValueX(float xv) {
		this.xv = xv;
	}

	public void setTrackValueY(float yv) {
		this.yv = yv;
	}

	public float getTrackValueX() {
		return xv;
	}

	public float getTrackValueY() {
		return yv;
	}

	// Ending the set after animend is cleared fires its end callback without advancing. The path
	// is then emptied, so the next onDraw shows nothing.
	public void endAnimer() {
		animend = false;
		animatorSet.end();
		initballp();
		mPath.reset();
	}

	// Resets both values to the centre and hides the ball, parking it one ball size inside the
	// bottom-right screen corner.
	public void initballp() {
		yv = 128;
		xv = 128;
		if (MainActivity.ipId == 1) {
			IjkStartActivity.trackball.setVisibility(View.GONE);
			IjkStartActivity.trackball.setX(screenWidth - ballsizepx);
			IjkStartActivity.trackball.setY(screenHeight - ballsizepx);
		} else {
			StartActivity.trackball.setVisibility(View.GONE);
			StartActivity.trackball.setX(screenWidth - ballsizepx);
			StartActivity.trackball.setY(screenHeight - ballsizepx);
		}

	}
}
