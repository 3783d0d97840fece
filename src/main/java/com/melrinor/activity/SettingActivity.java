/*
 * Shows and toggles three settings kept in two SharedPreferences stores: pixselect in the private
 * test_info file, and the paramset switch with four integer values (elev, rudd, aile, thro) in the
 * default preferences. onCreate reads the stored values, with defaults, into fields and icons.
 * settingClick flips one setting per tap and writes it back with apply. The mode value is read for
 * display only, and the reset toggle lives in memory only.
 */
package com.melrinor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrinor.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class SettingActivity extends AutoLayoutActivity {

    private RelativeLayout mSetting_rl;
    private ImageView modeset;
    private ImageView reset;
    private ImageView paramset;
    private ImageView scan720;

    /**
     * Not stored, so each new screen starts it false and the first reset tap always zeroes the
     * four values.
     */
    private boolean resetBool=false;
    private boolean scan720Bool=false;
    private boolean paramSet;
    private SharedPreferences userInfo;
    private SharedPreferences userInfocount;

    private int languageselect;
    private int pixperSelect;
    private int modeValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        userInfo=getSharedPreferences("test_info", Context.MODE_PRIVATE);
        initView();
        // Defaults to 2 when unset; values other than 1 or 2 leave the icon from the layout.
        modeValue=userInfo.getInt("values",2);
        if(modeValue==1){
            modeset.setImageResource(R.mipmap.choose_sel);
        }else if(modeValue==2){
            modeset.setImageResource(R.mipmap.choose_nor);
        }
        // Defaults to 1; the value 2 shows the selected icon.
        pixperSelect=userInfo.getInt("pixselect",1);
        if(pixperSelect==1){
            scan720.setImageResource(R.mipmap.choose_nor);
        }else if(pixperSelect==2){
            scan720.setImageResource(R.mipmap.choose_sel);
        }
        userInfocount=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to true, so with no stored value the switch shows as on.
        paramSet=userInfocount.getBoolean("paramset",true);
        if(paramSet){
            paramset.setImageResource(R.mipmap.choose_sel);
        }else if(paramSet==false){
            paramset.setImageResource(R.mipmap.choose_nor);
        }
    }


    private void initView() {
        scan720 = (ImageView) findViewById(R.id.scan720);
        paramset = (ImageView) findViewById(R.id.parmeter);
        reset = (ImageView)findViewById(R.id.reset);
        modeset = (ImageView)findViewById(R.id.righthand);
        mSetting_rl = (RelativeLayout) findViewById(R.id.activity_setting);
    }

    public void settingClick(View view) {
        switch (view.getId()) {
            case R.id.reset:
                // Only the tap that turns resetBool true writes zeros; the next tap just swaps the
                // icon back.
                resetBool=!resetBool;
                if(resetBool){
                    reset.setImageResource(R.mipmap.choose_nor);
                    userInfocount.edit().putInt("elev",0).apply();
                    userInfocount.edit().putInt("rudd",0).apply();
                    userInfocount.edit().putInt("aile",0).apply();
                    userInfocount.edit().putInt("thro",0).apply();
                }else if(!resetBool){
                    reset.setImageResource(R.mipmap.choose_sel);
                }
                break;
            case R.id.scan720:
                if(pixperSelect==1){
                    scan720.setImageResource(R.mipmap.choose_sel);
                    userInfo.edit().putInt("pixselect",2).apply();
                    // apply updates the in-memory preferences at once, so this read returns the
                    // value just written.
                    pixperSelect=userInfo.getInt("pixselect",2);
                }else if(pixperSelect==2){
                    scan720.setImageResource(R.mipmap.choose_nor);
                    userInfo.edit().putInt("pixselect",1).apply();
                    pixperSelect=userInfo.getInt("pixselect",1);
                }
                break;
            case R.id.parmeter:
                if(paramSet){
                    // Turning the switch off also zeroes the four values.
                    userInfocount.edit().putBoolean("paramset",false).apply();
                    paramSet=userInfocount.getBoolean("paramset",false);
                    userInfocount.edit().putInt("elev",0).apply();
                    userInfocount.edit().putInt("rudd",0).apply();
                    userInfocount.edit().putInt("aile",0).apply();
                    userInfocount.edit().putInt("thro",0).apply();
                    paramset.setImageResource(R.mipmap.choose_nor);
                }else if(paramSet==false){
                    userInfocount.edit().putBoolean("paramset",true).apply();
                    paramSet=userInfocount.getBoolean("paramset",true);
                    // Rewrites each value with its current one, so only a missing key changes,
                    // becoming 0; a stored elev of 5 stays 5.
                    userInfocount.edit().putInt("elev",userInfocount.getInt("elev",0)).apply();
                    userInfocount.edit().putInt("rudd",userInfocount.getInt("rudd",0)).apply();
                    userInfocount.edit().putInt("aile",userInfocount.getInt("aile",0)).apply();
                    userInfocount.edit().putInt("thro",userInfocount.getInt("thro",0)).apply();
                    paramset.setImageResource(R.mipmap.choose_sel);
                }
                break;
        }
    }
}
