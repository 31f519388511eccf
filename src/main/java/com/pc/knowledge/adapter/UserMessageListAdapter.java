/*
 * Shows a user's notification messages, each a map in the base adapter's data list whose typeId
 * decides which nested maps are read and which labels are shown. getCount reports one row when the
 * list is empty, so that getView can return the base class's status view in its place. Rows reuse
 * a holder from the view tag. After the typeId switch sets the notice, type and optional status
 * text, each message row gets its creation time and a title with [=word=] placeholders removed.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pc.util.Handler_Time;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserMessageListAdapter extends CommonAdapter {

	public UserMessageListAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
		super(mContext, data, imageLoader);
	}

	/**
	 * Matches placeholders such as [=img1=] whose name is letters, digits or underscores; used to
	 * strip them from titles.
	 */
	String eg = "\\[=\\w+=\\]";

	@Override
	public View getView(int position, View convertView) {
		// When the list is empty, getCount returns 1, so position 0 gets the status view instead
		// of a message row.
		if (getCount() == 1 && data.size() == 0 && position == 0)
			return getStatusView();

		Views view;
		// Also inflates anew when the tag is null, which covers a recycled view that carries no
		// holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.user_message_item,
					null);
			view = new Views();

			view.type = (TextView) convertView.findViewById(R.id.type);
			view.time = (TextView) convertView.findViewById(R.id.time);
			view.notice = (TextView) convertView.findViewById(R.id.notice);
			view.status = (TextView) convertView.findViewById(R.id.status);
			view.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(view);
		} else {
			view = (Views) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		// Parsing the string form accepts typeId stored either as a number or as a numeric string;
		// a non-numeric value throws NumberFormatException.
		int typeId = Integer.valueOf(item.get("typeId").toString());
		String title = "";
		// Hidden by default; only types 1-3 and 8 can make it visible again.
		view.status.setVisibility(View.GONE);
		switch (typeId) {
		case 1:
		case 2:
		case 3:
			// Types 1-3 share one layout: an invitation whose sender name sits in a nested
			// nickName map under the key nickName.
			HashMap<String, Object> question = (HashMap<String, Object>) item
					.get("data");
			HashMap<String, Object> nickName = (HashMap<String, Object>) question
					.get("nickName");
			view.notice.setText(nickName.get("nickName").toString()
					+ " 邀请您回答题目");
			view.type.setText("邀请");
			// When gold and point are both non-zero, the point value is shown, because it is set
			// second.
			if (!question.get("gold").toString().equals("0")) {
				view.status.setText(question.get("gold").toString() + "$");
				view.status.setVisibility(View.VISIBLE);
			}
			if (!question.get("point").toString().equals("0")) {
				view.status.setText(question.get("point").toString() + "$");
				view.status.setVisibility(View.VISIBLE);
			}
			title = "题目：" + question.get("questionTitle");
			break;
		case 4:
			HashMap<String, Object> questionInfo = (HashMap<String, Object>) item
					.get("data");
			nickName = (HashMap<String, Object>) questionInfo.get("nickName");
			view.notice.setText("你的题目即将关闭");
			view.type.setText("警告");
			title = "题目：" + questionInfo.get("questionTitle");
			break;
		case 5:
			HashMap<String, Object> bestAnswer = (HashMap<String, Object>) item
					.get("data");
			nickName = (HashMap<String, Object>) bestAnswer.get("nickName");
			view.notice.setText("你的回复被选为最佳答案");
			view.type.setText("最佳");
			title = "回复：" + bestAnswer.get("content");
			view.status.setVisibility(View.GONE);
			break;
		case 6:
			HashMap<String, Object> answerAt = (HashMap<String, Object>) item
					.get("data");
			nickName = (HashMap<String, Object>) answerAt.get("nickName");
			view.notice.setText(nickName.get("nickName").toString()
					+ " 对你的回复进行了评论");
			view.type.setText("评论");
			title = "评论：" + answerAt.get("content");
			view.status.setVisibility(View.GONE);
			break;
		case 7:
			HashMap<String, Object> answerQuestion = (HashMap<String, Object>) item
					.get("data");
			nickName = (HashMap<String, Object>) answerQuestion.get("nickName");
			view.notice.setText(nickName.get("nickName").toString()
					+ " 对你的题目进行了回复");
			view.type.setText("答题");
			title = "回复：" + answerQuestion.get("content");
			view.status.setVisibility(View.GONE);
			// This replaces the type label set a few lines above, so these rows show this second
			// text.
			view.type.setText("回答");
			break;
		case 8:
			// Type 8 reads the paper from paper_info at the item's top level, and reads the buyer
			// from data, which holds nickName directly rather than in a nested map.
			HashMap<String, Object> paper = (HashMap<String, Object>) item
					.get("paper_info");
			HashMap<String, Object> user = (HashMap<String, Object>) item
					.get("data");
			view.notice.setText(user.get("nickName").toString() + " 购买你的套题");
			view.type.setText("出售");
			title = "套题：" + paper.get("describes");
			view.status.setText(paper.get("price").toString() + "$");
			view.status.setVisibility(View.VISIBLE);
			break;
		case 10:
			HashMap<String, Object> quanAnswerInfo = (HashMap<String, Object>) item
					.get("data");
			HashMap<String, Object> userInfo = (HashMap<String, Object>) quanAnswerInfo
					.get("nickName");
			view.notice.setText(userInfo.get("nickName").toString()
					+ " 对你的回复进行了评论");
			view.type.setText("评论");
			title = "评论：" + quanAnswerInfo.get("content");
			view.status.setVisibility(View.GONE);
			break;
		case 13:
			HashMap<String, Object> reject = (HashMap<String, Object>) item
					.get("data");
			view.notice.setText("您的题目关闭申请审核失败");
			view.type.setText("审核");
			title = "题目：" + reject.get("questionTitle");
			view.status.setVisibility(View.GONE);
			break;
		}
		// creatTime is in seconds; multiplying by 1000 gives the milliseconds Handler_Time takes,
		// so 5 becomes 5000. A typeId not listed in the switch reaches this point with an empty
		// title.
		Handler_Time time = Handler_Time.getInstance(Long.valueOf(
				item.get("creatTime").toString()) * 1000);
		view.time.setText(time.getTimestampSecond());
		// A title such as "Q: abc[=p1=]" becomes "Q: abc".
		title = title.replaceAll(eg, "");
		view.title.setText(title);
		return convertView;
	}

	@Override
	public int getCount() {
		// Never zero, so an empty list still has a slot for the status row.
		return data.size() > 0 ? data.size() : 1;
	}

	/**
	 * Adds a trailing drawable whenever splitting leaves at least one piece; content made only of
	 * placeholders splits to an empty array and gets none.
	 */
	protected void addTitle(TextView content_tv, String content) {
		final String eg = "\\[=\\w+=\\]";
		final String contents[] = content.split(eg);
		if (contents.length >= 1)
			content_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.add_photo, 0);
	}

	/**
	 * Holder kept in each row's tag so the five text views are looked up once per inflated row.
	 */
	private class Views {
		public TextView type, time, notice, status, title;
	}
}
