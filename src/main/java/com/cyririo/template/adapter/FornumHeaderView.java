/*
 * Fills a forum thread's header view from the first map in the list passed in: title, author,
 * date, level badge, avatar, like and dislike counts, and a content area built from text and image
 * message parts plus attachment images. The constructor only stores the context, view and list.
 * returnHeadView does all the lookups and binding, and must be called before any listener can
 * fire. Clicking the avatar opens a profile page, the like and dislike buttons post to the forum
 * API and update both the shown counts and FornumActivity's static counters, images open a pager
 * viewer, and long-pressing text offers to copy it.
 */
package com.cyririo.template.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.OperDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 论坛主题贴头部view
 * 
 */
public class FornumHeaderView {

	private TextView tv_title, tv_author, tv_dateline;
	private SimpleDraweeView avatar_d;
	private LinearLayout layout_content; // 动态添加的view
	private Context context;
	/**
	 * Only element 0 is read; it holds the thread's fields keyed by name, with "message" and
	 * "attachments" holding lists of maps.
	 */
	private List<HashMap<String, Object>> mList;
	private View headerview;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared listener that fades an image in only the first time its URI finishes loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Next view id for a message image. It starts at 10 so that subtracting 10 in
	 * ImageOnClickListener gives the image's index in the URL list; e.g. the third image gets id
	 * 12 and opens index 2.
	 */
	private int img_tag = 10; 

	ImageView ico_author_level;
	// 等级
	private int[] level = { R.mipmap.level_1, R.mipmap.level_2, R.mipmap.level_3,
			R.mipmap.level_4, R.mipmap.level_5, R.mipmap.level_6,
			R.mipmap.level_7, R.mipmap.level_8, R.mipmap.level_9,
			R.mipmap.level_10, R.mipmap.level_11, R.mipmap.level_12,
			R.mipmap.level_13, R.mipmap.level_14, R.mipmap.level_15,
			R.mipmap.level_16, R.mipmap.level_17, R.mipmap.level_18,
			R.mipmap.level_19, R.mipmap.level_20 };

	/**
	 * Used by every message and attachment image: one loading icon for loading, empty URI and
	 * failure, cached in memory and on disk, scaled to fit the view exactly.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.iconloading) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.mipmap.iconloading) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.mipmap.iconloading) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
			.build();// 构建完成

	/**
	 * Keeps references only; nothing is read from the list until returnHeadView runs.
	 */
	public FornumHeaderView(Context context, View headerview,
			List<HashMap<String, Object>> list) {
		super();
		this.context = context;
		this.headerview = headerview;
		mList = list;
	}

	/**
	 * Looks up the header's child views, fills them from the first list entry and attaches the
	 * listeners. With a null or empty list only the lookups run and the view comes back unfilled.
	 * It returns the same view that was passed to the constructor.
	 */
	@SuppressLint("NewApi")
	public View returnHeadView() {
		tv_title = (TextView) headerview.findViewById(R.id.tv_title);
		tv_title.setTypeface(Typeface.MONOSPACE);
		tv_author = (TextView) headerview.findViewById(R.id.tv_author);
		tv_author.setTypeface(Typeface.MONOSPACE);
		tv_dateline = (TextView) headerview.findViewById(R.id.tv_dateline);
		tv_dateline.setTypeface(Typeface.MONOSPACE);
		avatar_d = (SimpleDraweeView) headerview.findViewById(R.id.avatar_d);
		layout_content = (LinearLayout) headerview
				.findViewById(R.id.layout_content);

		ico_author_level = (ImageView) headerview
				.findViewById(R.id.ico_author_level);
		iv_dolike = (ImageView) headerview.findViewById(R.id.iv_dolike);
		tv_like_count = (TextView) headerview.findViewById(R.id.tv_like_count);
		iv_donotlike = (ImageView) headerview.findViewById(R.id.iv_donotlike);
		tv_notlike_count = (TextView) headerview
				.findViewById(R.id.tv_notlike_count);
		if (mList != null && mList.size() >= 1) {
			// The counts come from FornumActivity's static strings, not from the list, so values
			// changed by an earlier like or dislike are shown again when the header is rebuilt.
			tv_like_count.setText(FornumActivity.recommend_add);
			tv_notlike_count.setText(FornumActivity.recommend_sub);
			tv_title.setText(mList.get(0).get("title").toString());
			tv_author.setText(mList.get(0).get("author").toString());
			tv_dateline.setText(mList.get(0).get("dateline").toString());
			// The "level" value must be an integer string; badge level n is drawn from level[n-1].
			int levelindex = Integer.parseInt(mList.get(0).get("level")
					.toString());
			// Levels above 20 show the last badge, level 0 hides the badge, and 1 through 20 map
			// directly; e.g. 25 shows level[19] and 3 shows level[2].
			if (levelindex > level.length) {
				ico_author_level.setVisibility(View.VISIBLE);
				ico_author_level.setImageResource(level[19]);
			} else {
				if (levelindex == 0) {
					ico_author_level.setVisibility(View.GONE);
				} else {
					ico_author_level.setVisibility(View.VISIBLE);
					ico_author_level.setImageResource(level[levelindex - 1]);
				}
			}
			avatar_d.setImageURI(Uri.parse(mList.get(0).get("avatarUrl")
					.toString()));
			avatar_d.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A click within 300 ms of the previous one only records its time, so a double
					// tap opens the profile once. E.g. clicks at 1000 ms and 1200 ms differ by
					// 200, so the second is ignored. last_time starts at 0, so the first click
					// always opens the profile.
					long current_time = System.currentTimeMillis();
					long d_time = current_time - last_time;
					System.out.println(d_time);
					if (d_time < 300) {// 双击
						last_time = current_time;
					} else {
						last_time = current_time;

						
						// Passes the author's id, avatar URL and name to PersonalInfoActivity.
						Intent intent = new Intent();
						intent.putExtra("uid", mList.get(0).get("authorid")
								.toString());
						intent.putExtra("avtUrl", mList.get(0).get("avatarUrl")
								.toString());
						intent.putExtra("username", mList.get(0).get("author")
								.toString());

						intent.setClass(context, PersonalInfoActivity.class);
						context.startActivity(intent);
					}
				}
			});
			// 点赞
			iv_dolike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Posts the user's token and the thread id with type "add"; the dislike button
					// sends the same request with type "sub".
					AsyncHttpClient httpClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("token", HomeFragmentActivity.token);
					params.put("tid", mList.get(0).get("tid").toString());
					params.put("type", "add");

					
					httpClient
							.post("https://api.forum.example/index.php?m=forum&c=forumThread&a=addSub",
									params, new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											System.out.println(statusCode);
											// Only status 200 is parsed; any other success code
											// gets the network-error toast.
											if (statusCode == 200) {
												try {
													String response = new String(
															responseBody,
															"UTF-8");
													// A leading byte order mark is dropped, so the text
													// given to CommonJsonUtil starts at the JSON itself.
													if (response
															.startsWith("\ufeff")) {
														response = response
																.substring(1);
													}
													String erron = CommonJsonUtil
															.getErron(response);
													String msg = CommonJsonUtil
															.getMsg(response);
													// An error code of "0" means success: the shown
													// count is parsed, incremented and written back to
													// FornumActivity.recommend_add, so returnHeadView
													// shows the new value next time. E.g. "12" becomes
													// "13". The server's message is toasted either way.
													if (erron.equals("0")) {
														// 点赞+1
														String likeCount = tv_like_count
																.getText()
																.toString();
														tv_like_count
																.setText(""
																		+ (Integer
																				.parseInt(likeCount) + 1));
														FornumActivity.recommend_add = tv_like_count
																.getText()
																.toString();
													}
													Toast.makeText(context,
															msg,
															Toast.LENGTH_SHORT)
															.show();
												} catch (Exception e) {// 解析错误，提示错误
													Toast.makeText(context, "",
															Toast.LENGTH_SHORT)
															.show();
													e.printStackTrace();
												}
											} else {
												Toast.makeText(context,
														"网络异常，请稍候重试..",
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										// Transport errors and non-2xx statuses come here.
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											Toast.makeText(context,
													"网络异常，请稍候重试..",
													Toast.LENGTH_SHORT).show();
										}
									});
				}
			});
			// 踩
			iv_donotlike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same flow as the like button, but with type "sub", and it updates
					// tv_notlike_count and FornumActivity.recommend_sub.
					AsyncHttpClient httpClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("token", HomeFragmentActivity.token);
					params.put("tid", mList.get(0).get("tid").toString());
					params.put("type", "sub");

					
					httpClient
							.post("https://api.forum.example/index.php?m=forum&c=forumThread&a=addSub",
									params, new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											System.out.println(statusCode);
											if (statusCode == 200) {
												try {
													String response = new String(
															responseBody,
															"UTF-8");
													if (response
															.startsWith("\ufeff")) {
														response = response
																.substring(1);
													}
													String erron = CommonJsonUtil
															.getErron(response);
													String msg = CommonJsonUtil
															.getMsg(response);
													if (erron.equals("0")) {
														// 点踩+1
														String notlikeCount = tv_notlike_count
																.getText()
																.toString();
														tv_notlike_count
																.setText(""
																		+ (Integer
																				.parseInt(notlikeCount) + 1));
														FornumActivity.recommend_sub = tv_notlike_count
																.getText()
																.toString();
													}
													Toast.makeText(context,
															msg,
															Toast.LENGTH_SHORT)
															.show();
												} catch (Exception e) {// 解析错误，提示错误
													Toast.makeText(context, "",
															Toast.LENGTH_SHORT)
															.show();
													e.printStackTrace();
												}
											} else {
												Toast.makeText(context,
														"网络异常，请稍候重试..",
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											Toast.makeText(context,
													"网络异常，请稍候重试..",
													Toast.LENGTH_SHORT).show();
										}
									});
				}
			});

			// "message" holds ordered parts, each with "msgType" and "msg". Type "0" is text; any
			// other type is an image whose "msg" is its URL. Parts are added to layout_content in
			// list order.
			List<Map<String, String>> messageList = (ArrayList<Map<String, String>>) mList
					.get(0).get("message");
			final ArrayList<String> imgUrls = new ArrayList<String>();

			for (int i = 0; i < messageList.size(); i++) {
				if (messageList.get(i).get("msgType").equals("0")) {// 文字
					TextView textView = new TextView(context);
					textView.setId(i);
					textView.setAutoLinkMask(Linkify.WEB_URLS);
					textView.setText(messageList.get(i).get("msg"));
					textView.setTypeface(Typeface.MONOSPACE);
					// A long press opens the copy dialog.
					textView.setOnLongClickListener(new TextCopyPasteListener());
					layout_content.addView(textView);
				} else {// 图片
					ImageView imageView = new ImageView(context);
					// The view is added before its layout params are read, because the parent
					// creates the LinearLayout.LayoutParams on addView and the cast below relies
					// on that.
					layout_content.addView(imageView);
					imageView.setId(img_tag);
					LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					para.gravity = Gravity.CENTER_HORIZONTAL;
					// The height is a quarter of the app's stored screen height and the width is
					// the full width; e.g. a height of 1920 gives 480.
					para.height = MyApplication.getHeight() / 4;
					para.width = MyApplication.getWidth();// 默认winth_height=-2
					imageView.setLayoutParams(para);
					imageView.setPadding(0, 10, 0, 0);
					// All message images share imgUrls. The list fills as the loop runs, so by
					// click time it holds every message image URL in order.
					imageView.setOnClickListener(new ImageOnClickListener(
							imgUrls));
					imageLoader.displayImage(messageList.get(i).get("msg"),
							imageView, options, animateFirstListener);
					imgUrls.add(messageList.get(i).get("msg"));
					// The id advances only for images, so ids 10, 11 and so on follow image order,
					// not part order.
					img_tag++;
				}
			}
			// Attachment images follow the message parts. Each gets id i+10 and the shared
			// attachmentsImg list, so a click opens the viewer at that image's index among the
			// attachments. Their height is a fifth of the stored screen height.
			List<Map<String, String>> attachmentsList = (ArrayList<Map<String, String>>) mList
					.get(0).get("attachments");
			final ArrayList<String> attachmentsImg = new ArrayList<String>();
			for (int i = 0; i < attachmentsList.size(); i++) {
				ImageView imageView = new ImageView(context);
				layout_content.addView(imageView);
				imageView.setId(i+10);
				ViewGroup.LayoutParams para = imageView.getLayoutParams();
				para.height = MyApplication.getHeight() / 5;
				imageView.setLayoutParams(para);
				imageView.setPadding(0, 10, 0, 0);
				imageLoader.displayImage(attachmentsList.get(i).get("url"),
						imageView, options, animateFirstListener);
				attachmentsImg.add(attachmentsList.get(i).get("url"));
				imageView.setOnClickListener(new ImageOnClickListener(attachmentsImg));
			}
			
		}

		return headerview;
	}

	/** 图片的监听事件 */
	private class ImageOnClickListener implements View.OnClickListener {

		private ArrayList<String> imgUrl;

		public ImageOnClickListener(ArrayList<String> imgUrl) {
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClick(View v) {
			// Image ids start at 10, so the id minus 10 is the index into the list given to this
			// listener.
			System.out.println("aaa-->"+(v.getId()-10));
			imageBrower(v.getId()-10, imgUrl);
		}

	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param urls
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		// Opens ImagePagerActivity at that index with the full URL list; the fade-in transition
		// requires context to be an Activity.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by every header for the
		 * life of the process, and it only grows.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI's first completed load fades in over 500 ms; later loads of the same URI
				// show at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Time of the last avatar click in milliseconds; it is 0 until the first click.
	 */
	private long last_time;
	private TextView tv_notlike_count;
	private TextView tv_like_count;
	private ImageView iv_donotlike;
	private ImageView iv_dolike;

	private class TextCopyPasteListener implements View.OnLongClickListener {
		private TextView textView;

		@Override
		public boolean onLongClick(View v) {
			// Highlights the pressed text, then shows an OperDialog. Its onClick copies the whole
			// text to the clipboard and dismisses the dialog, and the dismissal resets the
			// background to white.
			textView = (TextView) v;
			textView.setTypeface(Typeface.MONOSPACE);
			textView.setBackgroundResource(R.color.background);
			final String text = textView.getText().toString();
			final OperDialog dialog = new OperDialog(context, 2);
			dialog.show();
			dialog.setListener(new OperDialog.OperDialogListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View view) {
					// HONEYCOMB and later use android.content.ClipboardManager and older releases
					// use the android.text one; both receive plain text.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						android.content.ClipboardManager cm = (android.content.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(text);
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(text);
					}
					dialog.dismiss();
				}

				@Override
				public void onDismiss() {
					textView.setBackgroundResource(R.color.white);
				}
			});
			// Returning true consumes the long press.
			return true;
		}

	}
}
