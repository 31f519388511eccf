/*
 * Fills one list with three kinds of pending upload records (questions, then papers, then
 * companies) laid end to end, so a position is mapped to its list by subtracting the sizes of the
 * lists before it. getView reuses row views through a holder kept in the view tag, then sets the
 * type label, status text, error icon and title for whichever list the position falls in. For
 * questions it also maps placeholder names to local files that exist, and shows the first
 * referenced image through the shared ImageLoader. getCount sums the three sizes, the same total
 * used to size the flag list in the constructor.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.entity.ReleaseQuestionEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadListAdapter extends CommonAdapter {

	private View.OnClickListener listener;
	private boolean isNew = true;
	private ArrayList<ReleaseQuestionEntity> data;
	private ArrayList<ReleasePaperEntity> papers;
	private ArrayList<ReleaseCompanyEntity> companies;
	/**
	 * Holds one flag per row across all three lists, all false; it is filled only in the
	 * constructor.
	 */
	private ArrayList<Boolean> select = new ArrayList<Boolean>();

	public UploadListAdapter(Context mContext,
			ArrayList<ReleaseQuestionEntity> data,
			ArrayList<ReleasePaperEntity> papers,
			ArrayList<ReleaseCompanyEntity> companies, View.OnClickListener listener,
			ImageLoader imageLoader) {
		// Passes null as the base data list, because this adapter reads its own three lists
		// instead.
		super(mContext, null, imageLoader);

		this.listener = listener;
		this.data = data;
		this.papers = papers;
		this.companies = companies;
		// The loop bound equals getCount(): for example, 2 questions, 1 paper and 0 companies give
		// three false flags.
		for (int i = 0; i < data.size() + papers.size() + companies.size(); i++) {
			select.add(false);
		}
	}

	@Override
	public View getView(int position, View convertView) {
		Views view;
		if (convertView == null) {
			view = new Views();
			convertView = inflater.inflate(R.layout.activity_upload_item, null);

			view.title = (TextView) convertView.findViewById(R.id.title);
			view.title_image = (ImageView) convertView
					.findViewById(R.id.title_image);
			view.status = (TextView) convertView.findViewById(R.id.status);
			view.type = (TextView) convertView.findViewById(R.id.type);
			view.err_icon = (ImageView) convertView
					.findViewById(R.id.err_icon);
			convertView.setTag(view);
		} else {
			view = (Views) convertView.getTag();
		}
		// With 2 questions and 3 papers, positions 0-1 are questions, 2-4 are papers and 5 onward
		// are companies.
		if (position < data.size()) {
			view.type.setText("题目");
			final ReleaseQuestionEntity e = data.get(position);
			// Reset first, because a recycled row may still show the icon from an earlier item.
			view.err_icon.setVisibility(View.GONE);
			if(e.getStatus() == 2){
				view.status.setText("上传中");
			}else if(e.getStatus() != 2){
				view.status.setText("上传失败");
				view.err_icon.setVisibility(View.VISIBLE);
			}
			final String content = e.getQuesitonContent();
			final String eg = "\\[=\\w+=\\]";
			// Splitting on [=word=] placeholders leaves the text before the first one in
			// contents[0], so "What is this?[=img1=]" gives the title "What is this?"; content
			// made only of placeholders splits to an empty array.
			String contents[] = content.split(eg);
			if(contents.length == 0 || contents[0].trim().length() == 0){
				view.title.setVisibility(View.GONE);
			}else{
				view.title.setVisibility(View.VISIBLE);
				view.title.setText(contents[0]);
			}
			view.title_image.setVisibility(View.GONE);
			if (e.getFiles() != null) {
				// entries are "name<path", separated by '>'
				HashMap<String, File> files = new HashMap<String, File>();
				// For example, "a<p1>b<p2" splits into "a<p1" and "b<p2", which maps a and b to
				// those paths when the files exist.
				final String[] fileName = e.getFiles().split(">");

				for (String fileEntity : fileName) {
					if (fileEntity.contains("<")) {
						final String[] parts = fileEntity.split("<");

						// Entries with more than one '<', or whose path has no file on disk, are
						// dropped.
						if (parts.length == 2 && new File(parts[1]).exists())
							files.put(parts[0], new File(parts[1]));
					}
				}

				// first [=name=] placeholder that has an existing file
				Matcher m = Pattern.compile("\\[=(.*?)=\\]")
						.matcher(content);
				// The lazy (.*?) group captures any name, not only word characters; key stays
				// empty when no placeholder names a known file, and then no image is shown.
				String key = "";
				while (m.find()) {
					key = m.group(1);
					if (files.containsKey(key))
						break;
					else
						key = "";
				}
				if (key.length() > 0) {
					view.title_image.setVisibility(View.VISIBLE);
					// The local path is given as a file URI so the loader reads it from storage.
					imageLoader.displayImage(
							"file:///" + files.get(key).getPath(),
							view.title_image, App.app.options);
				}
			}
		}
		
		if (position >= data.size() && position < data.size() + papers.size()) {
			view.type.setText("套题");
			// The paper index subtracts the question count, so with 2 questions, position 3 maps
			// to papers[1].
			final ReleasePaperEntity e = papers.get(position-data.size());
			view.err_icon.setVisibility(View.GONE);
			// Statuses other than 2, 3 and 5 set no status text here.
			if(e.getStatus() == 2){
				view.status.setText("上传中");
			}else if(e.getStatus() == 3 || e.getStatus() == 5){
				view.status.setText("上传失败");
				view.err_icon.setVisibility(View.VISIBLE);
			}
			view.title.setText(e.getDescribe());
			view.title_image.setVisibility(View.GONE);
		}
		
		if (position >= data.size() + papers.size()) {
			view.type.setText("公司");
			// The company index subtracts both earlier sizes, so 2 questions and 3 papers put
			// position 5 at companies[0].
			final ReleaseCompanyEntity e = companies.get(position-data.size()-papers.size());
			view.err_icon.setVisibility(View.GONE);
			if(e.getStatus() == 2){
				view.status.setText("上传中");
			}else if(e.getStatus() == 3 || e.getStatus() == 5){
				view.status.setText("上传失败");
				view.err_icon.setVisibility(View.VISIBLE);
			}
			view.title.setText(e.getTitle());
			view.title_image.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * The holder is stored in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private class Views {
		public LinearLayout progressBar;
		public LinearLayout detail;
		public TextView title;
		public TextView status;
		public TextView type;
		public ImageView title_image;
		public ImageView err_icon;
	}

	@Override
	public int getCount() {
		// Must match the position ranges in getView; the last company sits at this total minus
		// one.
		return data.size() + papers.size() + companies.size();
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
