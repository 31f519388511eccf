/*
 * Drives the photo screens under Robolectric: it writes noisy photos into the emulated public
 * storage folders, opens the picker from a question or paper form, checks the selection limits and
 * what the picker returns, runs the cutter to make cropped pieces, previews and drops pieces, and
 * shows server or cached images full screen. The helpers photo and image build the files on the
 * phone. started and back replay Android's start-for-result round trip: started takes the intent a
 * screen launched, and back delivers the launched screen's result to its opener. pages and width
 * look into the pager to see what it shows.
 */
package com.pc.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pc.knowledge.app.App;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.image.ImageCropListActivity;
import com.pc.knowledge.image.ImageGridActivity2;
import com.pc.knowledge.util.ACache;
import com.pc.knowledge.util.Constant;
import com.android.pc.util.MD5;
import com.velbetix.demo.image.ImagePagerActivity;
import com.velbetix.demo.image.ImagePagerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/** Photos: pick from the phone, pick one in a grid, cut into pieces, preview the pieces, view full screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest extends AppTest {

	/** A noisy photo (so that a cut JPEG piece is over 1 KB) in the phone's public folder `dir`. */
	static String photo(String dir, String name) throws Exception {
		// The default 200 px width is what cutter() waits for to know that the first photo is
		// shown.
		return photo(dir, name, 200, 150);
	}

	static String photo(String dir, String name, int w, int h) throws Exception {
		// name may carry a subfolder, as in "Camera/b.jpg", so the parent is created before
		// writing.
		File f = new File(Environment.getExternalStoragePublicDirectory(dir), name);
		f.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(f)) {
			// The bytes are always PNG, whatever the extension, so "b.jpg" holds a PNG image.
			os.write(image(w, h, Bitmap.CompressFormat.PNG));
		}
		return f.getPath();
	}

	static byte[] image(int w, int h, Bitmap.CompressFormat format) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Seeding with w makes the pixels repeatable, so two photos of the same width get the same
		// pixels.
		Random r = new Random(w);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 only matters for lossy formats.
		b.compress(format, 100, os);
		return os.toByteArray();
	}

	/** A small GIF file, as the server keeps an uploaded one. */
	static byte[] gif() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Built with the desktop javax.imageio rather than Android's Bitmap; the 120 px width is
		// how the GIF page is recognised later.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", os);
		return os.toByteArray();
	}

	/** The drawables that the full-screen pages show. */
	static List<android.graphics.drawable.Drawable> pages(Activity a) {
		List<android.graphics.drawable.Drawable> l = new ArrayList<>();
		// Breadth-first walk from the pager: the list grows while it is being read, so an index
		// loop is used, because an iterator would throw ConcurrentModificationException.
		List<View> views = new ArrayList<>(Arrays.asList(a.findViewById(R.id.pager)));
		for (int i = 0; i < views.size(); i++)
			if (views.get(i) instanceof GifImageView)
				l.add(((GifImageView) views.get(i)).getDrawable());
			else if (views.get(i) instanceof ViewGroup)
				for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++)
					views.add(((ViewGroup) views.get(i)).getChildAt(j));
		return l;
	}

	static int width(android.graphics.drawable.Drawable d) {
		// Returns -1 for any drawable that is not a BitmapDrawable, including null, because
		// instanceof is false on null.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	static Intent started(Activity a, Class<?> cls) {
		// Takes the next recorded start-for-result, so each call moves on to the following launch.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	/** Hands what `from` returned back to the screen that started it. */
	static Intent back(Activity from, Activity to, Intent started) {
		// Fails unless from finished with RESULT_OK. The original started intent is passed back so
		// the opener can match its request.
		assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
		Intent result = shadowOf(from).getResultIntent();
		shadowOf(to).receiveResult(started, Activity.RESULT_OK, result);
		return result;
	}

	@Test
	public void picksPhotosFromThePhoneIntoAQuestion() throws Exception {
		login();
		// b lies in DCIM/Camera, so the picker must gather photos from both folders. c.png is the
		// third photo and is left unpicked.
		String a = photo(Environment.DIRECTORY_PICTURES, "a.png"), b = photo(Environment.DIRECTORY_DCIM, "Camera/b.jpg");
		photo(Environment.DIRECTORY_PICTURES, "c.png");
		ReleaseQuestionActivity q = open(ReleaseQuestionActivity.class, new Intent());
		q.findViewById(R.id.take_image).performClick();
		Intent in = started(q, ImageBrowserActivity.class);
		ImageBrowserActivity pick = open(ImageBrowserActivity.class, in);
		AdapterView<?> grid = pick.findViewById(R.id.image_grid);
		assertEquals(3, grid.getAdapter().getCount());
		List<String> chosen = new ArrayList<>();
		// The grid order is not fixed, so c.png is skipped by its name and not by its position.
		for (int i = 0; i < 3; i++)
			if (!grid.getAdapter().getItem(i).toString().endsWith("c.png")) {
				tap(grid, i);
				chosen.add(grid.getAdapter().getItem(i).toString());
			}
		assertEquals(new java.util.HashSet<>(Arrays.asList(a, b)), new java.util.HashSet<>(chosen));
		// After two taps the label reads "完成(2/3)".
		assertEquals("完成(2/3)", ((TextView) pick.findViewById(R.id.right_text)).getText().toString());
		pick.findViewById(R.id.right_text).performClick();
		back(pick, q, in);
		String text = ((EditText) q.findViewById(R.id.question_content)).getText().toString();
		// The question text gets one [=…=] marker per photo, keyed by the MD5 of the photo's path,
		// in the order the photos were tapped.
		assertEquals("[=" + MD5.Md5(chosen.get(0)) + "=][=" + MD5.Md5(chosen.get(1)) + "=]", text);
	}

	@Test
	public void pickerKeepsToTheAllowedNumberAndSendsPiecesToTheCutter() throws Exception {
		for (int i = 0; i < 3; i++)
			photo(Environment.DIRECTORY_PICTURES, i + ".png");
		// The extras chosen here lead to a limit of two photos and to the cutter, as the asserts
		// below show.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class).putExtra("type", 2).putExtra("select_type", 1);
		ImageBrowserActivity pick = open(ImageBrowserActivity.class, in);
		pick.findViewById(R.id.right_text).performClick();
		// Pressing done with nothing picked shows a crouton, "请选择图片", instead of finishing.
		assertEquals("请选择图片", crouton(pick));
		ImageBrowserActivity one = open(ImageBrowserActivity.class, new Intent(in).putExtra("type", 1).putExtra("select_type", 2)); // a paper question's one photo
		one.findViewById(R.id.right_text).performClick();
		assertEquals("请选择图片", crouton(one));
		AdapterView<?> grid = pick.findViewById(R.id.image_grid);
		// The third tap goes over the limit of two and is refused with a crouton.
		for (int i = 0; i < 3; i++)
			tap(grid, i);
		assertEquals("最多只能选择2张图片", crouton(pick));
		pick.findViewById(R.id.right_text).performClick();
		Intent crop = started(pick, CropActivity.class);
		assertTrue(crop.getBooleanExtra("crop", false));
		// The picked paths reach CropActivity through App.app.getDrr() under "images", not in the
		// intent.
		assertEquals(2, App.app.getDrr().get("images").size());
		// Plays the cutter's answer as one piece. The picker passes that piece on and adds
		// isSmall=true and select_type=1.
		shadowOf(pick).receiveResult(crop, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList("/x/1.jpg"))));
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(Arrays.asList("/x/1.jpg"), result.getStringArrayListExtra("images"));
		assertTrue(result.getBooleanExtra("isSmall", false));
		assertEquals(1, result.getIntExtra("select_type", -1));
	}

	@Test
	public void picksOneCutPhotoForAPaperQuestion() throws Exception {
		login();
		String a = photo(Environment.DIRECTORY_PICTURES, "a.png"), b = photo(Environment.DIRECTORY_PICTURES, "b.png");
		ReleasePaperActivity paper = open(ReleasePaperActivity.class, new Intent());
		paper.findViewById(R.id.edit_include).performClick();
		// The edit dialog's small-photo entry opens the picker with select_type 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.small_photo_lay).performClick();
		Intent in = started(paper, ImageBrowserActivity.class);
		assertEquals(1, in.getIntExtra("select_type", -1));
		// the cut pieces, as the picker hands them back from the cutter
		shadowOf(paper).receiveResult(in, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(a, b)))
				.putExtra("isSmall", true).putExtra("select_type", 1));
		paper.findViewById(R.id.paper_title_photo).performClick();
		// Choosing the question small-photo entry opens a grid of the pieces that were received
		// above.
		ShadowDialog.getLatestDialog().findViewById(R.id.question_small_photo_lay).performClick();
		Intent gi = started(paper, ImageGridActivity2.class);
		ImageGridActivity2 grid = open(ImageGridActivity2.class, gi);
		AdapterView<?> list = grid.findViewById(R.id.image_grid);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 1);
		// Tapping position 1 returns b, and the paper then shows the title image in place of the
		// title input.
		assertEquals(b, back(grid, paper, gi).getStringExtra("image"));
		assertEquals(View.VISIBLE, paper.findViewById(R.id.paper_question_title_image).getVisibility());
		assertEquals(View.INVISIBLE, paper.findViewById(R.id.paper_question_title_input).getVisibility());
	}

	/** Opens the cutter on two photos and shows the second one. */
	static CropActivity cutter() throws Exception {
		// The second photo is 160x240, so its width tells it apart from the 200 px first photo.
		String a = photo(Environment.DIRECTORY_PICTURES, "a.png"), b = photo(Environment.DIRECTORY_PICTURES, "b.png", 160, 240);
		App.app.getDrr().put("images", new ArrayList<>(Arrays.asList(a, b)));
		CropActivity crop = open(CropActivity.class, new Intent().putExtra("select_type", 1).putExtra("crop", true));
		// The first child of image_list holds one thumbnail per photo.
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) crop.findViewById(R.id.image_list)).getChildAt(0);
		assertEquals(2, thumbs.getChildCount());
		ImageView shown = crop.findViewById(R.id.photoView);
		// The photo loads asynchronously, so the test waits until the shown bitmap is 200 px wide.
		assertTrue(waitFor(() -> width(shown.getDrawable()) == 200, 10000));
		thumbs.getChildAt(1).performClick();
		assertTrue(waitFor(() -> width(shown.getDrawable()) == 160, 10000));
		return crop;
	}

	@Test
	public void cutsAPhotoIntoPieces() throws Exception {
		CropActivity crop = cutter();
		// Pressing done before any cut is refused with a crouton.
		crop.findViewById(R.id.right_text).performClick();
		assertEquals("当前选择图片必须裁剪以后才能使用", crouton(crop));
		TextView cut = crop.findViewById(R.id.cut);
		// The cut button toggles cutting mode: the overlay appears and the label changes to
		// "取消切割".
		cut.performClick();
		assertEquals(View.VISIBLE, crop.findViewById(R.id.CropOverlayView).getVisibility());
		assertEquals("取消切割", cut.getText().toString());
		// Confirming makes one piece: the count reads "(1)", the preview button appears, and the
		// label returns to "切割".
		crop.findViewById(R.id.cut_comfig).performClick();
		assertEquals("(1)", ((TextView) crop.findViewById(R.id.yulanshu)).getText().toString());
		assertEquals(View.VISIBLE, crop.findViewById(R.id.yulan).getVisibility());
		assertEquals("切割", cut.getText().toString());
		crop.findViewById(R.id.right_text).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		List<String> pieces = shadowOf(crop).getResultIntent().getStringArrayListExtra("images");
		assertEquals(1, pieces.size());
		// inJustDecodeBounds reads only the size without decoding pixels. A piece of the second
		// photo must lie within its 160x240.
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(pieces.get(0), o);
		assertTrue(o.outWidth > 0 && o.outWidth <= 160 && o.outHeight <= 240);
	}

	@Test
	public void previewsThePiecesAndDropsTheUnwantedOnes() throws Exception {
		CropActivity crop = cutter();
		// Each round of cut and confirm must leave its own file, since two distinct pieces are
		// expected below.
		for (int i = 0; i < 2; i++) {
			crop.findViewById(R.id.cut).performClick();
			crop.findViewById(R.id.cut_comfig).performClick();
			waitMs(20);
		}
		crop.findViewById(R.id.yulan).performClick();
		Intent in = started(crop, ImageCropListActivity.class);
		List<String> pieces = in.getStringArrayListExtra("images");
		assertEquals(2, pieces.size());
		ImageCropListActivity list = open(ImageCropListActivity.class, in);
		// Tapping a piece drops it: its file is deleted and the title count falls to "预览(1)".
		tap(list.findViewById(R.id.image_grid), 0);
		assertEquals("预览(1)", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
		assertTrue(!new File(pieces.get(0)).exists());
		list.findViewById(R.id.right_text).performClick();
		// The survivors go back to the cutter, which then finishes with only the second piece.
		back(list, crop, in);
		assertEquals(Arrays.asList(pieces.get(1)), shadowOf(crop).getResultIntent().getStringArrayListExtra("images"));
		assertTrue(crop.isFinishing());
	}

	@Test
	public void viewsPhotosAndGifsFullScreen() throws Exception {
		// The server keeps one still photo and one GIF under the names the URLs point to.
		server.store.files.put("p1.png", image(200, 150, Bitmap.CompressFormat.PNG));
		server.store.files.put("g1.gif", gif());
		String p = Constant.ImageUrl.question_image(1, "p1.png", 1), g = Constant.ImageUrl.question_image(1, "g1.gif", 1);
		// image_index 1 opens on the GIF, which is the second of two pages, so the indicator reads
		// "2/2".
		Intent in = new Intent().putExtra("image_urls", new String[] { p, g }).putExtra("image_index", 1);
		ImagePagerActivity pager = open(ImagePagerActivity.class, in);
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
		// Both pages load asynchronously: one drawable must be a 120 px GIF and another a 200 px
		// still image.
		assertTrue(waitFor(() -> pages(pager).stream().anyMatch(d -> d instanceof GifDrawable && width(d) == 120)
				&& pages(pager).stream().anyMatch(d -> !(d instanceof GifDrawable) && width(d) == 200), 10000));
		// A downloaded GIF is kept in ACache, keyed by its URL.
		assertNotNull(ACache.get(App.app).getAsBinary(g));
	}

	@Test
	public void gifShowsFromTheCacheAndAMissingOneIsReported() throws Exception {
		String cached = Constant.ImageUrl.question_image(1, "gone.gif", 1), missing = Constant.ImageUrl.question_image(1, "none.gif", 1);
		// The GIF exists only in ACache, so it can be shown only from there.
		ACache.get(App.app).put(cached, gif()); // seen before; the server no longer has it
		// Without image_index the pager opens on the first page, so the indicator reads "1/2".
		Intent in = new Intent().putExtra("image_urls", new String[] { cached, missing });
		ImagePagerDialog pager = open(ImagePagerDialog.class, in);
		assertEquals("1/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
		assertTrue(waitFor(() -> "图片下载错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(pages(pager).stream().anyMatch(d -> d instanceof GifDrawable && width(d) == 120));
		// A failed download leaves nothing in the cache for its URL.
		assertEquals(null, ACache.get(App.app).getAsBinary(missing));
	}
}
