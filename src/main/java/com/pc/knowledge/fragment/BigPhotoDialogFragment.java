/*
 * Shows one large image inside a dialog that has a single close button. The data-taking
 * constructor copies the map and type into the fragment arguments, so a dialog that the system
 * rebuilds through the empty constructor can restore them in onCreate. build inflates the layout,
 * lets addBigPhoto add and load the image, and wires the button. The button tells every registered
 * positive listener before it dismisses the dialog.
 */
package com.pc.knowledge.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.dialogs.core.BaseDialogFragment;
import com.pc.knowledge.dialogs.fragment.SimpleDialogFragment;
import com.pc.knowledge.dialogs.iface.IPositiveButtonDialogListener;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;

public class BigPhotoDialogFragment extends SimpleDialogFragment {

	/**
	 * Must hold "bigPhoto", "big_w" and "big_h"; a missing key gives a NullPointerException in
	 * addBigPhoto, and a width or height that is not an integer string gives a
	 * NumberFormatException.
	 */
	public HashMap<String, Object> data;
	public static String TAG = "morgan";
	/**
	 * Passed unchanged as the first argument of the image URL builder.
	 */
	public int type = 0;

	/**
	 * 系统重建对话框（旋转屏幕、恢复进程）时用的空构造，数据源在onCreate中从参数取回
	 */
	public BigPhotoDialogFragment() {
	}

	public BigPhotoDialogFragment(HashMap<String, Object> data, int type) {
		this.data = data;
		this.type = type;
		Bundle args = new Bundle();
		// The map goes in with putSerializable, so its values must also be serializable when the
		// fragment state is saved.
		args.putSerializable("data", data);
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields are null here only after the system has recreated the dialog through the
		// empty constructor; the arguments survive that, the fields do not.
		if (data == null) {
			data = (HashMap<String, Object>) getArguments().getSerializable("data");
			type = getArguments().getInt("type");
		}
	}

	public static void show(HashMap<String, Object> data, int type, FragmentActivity activity) {
		new BigPhotoDialogFragment(data, type).show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.big_photo_dialog, null);
		LinearLayout second_content = (LinearLayout) view.findViewById(R.id.second_content);
		addBigPhoto(second_content, data);
		builder.setView(view);
		builder.setPositiveButton("关闭", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each listener receives mRequestCode before the dialog closes.
				for (IPositiveButtonDialogListener listener : getPositiveButtonDialogListeners()) {
					listener.onPositiveButtonClicked(mRequestCode);
				}
				BigPhotoDialogFragment.this.dismiss();
			}
		});
		return builder;
	}

	/**
	 * 添加大图
	 */
	protected void addBigPhoto(LinearLayout second_content, HashMap<String, Object> data) {
		String image = data.get("bigPhoto").toString();
		int image_w = Integer.valueOf(data.get("big_w").toString());
		int image_h = Integer.valueOf(data.get("big_h").toString());
		ImageView iv_home_item_images = new ImageView(getActivity());
		iv_home_item_images.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		iv_home_item_images.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_home_item_images.setPadding(0, 5, 0, 5);
		// The view gets its size from the given width and height before it is added, so the layout
		// is fixed before the image arrives.
		Handler_Ui.imageLLViewReset(iv_home_item_images, image_w, image_h, true);
		second_content.addView(iv_home_item_images);
		// The image loads asynchronously into the already-added view; the third URL argument, 1,
		// is passed as it stands.
		imageLoader.displayImage(Constant.ImageUrl.question_image(type, image, 1), iv_home_item_images,
				App.app.options, new AnimateFirstDisplayListener());
	}

}
