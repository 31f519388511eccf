/*
 * Builds each row of a question's answer list from a list of answer maps, or a single status view
 * when the list is empty. Rows reuse a cached holder of child views, and every pass resets
 * visibility and icons before applying the current answer, so recycled rows don't show stale
 * state. State set beforehand through setUserId, myQuesiton and close decides the owner badge and
 * whether the select-best control can show. Row positions are stored as view tags so one shared
 * click listener can tell which answer was tapped.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.UserInfoActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.RelativeDateFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestDeatilListViewAdapter extends CommonAdapter {

	/**
	 * Shared click handler for the comment, praise, tread and select-best controls; each control's
	 * tag carries the row position it belongs to.
	 */
	private View.OnClickListener l;
	private String userId;
	private boolean myQuesiton = false, close = false;

	public QuestDeatilListViewAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader,
			View.OnClickListener l) {
		super(mContext, data, imageLoader);
		this.l = l;
		// The same handler is also stored in the inherited closeListener field.
		closeListener = l;

	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void myQuesiton(boolean mq) {
		this.myQuesiton = mq;
	}

	public void close(boolean cs) {
		this.close = cs;
	}

	@Override
	public int getCount() {
		// Never returns 0, so an empty list still yields one row, which getView turns into the
		// status view.
		return data.size() > 0 ? data.size() : 1;
	}

	@Override
	public View getView(int position, View convertView) {
		if (data.size() == 0 && position == 0) {
			return getStatusView();
		}
		View contentView = null;
		Views view = null;
		// A recycled view without a tag, such as the status view, can't supply a holder, so a
		// fresh row is inflated.
		if (convertView == null || convertView.getTag() == null) {
			contentView = View.inflate(mContext,
					R.layout.activity_question_detail_item, null);
			view = new Views();
			view.comment_line = (ImageView) contentView.findViewById(R.id.comment_line);
			view.user_head = (ImageView) contentView.findViewById(R.id.user_head);

			view.iwantcomment = (TextView) contentView.findViewById(R.id.iwantcomment);
			view.answer_floot = (TextView) contentView .findViewById(R.id.answer_floot);

			view.reply = (TextView) contentView.findViewById(R.id.reply);
			view.reply_user = (TextView) contentView.findViewById(R.id.reply_user);

			view.answer_content = (TextView) contentView .findViewById(R.id.answer_content);
			view.answer_name = (TextView) contentView .findViewById(R.id.answer_name);
			view.louzhu = (ImageView) contentView .findViewById(R.id.louzhu);
			view.praise = (TextView) contentView.findViewById(R.id.praise);
			view.tread = (TextView) contentView.findViewById(R.id.tread);

			view.praise_image = (RelativeLayout) contentView .findViewById(R.id.praise_image);
			view.tread_image = (RelativeLayout) contentView .findViewById(R.id.tread_image);
			view.select_best = (RelativeLayout) contentView.findViewById(R.id.select_best);

			view.praise_images = (ImageView) contentView .findViewById(R.id.praise_images);
			view.tread_images = (ImageView) contentView .findViewById(R.id.tread_images);
			view.best_question = (ImageView) contentView .findViewById(R.id.best_question);
			view.answer_time = (TextView) contentView.findViewById(R.id.answer_time);

			view.second_content = (LinearLayout) contentView .findViewById(R.id.second_content);
			view.block = (LinearLayout) contentView.findViewById(R.id.block);
			view.comment_ll = (LinearLayout) contentView.findViewById(R.id.comment_ll);
			contentView.setTag(view);
		} else {
			contentView = convertView;
			view = (Views) contentView.getTag();
		}
		HashMap<String, Object> answer = data.get(position);
		// The position tag lets the shared listener find this row's answer in data.
		view.comment_ll.setTag(position);
		view.comment_ll.setOnClickListener(l);

		view.answer_floot.setText(answer.get("floor").toString() + "楼");

		// The first row hides its separator line.
		if (position == 0) {
			view.comment_line.setVisibility(View.INVISIBLE);
		} else {
			view.comment_line.setVisibility(View.VISIBLE);
		}
		// Reset first, then shown only when the answer's author matches the id given to setUserId.
		view.louzhu.setVisibility(View.GONE);
		view.praise.setText(answer.get("praise").toString());
		view.tread.setText(answer.get("tread").toString());
		if (answer.get("userId").toString().equals(userId)) {
			view.louzhu.setVisibility(View.VISIBLE);
		}

		view.block.setVisibility(View.GONE);
		// Any blockId other than "0" swaps the content for the block panel; otherwise the text
		// goes through addReplay into the content views.
		if (!answer.get("blockId").toString().equals("0")) {
			view.block.setVisibility(View.VISIBLE);
			view.answer_content.setVisibility(View.GONE);
			view.second_content.setVisibility(View.GONE);
		} else {
			if (answer.containsKey("content")) {
				String content = answer.get("content").toString();
				addReplay(view.second_content, answer, content,
						view.answer_content, 0);
			}
		}

		if (answer.containsKey("nickName")) {
			// The "nickName" entry holds a nested user map, not a plain string.
			HashMap<String, Object> user = (HashMap<String, Object>) answer
					.get("nickName");
			view.answer_name.setText(user.get("nickName").toString());

			// The avatar URL is built only when "images" is itself a map; any other value falls
			// back to the default head.
			if (user.containsKey("images")
					&& user.get("images") instanceof HashMap) {
				HashMap<String, Object> photos = (HashMap<String, Object>) user
						.get("images");
				imageLoader.displayImage(Constant.ImageUrl.question_image(4,
						photos.get("bigPhoto").toString(), 2), view.user_head,
						App.app.options, new AnimateFirstDisplayListener());
			} else {
				view.user_head.setImageResource(R.drawable.demo_head3);
			}

			// Only other users' avatars open their profile, with the author id passed through the
			// view tag; a null listener keeps the current user's avatar inert.
			if (!answer.get("userId").toString().equals(App.app.getSetting().getId())) {
				view.user_head.setTag(answer.get("userId").toString());
				view.user_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								UserInfoActivity.class);
						intent.putExtra("id", v.getTag().toString());
						mContext.startActivity(intent);
					}
				});
			} else {
				// a recycled row may still carry another user's listener
				view.user_head.setOnClickListener(null);
			}

			String sex = user.get("sex").toString();
			ImageView sexView = (ImageView) contentView.findViewById(R.id.sex);
			// "-1" hides the icon, "0" and "1" choose the two icons; any other value leaves the
			// icon as the recycled row had it.
			if (sex.equals("-1")) {
				sexView.setVisibility(View.GONE);
			} else if (sex.equals("0")) {
				sexView.setVisibility(View.VISIBLE);
				sexView.setBackgroundResource(R.drawable.woman);
			} else if (sex.equals("1")) {
				sexView.setVisibility(View.VISIBLE);
				sexView.setBackgroundResource(R.drawable.man);
			}
		}

		// 景佳的隐藏
		view.select_best.setVisibility(View.GONE);
		// Defaults for every row; the branches below turn these on only when the answer qualifies.
		view.praise_image.setVisibility(View.VISIBLE);
		view.tread_image.setVisibility(View.VISIBLE);
		view.reply.setVisibility(View.GONE);
		view.reply_user.setVisibility(View.GONE);
		view.answer_floot.setBackgroundColor(mContext.getResources().getColor(
				R.color.floor_grey));

		if (answer.containsKey("respondent")) {
			// A respondent answer gets the highlighted floor colour, and select-best appears only
			// for the asker's own question while it is still open.
			if (Boolean.valueOf(answer.get("respondent").toString())) {
				view.answer_floot.setBackgroundColor(mContext.getResources()
						.getColor(R.color.floor_yellow));

				// 是否未关闭
				if (myQuesiton && !close) {
					view.select_best.setVisibility(View.VISIBLE);
				}
			}
		}

		view.select_best.setTag(position);
		view.select_best.setOnClickListener(l);
		view.praise_image.setTag(position);
		view.tread_image.setTag(position);

		view.praise_image.setOnClickListener(l);
		view.tread_image.setOnClickListener(l);

		// Both vote icons start in their neutral state; "declare" 0 lights the tread icon and 1
		// the praise icon.
		view.praise_images
				.setBackgroundResource(R.drawable.praise_n);
		view.tread_images
				.setBackgroundResource(R.drawable.trample_n);

		if (answer.containsKey("declare")) {
			int declare = Integer.valueOf(answer.get("declare").toString());
			if (declare == 0) {
				view.tread_images
						.setBackgroundResource(R.drawable.trample);

			}
			if (declare == 1) {
				view.praise_images
						.setBackgroundResource(R.drawable.praise);

			}
		}

		
		view.best_question.setVisibility(View.GONE);
		// The badge shows when the key is present, whatever its value.
		if (answer.containsKey("best")) {
			view.best_question.setVisibility(View.VISIBLE);
		}
		// creatTime is in seconds; for example 1500000000 becomes 1500000000000 ms for
		// RelativeDateFormat.
		long time = Long.valueOf(answer.get("creatTime").toString()) * 1000;
		view.answer_time.setText("发布于" + RelativeDateFormat.format(time));

		if (answer.containsKey("reply")) {
			HashMap<String, Object> reply = (HashMap<String, Object>) answer
					.get("reply");
			view.reply.setVisibility(View.VISIBLE);
			view.reply_user.setVisibility(View.VISIBLE);
			// The replied-to floor gets an extra prefix when the replied-to answer is the current
			// user's.
			if (reply.get("userId").toString()
					.equals(App.app.getSetting().getId())) {
				view.reply_user.setText("我" + reply.get("floor").toString()
						+ "楼");
			} else {
				view.reply_user.setText(reply.get("floor").toString() + "楼");
			}
			// The whole reply map rides on the tag so the show listener can read it.
			view.reply_user.setTag(reply);
			view.reply_user.setOnClickListener(show);
		}

		return contentView;
	}

	/**
	 * Holder cached in the row's tag so findViewById runs only when a row is inflated.
	 */
	private class Views {
		public TextView answer_content, answer_floot, iwantcomment, answer_name,
				tv_limit_time, tv_question_title, praise, tread, answer_time,
				reply, reply_user;
		public ImageView comment_line, user_head, louzhu, best_question,
				praise_images, tread_images;
		public LinearLayout second_content, block, comment_ll;
		public RelativeLayout praise_image, tread_image, select_best;
	}

}
