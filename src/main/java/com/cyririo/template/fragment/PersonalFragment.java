/*
 * Shows the user's personal-center page: nickname, round avatar, and rows that open the user's
 * posts, messages and favourites, plus a settings drop-down for editing info, changing password or
 * logging out. Login state and unread counts are read from, and cleared in, static fields on
 * HomeFragmentActivity. Views are found in onCreateView, and listeners plus the settings popup are
 * attached in onActivityCreated, which relies on mainView already being set. Changing the avatar
 * is a chain of activity results: pick or shoot (10 or 11), crop (12 or 13), then uploadAvater
 * posts the file and shows it on success.
 */
package com.cyririo.template.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.ChangePasswordActivity;
import com.cyririo.template.activity.CollectActivity;
import com.cyririo.template.activity.DynamicsActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.MyMessageActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.PictureUtil;
import com.cyririo.template.utils.SelectPhotoUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.SelectPicPopupWindow;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.apache.http.Header;

public class PersonalFragment extends Fragment {

	/**
	 * Root view kept from onCreateView so the popups can find R.id.mainview as their anchor.
	 */
	private View mainView;
	/**
	 * Application context, not the activity, used for intents, toasts and the content resolver.
	 */
	private Context context;
	private TextView personal_center_dynamic_text;
	private TextView personal_center_message_text;
	private TextView personal_center_collect_text;
	private RelativeLayout personal_center_dynamic;
	private RelativeLayout personal_center_message;
	private RelativeLayout personal_center_collect;
	private FrameLayout head_personalcenter_setting;
	private PopupWindow popupWindow;
	private LinearLayout title;
	private View contentView;
	private TextView user_info_nickname;
	private CircleImageView user_avatar;
	private UProgressDialog progressDialog;
	private SelectPicPopupWindow picPopupWindow;
	/**
	 * Millisecond timestamp as text, set when the gallery is chosen; it names the temp copy, e.g.
	 * datePath "1234" gives temp_images/image1234.jpg, and must stay unchanged until result 13
	 * rebuilds that path.
	 */
	private String datePath;
	private Date date;

	/**
	 * These request codes must match the case labels 10 to 13 in onActivityResult: shoot, pick,
	 * crop of shot, crop of pick.
	 */
	private int take_photo = 10, select_photo = 11, crop_take_photo = 12,
			crop_select_photo = 13;
	/**
	 * Set true after a successful upload and reset to false by every row and menu click.
	 */
	private boolean isCut = false;

	/**
	 * Camera output and crop target at external storage root image.jpg; result case 12 reads that
	 * same path.
	 */
	private Uri imageUri;


	/**
	 * Temp copy of the gallery image, handed to the crop step as both input and output.
	 */
	private Uri selectUri;
	/**
	 * Shared by all three row listeners, so a click on any row within 300 ms of the previous click
	 * on any row is ignored.
	 */
	long last_time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Application context is used so intents and toasts don't depend on the fragment's
		// attached activity.
		context = MyApplication.getInstance();
		View view = inflater.inflate(R.layout.personal_layout, container, false);
		head_personalcenter_setting = (FrameLayout) view
				.findViewById(R.id.head_personalcenter_setting);
		title = (LinearLayout) view.findViewById(R.id.title);
		user_avatar=(CircleImageView) view.findViewById(R.id.user_avatar);
		user_info_nickname = (TextView) view.findViewById(R.id.user_info_nickname);
		user_info_nickname.setTypeface(Typeface.MONOSPACE);
		personal_center_dynamic = (RelativeLayout) view
				.findViewById(R.id.personal_center_dynamic);
		personal_center_message = (RelativeLayout) view
				.findViewById(R.id.personal_center_message);
		personal_center_collect = (RelativeLayout) view
				.findViewById(R.id.personal_center_collect);
		personal_center_message_text = (TextView) view
				.findViewById(R.id.personal_center_message_text);
		personal_center_message_text.setTypeface(Typeface.MONOSPACE);
		// When the summed unread counts from HomeFragmentActivity are non-zero the messages label
		// gets a [new] suffix; the same check runs again in onActivityCreated and onResume.
		if (HomeFragmentActivity.mypostInt+HomeFragmentActivity.pmInt!=0) {
			personal_center_message_text.setText("我的消息 [new]");
		}else {
			personal_center_message_text.setText("我的消息");
		}
		personal_center_dynamic_text = (TextView) view
				.findViewById(R.id.personal_center_dynamic_text);
		personal_center_dynamic_text.setTypeface(Typeface.MONOSPACE);
		personal_center_collect_text = (TextView) view
				.findViewById(R.id.personal_center_collect_text);
		personal_center_collect_text.setTypeface(Typeface.MONOSPACE);
		// Stored for initPopWindow and the avatar picker, which run after this method returns.
		mainView = view;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built once here; the camera intent, crop of the shot and upload path all refer to this
		// single file.
		imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "image.jpg"));

		user_info_nickname.setText(HomeFragmentActivity.username);
		if (HomeFragmentActivity.mypostInt+HomeFragmentActivity.pmInt!=0) {
			personal_center_message_text.setText("我的消息 [new]");
		}else {
			personal_center_message_text.setText("我的消息");
		}
		// Must run before the settings listener below, since that listener uses popupWindow
		// without a null check.
		initPopWindow();
		head_personalcenter_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An open popup is closed first, then reopened under the title bar, so each tap
				// shows it freshly anchored.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();

				}
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(title);

			}
		});
		
		user_avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//激活选择头像界面
				picPopupWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);  
				// A new picker is made on each tap; itemsOnClick closes it through the
				// picPopupWindow field, which points at the latest one.
				picPopupWindow.showAtLocation((View) mainView.findViewById(R.id.mainview), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		// 设置我的帖子的点击事件
		personal_center_dynamic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the success flag from any earlier upload on each row tap.
				isCut = false;
				// 防止快速点击跳转到新Activity两次
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// Debounce: with last_time 1000, a tap at 1200 gives d_time 200 and is dropped;
				// last_time still moves to 1200, so a tap at 1450 (250 ms later) is dropped too.
				if (d_time < 300) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					intent.setClass(context, DynamicsActivity.class);
					startActivity(intent);
				}
			}
		});
		// 设置我的消息点击事件
		personal_center_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isCut = false;
				// 防止快速点击跳转到新Activity两次
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 300) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					intent.setClass(context, MyMessageActivity.class);
					startActivity(intent);
				}

			}
		});
		// 设置我的收藏点击事件
		personal_center_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isCut = false;
				// 防止快速点击跳转到新Activity两次
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 300) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					intent.setClass(context, CollectActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	private void initPopWindow() {

		// 加载popupWindow的布局文件
		contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_personal_center, null);

		// The anchor view is passed only as content placeholder; setContentView below replaces it
		// with the inflated menu.
		popupWindow = new PopupWindow(mainView.findViewById(R.id.mainview));

		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		// A background drawable is set together with focusable, the common way to let the popup
		// close on outside touch or back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout modify_info = (LinearLayout) contentView
				.findViewById(R.id.modify_info);
		LinearLayout modify_password = (LinearLayout) contentView
				.findViewById(R.id.modify_password);
		LinearLayout logout = (LinearLayout) contentView
				.findViewById(R.id.logout);

		// One listener class serves all three items and tells them apart by view id.
		modify_info.setOnClickListener(new PopupOnClickListener());
		modify_password.setOnClickListener(new PopupOnClickListener());
		logout.setOnClickListener(new PopupOnClickListener());

	}

	/**
	 * Each branch dismisses the menu before starting another screen so it isn't left showing when
	 * the user returns.
	 */
	private class PopupOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			isCut = false;
			switch (v.getId()) {

			// 修改信息
			case R.id.modify_info:
				popupWindow.dismiss();
				Intent intent = new Intent();
				// Passes the current uid, avatar URL and username from the static session fields
				// to the edit screen.
				intent.putExtra("uid", HomeFragmentActivity.uid);
				intent.putExtra("avtUrl", HomeFragmentActivity.avtUrl);
				intent.putExtra("username", HomeFragmentActivity.username);
				intent.setClass(context, PersonalInfoActivity.class);
				startActivity(intent);
				break;

			// 修改密码
			case R.id.modify_password:
				popupWindow.dismiss();
				Intent intent1 = new Intent();
				intent1.setClass(context, ChangePasswordActivity.class);
				// Request code 0 lets onActivityResult log the user out when that screen returns
				// result code 1.
				startActivityForResult(intent1, 0);
				break;

			// 注销
			case R.id.logout:
				popupWindow.dismiss();
				// Logout only clears static session fields here; the login screen is started from
				// the activity with code 4, so its result goes to the activity rather than to this
				// fragment.
				HomeFragmentActivity.token = "";
				HomeFragmentActivity.uid = "";
				HomeFragmentActivity.avtUrl = "";
				HomeFragmentActivity.hasLogin = false;
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent2, 4);
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 修改密码，注销
		case 0:
			// Result code 1 from the password screen is handled exactly like a logout: clear
			// session fields and open login.
			if (resultCode == 1) {
				HomeFragmentActivity.token = "";
				HomeFragmentActivity.uid = "";
				HomeFragmentActivity.avtUrl = "";
				HomeFragmentActivity.hasLogin = false;
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent1, 4);
			}
			break;
		// 头像相机拍照
		case 10:
			if (resultCode == getActivity().RESULT_OK) {
				System.out.println(imageUri);
				// Crops the shot square to 500 by 500, writing back over the same image.jpg file.
				cropImage(imageUri, 500, 500, crop_take_photo);
			}
			break;
        // 头像相册选择
		case 11:
			if (resultCode == getActivity().RESULT_OK) {
				System.out.println(data.getData());
				// From KitKat on, the picker returns a document Uri, so a helper resolves it to a
				// file path; older versions query the media DATA column directly.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {  
					String img_path_2=SelectPhotoUtils.getPath(context, data.getData());
					Bitmap photo = PictureUtil.getSmallBitmap(img_path_2);
					// The picked image is shrunk and copied into the app's temp folder under a
					// name made from datePath, so cropping works on a copy rather than the user's
					// original.
					PictureUtil.savePhotoToSDCard(photo, Environment.getExternalStorageDirectory() + "/MoeGr_GF/temp_images", "image"+datePath);
					selectUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/MoeGr_GF/temp_images", "image"+datePath+".jpg"));
					System.out.println(selectUri);
				    }else {
				    Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = context.getContentResolver().query(originalUri, proj, null, null, null);
					// Throws if the DATA column is absent; moveToFirst positions on the one row
					// expected for a single picked image.
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					
					 Bitmap photo = PictureUtil.getSmallBitmap(cursor.getString(column_index));
					 cursor.close();
					 PictureUtil.savePhotoToSDCard(photo, Environment.getExternalStorageDirectory() + "/MoeGr_GF/temp_images", "image"+datePath);
					 selectUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/MoeGr_GF/temp_images", "image"+datePath+".jpg"));
				       }
				// Gallery images are cropped smaller than camera shots, 300 by 300.
				cropImage(selectUri, 300, 300, crop_select_photo);
			}
			break;
	    //头像相机拍照剪切完毕
		case 12:
			if (resultCode == getActivity().RESULT_OK) {
				// The crop overwrote imageUri in place, so the uploaded file is that same root
				// image.jpg.
				String image_real_path = Environment
						.getExternalStorageDirectory() + "/image.jpg";
				try {
					uploadAvater(image_real_path);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(context, "上传失败,请重试..", Toast.LENGTH_SHORT).show();
				}
			}
			break;
	    
		// 头像相册选择剪切完毕
		case 13:
			if (resultCode == getActivity().RESULT_OK) {
				String image_real_path = Environment
						.getExternalStorageDirectory()
						+ "/MoeGr_GF/temp_images/image"+datePath+".jpg";
				try {
					uploadAvater(image_real_path);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(context, "上传失败,请重试..", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			

		default:
			break;
		}

	}

	private void uploadAvater(final String img_path)
			throws IllegalArgumentException, FileNotFoundException {

		// The dialog is created before the request and closed in both callbacks, so it is always
		// dismissed once a response or failure arrives.
		progressDialog = new UProgressDialog(getActivity(), "上传头像中,请稍候..");
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		File file = new File(img_path);
		// The file is attached as multipart field avatar with an image/jpg type alongside the
		// session token.
		params.put("avatar", file, "image/jpg");

		httpClient.post("https://api.forum.example/index.php?m=user&c=userInfo&a=avatarUpload",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(statusCode);
						if (statusCode == 200) {
							try {
								String response = new String(responseBody,
										"UTF-8");

								// A leading byte-order mark would break JSON parsing in the
								// helper, so it is stripped first.
								if (response.startsWith("\ufeff")) {
									response = response.substring(1);
								}
								String erron = CommonJsonUtil.getErron(response);
								String msg = CommonJsonUtil.getMsg(response);
								// Error code "0" means success; only then is the local file
								// decoded and shown as the new avatar, while the server message is
								// toasted in either case.
								if (erron.equals("0")) {
									isCut=true;
									Bitmap bitmap = BitmapFactory
											.decodeFile(img_path);
									user_avatar.setImageBitmap(bitmap);
									
								}
								Toast.makeText(context, msg,
										Toast.LENGTH_SHORT).show();

							} catch (Exception e) {
								Toast.makeText(context, "上传失败,请重试..",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, "连接错误,请重试..",
									Toast.LENGTH_SHORT).show();
						}

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// Called for transport failures and non-2xx replies alike; it shows a
						// no-network toast.
						Toast.makeText(context, "无网络访问,请稍候重试..",
								Toast.LENGTH_SHORT).show();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					}

				});

	}
	
	/**
	 * 剪切图片
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Uses the camera app's crop action with a 1:1 aspect; EXTRA_OUTPUT is the input Uri, so
		// the cropped result replaces the source file, and return-data false keeps the bitmap out
		// of the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, requestCode);
	}

	
	// 为弹出窗口实现监听类
		private OnClickListener itemsOnClick = new OnClickListener() {  

			// Closes the picker first, then starts camera or gallery; the result arrives back in
			// onActivityResult as code 10 or 11.
			public void onClick(View v) {  
				picPopupWindow.dismiss();
				switch (v.getId()) {

				case R.id.take_photo:
					Intent intent = new android.content.Intent(
							"android.media.action.IMAGE_CAPTURE");
					// The camera writes its full-size photo to imageUri rather than returning a
					// thumbnail.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, take_photo);
					break;
				case R.id.select_from_gallery:
					// A fresh timestamp per gallery pick gives each temp copy a distinct name.
					date = new Date();
					datePath = date.getTime() + "";
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {  
						Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT);  
			            intent1.addCategory(Intent.CATEGORY_OPENABLE);  
			            intent1.setType("image/*");
			            startActivityForResult(intent1, select_photo);
					    }else {
					    Intent intent2 = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent2.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent2, select_photo);
					 }
					
					break;
				default:
					break;
				}
			}
		};
		
	
	@Override
	public void onResume() {
		super.onResume();
		if (isCut) {
		}
		// Refreshes name and unread badge on every return, since other screens may change these
		// static fields while this page is hidden.
		user_info_nickname.setText(HomeFragmentActivity.username);
		if (HomeFragmentActivity.mypostInt+HomeFragmentActivity.pmInt!=0) {
			personal_center_message_text.setText("我的消息 [new]");
		}else {
			personal_center_message_text.setText("我的消息");
		}
		// Page analytics start here and end in onPause, so each visible period is counted once.
		MobclickAgent.onPageStart("PersonalFragment");
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalFragment");
		
	}

}
