/*
 * A trim slider with minus and plus buttons for four values, elev, rudd, aile and thro, each kept
 * between -16 and 16; setmode 1 to 4 picks which one this instance edits. The buttons, or a tap on
 * the bar to the left or right of the thumb, call leftmove or rightmove. These step the value,
 * write it to the default SharedPreferences under its own name, and call position to move the
 * thumb and the label. Every size and offset is a fraction of the screen height, and the four
 * values are static, so all instances share them.
 */
package com.melrinor.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrinor.R;
import com.melrinor.activity.MyApplication;

public class Seekbar_package extends RelativeLayout {

	private LayoutInflater inflater;
	private Button subButton, addButton;
	private RelativeLayout clicklayout;
	/**
	 * Shared by all instances; initView reloads them from preferences, with 0 as the default.
	 */
	public static int elev = 0, rudd = 0, aile = 0, thro = 0;
	/**
	 * Selects the edited value: 1 elev, 2 rudd, 3 aile, 4 thro; any other number edits none of
	 * them.
	 */
	public int setmode = 1;
	private int screenHeight = MyApplication.height;
	private double imagewidth, imageheight, thwidth, texttop, textsize,
			thleft, textleft, blank;
	private int btnW;
	private ImageView seekbarth, seekbarbg;
	private TextView slidertext;
	SharedPreferences userInfocount;
	boolean paramSet;
	RelativeLayout.LayoutParams params1;
	RelativeLayout.LayoutParams params;
	/**
	 * The selected value; position shows it and then shifts it by 16 to a track position from 0 to
	 * 32.
	 */
	private int change;
	private RelativeLayout.LayoutParams paramseekbarth, paramstext;
	public double seekbarwidth, seekbarheight;

	/**
	 * Inflates nothing and sets no listeners, so with this constructor the child views and
	 * preferences stay null.
	 */
	public Seekbar_package(Context context) {
		super(context);
	}

	public Seekbar_package(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.activity_seekbar, this, true);

		subButton = (Button) findViewById(R.id.slidersub);
		addButton = (Button) findViewById(R.id.slideradd);
		clicklayout = (RelativeLayout) findViewById(R.id.tuningclicklayout);
		seekbarth = (ImageView) findViewById(R.id.seekbarth);
		seekbarbg = (ImageView) findViewById(R.id.seekbarbg);
		slidertext = (TextView) findViewById(R.id.slidertext);
		subButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				leftmove();
			}
		});
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rightmove();
			}
		});

		// At a screen height of 1080 px: track 432 x 54, gap 21.6, buttons 43 x 37, whole control
		// 561.2 x 86.4, thumb 10.8 wide, label top 43.2 and label size 43.2.
		imagewidth = screenHeight * 0.4;
		imageheight = screenHeight * 0.05;
		blank = screenHeight * 0.02;

		btnW = (int) (imagewidth * 0.1);
		int btnH = (int) (0.7 * imageheight);
		seekbarwidth = imagewidth + btnW * 2 + blank * 2;
		seekbarheight = screenHeight * 0.08;
		thwidth = screenHeight * 0.01;
		texttop = screenHeight * 0.04;
		textsize = seekbarheight - texttop;

		// Provisional thumb and label positions; the call to position from initView replaces
		// thleft before any touch is handled.
		thleft = blank + (imagewidth - thwidth / 2) / 2;
		textleft = blank + imagewidth / 2 - textsize;

		clicklayout.getLayoutParams().width = (int) (seekbarwidth);

		clicklayout.getLayoutParams().height = (int) (seekbarheight);
		RelativeLayout.LayoutParams paramseekbar = setlayout(blank + btnW, 0,
				imagewidth, imageheight);
		paramseekbar.addRule(CENTER_VERTICAL);
		seekbarbg.setLayoutParams(paramseekbar);

		int btnLeft1 = (int) (imagewidth + blank * 2 + btnW);
		float btnTop = (int) (0.018 * screenHeight);

		RelativeLayout.LayoutParams paramSub = setlayout(0, btnTop, btnW, btnH);
		paramSub.addRule(CENTER_VERTICAL);
		subButton.setLayoutParams(paramSub);

		RelativeLayout.LayoutParams paramAdd = setlayout(btnLeft1, btnTop,
				btnW, btnH);
		paramAdd.addRule(CENTER_VERTICAL);
		addButton.setLayoutParams(paramAdd);

		paramseekbarth = setlayout(thleft, 0, thwidth, seekbarheight);
		seekbarth.setLayoutParams(paramseekbarth);

		paramstext = setlayout(0, texttop, textsize * 2, textsize);
		// The text height in px is the label size minus the thumb width, which is 32.4 px at a
		// height of 1080.
		slidertext.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (textsize - thwidth));
		paramstext.addRule(ALIGN_BOTTOM);
		slidertext.setLayoutParams(paramstext);
		userInfocount = PreferenceManager.getDefaultSharedPreferences(context);
		initView();
		clicklayout.setOnTouchListener(tuningtouch);
	}

	@SuppressLint("ClickableViewAccessibility")
	private OnTouchListener tuningtouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent mevent) {
			// Compares with thleft, the thumb's current left margin, so a tap left of the thumb
			// steps down and any other tap steps up; only ACTION_DOWN acts.
			float event_position = mevent.getX();
			switch (mevent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (event_position < thleft) {

					leftmove();
				} else {
					rightmove();
				}

				break;
			}
			return true;
		}
	};

	public void leftmove() {

		if (setmode == 1) {
			elev--;

			// Values stop at -16; commit writes synchronously before the thumb is moved.
			if (elev < -16) {
				elev = -16;
			}
			userInfocount.edit().putInt("elev", elev).commit();
			change = elev;
			System.out.println("packger1 elev**change==" + change);
		}
		if (setmode == 2) {
			rudd--;
			if (rudd < -16) {
				rudd = -16;
			}
			userInfocount.edit().putInt("rudd", rudd).commit();
			change = rudd;
			System.out.println("packger2 rudd**change==" + change);
		}
		if (setmode == 3) {
			aile--;
			if (aile < -16) {
				aile = -16;
			}
			userInfocount.edit().putInt("aile", aile).commit();
			change = aile;
			System.out.println("packger3 aile**change==" + change);
		}
		if (setmode == 4) {
			thro--;
			if (thro < -16) {
				thro = -16;
			}
			userInfocount.edit().putInt("thro", thro).commit();
			change = thro;
			System.out.println("packger4 thro**change==" + change);
		}
		position();
	}

	public void rightmove() {
		if (setmode == 1) {
			elev++;
			// Values stop at 16, the upper end of the track.
			if (elev > 16) {
				elev = 16;
			}
			userInfocount.edit().putInt("elev", elev).commit();
			change = elev;
		}
		if (setmode == 2) {
			rudd++;
			if (rudd > 16) {
				rudd = 16;
			}
			userInfocount.edit().putInt("rudd", rudd).commit();
			change = rudd;
		}
		if (setmode == 3) {
			aile++;
			if (aile > 16) {
				aile = 16;
			}
			userInfocount.edit().putInt("aile", aile).commit();
			change = aile;
		}
		if (setmode == 4) {
			thro++;
			if (thro > 16) {
				thro = 16;
			}
			userInfocount.edit().putInt("thro", thro).commit();
			change = thro;
		}
		position();
	}

	/**
	 * Builds wrap-content params with left and top margins; a width or height of 0 keeps
	 * WRAP_CONTENT, and all values are cut to int.
	 */
	private RelativeLayout.LayoutParams setlayout(double marginleft, double margintop, double width,
			double height) {
		RelativeLayout.LayoutParams paramsz = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsz.setMargins((int) marginleft, (int) margintop, 0, 0);
		if (width != 0) {
			paramsz.width = (int) width;
		}
		if (height != 0) {
			paramsz.height = (int) height;
		}
		return paramsz;
	}

	/**
	 * Reads all four values with a default of 0 and shows the one setmode selects, so after
	 * setmode changes, the display follows only once this runs again.
	 */
	public void initView() {
		elev = userInfocount.getInt("elev", 0);
		aile = userInfocount.getInt("aile", 0);
		thro = userInfocount.getInt("thro", 0);
		rudd = userInfocount.getInt("rudd", 0);
		change = 0;
		if (setmode == 1) {
			change = elev;
		}
		if (setmode == 2) {
			change = rudd;
		}
		if (setmode == 3) {
			change = aile;
		}
		if (setmode == 4) {
			change = thro;
		}
		position();
	}

	private void position() {
		slidertext.setText("" + change);
		// Shifting by 16 maps -16..16 to 0..32; at 1080 px a value of 0 puts the thumb at 64.8 +
		// 421.2 * 16 / 32 = 275.4, cut to 275 px.
		change += 16;
		thleft = blank * 3 + (imagewidth - thwidth) * change / 32;
		paramseekbarth.setMargins((int) thleft, 0, 0, 0);
		seekbarth.setLayoutParams(paramseekbarth);

		// The label moves with the thumb, centred on it at a value of 0. At 1080 px and a value of
		// 0: 64.8 - 43.2 + 432*16/32 = 237.6 px.
		textleft = blank * 3 - textsize + imagewidth * change / 32;
		paramstext.setMargins((int) textleft, (int) texttop, 0, 0);
		slidertext.setLayoutParams(paramstext);
	}
}
