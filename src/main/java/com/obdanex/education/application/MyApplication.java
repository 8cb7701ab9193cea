/*
 * Configures the video player SDK and the push library when the process starts, then stores the
 * push registration ID in the private "UserDatabase" preferences under "regId". It also keeps a
 * static list of activities that exit() and finish() walk to close screens, and a static instance
 * that onCreate sets.
 */
package com.obdanex.education.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baijiayun.BJYPlayerSDK;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the Application has been
     * created.
     */
    public static MyApplication instance;
    private String token;
    /**
     * Filled only by addActivity. Being a List, it keeps the same activity twice if it is added
     * twice.
     */
    private static List<Activity> activities = new ArrayList<>();
    private String registrationID;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //初始化bjySDK播放器
       new BJYPlayerSDK
                .Builder(this)
                .setDevelopMode(false)
                .setCustomDomain("YOUR_CUSTOM_DOMAIN")
                .setEncrypt(true)
                .build();

       //极光推送
      JPushInterface.setDebugMode(true);
      JPushInterface.init(this);
      /*JPush 输出 Registration_ID*/
      registrationID = JPushInterface.getRegistrationID(this);
      Log.e("TAG","registrationID" + "--------" + registrationID);
      SharedPreferences sharedPreferences=getSharedPreferences("UserDatabase",MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      // commit() writes synchronously on the calling thread, so the ID is on disk before onCreate
      // returns.
      editor.putString("regId",registrationID).commit();

   }

   /**
    * 获取MyApplication实例
    */
   public static MyApplication getInstance(){

      return instance;
   }

   public static void addActivity(Activity activity) {
        activities.add(activity);
   }

   public void exit() {
        for (Activity activity : activities) {
            if(activity!=null) {
                activity.finish();
            }
        }
        // Ends the process right after the finish() calls are queued.
        System.exit(0);
    }
    public static void finish() {
        for (Activity activity : activities) {
            if(activity!=null) {
                activity.finish();
            }
        }
    }

   public String getRegistrationID(){
      return registrationID;
   }
}
