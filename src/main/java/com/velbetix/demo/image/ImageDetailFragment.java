/*
 * Shows one full-screen image from a URL given as the "url" argument, with pinch zoom through a
 * PhotoViewAttacher, and a tap anywhere closes the hosting activity. For URLs containing ".gif" it
 * plays the raw bytes as an animated GifDrawable. Those bytes come from the ACache under the full
 * URL when present. Otherwise they are downloaded with an AsyncHttpClient, shown with percentage
 * progress, and then cached. Any other URL goes to Universal Image Loader, which drives the
 * progress bar through `listener`. `onCreate` must run before `onCreateView`, since the latter
 * uses the URL, client and cache set there.
 */
package com.velbetix.demo.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.ACache;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
    /**
     * Read from the "url" argument in `onCreate`; may be null when no arguments were set.
     */
    private String mImageUrl;
    /**
     * Created in code and inserted at index 0 of the inflated frame, so it sits below the layout's
     * progress views.
     */
    private GifImageView mImageView = null;
    private PhotoViewAttacher mAttacher;

    private ProgressBar progressBar;
    protected ACache mCache = null;
    private ProgressPieView progressPieView;
    private AsyncHttpClient asyncHttpClient;

    /**
     * Wraps the URL in an arguments bundle so it is restored when the system re-creates the
     * fragment.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        this.asyncHttpClient = new AsyncHttpClient();
        mCache = ACache.get(App.app);
    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout v =
                (FrameLayout) inflater.inflate(R.layout.show_photo_image_detail_fragment, container, false);

        progressPieView = (ProgressPieView) v.findViewById(R.id.progressPieView);
        mImageView = new GifImageView(inflater.getContext());
        mImageView.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ll.gravity = Gravity.CENTER;
        mImageView.setLayoutParams(ll);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        v.addView(mImageView, 0);
        // The attacher adds zoom and pan to the image view; `update` must be called after each new
        // drawable so it re-measures.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        // Matches ".gif" anywhere in the lower-cased URL, including the query string.
        if (mImageUrl.toLowerCase().indexOf(".gif") != -1) {
            byte[] imageData = mCache.getAsBinary(mImageUrl);
            if (imageData != null) {
                progressPieView.setVisibility(View.GONE);
                showImage(mImageView, imageData);
            } else {
                progressPieView.setVisibility(View.VISIBLE);
                if (mImageUrl.indexOf("?") != -1) {
                    // Registers the request with App under a key in which the query part is
                    // URL-encoded. Example: "a/b.gif?x=1" becomes "a/b.gif?x%3D1"; the same key is
                    // used by `setRequests` below.
                    App.app.getRequests(mImageUrl.split("\\?")[0] + "?" + URLEncoder.encode(mImageUrl.split("\\?")[1]));
                } else {
                    App.app.getRequests(mImageUrl);
                }
                // Downloads only the part before "?", so query parameters are not sent.
                RequestHandle request = asyncHttpClient.get(mImageUrl.split("\\?")[0], new AsyncHttpResponseHandler() {
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // Percentage done. Example: 512 of 2048 bytes gives 51200 / 2048 = 25.
                        int count = (bytesWritten * 100) / totalSize;
                        progressPieView.setProgress(count);
                        progressPieView.setText(count + "" + "%");
                        if (count == 100) {
                            progressPieView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        // Caches under the full original URL, matching the lookup above, so the
                        // next view of the same URL skips the download.
                        mCache.put(mImageUrl, bytes);
                        showImage(mImageView, bytes);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        mImageView.setImageResource(R.drawable.empty_photo);
                        Toast.makeText(App.app, "图片下载错误", Toast.LENGTH_SHORT).show();
                    }
                });
                if (mImageUrl.indexOf("?") != -1) {
                    App.app.setRequests(mImageUrl.split("\\?")[0] + "?" + URLEncoder.encode(mImageUrl.split("\\?")[1]), request);
                } else {
                    App.app.setRequests(mImageUrl, request);
                }
            }
        } else {
            // Non-GIF images are fetched by the shared loader with the app-wide display options.
            ImageLoader.getInstance().displayImage(mImageUrl, mImageView, App.app.options, listener);
        }
        return v;
    }


    SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            String message = "未知的错误";
            switch (failReason.getType()) {
                case IO_ERROR:
                    message = "图片下载错误";
                    break;
                case DECODING_ERROR:
                    message = "图片无法显示";
                    break;
                case NETWORK_DENIED:
                    message = "网络有问题，无法下载";
                    break;
                case OUT_OF_MEMORY:
                    message = "图片太大无法显示";
                    break;
                case UNKNOWN:
                    message = "未知的错误";
                    break;
            }
            // A failure can arrive after the fragment has detached, so the toast is skipped when
            // there is no activity.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
            // Refreshes zoom bounds for the newly decoded bitmap.
            mAttacher.update();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Falls back to the empty-photo drawable when the bytes cannot be decoded as a GIF, and
     * refreshes the attacher in both cases.
     */
    private void showImage(GifImageView view, byte[] value) {
        try {
            GifDrawable d = new GifDrawable(value);
            view.setImageDrawable(d);
        } catch (IOException e) {
            view.setImageResource(R.drawable.empty_photo);
        }
        mAttacher.update();
    }
}
