/*
 * Lets the user cut one or more pieces out of the images gathered in App.app.getDrr() and returns
 * the pieces' file paths. Thumbnails in a horizontal list pick the image. A one-thread executor
 * decodes it scaled to the screen and hands it to handler, which shows it on the UI thread and
 * recycles the previous bitmap. The cut button calls changeCut to toggle crop mode. Confirming
 * saves the crop as a JPEG in the external image cache, records it in small and in
 * App.app.getKey_value(), and leaves crop mode. The right text button, or an OK result from the
 * preview screen, ends the activity with a path list.
 */
package com.pc.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.image.ImageCache;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.pc.knowledge.adapter.CropImageAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.cropper.CropImageView;
import com.pc.knowledge.cropper.CropOverlayView;
import com.pc.knowledge.image.ImageCropListActivity;
import com.pc.knowledge.photoview.PhotoView;
import com.pc.knowledge.util.BitmapCache;
import com.pc.knowledge.util.Constant;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@InjectLayer(value = R.layout.activity_crop, parent = R.id.ll_contain)
public class CropActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Static single-thread pool shared by every instance. Decodes run one at a time in click
	 * order, so messages reach handler in that order and the last clicked image is shown last.
	 */
	public static final Executor single = Executors.newFixedThreadPool(1);

	/**
	 * Bitmap now shown in crop_ImageView. Only handler replaces it, and it recycles the old one
	 * when it does.
	 */
	Bitmap bitmap;

	private class Views {
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView cut;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView cut_comfig;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView yulan;
		HListView image_list;
		CropImageView crop_ImageView;
		ToolTipRelativeLayout activity_main_tooltipRelativeLayout;
		TextView yulanshu;
		CropOverlayView CropOverlayView;
		PhotoView photoView;
	}

	@InjectAll
	Views views;

	/**
	 * All paths from every list in App.app.getDrr(), concatenated in the map's key order.
	 * Positions here match thumbnail positions.
	 */
	private ArrayList<String> files = new ArrayList<String>();
	/**
	 * Position of the image being shown. A thumbnail click on this same position starts no new
	 * decode.
	 */
	private int index = -1;
	/**
	 * True while crop mode is off. changeCut enters crop mode when it is true and then inverts it.
	 */
	private boolean canZoom = true;
	/**
	 * Paths of the pieces cut on this screen. They are the result sent back, and the files removed
	 * on back.
	 */
	private ArrayList<String> small = new ArrayList<String>();
	private int select_type = -1;
	
	private ToolTipView tipView1;
	private ToolTipView tipView2;

	/**
	 * Read from the crop extra. When true, the right text button refuses to finish with no pieces
	 * cut.
	 */
	private boolean crop = false;

	@InjectInit
	void init() {
		setTopTitle(R.string.crop_edit_title);
		hideRight();
		showRightText(R.string.selected_photo);

		// The 20-piece limit stated here is enforced in the cut_comfig branch of onClick.
		showAuthToast("图片切割总数不能超过20张哦");
		
		//初始化tip
		if (!Constant.isShowTip("photo_cut")) {
			// The tip appears after 500 ms, and only when Constant.isShowTip("photo_cut") returns
			// false. The next touch removes it through dispatchTouchEvent.
			new android.os.Handler().postDelayed(
					new Runnable() {
						public void run() {
							ToolTip toolTip = new ToolTip()
									.withTextColor(Color.WHITE)
									.withText("点击对图片切割")
									.withColor(Color.RED)
									.withShadow()
									.withAnimationType(
											ToolTip.AnimationType.NONE);
							tipView1 = views.activity_main_tooltipRelativeLayout
									.showToolTipForView(toolTip,
											views.cut);

							tipView1.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
								@Override
								public void onToolTipViewClicked(
										ToolTipView toolTipView) {
									
								}
							});
						}
					}, 500);
		}
		
		

		select_type = this.getIntent().getIntExtra("select_type", 0);
		crop = this.getIntent().getBooleanExtra("crop", false);

		for (String key : App.app.getDrr().keySet()) {
			files.addAll(App.app.getDrr().get(key));
		}

		views.image_list.setAdapter(new CropImageAdapter(this,
				files, null, imageLoader));

		views.image_list.setOnItemClickListener(thumbnailClickListener);

		views.CropOverlayView.setVisibility(View.GONE);

		//默认显示第一张图片
		index = 0;
		// Decodes the first image off the UI thread. files must not be empty, since files.get(0)
		// would throw on the worker thread.
		single.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the size into options and decodeFile returns null; the
				// real decode follows once inSampleSize is known.
				options.inJustDecodeBounds = true;

				Bitmap newB = BitmapFactory.decodeFile(files.get(index),
						options);

				// nowPic is written on the worker thread and read on the UI thread when a cut is
				// confirmed, to map the piece back to its source image.
				nowPic = files.get(index);

				int width = Handler_System.getDisplayMetrics().get(
						"width");
				int height = Handler_System.getDisplayMetrics().get(
						"height");

				// An inSampleSize of n makes BitmapFactory decode each side at 1/n of its length,
				// so a large photo loads near screen size instead of full size.
				options.inSampleSize = BitmapCache.calculateInSampleSize(
						options, width, height);

				options.inJustDecodeBounds = false;

				newB = BitmapFactory.decodeFile(files.get(index), options);

				Message message = handler.obtainMessage();
				message.obj = newB;
				handler.sendMessage(message);
			}
		});
	}

	private String nowPic = "";

	AdapterView.OnItemClickListener thumbnailClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				it.sephiroth.android.library.widget.AdapterView<?> parent,
				View view,
				int position,
				long id) {

			// index is updated at once on the UI thread. The task uses position, not index, so a
			// later click cannot change which file this task decodes.
			if (index != position) {
				index = position;

				single.execute(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;

						nowPic = files.get(position);

						Bitmap newB = BitmapFactory.decodeFile(
								files.get(position),
								options);

						int width = Handler_System
								.getDisplayMetrics().get(
										"width");
						int height = Handler_System
								.getDisplayMetrics().get(
										"height");

						options.inSampleSize = BitmapCache
								.calculateInSampleSize(options,
										width, height);

						options.inJustDecodeBounds = false;

						newB = BitmapFactory.decodeFile(
								files.get(position),
								options);

						Message message = handler
								.obtainMessage();
						message.obj = newB;
						handler.sendMessage(message);
					}
				});
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap newB = (Bitmap) msg.obj;

			// The view gets the new bitmap before the old one is recycled, so it is never left
			// holding a recycled bitmap.
			views.crop_ImageView.setImageBitmap(newB);

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}

			bitmap = newB;

			// Relies on a decoded, non-null bitmap; its width and height go to
			// Handler_Ui.imageLLViewReset to size the view.
			Handler_Ui.imageLLViewReset(views.crop_ImageView,
					newB.getWidth(), newB.getHeight(), true);
		}
	};

	@Override
	@InjectMethod({
			// right_text is bound here; cut, yulan and cut_comfig are bound through the Views
			// annotations.
			@InjectListener(ids = { R.id.right_text }, listeners = { OnClick.class }) })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cut:
			// 切图
			changeCut();
			break;
		case R.id.yulan:
			// 预览图片
			Intent intent = new Intent(CropActivity.this,
					ImageCropListActivity.class);
			intent.putStringArrayListExtra("images", small);
			// Request code 2 is not checked in onActivityResult; only the result code decides what
			// happens.
			startActivityForResult(intent, 2);
			break;
		case R.id.cut_comfig:
			// 确定切图
			if (App.app.getKey_value().size() == 20) {
				showAuthToast("切图不能超过20张");
				break;
			}

			// This local shadows the field bitmap; the recycle below acts on the cropped result
			// returned here.
			Bitmap bitmap = views.crop_ImageView.getCroppedImage();

			File dir = new File(ImageCache.getExternalCacheDir(this)
					.getPath() + "/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				// 保存裁剪好的图片
				File small_file = new File(dir, System.currentTimeMillis()
						+ ".jpg");
				FileOutputStream out = new FileOutputStream(small_file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
				out.flush();
				out.close();
				bitmap.recycle();

				// Pieces of 1024 bytes or less are deleted and not counted. The break skips
				// changeCut, so crop mode stays on for another try.
				if (small_file.length() <= 1024) {
					Toast.makeText(CropActivity.this, "切割的文件不允许小于1KB", Toast.LENGTH_SHORT).show();
					small_file.delete();
					break;
				}

				// 添加到小图集合，用于传递回上一个页面
				App.app.getKey_value().put(small_file.getPath(), nowPic);
				small.add(small_file.getPath());
				// The counter shows the size of the shared key_value map, not small.size().
				views.yulanshu.setText("(" + App.app.getKey_value().size() + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}

			changeCut();

			break;
		case R.id.right_text:
			// 确定
			
			if (crop){
				// With crop off, the activity may finish with an empty list.
				if (small.size() == 0) {
					showAuthToast("当前选择图片必须裁剪以后才能使用");
					break;
				}
			}

			
			// 传递图片
			Intent result = new Intent();
			result.putStringArrayListExtra("images", small);
			setResult(Activity.RESULT_OK, result);
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles crop mode. Entering shows the overlay and the confirm button; leaving hides them
	 * and, once at least one piece exists, reveals the preview button and its counter. PhotoView
	 * zoom is turned off while cropping and back on afterwards.
	 */
	private void changeCut() {
		if (canZoom) {
			views.cut_comfig.setVisibility(View.VISIBLE);
			views.CropOverlayView.setVisibility(View.VISIBLE);
			views.cut.setText(R.string.cancel_cut);
		} else {
			
			if (small.size() > 0){
				// The preview tip follows the same 500 ms delay and isShowTip rule as the cut tip
				// in init.
				if (!Constant.isShowTip("photo_yulan")) {
					new android.os.Handler().postDelayed(
							new Runnable() {
								public void run() {
									ToolTip toolTip = new ToolTip()
											.withTextColor(Color.WHITE)
											.withText("查看切割好的图片")
											.withColor(Color.RED)
											.withShadow()
											.withAnimationType(
													ToolTip.AnimationType.NONE);
									tipView2 = views.activity_main_tooltipRelativeLayout
											.showToolTipForView(toolTip,
													views.yulan);

									tipView2.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
										@Override
										public void onToolTipViewClicked(
												ToolTipView toolTipView) {
											
										}
									});
								}
							}, 500);
				}
				
				views.yulanshu.setVisibility(View.VISIBLE);
				views.yulan.setVisibility(View.VISIBLE);
			}
			views.cut_comfig.setVisibility(View.GONE);
			views.CropOverlayView.setVisibility(View.GONE);
			views.cut.setText(R.string.crop_cut);
		}

		views.photoView.setZoomable(!canZoom);
		// Same as canZoom = !canZoom.
		canZoom = !canZoom ? true : false;

		// When both x and y extras are present, they lock the crop box to that ratio on every
		// toggle; for example, x 1 and y 1 give a square.
		if (this.getIntent().hasExtra("x")
				&& this.getIntent().hasExtra("y")) {
			int x = this.getIntent().getIntExtra("x", 1);
			int y = this.getIntent().getIntExtra("y", 1);
			views.crop_ImageView.setAspectRatio(x, y);
			views.crop_ImageView.setFixedAspectRatio(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Its images list, or a cancel when that list is absent, is
		// passed straight back to this activity's caller.
		switch (resultCode) {
		case RESULT_OK:
			// 预览返回数据
			ArrayList<String> images = data.getStringArrayListExtra("images");

			Intent intent = new Intent();

			if (images != null) {
				intent.putStringArrayListExtra("images", images);
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}

			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 点击返回按钮，删除已切割的图片
		for (String path : small) {

			File file = new File(path);
			if (file.exists()) {
				// deleteOnExit only schedules removal for when the VM ends, so the files stay on
				// disk until then.
				file.deleteOnExit();
			}
		}

		setResult(Activity.RESULT_CANCELED);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 清空集合
		App.app.clearCutNumber();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Any touch anywhere first removes a visible tip and then dispatches normally, so tips
		// last only until the next touch.
		if (tipView1 != null) {
			tipView1.remove();
			tipView1 = null;
		}
		
		if (tipView2 != null) {
			tipView2.remove();
			tipView2 = null;
		}
		return super.dispatchTouchEvent(ev);
	}
}
