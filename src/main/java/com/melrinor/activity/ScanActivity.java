/*
 * Lists captured photos or videos from two storage folders in a grid, newest first, and lets the
 * user preview, select, share or delete them. Each load builds a fresh ScanAdapter in scanadapter
 * and runs a background task that scans one folder and feeds items to it. A task whose adapter has
 * since been replaced drops its items, so switching modes quickly does not mix results. Selection
 * is a flag plus selectfilesList, which item clicks fill and which share and delete read;
 * cancelSelect resets both together.
 */
package com.melrinor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvevan.utils.FileManageSys;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melrinor.R;
import com.melrinor.adapter.ScanAdapter;
import com.melrinor.adapter.ScanImage;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ScanActivity extends AutoLayoutActivity{

    private ImageView scanselect;
    private ImageView scandelete;
    private ImageView scanvideo;
    private ImageView scanphoto;
    /**
     * True while the video folder is shown; it picks which task loads and is passed to the pager
     * and the share code.
     */
    private boolean   scanvideois=false;
    private ImageView scanshared;
    private GridView  gridvideo;
    /**
     * True while selection mode is on; item clicks then toggle selection instead of opening the
     * pager.
     */
    private boolean isSelect = false;
    /**
     * Set by the share button and cleared only by cancelSelect; while true, onResume keeps the
     * current adapter and selection.
     */
    private boolean isShared = false;
    private View mBottomView;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one.
     */
    private Toast toast = null;
    private ScanAdapter scanadapter ;

    private String photopath = FileManageSys.get_snapshot_path();
    private String videopath = FileManageSys.get_record_path();
    /**
     * Selected items in tap order; share in video mode reads only its first entry.
     */
    private List<ScanImage> selectfilesList = new ArrayList<>();
    /**
     * Shared ImageLoader instance whose memory and disc caches onDestroy clears.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        scanselect = (ImageView) findViewById(R.id.scanselect);
        scandelete = (ImageView) findViewById(R.id.scandelete);
        scanvideo = (ImageView) findViewById(R.id.scanvideo);
        scanphoto = (ImageView) findViewById(R.id.scanphoto);
        scanshared = (ImageView) findViewById(R.id.scanshared);
        gridvideo = (GridView) findViewById(R.id.scan_gridview_video);
        mBottomView = findViewById(R.id.scanbottom);

        //设置监听
        scanselect.setOnClickListener(new SelectListener());
        scandelete.setOnClickListener(new DelectListener());
        // Delete and share start disabled; item clicks enable them once something is selected.
        scandelete.setEnabled(false);
        scanshared.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume()");

        // Skipped after a share so returning from the chooser keeps the grid and selection;
        // otherwise the grid is rebuilt on each resume, which also picks up files added or removed
        // while paused.
        if (!isShared) {
            // A new adapter makes any task still running for the old one drop its items.
            scanadapter = new ScanAdapter(ScanActivity.this);
            if (scanvideois) {
                new AsyncLoadedVideoImage().execute();
            } else {
                new AsyncLoadedPhotoImage().execute();
            }
        }
    }

    //图片浏览
    private void imageBrower(int position) {
        Intent intent = new Intent(ScanActivity.this, ImagePagerActivity.class);
        // position is the grid index in newest-first order, sent together with the current mode.
        intent.putExtra("image_index", position);
        intent.putExtra("modechose",scanvideois);
        startActivity(intent);
    }

    //取消选中状态
    private void cancelSelect() {
        // onScanClick calls this before replacing scanadapter, so clear acts on the adapter being
        // left.
        isSelect = false;
        isShared = false;
        mBottomView.setVisibility(View.GONE);
        scandelete.setImageResource(R.drawable.delete_dis);
        scandelete.setEnabled(false);
        scanshared.setEnabled(false);
        scanadapter.clear();
        selectfilesList.clear();
    }

    //各个点击事件总监
    public void onScanClick(View view){
        // Dispatches by view id; ids not listed are ignored.
        switch (view.getId()){
            case R.id.scanback:
                finish();
                break;
            case R.id.scanphoto:
                // The mode flag is set before the load so a later onResume reloads the same
                // folder.
                scanvideois=false;
                cancelSelect();
                scanvideo.setImageResource(R.drawable.videoshow_nor);
                scanphoto.setImageResource(R.drawable.photoshow_sel);
                scanadapter = new ScanAdapter(ScanActivity.this);
                new AsyncLoadedPhotoImage().execute();
                break;
            case R.id.scanshared:
                // Marks a share in progress so the next onResume does not reload and wipe the
                // selection.
                isShared=true;
                shareOfphoto();
                break;
            case R.id.scanvideo:
                scanvideois=true;
                cancelSelect();
                scanvideo.setImageResource(R.drawable.videoshow_sel);
                scanphoto.setImageResource(R.drawable.photoshow_nor);
                scanadapter = new ScanAdapter(ScanActivity.this);
                new AsyncLoadedVideoImage().execute();
                break;
        }
    }

    //分享图片的具体实现
    private void shareOfphoto(){
        if(scanvideois){
            // Only the first selected video is shared: with three videos selected, index 0 alone
            // goes out. Share is enabled only while the selection is non-empty, so get(0) has an
            // item.
            ImagePagerActivity.shareMsg(ScanActivity.this, null,
                    null, null, selectfilesList.get(0).getVideoPath());
        }else{
            // Every selected photo becomes a file Uri, in selection order.
            String[] sharedpath = new String[selectfilesList.size()];
            ArrayList<Uri> uri = new ArrayList<Uri>();
            for (int i = 0; i < selectfilesList.size(); i++) {
                sharedpath[i]=selectfilesList.get(i).getPhotoPath();
                File f = new File(sharedpath[i]);
                uri.add(Uri.fromFile(f));
            }
            sharePicMsg(ScanActivity.this, null, null, null, uri);
        }
    }

    /**
     * 调用第三方、功能丰富的分享程序
     * @param context:启动分享的Context
     * @param activityTitle:Activity的名字
     * @param msgTitle：消息标题
     * @param msgText:消息内容
     * @param filePath:要分享的图片Uri列表
     */
    private void sharePicMsg(Context context, String activityTitle,
                             String msgTitle, String msgText, ArrayList<Uri> filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filePath);

        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // NEW_TASK lets the chooser start from any Context passed in, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }

    //Toast信息提示
    private void showToast(String info){
        // Cancelling the previous toast makes a new message replace it at once instead of waiting
        // in the queue.
        if(toast==null){
            toast= Toast.makeText(ScanActivity.this,info,Toast.LENGTH_SHORT);
            toast.show();
        }else{
            toast.cancel();
            toast= Toast.makeText(ScanActivity.this,info,Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    //异步加载photo
    class AsyncLoadedPhotoImage extends AsyncTask<Object,ScanImage,Boolean> {
        // The adapter made for this scan; once a switch of mode has made another, the scan adds
        // nothing to the shared list.
        private final ScanAdapter adapter = scanadapter;

        @Override
        protected Boolean doInBackground(Object... params) {
            // Runs off the UI thread. It creates the folder when absent, then returns false if
            // listFiles gives null, as for an unreadable path or a non-directory.
            boolean result=false;
            File photofolder=new File(photopath);
            if(!photofolder.exists()){
                photofolder.mkdirs();
            }
            File[] photofilesname= photofolder.listFiles();
            if(photofilesname==null){
                return false;
            }
            // Sorts newest first by lastModified, so grid position 0 is the most recent file.
            Arrays.sort(photofilesname, new Comparator<File>()
            {
                @Override
                public int compare(File f1, File f2)
                {
                    long diff = f2.lastModified() - f1.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
            });
            for(int i=0;i<photofilesname.length;i++){
                if (photofilesname[i].isFile()) {
                    File file = photofilesname[i];
                    String filename = file.getName();
                    // The suffix match is case-sensitive, so IMG.JPG is skipped; each match is
                    // published at once so the grid fills while scanning.
                    if (filename.endsWith(".jpg") || filename.endsWith(".png")) {
                        String filePhotoPath = file.getAbsolutePath();
                        ScanImage loadImage = new ScanImage(filePhotoPath,null);
                        publishProgress(loadImage);
                        // True once at least one photo was found; it drives the toast and the
                        // select button.
                        result=true;
                    }
                }
            }
            return result;
        }

        @Override
        public void onProgressUpdate(ScanImage... value){
            // Runs on the UI thread; items from a task whose adapter was replaced by a later load
            // are dropped.
            if (adapter != scanadapter) {
                return;
            }
            for(ScanImage loadImage : value) {
                scanadapter.addFiles(loadImage);
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            // With no photo the select button is disabled, so selection mode cannot start on an
            // empty grid.
            if(!result){
                showToast("No Photo!");
                scanselect.setImageResource(R.drawable.select_dis);
                scanselect.setEnabled(false);
            }else{
                scanselect.setImageResource(R.drawable.select_nor);
                scanselect.setEnabled(true);
            }
            // The adapter is attached only after the scan ends; items published before that are in
            // it already.
            gridvideo.setAdapter(scanadapter);
            gridvideo.setOnItemClickListener(new ItemClickListener());
        }
    }

    class AsyncLoadedVideoImage extends AsyncTask<Object,ScanImage,Boolean> {
        /**
         * Captured when the task is created, as in the photo task, so a later reload can be
         * detected.
         */
        private final ScanAdapter adapter = scanadapter;

        @Override
        protected Boolean doInBackground(Object... params) {
            System.out.println("doInBackground 1");
            boolean result=false;
            // Same folder setup, null check and newest-first sort as the photo task.
            File videofolder=new File(videopath);
            if(!videofolder.exists()){
                videofolder.mkdirs();
            }
            File[] videofilesname= videofolder.listFiles();
            if(videofilesname==null){
                return false;
            }
            Arrays.sort(videofilesname, new Comparator<File>()
            {
                @Override
                public int compare(File f1, File f2)
                {
                    long diff = f2.lastModified() - f1.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
            });
            for(int i=0;i<videofilesname.length;i++){
                if (videofilesname[i].isFile()) {
                    File file = videofilesname[i];
                    String filename = file.getName();
                    // Only these four suffixes count as videos; image files in this folder serve
                    // as thumbnails.
                    if (filename.endsWith(".mov") || filename.endsWith(".mp4") || filename.endsWith(".avi") || filename.endsWith(".3gp")) {
                        String videoPicPath=null;

                        String fileVideoPath = file.getAbsolutePath();
                        // The base name is everything before the last dot: clip1.mp4 gives clip1,
                        // and a.b.mp4 gives a.b.
                        String videonamepre=filename.substring(0,filename.lastIndexOf("."));
                        // Pairs the video with the first same-named .jpg or .png in sorted order,
                        // e.g. clip1.jpg for clip1.mp4; videoPicPath stays null if none matches.
                        // The whole list is scanned again for each video.
                        for(int j=0;j<videofilesname.length;j++) {
                            String picturename = videofilesname[j].getName();
                            if (picturename.endsWith(".jpg") || picturename.endsWith(".png")) {
                                String picturenamepre=picturename.substring(0,picturename.lastIndexOf("."));
                                if(videonamepre.equals(picturenamepre)){
                                    videoPicPath=videofilesname[j].getAbsolutePath();
                                    break;
                                }
                            }
                        }
                        // The photo path is the thumbnail or null, and the video path is the file
                        // itself; deletion later skips a null path.
                        ScanImage loadImage = new ScanImage(videoPicPath,fileVideoPath);
                        publishProgress(loadImage);
                        result=true;
                    }
                }
            }
            return result;
        }

        @Override
        public void onProgressUpdate(ScanImage... value){
            if (adapter != scanadapter) {
                return;
            }
            /* 遍历所有image并更新UI */
            for(ScanImage loadImage : value) {
                scanadapter.addFiles(loadImage);
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            // Same button handling as the photo task, with its own toast text.
            if(!result){
                showToast("No Video!");
                scanselect.setImageResource(R.drawable.select_dis);
                scanselect.setEnabled(false);
            } else {
                scanselect.setImageResource(R.drawable.select_nor);
                scanselect.setEnabled(true);
            }
            gridvideo.setAdapter(scanadapter);
            gridvideo.setOnItemClickListener(new ItemClickListener());
        }
    }

    class SelectListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The first tap enters selection mode and shows the bottom bar; a second tap leaves it
            // and drops any selection.
            if(!isSelect){//图片勾选
                isSelect=true;
                scanselect.setImageResource(R.drawable.select_sel);
                mBottomView.setVisibility(View.VISIBLE);
            }else{//取消选择
                cancelSelect();
                scanselect.setImageResource(R.drawable.select_nor);
            }
        }
    }

    class DelectListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Asks before deleting. The Yes label sits on the negative button, which carries
            // deletelistener, and No only dismisses.
            AlertDialog.Builder builderdel=new AlertDialog.Builder(ScanActivity.this);
            builderdel.setTitle("Are you sure to delete the selected file?");
            builderdel.setNegativeButton("Yes", deletelistener);
            builderdel.setPositiveButton("No",null);
            builderdel.create().show();
        }
    }

    //删除事件监听
    private DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,int which) {
            File photofolder=new File(photopath);
            File videofolder=new File(videopath);
            if(!photofolder.exists()){
                photofolder.mkdirs();
            }
            if(!videofolder.exists()){
                videofolder.mkdirs();
            }
            // Items leave the adapter before their files are removed from disk; both steps read
            // the same selectfilesList, which cancelSelect empties afterwards.
            scanadapter.deleteFiles(selectfilesList);//更新deletefilelist
            for (ScanImage loadimg:selectfilesList){
                // A video without a thumbnail has a null photo path, so each path is checked;
                // files already gone are skipped, and a failed delete goes unreported.
                if(loadimg.getPhotoPath()!=null){
                    File filep=new File(loadimg.getPhotoPath());
                    if(filep.exists()){
                        filep.delete();
                    }
                }
                if(loadimg.getVideoPath()!=null){
                    File filev=new File(loadimg.getVideoPath());
                    if(filev.exists()){
                        filev.delete();
                    }
                }
            }
            // The adapter count read below is still the one left after removal, since cancelSelect
            // only resets selection state.
            cancelSelect();
            //删除所有后，修改图标
            if(scanadapter.getCount()==0){
                // An empty grid disables the select button, matching the state after a load that
                // finds nothing.
                scanselect.setImageResource(R.drawable.select_dis);
                scanselect.setEnabled(false);
            }else{
                scanselect.setImageResource(R.drawable.select_nor);
            }
        }
    };

    class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
            // In selection mode a tap toggles the item: its check icon, its position recorded in
            // the adapter as a string, and its entry in selectfilesList.
            if(isSelect){
                // The holder from the view tag gives access to the tapped cell's check icon.
                ScanAdapter.ScanHolder holder= (ScanAdapter.ScanHolder) view.getTag();
                ScanImage currentfile=scanadapter.getItem(position);
                if(selectfilesList.contains(currentfile)){//去掉已经选中的
                    holder.selecticon.setVisibility(View.INVISIBLE);
                    scanadapter.delNumber(position+"");
                    selectfilesList.remove(currentfile);
                }else{//添加选中
                    holder.selecticon.setVisibility(View.VISIBLE);
                    /* 保存position */
                    scanadapter.addNumber(position+"");
                    selectfilesList.add(currentfile);
                }
                // Delete and share are enabled exactly while the selection is non-empty.
                if(selectfilesList.size()!=0){
                    scandelete.setImageResource(R.drawable.delete_nor);
                    scandelete.setEnabled(true);
                    scanshared.setEnabled(true);
                }else{
                    scandelete.setImageResource(R.drawable.delete_dis);
                    scandelete.setEnabled(false);
                    scanshared.setEnabled(false);
                }
            }else{//预览图片
                imageBrower(position);
            }
        }
    }

    //程序退出时清空imageloader所占用的内存
    @Override
    protected void onDestroy() {
        // The loader is the process-wide instance, so clearing its memory and disc caches here
        // also empties them for other screens.
        super.onDestroy();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }
}
