package com.cyririo.template.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.MyMessageActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;

import org.apache.http.Header;

/**
 * 登录后定时查询未读消息数，有未读时发通知，点击打开我的消息
 */
public class NotificationService extends Service {
    private static final String CHANNEL_ID = "message";
    private static final int NOTIFY_ID = 1;
    // 每60秒查询一次
    private static final long INTERVAL = 60 * 1000;

    private Handler handler = new Handler(Looper.getMainLooper());
    // 上次通知的未读总数，数目变化时才重新通知
    private int lastSum = 0;

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkMessage();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(checkRunnable);
        checkMessage();
        handler.postDelayed(checkRunnable, INTERVAL);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }

    private void checkMessage() {
        if (!HomeFragmentActivity.hasLogin) {
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", HomeFragmentActivity.token);
        params.put("gameid", "gf");
        client.post("https://api.forum-host.example/index.php?m=user&c=userMsg&a=msgNume", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            try {
                                String response = CommonUtils.getResponse(responseBody);
                                if (CommonJsonUtil.getErron(response).equals("0")) {
                                    JSONObject data = JSONObject.parseObject(response).getJSONObject("data");
                                    HomeFragmentActivity.mypostInt = Integer.parseInt(data.getString("mypost"));
                                    HomeFragmentActivity.pmInt = Integer.parseInt(data.getString("pm"));
                                    int sum = HomeFragmentActivity.mypostInt + HomeFragmentActivity.pmInt;
                                    if (sum != 0 && sum != lastSum) {
                                        showNotification();
                                    }
                                    lastSum = sum;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent intent = new Intent(this, MyMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("您有新的消息")
                .setContentText("帖子消息 " + HomeFragmentActivity.mypostInt + " 条，系统消息 "
                        + HomeFragmentActivity.pmInt + " 条")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
    }
}
