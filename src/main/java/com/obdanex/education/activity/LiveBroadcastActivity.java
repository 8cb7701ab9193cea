/*
 * Joins a live room through LiveSDKWithUI. onCreate reads the room id, user identity, role, sign
 * and url from the launching Intent, builds a user model and asks the SDK to enter the room,
 * showing the SDK's message as a toast if entry fails. Any key except the volume keys broadcasts
 * the url and closes the screen.
 */
package com.obdanex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.obdanex.education.R;
import com.obdanex.education.base.CommonActivity;

/**
 * 类描述：直播Activity
 */
public class LiveBroadcastActivity extends CommonActivity {

    private String roomId,title,url;
    private String user_number;
    private String user_name;
    private String user_avatar;
    private String sign;
    private String user_role;
    private Context context;
    private LiveRoom liveRoom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_broadcast);
        // Kept in a field because inside the anonymous listener below, this would refer to the
        // listener, not the activity.
        context = this;
        /**房间号，用户 编号、昵称、头像地址等*/
        roomId = getIntent().getStringExtra("roomId");
        user_number = getIntent().getStringExtra("user_number");
        user_name = getIntent().getStringExtra("user_name");
        user_avatar = getIntent().getStringExtra("user_avatar");
        sign = getIntent().getStringExtra("sign");
        user_role = getIntent().getStringExtra("user_role");
        title = getIntent().getStringExtra("title");


        url = getIntent().getStringExtra("url");


        Log.e("TAG","roomId="+roomId+"user_number="+user_number+"user_name="+user_name+
                "user_avatar="+user_avatar+"user_role="+user_role);

        //创建用户模型
        LiveSDKWithUI.LiveRoomUserModel model = new LiveSDKWithUI.LiveRoomUserModel(
                user_name,
                user_avatar,
                user_number,
                LPConstants.LPUserType.from(Integer.parseInt(user_role)));

        // roomId and user_role must be numeric strings: Integer.parseInt above and Long.parseLong
        // here throw NumberFormatException on a missing or non-numeric extra, so the activity
        // fails before the SDK is called.
        LiveSDKWithUI.enterRoom(
                context,
                Long.parseLong(roomId),
                sign,
                model,
                new LiveSDKWithUI.LiveSDKEnterRoomListener() {
                    // 进入失败回调，参数 s 为提示语
                    @Override
                    public void onError(String s) {
                        Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                    }


                });


    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (liveRoom != null) liveRoom.quitRoom();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  //除音量键外任意按键：通知刷新并关闭页面
    {

        // Any key press but the volume keys sends url to receivers of this action and then closes
        // the page. The super handler still runs after finish.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        // Any receiver registered for this action gets the url; the extra is null if the launching
        // Intent carried none.
        Intent intent = new Intent("com.zbc.jcm.RefrushMessageReceiver");
        intent.putExtra("url",url);
        sendBroadcast(intent);
        finish();  /* 关闭Activity */

        return super.onKeyDown(keyCode, event);
    }

}
