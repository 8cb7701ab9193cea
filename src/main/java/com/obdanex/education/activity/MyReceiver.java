/*
 * Saves the push registration ID carried in the received intent's extras under key regId in the
 * UserDatabase preferences, the file MainActivity also opens; commit writes synchronously.
 */
package com.obdanex.education.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String   regId1 = intent.getExtras().getString("cn.jpush.android.REGISTRATION_ID");
        Log.e("TAG","title+regId--------"+regId1);
        SharedPreferences sp = context.getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
        sp.edit().putString("regId",regId1).commit();
    }
}
