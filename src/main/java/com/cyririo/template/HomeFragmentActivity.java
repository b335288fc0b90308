package com.cyririo.template;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.cyririo.template.fragment.CommunityInfoFragment;
import com.cyririo.template.fragment.HandBookNewFragment;
import com.cyririo.template.fragment.IndexFragment;
import com.cyririo.template.fragment.ToolsFragment;
import com.cyririo.template.receiver.NetState;
import com.cyririo.template.service.NotificationService;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CustomFontRadioButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 主界面，底部四个标签页切换
 *
 */
@SuppressLint("NewApi")
public class HomeFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
	public static boolean hasLogin = false;
	public static String token = "";
	public static String uid = "";
	public static String avtUrl = "";
	public static String username = "";
	
	//我的帖子消息数 私信消息数
	public static int mypostInt = 0;
	public static int pmInt = 0;
	
	private SharedPreferences sp;
	//4个单选按钮
	private RadioGroup toolbar_rgp;
	private CustomFontRadioButton toolbar_home_btn;
	private CustomFontRadioButton toolbar_community_btn;
	private CustomFontRadioButton toolbar_personalcenter_btn;
	private CustomFontRadioButton toolbar_discover_btn;
	private TextView red_dot;
	
	private FragmentManager fragmentManager;
	
	private NetState receiver;
	
	private Fragment indexFG;
	private Fragment communityFG;
	private Fragment handBookFG;
	private Fragment toolsFG;
	
	private long exitTime;
	
	private int currentposition;
	
	private BadgeHandler badgeHandler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UmengUpdateAgent.update(this);
		
		//注册广播接收器,注册网络改变监听
		receiver = new NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		setContentView(R.layout.tabhost_main_new);
		Intent in = getIntent();
		hasLogin = in.getBooleanExtra("hasLogin", false);
		token = in.getStringExtra("token");
		uid = in.getStringExtra("uid");
		avtUrl = in.getStringExtra("avtUrl");
		username = in.getStringExtra("username");
		
		if(!hasLogin)
		{
			//自动登录
			autoLogin();
		}
		
		initViews();
		fragmentManager = getSupportFragmentManager();
		// 第一次启动时选中第0个tab  
		toolbar_home_btn.setChecked(true);
		setTabSelection(0);
		
		Intent i = new Intent();    //创建Intent对象
		i.setClass(HomeFragmentActivity.this, NotificationService.class); //指定Intent启动的组件
		startService(i); //通过Context的startService方法启动服务
		
    	initViews();
    	fragmentManager = getSupportFragmentManager();  
        
        // 第一次启动时选中第0个tab  
        toolbar_home_btn.setChecked(true);
        setTabSelection(0);
	}

	/**
	 * 在这里获取到每个需要用到的控件的实例，并给它们设置好必要的点击事件。
	 */
	private void initViews() {
		//绑定4个单选RadioButton
		toolbar_rgp = (RadioGroup) findViewById(R.id.toolbar_rgp);
		toolbar_home_btn = (CustomFontRadioButton) findViewById(R.id.toolbar_home_btn);
		toolbar_community_btn = (CustomFontRadioButton) findViewById(R.id.toolbar_community_btn);
		toolbar_personalcenter_btn = (CustomFontRadioButton) findViewById(R.id.toolbar_personalcenter_btn);
		toolbar_discover_btn = (CustomFontRadioButton) findViewById(R.id.toolbar_discover_btn);
		toolbar_rgp.setOnCheckedChangeListener(this);
		red_dot = (TextView) findViewById(R.id.red_dot);
		
		red_dot.setTypeface(Typeface.MONOSPACE);
		
		badgeHandler = new BadgeHandler(this,red_dot);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==toolbar_home_btn.getId()){
			setTabSelection(0);
		}
		if(checkedId==toolbar_community_btn.getId()){
			setTabSelection(1);
		}
		if(checkedId==toolbar_personalcenter_btn.getId()){
			setTabSelection(2);
		}
		if(checkedId==toolbar_discover_btn.getId()){
			setTabSelection(3);
		}
	}
	/** 
     * 根据传入的index参数来设置选中的tab页。 
     *  
     * @param index 
     *            每个tab页对应的下标。0表示首页，1表示社区，2表示图鉴，3表示工具。 
     */  
    private void setTabSelection(int index) {  
        // 开启一个Fragment事务  
        FragmentTransaction transaction = fragmentManager.beginTransaction();   
        // 想要显示一个tab页面Fragment时，需要先隐藏其它页面的Fragment，  
        // 因为单个屏幕同时只能显示一个tab页面Fragment  
        hideFragments(transaction);  
        switch (index) {  
        case 0:  
            if (indexFG == null){  
                // 如果Fragment为空，则创建一个并添加到界面上  
            	indexFG = new IndexFragment();  
                transaction.add(R.id.content, indexFG);  
            } else {  
                // 如果Fragment不为空，则直接将它显示出来  
                transaction.show(indexFG);  
            }  
            break;  
        case 1:  
            if (communityFG == null) {  
                // 如果Fragment为空，则创建一个并添加到界面上  
            	communityFG = new CommunityInfoFragment();  
                transaction.add(R.id.content, communityFG);  
            } else {  
                // 如果Fragment不为空，则直接将它显示出来  
                transaction.show(communityFG);  
            }  
            break;  
        case 2:  
            if (handBookFG == null) {  
                // 如果Fragment为空，则创建一个并添加到界面上  
            	handBookFG = new HandBookNewFragment();  
                transaction.add(R.id.content, handBookFG);  
            } else {  
                // 如果Fragment不为空，则直接将它显示出来  
                transaction.show(handBookFG);  
            }  
            break;  
        case 3:  
            if (toolsFG == null) {  
                // 如果Fragment为空，则创建一个并添加到界面上  
            	toolsFG = new ToolsFragment();
                transaction.add(R.id.content, toolsFG);  
            } else {  
                // 如果Fragment不为空，则直接将它显示出来  
                transaction.show(toolsFG);  
            }  
            break;  
        }
        
        transaction.commit();  
    }  
    /** 
     * 将所有的Fragment都置为隐藏状态。 
     *  
     * @param transaction 
     *            用于对Fragment执行操作的事务 
     */  
    private void hideFragments(FragmentTransaction transaction) {  
        if (indexFG != null) {  
            transaction.hide(indexFG);  
        }  
        if (communityFG != null) {  
            transaction.hide(communityFG);  
        }  
        if (handBookFG != null) {  
            transaction.hide(handBookFG);  
        }  
        if (toolsFG != null) {  
            transaction.hide(toolsFG);  
        }
    }
    
    private void autoLogin()
	{
		 sp = getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE);
		 String username = sp.getString("username", "");
		 String password = sp.getString("password", "");
		 
		 AsyncHttpClient client = new AsyncHttpClient();
			Map<String, String> map = new HashMap<String, String>();
			 map.put("username", username);
		     map.put("password", password);
		    RequestParams params = new RequestParams(map); 
		    client.post("https://api.forum-host.example/login.php", params, new AsyncHttpResponseHandler() {

		        @Override
		        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		            System.out.println("onSuccess-->"+statusCode);
		            String response;
		            if(statusCode == 200)
		            {
		            	try {
		            		response = new String(responseBody, "UTF-8");
							if(response.startsWith("\ufeff"))
							 {
							    //解决转换json解析为map<String,string>第一个key值乱码问题
								    response = response.substring(1);
							}
							
							String erron = CommonJsonUtil.getErron(response);
							 JSONObject jb = JSONObject.parseObject(response);
				              if(erron.equals("0"))
				              {
				              token = CommonJsonUtil.getToken(response);
				              
				              uid = jb.getJSONObject("data").getString("uid");
				              avtUrl = jb.getJSONObject("data").getString("avtUrl");
				              HomeFragmentActivity.username = jb.getJSONObject("data").getString("username");
				              
				              //将本次token存入配置文件
				              SharedPreferences.Editor editor = sp.edit();
				              editor.putString("token", token);
				              editor.commit();
				              
				              Toast.makeText(HomeFragmentActivity.this, "自动登录成功", Toast.LENGTH_SHORT).show();
				              
				              hasLogin=true;
				              badgeHandler.sendEmptyMessage(0);
				              
				             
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


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			
			// 两次返回键之间超过2秒则提示，否则退出程序
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				HomeFragmentActivity.this.finish();
				System.exit(0);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		int sum = mypostInt+pmInt;
		
		red_dot.setText(""+sum);
		
		if((mypostInt+pmInt) != 0)
		{
			red_dot.setVisibility(View.VISIBLE);
		}else
		{
			red_dot.setVisibility(View.GONE);
		}
		if(hasLogin) badgeHandler.sendEmptyMessage(0);
		
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	private static class BadgeHandler extends Handler
	{
		WeakReference<HomeFragmentActivity> mActivity;
		 HomeFragmentActivity activity;
		 TextView red_dot;
		 
		 public BadgeHandler(HomeFragmentActivity activity,TextView red_dot)
		 {
			 mActivity = new WeakReference<HomeFragmentActivity>(activity);
			 this.red_dot = red_dot;
		 }
		 

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				 activity = mActivity.get();
				 if(activity != null)
				 {
					 AsyncHttpClient client = new AsyncHttpClient();
					 
					 RequestParams params = new RequestParams(); 
					 params.put("token", token);
					 params.put("gameid", "gf");
					 
					 client.post("https://api.forum-host.example/index.php?m=user&c=userMsg&a=msgNume", params, new AsyncHttpResponseHandler() {
						 
						 @Override
						 public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							 if(statusCode == 200)
							 {
								 try {
									 String response = new String(responseBody, "UTF-8");
									 if(response.startsWith("\ufeff"))
									 {
										 //解决转换json解析为map<String,string>第一个key值乱码问题
										 response = response.substring(1);
									 }
									 
									 System.out.println("home-->"+response);
									 
									 String erron = CommonJsonUtil.getErron(response);
									 if(erron.equals("0"))
									 {
										 JSONObject jb = JSONObject.parseObject(response);
										 String mypost = jb.getJSONObject("data").getString("mypost");
										 String pm = jb.getJSONObject("data").getString("pm");
										 mypostInt = 0;
										 pmInt = 0;
										 if((mypost!=null)&&(!mypost.equals("0")))
										 {
											 mypostInt = Integer.parseInt(mypost);
										 }
										 
										 if((pm!=null)&&(!pm.equals("0")))
										 {
											 pmInt = Integer.parseInt(pm);
										 }
										 
										 int sum = mypostInt+pmInt;
										 red_dot.setText(""+sum);
										 
										 if((mypostInt+pmInt) != 0)
										 {
											 red_dot.setVisibility(View.VISIBLE);
										 }else
										 {
											 red_dot.setVisibility(View.GONE);
										 }
									 }else
									 {
										 red_dot.setVisibility(View.GONE);
									 }
								 } catch (Exception e) {
									 red_dot.setVisibility(View.GONE);
									 e.printStackTrace();
								 }
								
							 }else
							 {
							 	red_dot.setVisibility(View.GONE);
							 }
							 
							 
						 }
						 @Override
						 public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							 red_dot.setVisibility(View.GONE);
							 
						 }
					 });
				 }
				
				break;

			default:
				break;
			}
			
		}
		 
		 
		
		
	}
	
}
