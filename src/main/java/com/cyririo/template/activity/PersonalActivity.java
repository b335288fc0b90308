/*
 * Runs the personal-center screen: a header with the user's avatar and nickname, four rows that
 * open other screens, and a drop-down menu for editing the profile, changing the password and
 * logging out. Login state lives in static fields of HomeFragmentActivity (hasLogin, avtUrl,
 * username, token, uid), which every branch here reads and logout clears. Because other screens
 * can change that state, onResume re-reads it. A single click listener dispatches on view id for
 * both the layout and the popup. Tapping the avatar while logged in lets the user pick or shoot a
 * photo through GalleryFinal, uploads it, and on success swaps the header image.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.baoyz.actionsheet.ActionSheet;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.Header;

public class PersonalActivity extends BaseActivity {

    /**
     * A single instance is shared by every clickable view here and in the popup. It is created in
     * onCreate before initView and initPopupWindow, which both register it; reversing that order
     * would register null.
     */
    private PersonalOnClickListener personalOnClickListener;
    private CustomFontTextView head_title;
    private View contentView;
    private PopupWindow popupWindow;
    private ImageView  back_btn;
    private LinearLayout title;
    private FrameLayout head_action_btn;
    private ImageView head_ico_action;
    private SimpleDraweeView user_avatar;
    private CustomFontTextView user_info_nickname;
    /**
     * Holds the path of the last picked or shot photo. It starts empty and is overwritten by each
     * successful GalleryFinal callback just before the upload starts.
     */
    private String img_path = "";
    /**
     * A new dialog is assigned on each upload, and the upload callbacks dismiss whichever instance
     * the field holds when they run.
     */
    private UProgressDialog progressDialog;
    private RelativeLayout personal_center_dynamic;
    private RelativeLayout personal_center_message;
    private RelativeLayout personal_center_collect;
    private RelativeLayout personal_center_friend;
    /**
     * Gallery and camera picks share this config. It forces a square 500 by 500 crop with editing
     * on, and turns off rotation, preview and the in-gallery camera, so the uploaded avatar has
     * fixed square dimensions.
     */
    FunctionConfig functionConfig = new FunctionConfig.Builder()
            .setEnableEdit(true)
            .setEnableCrop(true)
            .setEnableRotate(false)
            .setEnableCamera(false)
            .setCropSquare(true)
            .setCropHeight(500)
            .setCropWidth(500)
            .setForceCrop(true)
            .setForceCropEdit(false)
            .setEnablePreview(false)
            .build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_new_layout);
        personalOnClickListener = new PersonalOnClickListener();
        initView();
        initPopupWindow();
    }


    /**
     * onResume runs after onCreate and again on returning from any screen, so the header is
     * rebuilt from the shared login state each time. This is also where the default avatar is set
     * when initView found the user logged out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (HomeFragmentActivity.hasLogin) {
            user_avatar.setImageURI(Uri.parse(HomeFragmentActivity.avtUrl));
            user_info_nickname.setText(HomeFragmentActivity.username);
        } else {
            user_avatar.setImageResource(R.mipmap.default_avatar);
            user_info_nickname.setText("登 录");
        }
    }

    /**
     * Only request code 6 is handled: a login started by a nickname or avatar tap while logged
     * out. The password screen's code 0 falls to default. onResume runs after this and sets the
     * same values again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                // A cancelled login leaves the header untouched.
                if (resultCode == RESULT_OK) {
                    user_avatar.setImageURI(Uri.parse(HomeFragmentActivity.avtUrl));
                    user_info_nickname.setText(HomeFragmentActivity.username);
                }
            default:
                break;
        }
    }


    /**
     * Looks up the views, attaches the shared listener and fills the header. It must run after
     * setContentView and after personalOnClickListener is assigned.
     */
    private void initView() {
        head_title = (CustomFontTextView) findViewById(R.id.head_title);
        head_title.setText("个人中心");
        back_btn = (ImageView) findViewById(R.id.head_back_btn);
        back_btn.setOnClickListener(personalOnClickListener);
        title = (LinearLayout) findViewById(R.id.title);

        //右上角功能按钮
        head_action_btn = (FrameLayout) findViewById(R.id.head_action_btn);
        head_ico_action = (ImageView) findViewById(R.id.head_ico_action);
        head_ico_action.setVisibility(View.VISIBLE);
        head_ico_action.setImageResource(R.mipmap.nav_more_top);
        head_action_btn.setOnClickListener(personalOnClickListener);

        user_avatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
        user_info_nickname = (CustomFontTextView) findViewById(R.id.user_info_nickname);
        user_avatar.setOnClickListener(personalOnClickListener);
        user_info_nickname.setOnClickListener(personalOnClickListener);

        personal_center_dynamic = (RelativeLayout) findViewById(R.id.personal_center_dynamic);
        personal_center_message = (RelativeLayout) findViewById(R.id.personal_center_message);
        personal_center_collect = (RelativeLayout) findViewById(R.id.personal_center_collect);
        personal_center_friend = (RelativeLayout) findViewById(R.id.personal_center_friend);
        personal_center_dynamic.setOnClickListener(personalOnClickListener);
        personal_center_message.setOnClickListener(personalOnClickListener);
        personal_center_collect.setOnClickListener(personalOnClickListener);
        personal_center_friend.setOnClickListener(personalOnClickListener);
        // When logged out, only the label is set here; the onResume that follows puts the default
        // avatar in place.
        if (HomeFragmentActivity.hasLogin) {
            user_avatar.setImageURI(Uri.parse(HomeFragmentActivity.avtUrl));
            user_info_nickname.setText(HomeFragmentActivity.username);
        } else {
            user_info_nickname.setText("登 录");
        }
    }

    /**
     * Builds the overflow menu once per activity. The view passed to the constructor is replaced
     * by setContentView with the inflated menu layout, and the full width lets it span the screen
     * under the title bar.
     */
    private void initPopupWindow() {

        contentView = LayoutInflater.from(PersonalActivity.this).inflate(R.layout.popup_personal_center, null);
        popupWindow = new PopupWindow(findViewById(R.id.mainview));
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        // A focusable popup with a non-null background closes on an outside touch or the back key
        // on older platform versions; the empty BitmapDrawable supplies that background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout modify_info = (LinearLayout) contentView.findViewById(R.id.modify_info);
        LinearLayout modify_password = (LinearLayout) contentView.findViewById(R.id.modify_password);
        LinearLayout logout = (LinearLayout) contentView.findViewById(R.id.logout);
        modify_info.setOnClickListener(personalOnClickListener);
        modify_password.setOnClickListener(personalOnClickListener);
        logout.setOnClickListener(personalOnClickListener);
    }

    /**
     * The img_path parameter shadows the field of the same name, and the callbacks capture the
     * parameter, so each response refers to the path of its own upload. The progress dialog shown
     * here is dismissed by both callbacks.
     */
    @SuppressWarnings("deprecation")
    private void uploadAvater(final String img_path) {
        progressDialog = new UProgressDialog(PersonalActivity.this, "上传头像中,请稍候..");
        progressDialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The token from the shared login state travels with the file in the same multipart
        // request.
        params.put("token", HomeFragmentActivity.token);
        try {
            // The file is added as a multipart part typed image/jpg. If the file is missing, the
            // catch skips this part and the request is still posted.
            params.put("avatar", new File(img_path), "image/jpg");
        } catch (FileNotFoundException e1) {

        }
        httpClient.post("https://api.forum.example/index.php?m=user&c=userInfo&a=avatarUpload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                System.out.println(statusCode);
                // Only HTTP 200 is parsed; any other status reaching onSuccess shows the
                // connection-error toast.
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        String erron = CommonJsonUtil.getErron(response);
                        String msg = CommonJsonUtil.getMsg(response);
                        // An erron of "0" marks success. With any other value the image swap is
                        // skipped, but the server's msg is still shown below. For example, a 200
                        // response with erron "1" shows only the msg toast and keeps the old
                        // avatar. If parsing throws, for instance when erron is null, the catch
                        // shows the retry toast instead.
                        if (erron.equals("0")) {
                            Toast.makeText(PersonalActivity.this, "头像上传成功!", Toast.LENGTH_SHORT).show();
                            // Shows the uploaded local file straight away through a file URI
                            // rather than refetching from the server.
                            user_avatar.setImageURI(Uri.parse("file://" + img_path));
                            // Clears Fresco's caches so an image already cached under the same URI
                            // is loaded again instead of reused.
                            Fresco.getImagePipeline().clearCaches();
                        }
                        // This runs for every parsed response, so a successful upload shows two
                        // toasts: the fixed success text, then the server's msg.
                        Toast.makeText(PersonalActivity.this, msg, Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Toast.makeText(PersonalActivity.this, "上传失败,请重试..", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PersonalActivity.this, "连接错误,请重试..", Toast.LENGTH_SHORT)
                            .show();
                }
                // Dismissal sits after the status branches, so every onSuccess path, including the
                // exception and non-200 ones, closes the dialog.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            // Requests that could not complete, such as with no network, end here. Only a generic
            // network toast is shown and the dialog is closed.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Toast.makeText(PersonalActivity.this, "无网络访问,请稍候重试..", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

        });

    }

    /**
     * Dispatches every click by view id. Ids from the popup layout (modify_info, modify_password,
     * logout) arrive here too, because initPopupWindow registers this same listener.
     */
    private class PersonalOnClickListener extends BaseViewOnClickListener {


        @Override
        public void onClickOnce(View v) {
            switch (v.getId()) {
                case R.id.head_back_btn:
                    finish();
                    break;
                // Dismissing first keeps showAsDropDown from being called on a popup that is
                // already showing. The menu is then anchored under the title bar.
                case R.id.head_action_btn:
                    if (popupWindow.isShowing())
                        popupWindow.dismiss();
                    popupWindow.showAsDropDown(title);
                    break;
                // Editing the profile requires login. The popup is closed first, then
                // PersonalInfoActivity starts with the uid, avatar URL and username extras, the
                // same extras a nickname tap sends.
                case R.id.modify_info:
                    if (HomeFragmentActivity.hasLogin) {
                        popupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("uid", HomeFragmentActivity.uid);
                        intent.putExtra("avtUrl", HomeFragmentActivity.avtUrl);
                        intent.putExtra("username", HomeFragmentActivity.username);
                        intent.setClass(PersonalActivity.this, PersonalInfoActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(PersonalActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.modify_password:
                    if (HomeFragmentActivity.hasLogin) {
                        popupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(PersonalActivity.this, ChangePasswordActivity.class);
                        // Uses request code 0, which onActivityResult leaves unhandled, so nothing
                        // on this screen changes when the password screen returns.
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(PersonalActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Logout resets the shared login state in HomeFragmentActivity, so any screen
                // reading it sees the user as logged out. The header is reset directly here
                // because only dismissing the popup brings no onResume. username is left as it is,
                // but every place here that shows it is gated on hasLogin.
                case R.id.logout:
                    popupWindow.dismiss();
                    if (HomeFragmentActivity.hasLogin) {
                        HomeFragmentActivity.token = "";
                        HomeFragmentActivity.uid = "";
                        HomeFragmentActivity.avtUrl = "";
                        HomeFragmentActivity.hasLogin = false;
                        HomeFragmentActivity.mypostInt = 0;
                        HomeFragmentActivity.pmInt = 0;
                        user_avatar.setImageResource(R.mipmap.default_avatar);
                        user_info_nickname.setText("登 录");
                        Toast.makeText(PersonalActivity.this, "退出登录成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PersonalActivity.this, "未登录，无需退出", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // When logged in, a nickname tap opens the profile screen. When logged out, it
                // starts LoginActivity with request code 6, whose RESULT_OK refreshes the header
                // in onActivityResult.
                case R.id.user_info_nickname:
                    if (HomeFragmentActivity.hasLogin) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", HomeFragmentActivity.uid);
                        intent.putExtra("avtUrl", HomeFragmentActivity.avtUrl);
                        intent.putExtra("username", HomeFragmentActivity.username);
                        intent.setClass(PersonalActivity.this, PersonalInfoActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(PersonalActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 6);
                    }
                    break;
                // When logged in, an avatar tap opens a two-button action sheet; index 0 is the
                // album and index 1 the camera, matching the order of setOtherButtonTitles. Cancel
                // or an outside touch closes the sheet with no action, since onDismiss is empty.
                case R.id.user_avatar:
                    if (HomeFragmentActivity.hasLogin) {
                        ActionSheet.createBuilder(PersonalActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle("取消")
                                .setOtherButtonTitles("相册", "拍照")
                                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                switch (index) {
                                    case 0:
                                        // The gallery pick uses request code 2 and the camera uses
                                        // 1. Both success callbacks do the same thing with the
                                        // first returned photo.
                                        GalleryFinal.openGallerySingle(2, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                                            @Override
                                            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                                                // A null or empty result is ignored. Otherwise the
                                                // first photo's cropped path is stored in img_path
                                                // and handed to uploadAvater.
                                                if (resultList != null && resultList.size() > 0) {
                                                    img_path = resultList.get(0).getPhotoPath();
                                                    System.out.println("-->" + img_path);
                                                    uploadAvater(img_path);
                                                }
                                            }

                                            @Override
                                            public void onHanlderFailure(int requestCode, String errorMsg) {
                                                Toast.makeText(PersonalActivity.this, "选择图片失败，请重试..", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                    case 1:
                                        // The camera shares functionConfig, so the photo taken is
                                        // also cropped to the 500 by 500 square before upload.
                                        GalleryFinal.openCamera(1, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                                            @Override
                                            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                                                if (resultList != null && resultList.size() > 0) {
                                                    img_path = resultList.get(0).getPhotoPath();
                                                    System.out.println("-->" + img_path);
                                                    uploadAvater(img_path);
                                                }
                                            }

                                            @Override
                                            public void onHanlderFailure(int requestCode, String errorMsg) {
                                                Toast.makeText(PersonalActivity.this, "拍摄照片失败，请重试..", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                }
                            }
                        }).show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(PersonalActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 6);
                    }
                    break;
                // The four rows open their screens without any login check. As coded, the collect
                // row opens SystemMsgActivity, the message row CollectActivity, and the friend row
                // SettingActivity.
                case R.id.personal_center_dynamic:
                    Intent dynamicsIntent = new Intent();
                    dynamicsIntent.setClass(PersonalActivity.this, DynamicsActivity.class);
                    startActivity(dynamicsIntent);
                    break;
                case R.id.personal_center_collect:
                    Intent sysmsgIntent = new Intent();
                    sysmsgIntent.setClass(PersonalActivity.this, SystemMsgActivity.class);
                    startActivity(sysmsgIntent);
                    break;
                case R.id.personal_center_message:
                    Intent collectIntent = new Intent();
                    collectIntent.setClass(PersonalActivity.this, CollectActivity.class);
                    startActivity(collectIntent);
                    break;
                case R.id.personal_center_friend:
                    Intent settingIntent = new Intent();
                    settingIntent.setClass(PersonalActivity.this, SettingActivity.class);
                    startActivity(settingIntent);
                    break;
                default:
                    break;
            }

        }
    }
}
