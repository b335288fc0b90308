/*
 * Renders a thread as a list: row 0 is a header built by FornumHeaderView, and each later row is
 * one reply. A reply row shows the author, level badge, floor, time, text, inline images,
 * attachments and an optional quoted block. Rows are HashMaps keyed by strings such as "author",
 * "authorid", "level", "message", "attachments" and "block". The reply buttons write the target
 * into static fields of FornumActivity, set the hint of the shared EditText and toggle the soft
 * keyboard. Tapping an image opens ImagePagerActivity at that image, and long-pressing text offers
 * to copy it.
 */
package com.cyririo.template.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.moegr.gf.R;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.OperDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FornumAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private Context context;
	private List<HashMap<String, Object>> mList;
	private EditText postmessage;
	private InputMethodManager inputMethodManager;

	public FornumAdapter(Context context, List<HashMap<String, Object>> list,
			EditText postmessage) {
		this.mInflater = LayoutInflater.from(context);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.context = context;
		this.mList = list;
		// The first row's author id is taken as the thread starter; getView compares each reply's
		// authorid with it to decide whether to show the author badge.
		if (mList.size() >= 1) {
			uid = mList.get(0).get("authorid").toString();
		}
		this.postmessage = postmessage;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Field initializers run before the constructor body, so this initial value remains only when
	 * the list is empty; declaring the field below the constructor does not change that order.
	 */
	String uid = "";
	/**
	 * Badge images for levels 1 to 20; level n uses index n - 1.
	 */
	private int[] level = new int[] { R.mipmap.level_1, R.mipmap.level_2, R.mipmap.level_3,
			R.mipmap.level_4, R.mipmap.level_5, R.mipmap.level_6, R.mipmap.level_7, R.mipmap.level_8,
			R.mipmap.level_9, R.mipmap.level_10, R.mipmap.level_11, R.mipmap.level_12,
			R.mipmap.level_13, R.mipmap.level_14, R.mipmap.level_15, R.mipmap.level_16,
			R.mipmap.level_17, R.mipmap.level_18, R.mipmap.level_19, R.mipmap.level_20 };

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a new row is inflated on every call, so the text and image
		// views added to a row in code never pile up on a recycled row.
		if (position == 0) {

			convertView = mInflater.inflate(R.layout.fornum_item_header, null);
			FornumHeaderView fornumHeaderView = new FornumHeaderView(context,
					convertView, mList);
			convertView = fornumHeaderView.returnHeadView();
			ImageView newreply = (ImageView) convertView
					.findViewById(R.id.newreply);

			newreply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					postmessage.setHint("回复:"
							+ mList.get(position).get("author").toString());
					// Replying to the header sets type 0 with a blank author, message and date, so
					// nothing is quoted; noticetoUid is set to the header row's author.
					FornumActivity.replytype = 0;
					FornumActivity.replyauthor = "";
					FornumActivity.replymessage = "";
					FornumActivity.replydate = "";

                   FornumActivity.noticetoUid=mList.get(position).get("authorid").toString();
					// toggleSoftInput shows the keyboard if it is hidden, or hides it if it is
					// already shown.
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

		} else  if (position>0){
			convertView = mInflater.inflate(R.layout.fornum_item, null);

			LinearLayout layout_content_d = (LinearLayout) convertView
					.findViewById(R.id.layout_content_d);
			ImageView btn_reply = (ImageView) convertView
					.findViewById(R.id.btn_reply);
			ImageView btn_mnu_d = (ImageView) convertView
					.findViewById(R.id.btn_mnu_d);
			SimpleDraweeView avatar_d = (SimpleDraweeView) convertView
					.findViewById(R.id.avatar_d);
			ImageView ico_author_d = (ImageView) convertView
					.findViewById(R.id.ico_author_d);
			ImageView ico_author_level = (ImageView) convertView
					.findViewById(R.id.ico_author_level);
			if (mList.get(position).get("authorid").toString().equals(uid)) {
				ico_author_d.setVisibility(View.VISIBLE);
			} else {
				ico_author_d.setVisibility(View.GONE);
			}
			int levelindex = Integer.parseInt(mList.get(position).get("level")
					.toString());
			// Levels above 20 are clamped to the last badge, 0 hides the badge, and 1 to 20 index
			// directly. For example, 25 shows level_20, and 5 shows level[4], which is level_5.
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

			CustomFontTextView tv_author_d = (CustomFontTextView) convertView
					.findViewById(R.id.tv_author_d);
			CustomFontTextView tv_position_d = (CustomFontTextView) convertView
					.findViewById(R.id.tv_position_d);
			CustomFontTextView tv_last_reply_time_d = (CustomFontTextView) convertView
					.findViewById(R.id.tv_last_reply_time_d);

			avatar_d.setImageURI(Uri.parse(mList.get(position)
					.get("avatarUrl").toString()));
			avatar_d.setOnClickListener(new BaseViewOnClickListener() {

				@Override
				public void onClickOnce(View v) {
					Intent intent = new Intent();
					intent.putExtra("uid", mList.get(position).get("authorid")
							.toString());
					intent.putExtra("avtUrl", mList.get(position)
							.get("avatarUrl").toString());
					intent.putExtra("username", mList.get(position)
							.get("author").toString());
					intent.setClass(context, PersonalInfoActivity.class);
					context.startActivity(intent);
				}
			});

			tv_author_d
					.setText(mList.get(position).get("author").toString());
			// Floor label; for example, floor 3 gives 第3楼.
			tv_position_d.setText("第" + mList.get(position).get("floor").toString() + "楼");
			tv_last_reply_time_d.setText(mList.get(position).get("dateline").toString());

			List<Map<String, String>> list;
			int childsize = 0;
			list = (ArrayList<Map<String, String>>) mList.get(position).get(
					"message");
			for (int i = 0; i < list.size(); i++) {
				// Only parts whose msgType is "0" are text. Each becomes its own view, in message
				// order, with web URLs turned into links and a long-press copy menu.
				if (list.get(i).get("msgType").equals("0")) {
					CustomFontTextView mCustomFontTextView = new CustomFontTextView(
							context);

					mCustomFontTextView.setId(i);
					mCustomFontTextView.setAutoLinkMask(Linkify.WEB_URLS);

					mCustomFontTextView.setText(list.get(i).get("msg"));
					mCustomFontTextView
							.setOnLongClickListener(new TextCopyPasteListener());
					layout_content_d.addView(mCustomFontTextView);
				}
			}
			int num = 0;
			ArrayList<String> imgUrls = new ArrayList<String>();
				childsize = list.size();
			// at most three inline images are shown
			for (int k = 0; k < childsize; k++) {
				// Image parts are the non-text ones, skipping those with imgType "3".
				if (!list.get(k).get("msgType").equals("0")
						&& !list.get(k).get("imgType").equals("3")) {

					ImageView image = new ImageView(context);
					// The view is added before its layout params are read, because
					// LinearLayout.addView gives it default params; before that, getLayoutParams
					// returns null.
					layout_content_d.addView(image);
					// num is both this image's id and its index in imgUrls, which
					// ImageOnClickListener passes to the pager as the start index.
					image.setId(num);
					ViewGroup.LayoutParams para = image.getLayoutParams();
					para.height = MyApplication.getHeight() / 5;
					image.setLayoutParams(para);
					image.setPadding(0, 10, 0, 0);
					UILUtils.displayImage(list.get(k).get("msg"), image);
					imgUrls.add(list.get(k).get("msg"));
					// Every listener on this row holds the same imgUrls list, which keeps growing,
					// so each tap opens the pager over all the inline images of the row.
					image.setOnClickListener(new ImageOnClickListener(imgUrls));
					num++;
				}
				// The check comes after the increment, so the loop stops as soon as num reaches 3.
				if (num > 2) {
					break;
				}

			}

			List<Map<String, String>> attachmentsList = (ArrayList<Map<String, String>>) mList
					.get(position).get("attachments");
			ArrayList<String> attachmentsImg = new ArrayList<String>();
			// All attachments are shown. Their ids and URL list are built the same way as for
			// inline images but kept separate, so their pager holds attachments only.
			for (int h = 0; h < attachmentsList.size(); h++) {
				ImageView mImageView = new ImageView(context);
				layout_content_d.addView(mImageView);
				mImageView.setId(h);
				ViewGroup.LayoutParams para = mImageView.getLayoutParams();
				para.height = MyApplication.getHeight() / 5;
				mImageView.setLayoutParams(para);
				mImageView.setPadding(0, 10, 0, 0);
				UILUtils.displayImage(attachmentsList.get(h).get("url"),
						mImageView);
				attachmentsImg.add(attachmentsList.get(h).get("url"));
				mImageView.setOnClickListener(new ImageOnClickListener(
						attachmentsImg));
			}

			LinearLayout layout_reply_d = (LinearLayout) convertView
					.findViewById(R.id.layout_reply_d);
			CustomFontTextView replytext = (CustomFontTextView) convertView
					.findViewById(R.id.replytext);
			List<Map<String, String>> block;
			block = (ArrayList<Map<String, String>>) mList.get(position).get(
					"block");
			// A reply without a quoted block hides the quote area. Otherwise the last text part of
			// the block wins, since each setText overwrites the previous one.
			if (block.size() <= 0) {
				layout_reply_d.setVisibility(View.GONE);
			} else {
				layout_reply_d.setVisibility(View.VISIBLE);
				for (int k = 0; k < block.size(); k++) {
					if (block.get(k).get("msgType").equals("0")) {
						replytext.setText(block.get(k).get("msg"));
					}
				}
			}

			btn_reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					postmessage.setHint("回复:"
							+ mList.get(position).get("author").toString());
					// Type 1 marks a quoted reply: the quoted author, the date and the row's text
					// parts joined without separators go into FornumActivity's static fields.
					FornumActivity.replytype = 1;
					FornumActivity.replyauthor = mList.get(position)
							.get("author").toString();
					FornumActivity.replydate = mList.get(position)
							.get("dateline").toString();


					List<Map<String, String>> msg;

					msg = (ArrayList<Map<String, String>>) mList.get(position)
							.get("message");
					// For example, text parts "Hi" and " all" with an image between them give "Hi
					// all".
					String msgStr = "";
					for (int i = 0; i < msg.size(); i++) {
						if (msg.get(i).get("msgType").equals("0")) {
							msgStr += msg.get(i).get("msg");

						}
					}
					FornumActivity.replymessage = msgStr;
					FornumActivity.noticetoUid=mList.get(position).get("authorid").toString();
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					System.out.println("reply-->" + position);
				}
			});
			btn_mnu_d.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// OperDialog mode 1 is used here. The only button it handles is btn_accuse,
					// which shows a toast reading "report succeeded" and closes the dialog.
					final OperDialog dialog = new OperDialog(context, 1);

					dialog.setListener(new OperDialog.OperDialogListener() {

						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.btn_accuse:

								Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT)
										.show();
								dialog.dismiss();
								break;
							}
						}

						@Override
						public void onDismiss() {

						}
					});

					dialog.show();
				}
			});
		}


		return convertView;
	}

	/**
	 * Long-press handler for text parts. It highlights the pressed view and opens OperDialog mode
	 * 2. On the dialog's button click it copies the text, and on dismissal it restores a white
	 * background.
	 */
	private class TextCopyPasteListener implements View.OnLongClickListener {
		private CustomFontTextView textView;

		@Override
		public boolean onLongClick(View v) {

			// Each text view gets its own listener instance, so this field refers to the view that
			// was long-pressed.
			textView = (CustomFontTextView) v;
			textView.setBackgroundResource(R.color.background);
			final String text = textView.getText().toString();
			final OperDialog dialog = new OperDialog(context, 2);
			dialog.show();

			dialog.setListener(new OperDialog.OperDialogListener() {
				@Override
				public void onClick(View view) {

					// Below Honeycomb only the older android.text.ClipboardManager exists, so the
					// service is cast to that type there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// 获得剪贴板对象
						ClipboardManager cm = (ClipboardManager) context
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

			// Returning true consumes the long press, so no click follows it.
			return true;
		}

	}

	/**
	 * Opens the pager over its URL list, starting at the tapped view's id, which the row setup
	 * sets to that view's index in the list.
	 */
	private class ImageOnClickListener extends BaseViewOnClickListener {
		private ArrayList<String> imgUrl;

		public ImageOnClickListener(ArrayList<String> imgUrl) {
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClickOnce(View v) {
			imageBrower(v.getId(), imgUrl);
		}
	}

	/**
	 * context must be an Activity, since it is cast to apply the fade_in enter transition.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
	}

}
