/*
 * RecyclerView adapter that shows selected users with a head picture and nickname. Tapping either
 * the delete icon or the head removes that user from the users list held here, which is the same
 * list object the constructor received. It then notifies the removal and passes the clicked view
 * to itemClickListener, with the view's tag set to the index that was removed.
 */
package com.pc.knowledge.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pc.knowledge.R;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectUserAdapter extends
		RecyclerView.Adapter<SelectUserAdapter.ViewHolder> {
	private ArrayList<HashMap<String, Object>> users;

	private View.OnClickListener itemClickListener;
	private ImageLoader imageLoader;
	/**
	 * These options show user_head3 while loading, on empty URI and on failure, and reset the view
	 * first so a rebound holder shows no stale image.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
			.showImageForEmptyUri(R.drawable.user_head3)
			.showImageOnLoading(R.drawable.user_head3)
			.showImageOnFail(R.drawable.user_head3).build();

	public SelectUserAdapter(ArrayList<HashMap<String, Object>> users,
			View.OnClickListener itemClickListener, ImageLoader imageLoader) {
		this.users = users;
		this.imageLoader = imageLoader;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated without a parent.
		View view = View.inflate(parent.getContext(),
				R.layout.selected_user_item, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Final so that the click handlers can find this user's current index at click time.
		final HashMap<String, Object> user = users.get(position);
		if (user.containsKey("images")) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> images = (HashMap<String, Object>) user
					.get("images");
			imageLoader.displayImage(
					Constant.ImageUrl.question_image(4,
							images.get("bigPhoto").toString(), 2),
					holder.userHead, options,
					new AnimateFirstDisplayListener());
		} else {
			holder.userHead.setImageResource(R.drawable.user_head3);
		}
		holder.nickName.setText(user.get("nickName").toString());

		// This bind-time tag is overwritten on click, because earlier removals shift positions.
		holder.delete.setTag(position);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexOf finds the current index, e.g. a user bound at 2 is at 1 after item 0 was
				// removed.
				v.setTag(users.indexOf(user));
				users.remove(users.get(Integer.valueOf(v.getTag().toString())));
				notifyItemRemoved(Integer.valueOf(v.getTag().toString()));
				// The listener receives v with its tag set to the removed index.
				itemClickListener.onClick(v);
			}
		});
		
		holder.userHead.setTag(position);
		// Tapping the head removes the user in the same way as the delete icon.
		holder.userHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setTag(users.indexOf(user));
				users.remove(users.get(Integer.valueOf(v.getTag().toString())));
				notifyItemRemoved(Integer.valueOf(v.getTag().toString()));
				itemClickListener.onClick(v);
			}
		});
	}

	@Override
	public int getItemCount() {
		return users.size();
	}

	/**
	 * Looks up the row's child views once, when the holder is created.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView nickName;
		public ImageView userHead;
		public ImageView delete;

		public ViewHolder(View view) {
			super(view);
			nickName = (TextView) view.findViewById(R.id.nickName);
			userHead = (ImageView) view.findViewById(R.id.userHead);
			delete = (ImageView) view.findViewById(R.id.delete);
		}
	}
}
