/*
 * Feeds one list with two kinds of rows: the paper's items come first, then answer entries from
 * the inherited data list, so positions at or past items.size() are shifted back by that size.
 * Item rows are built fresh from a type code and draw their pictures through change, which sizes
 * each ImageView from the images map and the screen width in w. Answer rows reuse a tagged holder
 * to show floor, author, time and the floor replied to. When hasBuy is false, pictures shrink and
 * each item row gets a buy panel. With both lists empty, one status row is returned.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pc.knowledge.R;
import com.pc.knowledge.UserInfoActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.RelativeDateFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class PaperDeatilListViewAdapter extends CommonAdapter
{
	/**
	 * Shared listener for the buy button on item rows and the comment entry on answer rows; the
	 * comment entry carries the answer's data index as its tag.
	 */
	private View.OnClickListener l;
	/**
	 * Picture metadata keyed by names stored in item fields. Each value needs bigPhoto, big_w and
	 * big_h for change.
	 */
	private HashMap<String, Object> images;
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * Defaults to true, so pictures show at full height until the caller sets it otherwise.
	 */
	private boolean hasBuy = true;
	/**
	 * Compared with each answer's userId to show the author marker; while it is null no marker
	 * shows.
	 */
	private String userId;
	/**
	 * Screen width in pixels, read once at construction and used by change to choose a scale band.
	 */
	private int w;

	public PaperDeatilListViewAdapter(Context context,
			ArrayList<HashMap<String, Object>> data,
			ArrayList<HashMap<String, Object>> items,
			HashMap<String, Object> images, ImageLoader imageLoader,
			View.OnClickListener l)
	{
		super(context, data, imageLoader);
		this.l = l;
		this.items = items;
		this.images = images;
		w = Handler_System.getDisplayMetrics().get("width");
	}

	@Override
	public int getCount()
	{
		// Items and answers share one position range, e.g. 3 items and 2 answers give 5 rows. Both
		// empty gives 1, for the status row.
		return data.size() + items.size() > 0 ? data.size() + items.size() : 1;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public boolean isHasBuy()
	{
		return hasBuy;
	}

	public int getItemSize()
	{
		return items.size();
	}

	public void setHasBuy(boolean hasBuy)
	{
		this.hasBuy = hasBuy;
	}

	@Override
	public View getView(int position, View convertView)
	{
		if (data.size() + items.size() == 0 && position == 0)
		{
			return getStatusView();
		} else
		{
			/**
			 * Items
			 * ***********************************************************************
			 */
			if (position < items.size())
			{
				// Items occupy positions 0 to items.size()-1, and each item map must hold a
				// numeric type.
				HashMap<String, Object> item = items.get(position);
				int type = Integer.valueOf(item.get("type").toString());

				/** 没有题目和回答的内容 **/
				if (type == 5)
				{
					// Type 5 is a bare picture: onlyphoto names the entry in images, and the row
					// is a full-width vertical layout built in code.
					String key = item.get("onlyphoto").toString();
					HashMap<String, Object> image = (HashMap<String, Object>) images.get(key);
					LinearLayout layout = new LinearLayout(mContext);
					layout.setBackgroundColor(Color.WHITE);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));

					ImageView view = new ImageView(mContext);
					// LinearLayout params are set explicitly because imageLLViewReset casts the
					// view's params to that class.
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					// Unbought pictures get only a third of their height (see change), so
					// CENTER_CROP shows a middle slice instead of stretching the whole image into
					// it.
					view.setScaleType(hasBuy ? ImageView.ScaleType.FIT_XY
							: ImageView.ScaleType.CENTER_CROP);
					view.setPadding(0, 5, 0, 5);
					layout.addView(view);
					change(image, view, true);

					if (!hasBuy)
					{
						View paper_buy = inflater.inflate(
								R.layout.item_paper_detail_buy, null);
						paper_buy.findViewById(R.id.buy).setOnClickListener(l);
						layout.addView(paper_buy);
					}
					return layout;
				} else
				{
					LinearLayout paper_item = (LinearLayout) inflater.inflate(
							R.layout.item_paper_confirm, null);
					ImageView line = (ImageView) paper_item
							.findViewById(R.id.line);
					ImageView item_paper_title_iv = (ImageView) paper_item
							.findViewById(R.id.item_paper_title_iv);
					TextView item_paper_title_tv = (TextView) paper_item
							.findViewById(R.id.item_paper_title_tv);
					TextView question_index = (TextView) paper_item
							.findViewById(R.id.question_index);
					ImageView item_paper_answer_iv = (ImageView) paper_item
							.findViewById(R.id.item_paper_answer_iv);
					TextView item_paper_answer_tv = (TextView) paper_item
							.findViewById(R.id.item_paper_answer_tv);
					// The question number is 1-based, e.g. position 0 shows question 1.
					question_index.setText("第" + (position + 1) + "题");
					HashMap<String, Object> image;
					// In image slots, the title or content string is a key into images rather than
					// display text. A slot is made visible only when its field is present and
					// non-blank.
					switch (type)
					{
						case 0:// 文字
							if (item.containsKey("title")
									&& item.get("title").toString().trim()
											.length() > 0)
							{
								item_paper_title_tv.setText(item.get("title")
										.toString());
								item_paper_title_tv.setVisibility(View.VISIBLE);
							}
							if (item.containsKey("content")
									&& item.get("content").toString().trim()
											.length() > 0)
							{
								item_paper_answer_tv.setText(item.get(
										"content").toString());
								item_paper_answer_tv
										.setVisibility(View.VISIBLE);
							}
							break;
						case 1:// 上内容图片，下文字
							if (item.containsKey("title")
									&& item.get("title").toString().trim()
											.length() > 0)
							{
								String key = item.get("title").toString();
								item_paper_title_iv.setVisibility(View.VISIBLE);
								image = (HashMap<String, Object>) images.get(key);
								change(image, item_paper_title_iv, false);
							}
							if (item.containsKey("content")
									&& item.get("content").toString().trim()
											.length() > 0)
							{
								item_paper_answer_tv.setText(item.get(
										"content").toString());
								item_paper_answer_tv
										.setVisibility(View.VISIBLE);
							}
							break;
						case 2:// 上文字，下回答图片
							if (item.containsKey("content")
									&& item.get("content").toString().trim()
											.length() > 0)
							{
								String key = item.get("content").toString();
								item_paper_answer_iv.setVisibility(View.VISIBLE);
								image = (HashMap<String, Object>) images.get(key);
								change(image, item_paper_answer_iv, false);
							}
							if (item.containsKey("title")
									&& item.get("title").toString().trim()
											.length() > 0)
							{
								item_paper_title_tv.setText(item.get("title")
										.toString());
								item_paper_title_tv.setVisibility(View.VISIBLE);
							}
							break;
						case 3:// 上下都是图片
							if (item.containsKey("title")
									&& item.get("title").toString().trim()
											.length() > 0)
							{
								String key = item.get("title").toString();
								item_paper_title_iv.setVisibility(View.VISIBLE);
								image = (HashMap<String, Object>) images.get(key);
								change(image, item_paper_title_iv, false);
							}
							if (item.containsKey("content")
									&& item.get("content").toString().trim()
											.length() > 0)
							{
								String key = item.get("content").toString();
								item_paper_answer_iv.setVisibility(View.VISIBLE);
								image = (HashMap<String, Object>) images.get(key);
								change(image, item_paper_answer_iv, false);
							}
							break;
						case 4:// 只有图片(长图+总结文字or大标题+图片)
							if (item.containsKey("onlyphoto")
									&& item.get("onlyphoto").toString().trim()
											.length() > 0)
							{
								String key = item.get("onlyphoto").toString();
								item_paper_title_iv.setVisibility(View.VISIBLE);
								image = (HashMap<String, Object>) images.get(key);
								change(image, item_paper_title_iv, false);
							}
							break;
						default:
							break;
					}

					// The divider is hidden only under the last item and only when bought;
					// unbought rows always keep it.
					if (position == items.size() - 1 && hasBuy)
					{
						line.setVisibility(View.INVISIBLE);
					} else
					{
						line.setVisibility(View.VISIBLE);
					}
					if (!hasBuy)
					{
						View paper_buy = inflater.inflate(
								R.layout.item_paper_detail_buy, null);
						paper_buy.findViewById(R.id.buy).setOnClickListener(l);
						paper_item.addView(paper_buy);
					}
					return paper_item;
				}
			}
			/**
			 * Items
			 * ***********************************************************************
			 */

			Views v = null;
			// Item rows are never given a Views holder here. A convertView without a tag is
			// re-inflated rather than cast.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = View.inflate(mContext,
						R.layout.activity_paper_detail_item, null);
				v = new Views();
				v.comment_line = (ImageView) convertView
						.findViewById(R.id.comment_line);
				v.iwantcomment = convertView.findViewById(R.id.iwantcomment);
				v.reply = (TextView) convertView.findViewById(R.id.reply);
				v.reply_user = (TextView) convertView
						.findViewById(R.id.reply_user);
				v.user_head = (ImageView) convertView
						.findViewById(R.id.user_head);
				v.louzhu = (ImageView) convertView.findViewById(R.id.louzhu);
				v.answer_floot = (TextView) convertView
						.findViewById(R.id.answer_floot);
				v.answer_content = (TextView) convertView
						.findViewById(R.id.answer_content);
				v.answer_name = (TextView) convertView
						.findViewById(R.id.answer_name);
				v.answer_time = (TextView) convertView
						.findViewById(R.id.answer_time);
				v.comment_contain = (LinearLayout) convertView
						.findViewById(R.id.comment_contain);
				v.second_content = (LinearLayout) convertView
						.findViewById(R.id.second_content);
				v.block = (LinearLayout) convertView.findViewById(R.id.block);
				convertView.setTag(v);
			} else
			{
				v = (Views) convertView.getTag();
			}

			// Answer rows follow the items, so the data index is position minus items.size(), e.g.
			// position 4 with 3 items reads data[1]. The same index becomes the comment entry's
			// tag.
			final HashMap<String, Object> entity = data.get(position
					- items.size());
			v.iwantcomment.setTag(position - items.size());
			v.iwantcomment.setOnClickListener(l);

			v.answer_floot.setText(entity.get("floor").toString() + "楼");
			// Reset before the check because the holder may come from a row that showed the
			// blocked state.
			v.block.setVisibility(View.GONE);
			// Any blockId other than "0" shows the block notice in place of the answer text and
			// its second content area.
			if (!entity.get("blockId").toString().equals("0"))
			{
				v.block.setVisibility(View.VISIBLE);
				v.answer_content.setVisibility(View.GONE);
				v.second_content.setVisibility(View.GONE);
			} else
			{
				if (entity.containsKey("content"))
				{
					String content = entity.get("content").toString();
					// addReplay is inherited; it receives the raw content, both content views and
					// the constant 1.
					addReplay(v.second_content, entity, content,
							v.answer_content, 1);
				}
			}

			// equals is called on the entity's value, so a null userId simply hides the marker.
			if (entity.get("userId").toString().equals(userId))
			{
				v.louzhu.setVisibility(View.VISIBLE);
			} else
			{
				v.louzhu.setVisibility(View.GONE);
			}
			if (entity.containsKey("nickName"))
			{
				// The nickName entry is a map of author fields, itself holding nickName, optional
				// images and sex.
				HashMap<String, Object> user = (HashMap<String, Object>) entity
						.get("nickName");
				v.answer_name.setText(user.get("nickName").toString());
				if (user.containsKey("images"))
				{
					HashMap<String, Object> photos = (HashMap<String, Object>) user
							.get("images");
					imageLoader.displayImage(
							Constant.ImageUrl.question_image(4,
									photos.get("bigPhoto").toString(), 2),
							v.user_head, App.app.options,
							new AnimateFirstDisplayListener());
				} else
				{
					v.user_head.setImageResource(R.drawable.demo_head3);
				}
				
				// Tapping another user's avatar opens UserInfoActivity with that user's id from
				// the tag. On the current user's row the listener is cleared, so a recycled view
				// does not keep an old one.
				if (!entity.get("userId").toString().equals(App.app.getSetting().getId())) {
					v.user_head.setTag(entity.get("userId").toString());
					v.user_head.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							Intent intent = new Intent(mContext, UserInfoActivity.class);
							intent.putExtra("id", view.getTag().toString());
							mContext.startActivity(intent);
						}
					});
				} else {
					v.user_head.setOnClickListener(null);
				}
				
				String sex = user.get("sex").toString();
				// The sex icon is looked up on every bind rather than cached in the holder.
				ImageView sexView = (ImageView) convertView.findViewById(R.id.sex);
				if (sex.equals("-1"))
				{
					sexView.setVisibility(View.GONE);
				} else if (sex.equals("0"))
				{
					sexView.setVisibility(View.VISIBLE);
					sexView.setBackgroundResource(R.drawable.woman);
				} else if (sex.equals("1"))
				{
					sexView.setVisibility(View.VISIBLE);
					sexView.setBackgroundResource(R.drawable.man);
				}
			}
			// creatTime is in seconds; multiplying by 1000 gives the milliseconds that
			// RelativeDateFormat.format receives.
			long creatTime = Long.valueOf(entity.get("creatTime").toString())
					* 1000;
			v.answer_time.setText("发布于" + RelativeDateFormat.format(creatTime));

			// Reply views and the comment container are cleared before binding, so nothing carries
			// over from a recycled row.
			v.reply.setVisibility(View.GONE);
			v.reply_user.setVisibility(View.GONE);

			v.comment_contain.removeAllViews();

			if (entity.containsKey("reply"))
			{
				HashMap<String, Object> reply = (HashMap<String, Object>) entity
						.get("reply");
				v.reply.setVisibility(View.VISIBLE);
				v.reply_user.setVisibility(View.VISIBLE);

				if (reply.get("userId").toString()
						.equals(App.app.getSetting().getId()))
				{
					// The floor label gets a 我 prefix when the replied-to answer belongs to the
					// current user, e.g. floor 3 gives 我3楼 instead of 3楼.
					v.reply_user.setText("我" + reply.get("floor").toString()
							+ "楼");
				} else
				{
					v.reply_user
							.setText(reply.get("floor").toString() + "楼");
				}

				// The reply map is stored in the tag for the inherited show listener.
				v.reply_user.setTag(reply);
				v.reply_user.setOnClickListener(show);
			}

			return convertView;
		}
	}

	/**
	 * Sizes an ImageView for a picture from images and starts loading it. The ratio of w to big_w
	 * picks a band: up to 1 gives 1, above 1 up to 2 gives 100 as a long-image marker, above 2 up
	 * to 3 gives 2, and anything else (a zero big_w gives infinity) gives 2.5. For example, w 1080
	 * and big_w 400 give 2.7, so a bought picture is laid out at 800 by twice big_h. A big_w of
	 * 720 gives 1.5, the long-image case, laid out unscaled in full mode. Unbought pictures have
	 * big_h divided by 3 and always take the unscaled path.
	 */
	private void change(HashMap<String, Object> image, ImageView view,
			final boolean full)
	{
		String picture = image.get("bigPhoto").toString();
		int bigW = Integer.valueOf(image.get("big_w").toString());
		int bigH = Integer.valueOf(image.get("big_h").toString());

		float roate = (w * 1.0f) / bigW;
		if (roate > 0 && roate <= 1)
		{
			roate = 1;
		} else if (roate > 1 && roate <= 2)
		{
			/** 长图 **/
			roate = 100;
		} else if (roate > 2 && roate <= 3)
		{
			roate = 2;
		} else
		{
			roate = 2.5f;
		}
		roate = roate == 0 ? 1 : roate;
		final float rote = roate;

		final int big_w = bigW;
		final int big_h = hasBuy ? bigH : bigH / 3;

		if (rote != 100 && hasBuy)
		{
			Handler_Ui.imageLLViewReset(view,
					(int) (big_w * rote), (int) (big_h * rote), full);
		} else
		{
			imageLLViewReset(view, big_w, big_h, true);
		}

		// Only bought pictures are tappable. The tag holds the image URL for the inherited showBig
		// listener, and the URL is added to urls once, skipping duplicates.
		if (hasBuy)
		{
			view.setTag(Constant.ImageUrl.question_image(1, picture, 1));
			view.setOnClickListener(showBig);
			if (!urls.contains(Constant.ImageUrl.question_image(1, picture, 1)))
			{
				urls.add(Constant.ImageUrl.question_image(1, picture, 1));
			}
		}

		imageLoader.displayImage(Constant.ImageUrl.question_image(1, picture, 1), view, App.app.options, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				// Sizing is applied again once the bitmap arrives; in this callback, both branches
				// use this class's imageLLViewReset.
				if (rote != 100 && hasBuy)
				{
					imageLLViewReset(view, (int) (big_w * rote), (int) (big_h * rote), full);
				} else
				{
					imageLLViewReset(view, big_w, big_h, true);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
			}
		});
	}

	/**
	 * Sets the view's LinearLayout params so a picture fits the screen; the view must already
	 * carry LinearLayout.LayoutParams or the cast fails. The usable width is the screen width less
	 * 50dp. In full mode, when that width exceeds the screen height, the height is filled and the
	 * width scaled. Otherwise the width is filled, e.g. width 1000 and a 500 by 1500 bitmap give
	 * 1000 by 3000. Outside full mode, a bitmap wider than the space shrinks to it keeping its
	 * ratio (2000 by 1000 becomes 1000 by 500), and a smaller one keeps its own size.
	 */
	public static void imageLLViewReset(View imageView, int bitmapW, int bitmapH, boolean isFull)
	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		HashMap<String, Integer> data = Handler_System.getDisplayMetrics();
		int width = data.get("width") - Handler_System.dip2px(50);
		int height = data.get("height");
		if (isFull)
		{
			if (width > height)
			{
				layoutParams.width = (int) (bitmapW * 1.0f / bitmapH * height);
				layoutParams.height = height;
			} else
			{
				layoutParams.width = width;
				layoutParams.height = (int) (bitmapH * 1.0f / bitmapW * width);
			}
		} else
		{
			if (bitmapW > width)
			{
				layoutParams.width = width;
				layoutParams.height = (int) (width * 1.0f / bitmapW * bitmapH);
			} else
			{
				layoutParams.width = bitmapW;
				layoutParams.height = bitmapH;
			}
		}
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Holder cached in an answer row's tag.
	 */
	private class Views
	{
		public ImageView comment_line;
		public LinearLayout block;
		public View iwantcomment;
		public TextView answer_floot, answer_content, answer_name, answer_time, reply, reply_user;

		public ImageView user_head, louzhu;
		public LinearLayout comment_contain, second_content;
	}

}
