/*
 * Lets a signed-in user write a forum thread with a subject, a body and up to three pictures, and
 * sends it as one multipart POST. The header action button checks the input and goes to login when
 * HomeFragmentActivity.hasLogin is false. Otherwise it builds the request from the text fields,
 * the fid extra, the shared token and any picture files still on disk. Pictures come from the
 * camera, which fills the first free slot, or from a gallery button in each slot. Each picture is
 * downscaled, saved under AppTypeConfig.APPTEMPIMAGE with a timestamped name, and recorded in
 * uri1–uri3, the has flags and photoNum. A reply whose erron is "0" sets RESULT_OK and closes the
 * screen.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.PictureUtil;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontEditText;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewPostActivity extends BaseActivity {
    /**
     * title and fid are read once from the launching intent. uri1–uri3 hold the saved JPEG path
     * for each slot, and null or "" means that slot is empty.
     */
    private String title, fid, uri1, uri2, uri3;
    private CustomFontEditText subject, message;
    /**
     * Counts the filled slots. It rises on each successful pick and falls on each clear, and the
     * camera button only opens the camera while it is below 3.
     */
    private int photoNum = 0;
    private ImageView head_back_btn;
    private TextView head_title;
    private CustomFontTextView head_text_action;
    private UProgressDialog progressDialog;
    
    private RelativeLayout btn_camera, btn_img;
    private ImageView add1, photo1, ico_clear1;
    private ImageView add2, photo2, ico_clear2;
    private ImageView add3, photo3, ico_clear3;
    private LinearLayout imgbar;
    
    /**
     * Written by the upload callback. msg is shown to the user, and erron decides whether the
     * screen closes.
     */
    private String response, msg, erron;
    
    /**
     * Records whether imgbar is showing. The camera button forces it to true and the image button
     * flips it.
     */
    private Boolean isImg = false;
    /**
     * Marks which slots hold a picture. The camera callback fills the first slot whose flag is
     * false, checking slot 1, then 2, then 3.
     */
    private boolean has1 = false, has2 = false, has3 = false;
	/**
	 * Editing, cropping, rotation, the in-picker camera and preview are all off, so the callback
	 * gets the chosen photo's path with no extra steps.
	 */
	FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableEdit(false).setEnableCrop(false)
			.setEnableRotate(false).setEnableCamera(false).setCropSquare(false)
			.setForceCrop(false).setForceCropEdit(false).setEnablePreview(false).build();
    
    /**
     * Thumbnails are cached neither in memory nor on disk, so each display decodes the saved file
     * again. RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheOnDisk(false)
	.cacheInMemory(false)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras may be absent. In that case the header shows no title and no fid is sent.
        title = getIntent().getStringExtra("title");
        fid = getIntent().getStringExtra("fid");
       
        // The layout must be inflated before any findViewById call below, or those calls find
        // nothing.
        setContentView(R.layout.activity_newpost_layout);
        subject = (CustomFontEditText) findViewById(R.id.subject);
        message = (CustomFontEditText) findViewById(R.id.message);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText(title);

        head_back_btn = (ImageView) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // text功能按钮
        head_text_action = (CustomFontTextView) findViewById(R.id.head_text_action);
        head_text_action.setVisibility(View.VISIBLE);
        head_text_action.setText("发帖");
        head_text_action.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
                // The checks run in order: empty subject, empty body, emoji in the subject, emoji
                // in the body, then login. The first one that fails shows its toast and stops.
                // Trimming makes whitespace-only input count as empty, but the untrimmed text is
                // what gets sent.
                if (subject.getText().toString().trim().equals("")) {
                    Toast.makeText(NewPostActivity.this, "请输入主题", Toast.LENGTH_SHORT).show();
                } else if (message.getText().toString().trim().equals("")) {
                    Toast.makeText(NewPostActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else if (containsEmoji(subject.getText().toString())) {
                	System.out.println("1");
                    Toast.makeText(NewPostActivity.this, "请不要输入表情", Toast.LENGTH_SHORT).show();
                } else if (containsEmoji(message.getText().toString())) {
                	System.out.println("2");
                    Toast.makeText(NewPostActivity.this, "请不要输入表情", Toast.LENGTH_SHORT).show();
                } else if (!HomeFragmentActivity.hasLogin) {
                    Intent intent = new Intent();
                    intent.setClass(NewPostActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    progressDialog = new UProgressDialog(NewPostActivity.this, "正在发送中..");
                    progressDialog.show();
                    
            		// A new client is made on every send tap. The token is read from
            		// HomeFragmentActivity's static field at that moment, and typeid always goes
            		// out empty.
            		AsyncHttpClient httpClient=new AsyncHttpClient();
            		RequestParams params = new RequestParams();
            		params.put("typeid", "");
            		params.put("token", HomeFragmentActivity.token);
            		params.put("subject", subject.getText().toString());
            		params.put("message", message.getText().toString());
            		params.put("fid", fid);
            		

                    
                    List<File> fileList = new ArrayList<File>();
                    
                    // A slot's file is attached only if its path is non-empty and the file still
                    // exists. Slots are checked in order 1, 2, 3, so with slot 2 cleared the list
                    // holds slot 1's file and then slot 3's.
                    if ((uri1 != null) && !uri1.equals("")) {
                    	 File file = new File(uri1);
                         if (file.exists()) {
                         	fileList.add(file);
                         }
                    }
                    if ((uri2 != null) && !uri2.equals("")) {
                    	File file = new File(uri2);
                        if (file.exists()) {
                        	fileList.add(file);
                        }
                    }
                    if ((uri3 != null) && !uri3.equals("")) {
                    	File file = new File(uri3);
                        if (file.exists()) {
                        	fileList.add(file);
                        }
                    }
                    
                    // All files go under one array field with type image/jpg. With no files the
                    // field is left out and a text-only post is sent. If put throws, the exception
                    // is only printed and the post still goes out.
                    if (fileList.size()>0) {
                    	File[] files=new File[fileList.size()];
                    	for (int i = 0; i < fileList.size(); i++) {
                    		files[i]=fileList.get(i);
                    	}
                    	try {
							params.put("uploadedfile[]",files, "image/jpg", null);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
                    }
                    
                    
                    httpClient.post("https://api.forum.example/index.php?m=forum&c=forumNewThread&a=newThread", params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("newpost-->"+statusCode);
							// Only status 200 is parsed. Any other status that reaches onSuccess
							// gets the generic failure toast.
							if (statusCode==200) {
								try {
									// The body is decoded as UTF-8, and a leading BOM is stripped
									// so the msg and erron parsers start at the first real
									// character.
									response=new String(responseBody, "UTF-8");
									
									// 去掉UTF-8 BOM
									if (response.startsWith("\uFEFF")) {
										response = response.substring(1);
									}
									System.out.println(response);
									
									
									msg = CommonJsonUtil.getMsg(response);
									erron = CommonJsonUtil.getErron(response);

									
									 // The server's msg is shown whatever the outcome. Only erron
									 // "0" closes the screen, and any other code keeps the input
									 // so the user can retry. Any exception while parsing falls
									 // into the catch below.
									 Toast.makeText(NewPostActivity.this, msg, Toast.LENGTH_SHORT).show();
									if (erron.equals("0")) {
										setResult(RESULT_OK);
										finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(NewPostActivity.this, "发帖失败，请重试", Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(NewPostActivity.this, "发帖失败，请重试", Toast.LENGTH_SHORT).show();
							}
				            // This runs after every branch above, including caught exceptions, so
				            // the dialog is always dismissed once a success callback arrives.
				            if (progressDialog.isShowing()) { 
				            	progressDialog.dismiss(); 
				            } 
							
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							 // Network errors and non-2xx statuses end here. The dialog is closed
							 // and the input stays for another try.
							 if (progressDialog.isShowing()) { 
			                    	progressDialog.dismiss(); 
			                    }
		                     Toast.makeText(NewPostActivity.this, "发帖失败，请重试", Toast.LENGTH_SHORT).show();
						}
                    	
                    });

                }
            }
        });

        // 功能底部部分
        btn_camera = (RelativeLayout) findViewById(R.id.btn_camera);
        btn_img = (RelativeLayout) findViewById(R.id.btn_img);

        imgbar = (LinearLayout) findViewById(R.id.imgbar);

        btn_camera.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
                // Tapping the camera also reveals the image bar, and setting isImg keeps the next
                // tap of the image button in step, so that tap hides it.
                isImg = true;
                imgbar.setVisibility(View.VISIBLE);

                // When all three slots are full, the tap does nothing and shows no message. Camera
                // requests use code 1 and gallery requests use code 2.
                if (photoNum < 3) {
            	    GalleryFinal.openCamera(1, functionConfig, new OnHanlderResultCallback() {
						@Override
						public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
							// Only the first result is used. The file is written with the name
							// "image"+timestamp, and the stored path adds ".jpg", which assumes
							// savePhotoToSDCard appends that suffix.
							if(resultList!=null&&resultList.size()>0){
								// Example: if slots 1 and 3 are filled and slot 2 is empty, this
								// chain skips slot 1 and puts the new photo in slot 2.
								if (!has1) {
			                        Bitmap bitmap=PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
			                        String date=AppTypeConfig.getPhoneCurrentTime();
			                        PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image"+date);
			                        uri1=AppTypeConfig.APPTEMPIMAGE+"image"+date+".jpg";
			                        
			                        System.out.println("-->"+uri1);
			                        
			                        UILUtils.display("file://"+uri1, photo1, options);
									
									add1.setVisibility(View.GONE);
									photo1.setVisibility(View.VISIBLE);
									ico_clear1.setVisibility(View.VISIBLE);

									has1 = true;
									photoNum++;
								} else if (!has2) {
			                        Bitmap bitmap=PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
			                        String date=AppTypeConfig.getPhoneCurrentTime();
			                        PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image"+date);
			                        uri2=AppTypeConfig.APPTEMPIMAGE+"image"+date+".jpg";
			                        
			                        System.out.println("-->"+uri2);
			                        
			                        UILUtils.display("file://"+uri2, photo2, options);
			                        
									add2.setVisibility(View.GONE);
									photo2.setVisibility(View.VISIBLE);
									ico_clear2.setVisibility(View.VISIBLE);

									has2 = true;
									photoNum++;
								} else if (!has3) {
			                        Bitmap bitmap=PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
			                        String date=AppTypeConfig.getPhoneCurrentTime();
			                        PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image"+date);
			                        uri3=AppTypeConfig.APPTEMPIMAGE+"image"+date+".jpg";
			                        
			                        System.out.println("-->"+uri3);
			                        
			                        UILUtils.display("file://"+uri3, photo3, options);
			                        
									add3.setVisibility(View.GONE);
									photo3.setVisibility(View.VISIBLE);
									ico_clear3.setVisibility(View.VISIBLE);

									has3 = true;
									photoNum++;
								}
							}
								
						}
						@Override
						public void onHanlderFailure(int requestCode,String errorMsg) {
							Toast.makeText(NewPostActivity.this,"拍照失败，请重试..", Toast.LENGTH_SHORT).show();
						}
					});
                }
            }
        });

        btn_img.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
                // Flips the bar's visibility and the flag together, so the two always stay in
                // step.
                if (isImg) {
                    imgbar.setVisibility(View.GONE);
                } else {
                    imgbar.setVisibility(View.VISIBLE);
                }
                isImg = !isImg;
            }
        });

        add1 = (ImageView) findViewById(R.id.add1);
        photo1 = (ImageView) findViewById(R.id.photo1);
        ico_clear1 = (ImageView) findViewById(R.id.ico_clear1);

        add1.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
			    // add1 is hidden while slot 1 holds a picture, so this gallery pick can only fill
			    // an empty slot, and the photoNum increment keeps the count correct.
			    GalleryFinal.openGallerySingle(2, functionConfig, new OnHanlderResultCallback() {
					@Override
					public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
						if(resultList!=null&&resultList.size()>0){
	                        Bitmap bitmap=PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
	                        String date=AppTypeConfig.getPhoneCurrentTime();
	                        PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image"+date);
	                        uri1=AppTypeConfig.APPTEMPIMAGE+"image"+date+".jpg";
	                        
	                        System.out.println("-->"+uri1);
	                        
	                        UILUtils.display("file://"+uri1, photo1, options);
						
							add1.setVisibility(View.GONE);
							photo1.setVisibility(View.VISIBLE);
							ico_clear1.setVisibility(View.VISIBLE);
		
							has1 = true;
							photoNum++;
						}
					}
					@Override
					public void onHanlderFailure(int requestCode,String errorMsg) {
						Toast.makeText(NewPostActivity.this, "选择图片失败，请重试..", Toast.LENGTH_SHORT).show();
					}
				});
            }
        });

        // Clearing a slot does not delete the saved file. The empty path makes the send step skip
        // it, and the add icon comes back so the slot can be filled again.
        ico_clear1.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
                uri1 = "";
                add1.setVisibility(View.VISIBLE);
                add1.setImageResource(R.mipmap.box_add);
                photo1.setVisibility(View.GONE);
                ico_clear1.setVisibility(View.GONE);

                has1 = false;
                photoNum--;
            }
        });

        add2 = (ImageView) findViewById(R.id.add2);
        photo2 = (ImageView) findViewById(R.id.photo2);
        ico_clear2 = (ImageView) findViewById(R.id.ico_clear2);

        add2.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
			    // Works the same way as slot 1's gallery pick, but writes uri2, photo2 and has2.
			    GalleryFinal.openGallerySingle(2, functionConfig, new OnHanlderResultCallback() {
					@Override
					public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
						if(resultList!=null&&resultList.size()>0){
	                        Bitmap bitmap=PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
	                        String date=AppTypeConfig.getPhoneCurrentTime();
	                        PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image"+date);
	                        uri2=AppTypeConfig.APPTEMPIMAGE+"image"+date+".jpg";
	                        
	                        System.out.println("-->"+uri2);
	                        
	                        UILUtils.display("file://"+uri2, photo2, options);
						
							add2.setVisibility(View.GONE);
							photo2.setVisibility(View.VISIBLE);
							ico_clear2.setVisibility(View.VISIBLE);
		
							has2 = true;
							photoNum++;
						}
					}
					
					@Override
					public void onHanlderFailure(int requestCode, String errorMsg) {
						Toast.makeText(NewPostActivity.this, "选择图片失败，请重试..", Toast.LENGTH_SHORT).show();
					}
				});
            }
        });

        // Clears slot 2 the same way as slot 1, leaving its file on disk but dropping it from the
        // next send.
        ico_clear2.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
                uri2 = "";
                add2.setVisibility(View.VISIBLE);
                add2.setImageResource(R.mipmap.box_add);
                photo2.setVisibility(View.GONE);
                ico_clear2.setVisibility(View.GONE);

                has2 = false;
                photoNum--;
            }
        });

        add3 = (ImageView) findViewById(R.id.add3);
        photo3 = (ImageView) findViewById(R.id.photo3);
        ico_clear3 = (ImageView) findViewById(R.id.ico_clear3);

        add3.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
			    // Works the same way as slot 1's gallery pick, but writes uri3, photo3 and has3.
			    GalleryFinal.openGallerySingle(2, functionConfig, new OnHanlderResultCallback() {
					@Override
					public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
						if(resultList!=null&&resultList.size()>0){
	                        Bitmap bitmap=PictureUtil.getSmallBitmap(resultList.get(0).getPhotoPath());
	                        String date=AppTypeConfig.getPhoneCurrentTime();
	                        PictureUtil.savePhotoToSDCard(bitmap, AppTypeConfig.APPTEMPIMAGE, "image"+date);
	                        uri3=AppTypeConfig.APPTEMPIMAGE+"image"+date+".jpg";
	                        
	                        System.out.println("-->"+uri3);
	                        
	                        UILUtils.display("file://"+uri3, photo3, options);
						
							add3.setVisibility(View.GONE);
							photo3.setVisibility(View.VISIBLE);
							ico_clear3.setVisibility(View.VISIBLE);
		
							has3 = true;
							photoNum++;
						}
					}
					@Override
					public void onHanlderFailure(int requestCode, String errorMsg) {
						Toast.makeText(NewPostActivity.this, "选择图片失败，请重试..", Toast.LENGTH_SHORT).show();
					}
				});
            }
        });

        // Clears slot 3 the same way as the other slots. photoNum goes down so the camera button
        // can fill this slot again.
        ico_clear3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uri3 = "";
                add3.setVisibility(View.VISIBLE);
                add3.setImageResource(R.mipmap.box_add);
                photo3.setVisibility(View.GONE);
                ico_clear3.setVisibility(View.GONE);

                has3 = false;
                photoNum--;
            }
        });

    }

	/**
	 * Returns true as soon as any char fails isNonEmojiCharacter, and false for an empty string.
	 * Besides emoji, this also rejects control characters such as 0x1 and every character outside
	 * the Basic Multilingual Plane. Example: "hi" followed by U+1F600 passes 'h' and 'i', then
	 * returns true at the high surrogate. A null source throws.
	 */
	static boolean containsEmoji(String source) {  
	    int len = source.length();  
	    for (int i = 0; i < len; i++) {  
	        char codePoint = source.charAt(i);   
	        if (!isNonEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情  
	            return true;  
	        }  
	    }  
	    return false;  
	} 
	  
	/** 
	* 判断是否是非Emoji的普通字符 
	* @param codePoint 比较的单个字符 
	*/  
	private static boolean isNonEmojiCharacter(char codePoint) {  
	    // A Java char is at most 0xFFFF, so any character above U+FFFF arrives as two surrogate
	    // chars in 0xD800–0xDFFF, a gap no range here accepts. For example, U+1F600 is stored as
	    // 0xD83D 0xDE00, and 0xD83D fails every test.
	    return (codePoint == 0x0) ||  
	            (codePoint == 0x9) ||                            
	            (codePoint == 0xA) ||  
	            (codePoint == 0xD) ||  
	            ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||  
	            ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||  
	            ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));  
	}       
	    
	
	
	/**
	 * Page start and resume are paired with the end and pause calls in onPause. The page name must
	 * be the same in both so the visit is timed as one page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewPostActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page timing that onResume started, using the same name, before reporting the
		// pause.
		MobclickAgent.onPageEnd("NewPostActivity");
		MobclickAgent.onPause(this);
	}

}
