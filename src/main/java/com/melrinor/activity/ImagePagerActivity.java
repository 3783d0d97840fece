/*
 * Shows the entries of ScanAdapter.picList one per page, each with its photo and, when the entry
 * has a video path, a play icon. currentposition and videoabspath track the current page. The page
 * listener updates them, and sharing, video playback and deletion read them. A tap on a photo runs
 * showOrHide, which animates the top and bottom bars out or back in together. Deleting asks for
 * confirmation and then removes both files and the list entry. It then rebuilds the adapter or
 * closes the viewer when nothing is left.
 */
package com.melrinor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrinor.R;
import com.melrinor.adapter.ScanAdapter;
import com.melrinor.adapter.ScanImage;
import com.melrinor.myview.HackyViewPager;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint({ "InflateParams", "CutPasteId", "ClickableViewAccessibility" })
public class ImagePagerActivity extends AutoLayoutActivity {
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	// Its selected page index is copied into currentposition by pageChangListener.
	private HackyViewPager mPager;
	private LayoutInflater inflater;
	// While true, the next onPageScrolled call records the position and video path once and then
	// clears it; deletion sets it back to true.
	private boolean firstScrolled;

	private int currentposition;
	private List<ScanImage> urls = new ArrayList<ScanImage>();
	private ImagePagerAdapter mAdapter;

	// hackyview and holder are replaced by every findHackyView call, so they always refer to the
	// page view inflated most recently.
	private View hackyview = null;
	private HackyHolder holder;
	private TextView indicator;
	private View mTopView;
	private View mBottomView;
	private ImageView videotitle;
	private ImageView phototitle;
	// True shows the video title as selected; it also makes sharing use videoabspath and makes the
	// delete prompt say video.
	private boolean modechose;
	private ImageView hackdelete;
	public static final String VIDEO_OR_PHOTO = "modechose";
	private ImageView sharedimg;

	private String videoabspath;

	private List<ShareItem> mListData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		videotitle = (ImageView) findViewById(R.id.hackyvideo);
		phototitle = (ImageView) findViewById(R.id.hackyphoto);
		hackdelete = (ImageView) findViewById(R.id.hackdelete);
		mTopView = findViewById(R.id.hackytitle);
		mBottomView = findViewById(R.id.hackybottom);
		findHackyView();
		// urls and ScanAdapter.picList are the same list object, so removing an entry here removes
		// it from picList too.
		urls = ScanAdapter.picList;
		firstScrolled = true;
		mAdapter = new ImagePagerAdapter(urls);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(pageChangListener);
		// Defaults to 0; the index must fall inside picList, or urls.get below throws.
		currentposition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		videoabspath = urls.get(currentposition).getVideoPath();
        mPager.setCurrentItem(currentposition);
		modechose = getIntent().getBooleanExtra(VIDEO_OR_PHOTO, true);

		if (modechose) {
			videotitle.setImageResource(R.drawable.videoshow_sel);
			phototitle.setImageResource(R.drawable.photoshow_nor);
		} else {
			videotitle.setImageResource(R.drawable.videoshow_nor);
			phototitle.setImageResource(R.drawable.photoshow_sel);
		}
		hackdelete.setOnClickListener(new DelectListener());
	}

	public void onHackyClick(View view) {
		switch (view.getId()) {
		// Sharing sends the video path in video mode and the current photo path otherwise; the
		// chooser and message titles are left null.
		case R.id.hackyback:
			finish();
			break;

		case R.id.systemshared:
			String sharedpath;
			if (modechose) {
				sharedpath = videoabspath;
			} else {
				sharedpath = urls.get(currentposition).getPhotoPath();
			}
			shareMsg(ImagePagerActivity.this, null, // 分享的弹出框标题
					null, // 分享消息的标题
					null, // 分享消息的内容
					sharedpath // 分享的文件路径
			);
			break;

		default:
			break;
		}

	}

	/** 分享功能 */
	public static void shareMsg(Context context, String activityTitle,
			String msgTitle, String msgText, String filePath) {
		// The stream and MIME type are attached only when filePath names an existing regular file.
		// Otherwise, a null path too, only the subject and text are sent.
		Intent intent = new Intent(Intent.ACTION_SEND);
		String lastname = filePath == null ? "" : filePath.substring(filePath.lastIndexOf(".") + 1);

		File f = filePath == null ? null : new File(filePath);
		if (f != null && f.exists() && f.isFile()) {
			// An existing file whose extension matches neither list is still attached, but with no
			// MIME type set.
			if ("jpg".equals(lastname) || "png".equals(lastname)) {
				intent.setType("image/*");
			} else if ("mov".equals(lastname) || "mp4".equals(lastname) || "3gp".equals(lastname)) {
				intent.setType("video/*");
			}
			Uri u = Uri.fromFile(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// Needed because context may not be an Activity, and starting an activity from outside one
		// requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
	

	// Both players receive the current videoabspath under the ImagePagerVideo.VIDEO_URL key;
	// MainActivity.ipId equal to 1 picks IjkPlayRecord.
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			if (MainActivity.ipId == 1) {
				intent = new Intent(ImagePagerActivity.this,
						IjkPlayRecord.class);
			} else {
				intent = new Intent(ImagePagerActivity.this,
						ImagePagerVideo.class);
			}
			intent.putExtra(ImagePagerVideo.VIDEO_URL, videoabspath);
			startActivity(intent);
		}
	};

	private ViewPager.OnPageChangeListener pageChangListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentposition = position;
			// The path may be null for photo-only entries; the play listener is then left as it
			// was.
			videoabspath = urls.get(currentposition).getVideoPath();
			if (videoabspath != null) {
				// holder belongs to the most recently instantiated page, which is not necessarily
				// the one just selected.
				holder.videoIcon.setOnClickListener(videoClickListener);
			}
			System.out.println("onPageSelected() = " + position);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			if (firstScrolled) {
				firstScrolled = false;
				currentposition = position;
				videoabspath = urls.get(currentposition).getVideoPath();
				System.out.println("onPageScrolled() = " + position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	// Inflates a fresh page layout with no parent and keeps it in hackyview, with its views cached
	// in holder as the tag.
	private void findHackyView() {

		holder = new HackyHolder();
		inflater = LayoutInflater.from(ImagePagerActivity.this);
		hackyview = inflater.inflate(
				R.layout.image_detail_hackypagerview,
				null);
		holder.photoView = (PhotoView) hackyview.findViewById(R.id.photoview);
		holder.videoIcon = (ImageView) hackyview.findViewById(R.id.hackyvideoicon);
		hackyview.setTag(holder);

	}

	private void showOrHide() {
		System.out.println("屏幕点击事件！");
		// Only the top bar's visibility decides the branch; the bottom bar is moved in step with
		// it.
		if (mTopView.getVisibility() == View.VISIBLE) {
			// Clearing first stops any running animation on the bar, so a quick second tap starts
			// from a known state.
			mTopView.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(
					ImagePagerActivity.this, R.anim.option_leave_from_top);
			anim.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					// The bar is hidden only once the leave animation ends, so the slide-out stays
					// visible while it plays.
					mTopView.setVisibility(View.GONE);
				}
			});
			mTopView.startAnimation(anim);

			mBottomView.clearAnimation();
			Animation anim1 = AnimationUtils.loadAnimation(
					ImagePagerActivity.this, R.anim.option_leave_from_bottom);
			anim1.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}
			});
			mBottomView.startAnimation(anim1);
		} else {
			// Made visible before the entry animation starts, since an invisible view would not
			// show the animation.
			mTopView.setVisibility(View.VISIBLE);
			mTopView.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(
					ImagePagerActivity.this, R.anim.option_entry_from_top);
			mTopView.startAnimation(anim);

			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation anim1 = AnimationUtils.loadAnimation(
					ImagePagerActivity.this, R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(anim1);
		}
	}

	// Empty listener methods let the anonymous subclasses above override onAnimationEnd alone.
	private class AnimationImp implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	}

	private class HackyHolder {
		public PhotoView photoView;
		public ImageView videoIcon;
	}

	private class ShareItem {
		String title;
		String activityName;
		String packageName;

		public ShareItem(String title, String activityName, String packageName) {
			super();
			this.title = title;
			this.activityName = activityName;
			this.packageName = packageName;
		}

	}

	private class ImagePagerAdapter extends PagerAdapter {
		public List<ScanImage> fileList = new ArrayList<ScanImage>();

		public ImagePagerAdapter(List<ScanImage> urls) {
			fileList = urls;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// Each page gets its own newly inflated view, then sets it up through the refreshed
			// holder.
			findHackyView();
			ScanImage image = fileList.get(position);
			String photopath = image.getPhotoPath();
			String videopath = image.getVideoPath();

			if (photopath != null) {
				// The stored photo path is used directly as a URI; an entry with no photo path
				// leaves the PhotoView empty.
				Uri uri = Uri.parse(photopath);
				holder.photoView.setImageURI(uri);
			}

			if (videopath == null) {
				
				holder.videoIcon.setVisibility(View.GONE);

			} else {
				
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setOnClickListener(videoClickListener);
			}

			holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {

					showOrHide();
				}
			});
			
				System.out.println("viewadapter: instantiateItem("
						+ position + ")");

				container.addView(hackyview);

			
			return hackyview;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object a page is keyed by is its own view, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("viewadapter: destroyItem(" + position + ")");
			// Removes exactly the view that instantiateItem returned for this page.
			container.removeView((View) object);
		}
	}

	class DelectListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			AlertDialog.Builder builderdel = new AlertDialog.Builder(
					ImagePagerActivity.this);
			if (modechose) {
				builderdel.setTitle("Are you sure to delete this video?");
			} else {
				builderdel.setTitle("Are you sure to delete this picture?");
			}

			// The "Yes" label sits on the negative button and runs deletelistener; "No" on the
			// positive button only closes the dialog.
			builderdel.setNegativeButton("Yes", deletelistener);
			builderdel.setPositiveButton("No", null);
			builderdel.create().show();
		}
	}

	private DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			// Removes the entry on the page being shown, deleting whichever of its photo and video
			// files exist.
			ScanImage scanimg = urls.get(currentposition);
			if (scanimg.getPhotoPath() != null) {
				File filep = new File(scanimg.getPhotoPath());
				if (filep.exists()) {
					filep.delete();
				}
			}

			if (scanimg.getVideoPath() != null) {
				File filev = new File(scanimg.getVideoPath());
				if (filev.exists()) {
					filev.delete();
				}
			}
			
			urls.remove(currentposition);
			// An empty list closes the viewer, after telling the pager's adapter that its list
			// changed. Otherwise a new adapter is set, and the pager starts again at page 0.
			if (urls.size()==0) {
				mAdapter.notifyDataSetChanged();
				finish();
			}else{
				mAdapter = new ImagePagerAdapter(urls);
				mPager.setAdapter(mAdapter);
				// 删除的是最后一项时，退回到新的最后一项
				if (currentposition >= urls.size()) {
					// With 3 entries and index 2 deleted, size becomes 2, so 2 >= 2 moves
					// currentposition to 1.
					currentposition = urls.size() - 1;
				}
				// The new adapter opens at page 0, so here firstScrolled is reset to let the next
				// scroll record the page and its video path.
				if (currentposition==0 ||urls.size()==1) {
					firstScrolled = true;
					mPager.setOnPageChangeListener(pageChangListener);
				}else{
					// In the example above, the pager goes to page 1 and videoabspath takes that
					// entry's video path.
					mPager.setCurrentItem(currentposition);
					Log.e("currentposition","currentposition"+currentposition);
					videoabspath = urls.get(currentposition).getVideoPath();
					
				}
				
				
				
			}
			
			
		}
	};
}
