/*
 * Binds each post map into a recycled row with the author's name and avatar, a text snippet and
 * one inline image. Post content embeds image markers of the form [=key=]; getView splits these
 * out of the text and looks their keys up in the post's images map to choose the picture. Posts
 * marked as essence get the constructor-built drawable placed before their text through
 * Html.fromHtml. As in the paper list, an empty list is shown as one status row, and each row
 * keeps a Views holder in its tag.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class PersonQuanListAdapter extends CommonAdapter {

    /**
     * Rendered once in the constructor from a layout and shared by all rows as the inline image
     * for essence posts.
     */
    BitmapDrawable drawable;

    public PersonQuanListAdapter(Context context, ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
        super(context, data, imageLoader);

        // The layout is converted to a bitmap so it can serve as an Html image; the bounds are set
        // to the bitmap's size because the span draws the drawable at its bounds, which default to
        // zero size.
        View vs = LayoutInflater.from(context).inflate(R.layout.drawable1, null);
        Bitmap bitmap = Util.convertViewToBitmap(vs);
        drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

    }

    @Override
    public View getView(int position, View convertView) {
        if (getCount() == 1 && data.size() == 0 && position == 0) {
            return getStatusView();
        } else {
            Views views;
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mContext, R.layout.activity_quan_item1, null);
                views = new Views();
                views.tv_content_title = (TextView) convertView.findViewById(R.id.tv_content_title);
                views.nickname = (TextView) convertView.findViewById(R.id.nickname);
                views.tv_msg_number = (TextView) convertView.findViewById(R.id.tv_msg_number);
                views.prise = (TextView) convertView.findViewById(R.id.prise);
                views.iv_question_image = (ImageView) convertView.findViewById(R.id.iv_question_image);
                views.user_head = (ImageView) convertView.findViewById(R.id.user_head);

                convertView.setTag(views);
            } else {
                views = (Views) convertView.getTag();
            }
            // The default avatar is set before any load, so a recycled row does not show the
            // previous author while the new avatar loads or when the author has no images.
            views.user_head.setImageResource(R.drawable.demo_head3);
            HashMap<String, Object> quan = data.get(position);
            String content = quan.get("content").toString();

            // Splitting on the markers leaves only the text pieces; content made only of markers,
            // such as "[=a1=]", yields an empty array because Java drops trailing empty strings,
            // and that hides the title.
            final String eg = "\\[=\\w+=\\]";
            final String[] contents = content.split(eg);
            if (contents.length == 0) {
                views.tv_content_title.setVisibility(View.GONE);
            } else {
                views.tv_content_title.setVisibility(View.VISIBLE);
            }

            String bbs = "";
            views.iv_question_image.setVisibility(View.GONE);
            if (quan.containsKey("images")) {
                LinkedHashMap<String, HashMap<String, Object>> images = (LinkedHashMap<String, HashMap<String, Object>>) quan.get("images");
                // This pattern captures any text between the brackets, not just word characters.
                // The loop stops at the first key present in images; if none is present, key ends
                // as the last marker found, or stays empty, and the null check below rejects it.
                Pattern r = Pattern.compile("\\[=(.*?)=\\]");
                Matcher m = r.matcher(content);
                String key = "";
                while (m.find()) {
                    key = m.group(1);
                    if(images.containsKey(key)){
                        break;
                    }
                }
                // images may be null even though the key exists, hence the extra check.
                if (images != null && !images.isEmpty() && images.get(key) != null) {
                    //加载图片
                    if (images.get(key).containsKey("bigPhoto") || images.get(key).containsKey("smallPhoto")) {
                        // bigPhoto is preferred over smallPhoto; small_w and small_h must then be
                        // present, since they size the view through reset before loading.
                        String imageUrl = (images.get(key).containsKey("bigPhoto") ? images.get(key).get("bigPhoto") : images.get(key).get("smallPhoto")).toString();
                        int small_w = Integer.valueOf(images.get(key).get("small_w").toString());
                        int small_h = Integer.valueOf(images.get(key).get("small_h").toString());
                        views.iv_question_image.setVisibility(View.VISIBLE);
                        //设置尺寸
                        Handler_Ui.imageLLViewReset(views.iv_question_image, reset(small_w), reset(small_h), false);
                        imageLoader.displayImage(Constant.ImageUrl.question_image(3, imageUrl, 2), views.iv_question_image, App.app.options);
                    }
                }
                // With images, only the text before the first marker is shown; blank leading text
                // hides the title.
                if (contents.length != 0 && contents[0].trim().length() != 0) {
                    views.tv_content_title.setVisibility(View.VISIBLE);
                    bbs = contents[0];
                } else {
                    views.tv_content_title.setVisibility(View.GONE);
                }
            } else {
                // Without images, all markers are removed and the remaining text is joined, e.g.
                // "ab[=x=]cd" becomes "abcd".
                bbs = content.replaceAll(eg, "");
            }

            if (quan.containsKey("nickName") && quan.get("nickName").toString().length() > 0) {
                HashMap<String, Object> user = (HashMap<String, Object>) quan.get("nickName");
                views.nickname.setText(user.get("nickName").toString());
                //查看用户头像
                if (user.containsKey("images")) {
                    HashMap<String, Object> photos = (HashMap<String, Object>) user.get("images");
                    imageLoader.displayImage(Constant.ImageUrl.question_image(4, photos.get("bigPhoto").toString(), 2), views.user_head, App.app.options,
                            new AnimateFirstDisplayListener());
                } else {
                    views.user_head.setImageResource(R.drawable.demo_head3);
                }
            } else {
                views.nickname.setText("");
            }
            // 是否精华
            if (quan.get("isessence").toString().equals("1")) {
                views.tv_content_title.setVisibility(View.VISIBLE);
                String html = new StringBuilder("<img src='ding'/>&nbsp;&nbsp;").append(bbs).toString();
                CharSequence charSequence = Html.fromHtml(html, new Html.ImageGetter() {

                    @Override
                    public Drawable getDrawable(String source) {
                        return PersonQuanListAdapter.this.drawable;
                    }
                }, new Html.TagHandler() {

                    @Override
                    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                    }
                });
                views.tv_content_title.setText(charSequence);
            } else {
                // Text that is not essence is set as plain text, so markup characters show as
                // written.
                views.tv_content_title.setText(bbs);
            }
        }
        return convertView;
    }

    /**
     * Holder kept in the row tag so the child views are found only once per inflated row.
     */
    private class Views {

        public TextView tv_content_title, nickname, tv_msg_number, prise;
        public ImageView iv_question_image;
        public ImageView user_head;
    }

    @Override
    public int getCount() {
        // One placeholder row stands in for an empty list, matching the check at the top of
        // getView.
        return data.size() > 0 ? data.size() : 1;
    }

}
