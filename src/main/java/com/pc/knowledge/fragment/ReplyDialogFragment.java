/*
 * Shows one reply in a dialog with a close button. If the reply map has a blockId other than "0",
 * a block layout replaces the content. Otherwise the content text is split on [=key=] markers, and
 * the text pieces are laid out between images taken from the "images" map. Every image URL is
 * collected in order, so tapping one opens ImagePagerActivity at that image's index. data, type
 * and isBlock are also written to the arguments, so a dialog rebuilt through the empty constructor
 * gets them back in onCreate.
 */
package com.pc.knowledge.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.util.Handler_Ui;
import com.velbetix.demo.image.ImagePagerActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.dialogs.core.BaseDialogFragment;
import com.pc.knowledge.dialogs.fragment.SimpleDialogFragment;
import com.pc.knowledge.dialogs.iface.IPositiveButtonDialogListener;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyDialogFragment extends SimpleDialogFragment {

	public static String TAG = "reply_dialog";

	private boolean isBlock = false;
	
	public HashMap<String, Object> data;// 回复数据


	/**
	 * Passed to Constant.ImageUrl.question_image when building each image URL.
	 */
	public int type = 0;// 图片地址所用的类型
	
	/**
	 * Distinct image URLs in display order; a URL's index is the start position for the image
	 * browser.
	 */
	private ArrayList<String>  urls = new ArrayList<String>();
	
	private  Context mContext;

	/**
	 * 系统重建对话框（旋转屏幕、恢复进程）时用的空构造，数据源在onCreate中从参数取回
	 */
	public ReplyDialogFragment(){
		super();
	}

	/**
	 * 构造类时要导入数据源
	 * 
	 * @param data
	 */
	public ReplyDialogFragment(HashMap<String, Object> data,int type,Context context){
		super();
		this.data = data;
		mContext = context;
		this.type = type;
		// A missing blockId or a value of "0" keeps the normal reply display.
		if(data.containsKey("blockId") && !data.get("blockId").toString().equals("0")) {
			isBlock = true;
		}
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		args.putInt("type", type);
		args.putBoolean("isBlock", isBlock);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// data is null only when the dialog was rebuilt through the empty constructor; every field
		// then comes from the arguments, and the context from the host activity.
		if(data == null) {
			data = (HashMap<String, Object>) getArguments().getSerializable("data");
			type = getArguments().getInt("type");
			isBlock = getArguments().getBoolean("isBlock");
			mContext = getActivity();
		}
	}

	  public static void show(HashMap<String, Object> data,int type,FragmentActivity activity){
	      // TAG is the fragment manager tag for the shown dialog.
	      new ReplyDialogFragment(data,type,activity).show(activity.getSupportFragmentManager(), TAG);
	  }

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.reply_view, null);

		// A blocked reply hides the content container and shows the block view instead.
		if(isBlock) {
			LinearLayout contain_ll = (LinearLayout)v.findViewById(R.id.contain_ll);
			LinearLayout block = (LinearLayout)v.findViewById(R.id.block);
			contain_ll.setVisibility(View.GONE);
			block.setVisibility(View.VISIBLE);
		} else {
			LinearLayout second_content = (LinearLayout)v.findViewById(R.id.second_content);
			TextView answer_content = (TextView)v.findViewById(R.id.answer_content);
			
			addReplay(second_content, data, data.get("content").toString(), answer_content);
		}
		
		builder.setView(v);
		
		// Each registered positive-button listener is notified with mRequestCode before the dialog
		// closes.
		builder.setPositiveButton("关闭", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (final IPositiveButtonDialogListener listener : getPositiveButtonDialogListeners()) {
                    listener.onPositiveButtonClicked(mRequestCode);
                }
				ReplyDialogFragment.this.dismiss();
			}
		});
		
		return builder;
	}
	
	/**
	 * 动态添加回复
	 * @param hashMap
	 * @param content
	 */
	protected void addReplay(LinearLayout second_content,HashMap<String, Object> hashMap,String content,TextView tv) {
		
		
		// Cleared first so repeated calls do not stack duplicate views.
		second_content.removeAllViews();

		if(hashMap.containsKey("images")) {
			HashMap<String, HashMap<String,Object>> images = (HashMap<String, HashMap<String,Object>>)hashMap.get("images");
			// The split regex matches only word-character keys, while the find regex captures any
			// key text. Keys missing from images are skipped, so keys can be shorter than the
			// marker count. Example: "a[=p1=]b[=p2=]" gives pieces ["a","b"] and keys [p1,p2]; the
			// result is text a, image p1, text b, image p2.
			String eg = "\\[=\\w+=\\]";
			String[] contents = content.split(eg);
			Pattern p = Pattern.compile("\\[=(.*?)=\\]");
			Matcher m = p.matcher(content);
			// 图片的key
			ArrayList<String> keys = new ArrayList<String>();

			while (m.find()) {
				String key = m.group(1);
				if (images.containsKey(key)) {
					keys.add(key);
				}
			}

			// String.split drops trailing empty pieces, so content made only of markers yields no
			// pieces at all.
			if (contents.length == 0) {
				tv.setVisibility(View.GONE);
				
			} else {
				tv.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < contents.length; i++) {

				String content_ = contents[i];

				if (i == 0) {

					// The first piece fills the existing text view; a blank first piece hides it.
					if (content_.trim().length() == 0) {

						tv.setVisibility(View.GONE);

					} else {
						tv.setText(content_);
					}

				} else {

					// 生成回复
					TextView rp = new TextView(getActivity());
					// Later pieces get new text views that copy tv's layout params and its pixel
					// text size.
					rp.setLayoutParams(tv.getLayoutParams());
					rp.setText(content_);
					rp.setPadding(0, 3, 0, 3);
					rp.setTextColor(getActivity()
							.getResources()
							.getColor(R.color.home_menu_title_p));
					rp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
					second_content.addView(rp);

				}
				// The i-th image follows the i-th text piece; images without a matching piece are
				// added by the next loop.
				if (i < keys.size()) {

					// Each image map must hold bigPhoto, big_w and big_h; the width and height are
					// passed to Handler_Ui.imageLLViewReset.
					String picture = images.get(keys.get(i)).get("bigPhoto")
							.toString();
					// 图片宽
					int big_w = Integer.valueOf(images.get(keys.get(i)).get(
							"big_w").toString());

					// 图片高
					int big_h = Integer.valueOf(images.get(keys.get(i)).get(
							"big_h").toString());

					// 生成图片
					ImageView view = new ImageView(getActivity());
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					view.setPadding(0, 5, 0, 5);
					// The tag holds the full URL, which showBig looks up in urls.
					view.setTag(Constant.ImageUrl.question_image(type,picture, 1));
					view.setOnClickListener(showBig);
					Handler_Ui.imageLLViewReset(view, big_w,
							big_h, true);
					second_content.addView(view);
					// Duplicates are skipped, so a repeated image opens the browser at its first
					// occurrence.
					if(!urls.contains(Constant.ImageUrl.question_image(type,picture, 1))) {
						urls.add(Constant.ImageUrl.question_image(type,picture, 1));
					}
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(type,picture, 1), view, App.app.options,
							new AnimateFirstDisplayListener());
				}
			}

			// Handles images left over after trailing empty pieces were dropped. Example:
			// "a[=p1=][=p2=]" splits to ["a"], so p2 is added here.
			for (int i = contents.length; i < keys.size(); i++) {

				String picture = images.get(keys.get(i)).get("bigPhoto")
						.toString();
				// 图片宽
				int big_w = Integer.valueOf(images.get(keys.get(i)).get("big_w")
						.toString());

				// 图片高
				int big_h = Integer.valueOf(images.get(keys.get(i)).get("big_h")
						.toString());

				// 生成图片
				ImageView view = new ImageView(getActivity());
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setPadding(0, 5, 0, 5);
				view.setTag(Constant.ImageUrl.question_image(type,picture, 1));
				view.setOnClickListener(showBig);
				Handler_Ui.imageLLViewReset(view, big_w,
						big_h, true);
				second_content.addView(view);
				if(!urls.contains(Constant.ImageUrl.question_image(type,picture, 1))) {
					urls.add(Constant.ImageUrl.question_image(type,picture, 1));
				}
				imageLoader.displayImage(
						Constant.ImageUrl.question_image(type,picture, 1), view, App.app.options,
						new AnimateFirstDisplayListener());
			}
		} else {
			// Without an images map, word-character markers are simply stripped from the text.
			tv.setText(content.replaceAll("\\[=\\w+=\\]", ""));
		}
	
	}
	
	/**
	 * 点击看大图
	 */
	View.OnClickListener showBig = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Example: with urls [u1,u2], tapping the image tagged u2 opens the browser on both
			// URLs at index 1.
			int position = urls.indexOf(v.getTag().toString());
			if (position != -1) {
				String[] images = new String[urls.size()];
				imageBrower(position, urls.toArray(images));
			}
		}
	};

	/**
	 * 看大图
	 */
	private void imageBrower(int position, String[] imageUrls) {
		// Uses the constructor's context, or the host activity after the dialog is rebuilt.
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
}
