/*
 * Base activity that puts a custom title bar (activity_common) into the support action bar and
 * registers each instance with ActivityCollector from onCreate until onDestroy. Subclasses call
 * its helpers to style or hide the status and navigation bars, to show or hide the back button and
 * title row, to convert dp to pixels and to check phone numbers. It tracks orientation in
 * isLandscape, which onCreate sets first and onConfigurationChanged updates afterwards. Back
 * presses in landscape request portrait instead of leaving. The empty requestLayout hook is what
 * subclasses override to react to rotation.
 */
package com.obdanex.education.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.education.R;
import com.obdanex.education.activity.FirstActivity;
import com.obdanex.education.utils.ActivityCollector;
import com.obdanex.education.utils.StatusUtil;
import com.obdanex.education.utils.SystemStatusManager;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

public class CommonActivity extends AppCompatActivity {

    /**
     * initActionBar assigns app_back, bar_title and rl_back, and setTopShow looks up top on its
     * first call.
     */
    public ActionBar actionBar;
    public View actionbarLayout;
    public ImageView app_back;
    public TextView bar_title;
    public TextView tv_right;
    public ImageView iv_select;
    public RelativeLayout top;
    public TextView right_bt;

    public Button bt_follow;
    public TextView left_bt;
    public RelativeLayout rl_back;
    public ImageView iv_list;
    private Dialog progressDialog = null;

    // 是否横屏
    protected boolean isLandscape;
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy keeps ActivityCollector.finishAll limited to
        // live activities.
        ActivityCollector.addActivity(this);
        initActionBar();
        // ROTATION_90 and ROTATION_270 (reverse landscape) count as landscape here.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Only the starting value. ROTATION_0 and ROTATION_180 give false, and later changes
        // arrive through onConfigurationChanged.
        isLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    private class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, Intent intent) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("强制下线广播").setMessage("您的账号在异地登录").setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ActivityCollector.finishAll();
                            Intent intent = new Intent(context, FirstActivity.class);
                            intent.putExtra("tag","2");
                            startActivity(intent);
                        }
                    });
            builder.show();
        }
    }

    protected void finshAll() {
        ActivityCollector.finishAll();
    }

    /**
     * The view with viewId serves as the status bar spacer, and the flag picks dark or light
     * status bar text.
     */
    protected void openImmersionBar(int viewId, boolean isImmersionBar) {
        ImmersionBar.with(this).statusBarView(viewId).statusBarDarkFont(isImmersionBar).fitsSystemWindows(true).init();
    }

    /**
     * The argument goes to statusBarColor, so it is taken as a color resource, whatever its name
     * says.
     */
    protected void openImmersionBar(int viewId) {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).statusBarColor(viewId).init();
    }

    /**
     * Hides both status and navigation bars and does not fit content to system windows, for
     * full-screen pages.
     */
    protected void setImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(false).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    /**
     * Keeps a colored status bar with dark text but hides only the navigation bar.
     */
    protected void setImmersionBar(int id) {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).statusBarColor(id).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    /**
     * The inflated layout is searched even when there is no support action bar, so the view fields
     * are filled but the bar is not shown.
     */
    private void initActionBar() {
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        actionbarLayout = LayoutInflater.from(this).inflate(R.layout.activity_common,null);
        actionBar = getSupportActionBar();
        if(actionBar != null) {
            // Elevation exists from API 21 onward. Setting it to 0 removes the shadow under the
            // bar.
            if (android.os.Build.VERSION.SDK_INT >= 21)
                actionBar.setElevation(0);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(actionbarLayout, layout);
            // AppCompat places the custom view inside a Toolbar. Zeroing its padding and content
            // insets lets the layout span the full width.
            Toolbar parent = (Toolbar) actionbarLayout.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
        app_back = (ImageView)actionbarLayout.findViewById(R.id.app_back);
        bar_title = (TextView)actionbarLayout.findViewById(R.id.bar_title);
        rl_back= (RelativeLayout)actionbarLayout.findViewById(R.id.rl_back);
    }


    @TargetApi(Build.VERSION_CODES.M)
    protected void setStatusBar() {
        setTranslucentStatus(R.color.live_white);
        StatusUtil.setStatusBar(this);
    }

    /**
     * Below API 19 this does nothing. Otherwise it makes the status bar translucent and tints it
     * with colorResId in dark mode.
     */
    public void setTranslucentStatus(int colorResId) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemStatusManager tintManager = new SystemStatusManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(colorResId);
            tintManager.setStatusBarDarkMode(true, this);
        }
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the window's other flags as
     * they were.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Looks up the title view again if the cached reference is null.
     */
    public void setActionBarTitle(String strTitle){
        if(bar_title == null){
            bar_title = (TextView)actionbarLayout.findViewById(R.id.bar_title);
        }
        bar_title.setText(strTitle);
    }

    /**
     * Showing the back arrow also hides left_bt when it is visible, so the two never share the
     * left slot.
     */
    public void setBackBtnShow(boolean isShow){
        if(app_back == null){
            app_back = (ImageView)actionbarLayout.findViewById(R.id.app_back);
        }
        if(isShow){
            app_back.setVisibility(View.VISIBLE);
            if(left_bt.getVisibility() == View.VISIBLE){
                left_bt.setVisibility(View.GONE);
            }
        }
        else{
            app_back.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the top row also lets content run under the status bar. On API 21 and above the bar
     * becomes fully transparent, and on 19 and 20 it becomes translucent.
     */
    public void setTopShow(boolean isShow){
        if(top == null){
            top = (RelativeLayout )actionbarLayout.findViewById(R.id.top);
        }
        if(isShow){
           top.setVisibility(View.VISIBLE);
        }else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getWindow();
                //设置状态栏全透明，此时显示出状态栏下层布局的深色部分
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            top.setVisibility(View.GONE);
        }
    }

    /**
     * Forces the back arrow visible and hides left_bt before returning it, so callers can attach a
     * listener directly.
     */
    public ImageView getBackBtn(){
        if(app_back == null){
            app_back = (ImageView)actionbarLayout.findViewById(R.id.app_back);
        }
        if(app_back.getVisibility()== View.GONE) {
            app_back.setVisibility(View.VISIBLE);
            left_bt.setVisibility(View.GONE);
        }
       return app_back;
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns true only when the text has content. null, "" and the literal "null" all give false,
     * so "abc" gives true.
     */
    public boolean isEmpty(String str){
        if(str == null || "".equals(str) || "null".equals(str)){
            return false;
        }
        return true;
    }

    /**
     * matches() must cover the whole string. "13812345678" passes, and "12812345678" fails on its
     * second digit.
     */
    public boolean isMobileNO(String mobiles) {
        if(!isEmpty(mobiles)){
            return false;
        }
        // Any length other than 11 digits is rejected.
        String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        return mobiles.matches(telRegex);
    }
    /**
     * In landscape the first back press only requests portrait and the activity stays open. A
     * later press in portrait leaves as usual.
     */
    @Override
    public void onBackPressed() {
        // 监听返回键
        if (isLandscape) {
            // 全屏时，强制切换为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        } else {
            super.onBackPressed();
        }
    }

    // 跳过横屏判断，直接执行默认的返回操作
    protected void onBackPressedExitImmediately() {
        super.onBackPressed();
    }

    /**
     * Android calls this only when the activity handles orientation changes itself instead of
     * being recreated. Any orientation other than landscape, including undefined, counts as
     * portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 监控横竖屏切换
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            isLandscape = true;
            requestLayout(true);
        } else {
            // 竖屏
            isLandscape = false;
            requestLayout(false);
        }
    }

    // 横竖屏切换时调用，由子类重写
    protected void requestLayout(boolean isLandScape) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so finishAll does not try to finish an activity that
        // is already being destroyed.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

}
