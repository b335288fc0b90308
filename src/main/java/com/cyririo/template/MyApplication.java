package com.cyririo.template;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.moegr.gf.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.adapter.UILImageLoader;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.FontsOverride;

import java.io.File;

public  class MyApplication extends Application{

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	public static float screenDensity;
	public static int screenWidth;
	public static int screenHeight;
	
	public static boolean isX5 = false;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		QbSdk.preInit(getApplicationContext());
		//检测x5内核是否可用
		WebView x5 = new WebView(getApplicationContext());

		if(x5.getX5WebViewExtension() != null)
		{
			isX5 = true;
		}else {
			isX5 = false;
		}
		x5.destroy();
		//设置默认字体
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/ltxhGBK.TTF");
		instance = this;
		initScreenSize();
		initImageLoader(getApplicationContext());

		initGallaryFinal();
		Fresco.initialize(this);
		
		//禁止统计activity
		MobclickAgent.openActivityDurationTrack(false);

	}

	/**
	 * 初始化ImageLoader
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		
		config.threadPoolSize(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		
		//1000M 1000*1024*1024
		config.diskCacheSize(1048576000);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		//3M  1024*1024*3
		config.memoryCacheSize(1024*1024*3);

		ImageLoader.getInstance().init(config.build());

	}
	
	//获取屏幕分辨率
	 private void initScreenSize() {
	        DisplayMetrics curMetrics = getApplicationContext().getResources().getDisplayMetrics();
	        screenWidth = curMetrics.widthPixels;
	        screenHeight = curMetrics.heightPixels;
	        screenDensity = curMetrics.density;
	      
	    }
	 
	 public static int getWidth()
	 {
		 return screenWidth;
	 }
	 
	 public static int getHeight()
	 {
		 return screenHeight;
	 }

	private void initGallaryFinal()
	{
		ThemeConfig theme = new ThemeConfig.Builder()
				.setTitleBarBgColor(getResources().getColor(R.color.white))  //标题栏背景颜色
				.setTitleBarTextColor(getResources().getColor(R.color.text_primary_color)) //标题栏文字颜色
				.setTitleBarIconColor(getResources().getColor(R.color.text_primary_color)) //标题栏图标颜色
				.setFabNornalColor(0xFFFF0000)    //悬浮按钮正常时的颜色
				.setFabPressedColor(0xFF0000FF)   //点击悬浮按钮的颜色
				.setCheckNornalColor(0xFFFFFFFF)  //未选中时的颜色
				.setCheckSelectedColor(0xFF000000) //选中后的颜色
				.build();

		cn.finalteam.galleryfinal.ImageLoader imageloader = new UILImageLoader();

		CoreConfig coreConfig = new CoreConfig.Builder(getApplicationContext(), imageloader, theme)
				.setDebug(false)
				.setEditPhotoCacheFolder(new File(AppTypeConfig.STORAGEPATH + "edittemp/"))
				.setTakePhotoFolder(new File(AppTypeConfig.getNormalSDCardPath() + "/" + Environment.DIRECTORY_DCIM + "/MoeGR/"))
				.build();

		GalleryFinal.init(coreConfig);
	}
}
