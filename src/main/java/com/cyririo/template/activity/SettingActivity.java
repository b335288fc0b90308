/*
 * A settings screen. onCreate adds up the app's cache folders and shows the total size. Tapping
 * the cache row deletes those folders on a worker thread, measures them again and posts a result
 * code to a main-thread handler. The update row shows a progress dialog and reports the result of
 * an update check through a listener. The about row opens AboutUsActivity, and the back arrow
 * closes the screen.
 */
package com.cyririo.template.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.utils.DataCleanManager;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;

public class SettingActivity extends BaseActivity {
	/**
	 * All four rows and the back button share one click handler class that switches on the view
	 * id.
	 */
	private RelativeLayout item_message_layout, item_cache_layout,item_about_layout,item_checkupdate_layout;
	private ImageView head_back_btn;
	private CustomFontTextView head_title,tv_size_cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);
		head_title = (CustomFontTextView) findViewById(R.id.head_title);
		head_title.setText("设置");
		head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new SettingOnClick());

		item_message_layout = (RelativeLayout) findViewById(R.id.item_message_layout);
		item_message_layout.setOnClickListener(new SettingOnClick());

		item_cache_layout = (RelativeLayout) findViewById(R.id.item_cache_layout);
		item_cache_layout.setOnClickListener(new SettingOnClick());

		item_about_layout = (RelativeLayout) findViewById(R.id.item_about_layout);
		item_about_layout.setOnClickListener(new SettingOnClick());
		
		item_checkupdate_layout = (RelativeLayout) findViewById(R.id.item_checkupdate_layout);
		item_checkupdate_layout.setOnClickListener(new SettingOnClick());
		
		tv_size_cache = (CustomFontTextView) findViewById(R.id.tv_size_cache);
		tv_size_cache.setTypeface(Typeface.MONOSPACE);
		// Shown as a fallback when measuring the size throws. The catch below leaves this text in
		// place.
		tv_size_cache.setText("0.0B");
		
		try{
			// The same four locations are measured and then deleted by the cache row. The three
			// named folders count only if they exist.
			long filesize = DataCleanManager.getFolderSize(getApplicationContext().getExternalCacheDir());
			File tempImagesDir = new File(Environment.getExternalStorageDirectory().toString()+"/MoeGr_GF/temp_images");
			if(tempImagesDir.exists()){
				filesize+=DataCleanManager.getFolderSize(tempImagesDir);
			}
			File tempDataDir = new File(Environment.getExternalStorageDirectory().toString()+"/MoeGr_GF/temp_data");
			if(tempDataDir.exists()){
				filesize+=DataCleanManager.getFolderSize(tempDataDir);
			}
			File imageCacheDir = new File("/data/data/com.moegr.gf/cache/image_manager_disk_cache");
			if(imageCacheDir.exists()){
				filesize+=DataCleanManager.getFolderSize(imageCacheDir);
			}
			tv_size_cache.setText(DataCleanManager.getFormatSize(filesize));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The handler is built when the activity is created on the main thread, so handleMessage runs
	 * there. The worker thread reports through it so that views and toasts are touched only from
	 * the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 means nothing is left after deletion, 1 means some bytes remain, and -1 means
			// deletion or measurement threw.
			switch (msg.what) {
			case 0:
				// After a clean that fully succeeds, the label is reset rather than measured
				// again.
				tv_size_cache.setText("0.0B");
				Toast.makeText(SettingActivity.this, "清理缓存成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(SettingActivity.this, "清理缓存失败，请稍候重试",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(SettingActivity.this, "未知的错误发生了，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private class SettingOnClick extends BaseViewOnClickListener {

		@Override
		public void onClickOnce(View v) {
			// A new SettingOnClick instance is made for each view, so behavior depends only on the
			// id of the view clicked.
			switch (v.getId()) {
			case R.id.head_back_btn:
				finish();
				break;
			case R.id.item_message_layout:
				Toast.makeText(SettingActivity.this, "click",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.item_cache_layout:
				final UProgressDialog progressDialog = new UProgressDialog(
						SettingActivity.this, "正在清理..");
				progressDialog.show();
				// Deletion and measuring touch the file system, so they run off the main thread
				// while the dialog is showing.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							System.out.println(getApplicationContext().getExternalCacheDir().toString());
							DataCleanManager.deleteFolderFile(getApplicationContext().getExternalCacheDir().toString(),false);
							DataCleanManager.deleteFolderFile(Environment.getExternalStorageDirectory().toString()+"/MoeGr_GF/temp_images",false);
							DataCleanManager.deleteFolderFile(Environment.getExternalStorageDirectory().toString()+"/MoeGr_GF/temp_data",false);
							DataCleanManager.deleteFolderFile("/data/data/com.moegr.gf/cache/image_manager_disk_cache",false);
							// The size is measured over the whole external cache dir, as emptied above,
							// and the three folders. Any file left in them sends code 1.
							long filesize = DataCleanManager.getFolderSize(getApplicationContext().getExternalCacheDir());
							File tempImagesDir = new File(Environment.getExternalStorageDirectory().toString()+"/MoeGr_GF/temp_images");
							if(tempImagesDir.exists()){
								filesize+=DataCleanManager.getFolderSize(tempImagesDir);
							}
							File tempDataDir = new File(Environment.getExternalStorageDirectory().toString()+"/MoeGr_GF/temp_data");
							if(tempDataDir.exists()){
								filesize+=DataCleanManager.getFolderSize(tempDataDir);
							}
							File imageCacheDir = new File("/data/data/com.moegr.gf/cache/image_manager_disk_cache");
							if(imageCacheDir.exists()){
								filesize+=DataCleanManager.getFolderSize(imageCacheDir);
							}
							// Only an exact total of zero bytes counts as success. For example,
							// one 10-byte file left in temp_data sends code 1.
							if (filesize == 0l) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							// Any exception, including one from a missing external cache dir,
							// sends code -1 instead of a size result.
							handler.sendEmptyMessage(-1);
						}
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				};
				thread.start();
				break;
			case R.id.item_about_layout:
				Intent aboutIntent = new Intent();
				aboutIntent.setClass(SettingActivity.this, AboutUsActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.item_checkupdate_layout:
				final UProgressDialog dialog = new UProgressDialog(
						SettingActivity.this, "正在检查更新,请稍后..");
				dialog.show();
				// Turning off the automatic popup lets the listener below decide what to show.
				// Turning off Wi-Fi-only allows a check on any network.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						// Only statuses 0, 1 and 3 are handled. Each one closes the progress
						// dialog before showing its result.
						switch (updateStatus) {
						case 0: // has update
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
									updateInfo);
							break;
						case 1: // has no update
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							Toast.makeText(SettingActivity.this, "您已经是最新版了！",
									Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							Toast.makeText(SettingActivity.this, "连接超时,请稍候重试..",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				// The listener is registered before this call, so the result of this check reaches
				// it.
				UmengUpdateAgent.update(SettingActivity.this);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause for analytics.
		MobclickAgent.onPageStart("SettingActivity");
	    MobclickAgent.onResume(this);    
	} 
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SettingActivity"); 
	    MobclickAgent.onPause(this);
	}
}
