/*
 * Shows ScanImage thumbnails in an adapter view and marks which positions are selected. Items live
 * in the static picList, which every instance shares and which each new adapter clears. Selected
 * positions live in picNumber as strings, and getView compares them with each position it draws.
 * Changes to the selection, and deletions, call notifyDataSetChanged so the rows redraw.
 */
package com.melrinor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.melrinor.R;
import com.melrinor.activity.ScanActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * This list is static, so all instances share it. addFiles does not call notifyDataSetChanged.
	 */
	public static List<ScanImage> picList = new ArrayList<ScanImage>();
	/**
	 * Holds each position as a decimal string, e.g. "3" for the fourth item, to match the position
	 * + "" test in getView.
	 */
	private List<String> picNumber =new ArrayList<String>();

	public ScanAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		picList.clear();
		picNumber.clear();
	}
	
	public void addFiles(ScanImage loadImage){
		picList.add(loadImage);
	}

	@Override
	public int getCount() {
		return picList == null ? 0 : picList.size();
	}
	
	
	@Override
	public ScanImage getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addNumber(String position){
		picNumber.add(position);
		notifyDataSetChanged();
	}
	/**
	 * A String argument selects remove(Object), so this drops the first equal entry rather than an
	 * index. An absent string leaves the list unchanged.
	 */
	public void delNumber(String position){
		picNumber.remove(position); 
		notifyDataSetChanged();
	}
	public void clear(){
		picNumber.clear();
		notifyDataSetChanged();
	}
	
	public void deleteFiles(List<ScanImage> loadimg){
		for(ScanImage img:loadimg){
			   if(picList.contains(img)){
				   picList.remove(img);
			   }
		}
		// Positions shift once items are removed, so stored selections would point at other items.
		// The selection is cleared for that reason.
		picNumber.clear();
		notifyDataSetChanged();
	}

	@SuppressLint({"InflateParams", "ResourceAsColor"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanHolder holder;
		if (convertView == null) {
			holder = new ScanHolder();
			convertView = inflater.inflate(R.layout.imagelayout,null);
			holder.snapshotImage = (ImageView) convertView.findViewById(R.id.snapshot_image);
			holder.selecticon = (ImageView) convertView.findViewById(R.id.check_image);
			holder.flagImage=(ImageView) convertView.findViewById(R.id.flag_image);
			convertView.setTag(holder);
		} else {
			holder= (ScanHolder) convertView.getTag();
		}
		ScanImage imageBean = getItem(position);
		// Adds the file scheme so the image loader reads the path from local storage.
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(imageBean.getPhotoPath());
		ScanActivity.imageLoader.displayImage(imageUrl, holder.snapshotImage);
		if(imageBean.getVideoPath()!=null){
			holder.flagImage.setVisibility(View.VISIBLE);
		}else{
			holder.flagImage.setVisibility(View.GONE);
		}
		if(picNumber.contains(position + "")){
			holder.selecticon.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE, unlike GONE, keeps the icon's space, so toggling a selection does not
			// shift the layout.
			holder.selecticon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public static class ScanHolder {
		public ImageView snapshotImage;
		public ImageView selecticon;
		public ImageView flagImage;
	}
}
