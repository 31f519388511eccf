/*
 * Binds each row of a question list to a recycled item view. The first call for a view inflates
 * the layout and caches its child views in a Views holder stored as the view's tag, and later
 * calls reuse that holder. Each row reads one map from data at the given position and shows the
 * following: company name and logo, job, answer count, difficulty and result icons, relative post
 * time, author name, head and sex, title, an essence label and up to three content images. Images
 * are sized from their small width and height, given the showBig click listener, and their
 * full-size URLs are gathered in urls. getCount reports one row when data is empty, so getView can
 * return the status view instead.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.RelativeDateFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class InviteQuanListAdapter extends CommonAdapter {

    public InviteQuanListAdapter(Context context, ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
        super(context, data, imageLoader);
    }

    /**
     * Holder for the row's child views, looked up once per inflated view so that rebinding skips
     * findViewById; the sex icon is not cached here.
     */
    private class Views {
        public ImageView iv_question_image, iv_question_image2, iv_question_image3,
                company_logo, user_head, result, label;
        public TextView tv_content_title, nickname, job, company, tv_msg_number, tv_title, creat_time, prise;
        public ImageView the_difficulty;
    }

    @Override
    public View getView(final int position, View contentView) {
        // The placeholder row exists only when data is empty, because getCount then returns 1; it
        // is handled before any holder work.
        if (getCount() == 1 && data.size() == 0 && position == 0) {
            return getStatusView();
        }
        Views view;
        // A view with no tag is inflated afresh rather than cast, so only views built here are
        // reused.
        if (contentView == null || contentView.getTag() == null) {
            contentView = View.inflate(mContext, R.layout.activity_invite_quan_bbs_item, null);
            view = new Views();
            view.tv_content_title = (TextView) contentView.findViewById(R.id.tv_content_title);
            view.nickname = (TextView) contentView.findViewById(R.id.nickname);
            view.job = (TextView) contentView.findViewById(R.id.job);
            view.company = (TextView) contentView.findViewById(R.id.company);
            view.the_difficulty = (ImageView) contentView.findViewById(R.id.the_difficulty);
            view.result = (ImageView) contentView.findViewById(R.id.result);
            view.company_logo = (ImageView) contentView.findViewById(R.id.company_logo);
            view.tv_msg_number = (TextView) contentView.findViewById(R.id.tv_msg_number);
            view.tv_title = (TextView) contentView.findViewById(R.id.tv_title);
            view.creat_time = (TextView) contentView.findViewById(R.id.creat_time);
            view.label = (ImageView) contentView.findViewById(R.id.label);
            view.iv_question_image = (ImageView) contentView.findViewById(R.id.iv_question_image);
            view.iv_question_image2 = (ImageView) contentView.findViewById(R.id.iv_question_image2);
            view.iv_question_image3 = (ImageView) contentView.findViewById(R.id.iv_question_image3);
            view.user_head = (ImageView) contentView.findViewById(R.id.user_head);
            contentView.setTag(view);
        } else {
            view = (Views) contentView.getTag();
        }
        // Reset first so a recycled row never keeps the previous author's head when this entry has
        // none.
        view.user_head.setImageResource(R.drawable.demo_head3);
        HashMap<String, Object> entity = data.get(position);
        // content must be present; it is later split on image markers and may be cut before
        // display.
        String content = entity.get("content").toString();
        if (entity.containsKey("company")) {
            view.company.setVisibility(View.VISIBLE);
            // The company entry is a nested map; its name is shown, and its images map, when
            // present, supplies the logo.
            HashMap<String, Object> company = (HashMap<String, Object>) entity.get("company");
            String project = company.get("project").toString().trim();
            String name = company.get("name").toString().trim();
            view.company.setText(name);
            if (company.containsKey("images")) {
                HashMap<String, Object> imageItem = (HashMap<String, Object>) company.get("images");
                // Prefers the bigPhoto URL and falls back to smallPhoto when bigPhoto is absent.
                String url = (imageItem.containsKey("bigPhoto") ? imageItem.get("bigPhoto") : imageItem.get("smallPhoto")).toString();
                imageLoader.displayImage(Constant.ImageUrl.question_image(2, url, 2), view.company_logo, App.app.options, new AnimateFirstDisplayListener());
            } else {
                view.company_logo.setImageResource(R.drawable.logo_default);
            }
        } else {
            // Without a company, the name is hidden and the logo reset so recycled rows drop stale
            // company data.
            view.company.setVisibility(View.GONE);
            view.company_logo.setImageResource(R.drawable.logo_default);
        }

        view.tv_msg_number.setText(entity.get("answer_count").toString());
        //0易，1适中，其他难
        switch (Integer.valueOf(entity.get("difficulty").toString())) {
            // difficulty is parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException; any number other than 0 or 1, such as 2 or -1, reaches the
            // default icon.
            case 0:
                view.the_difficulty.setBackgroundResource(R.drawable.invite_easy);
                break;
            case 1:
                view.the_difficulty.setBackgroundResource(R.drawable.invite_normal);
                break;
            default:
                view.the_difficulty.setBackgroundResource(R.drawable.invite_difficulty);
        }
        //0通过，1未通过
        switch (Integer.valueOf(entity.get("result").toString())) {
            // result is parsed the same way as difficulty and must be numeric.
            case 0:
                view.result.setBackgroundResource(R.drawable.invite_ok);
                break;
            case 1:
                view.result.setBackgroundResource(R.drawable.invite_failure);
                break;
        }

        // The job name comes from the nested extra map when present, otherwise from a top-level
        // jobName, and is hidden when neither exists.
        if (entity.containsKey("extra")) {
            view.job.setVisibility(View.VISIBLE);
            HashMap<String, Object> extra = (HashMap<String, Object>) entity.get("extra");
            view.job.setText(extra.get("jobName").toString());
        } else {
            if (entity.containsKey("jobName")) {
                view.job.setVisibility(View.VISIBLE);
                view.job.setText(entity.get("jobName").toString());
            } else {
                view.job.setVisibility(View.GONE);
            }
        }


        // creatTime holds seconds; multiplying by 1000 gives the milliseconds
        // RelativeDateFormat.format takes, shown after the prefix 发布于.
        long creatime = Long.valueOf(entity.get("creatTime").toString()) * 1000;
        view.creat_time.setText("发布于" + RelativeDateFormat.format(creatime));
        //图片标识符
        String regx_images = "\\[=\\w+=\\]";
        // The pattern matches markers like [=a1=]. Splitting "Hi[=a1=]there" gives ["Hi",
        // "there"], while content made only of a marker gives an empty array because String.split
        // drops trailing empty strings.
        String[] contents = content.split(regx_images);
        // This visibility is provisional; the images branch below may change it again.
        if (contents.length == 0) {
            view.tv_content_title.setVisibility(View.GONE);
        } else {
            view.tv_content_title.setVisibility(View.VISIBLE);
        }
        // All three image views are hidden before binding so a recycled row shows only as many
        // images as this entry has.
        view.iv_question_image.setVisibility(View.GONE);
        view.iv_question_image2.setVisibility(View.GONE);
        view.iv_question_image3.setVisibility(View.GONE);
        if (entity.containsKey("images")) {
            // The images value must be a LinkedHashMap, whose key order decides which image fills
            // which slot; another map type fails the cast with ClassCastException.
            LinkedHashMap<String, Object> images = (LinkedHashMap<String, Object>) entity.get("images");

            int count = 0;
            // Only the first three entries are bound; later ones just advance count.
            for (String key : images.keySet()) {
                // big_url feeds the click tag and urls, while shown_url is what the row displays.
                String big_url = ((HashMap<String, Object>) images.get(key)).get("bigPhoto").toString();
                String shown_url = ((HashMap<String, Object>) images.get(key)).get("bigPhoto").toString();
                // A GIF bigPhoto is swapped for its smallPhoto in the row, but the click target
                // still uses the big URL.
                if (shown_url.endsWith("gif") || shown_url.endsWith("GIF")) {
                    shown_url = ((HashMap<String, Object>) images.get(key)).get("smallPhoto").toString();
                }
                int w = Integer.valueOf(((HashMap<String, Object>) images.get(key)).get("small_w").toString());
                int h = Integer.valueOf(((HashMap<String, Object>) images.get(key)).get("small_h").toString());
                // Each image is scaled to a height of 150 times the height ratio, keeping the
                // small_w to small_h aspect. With ratio 1, 300 by 100 gives view_w 150 / 100 * 300
                // = 450, and 120 by 100 gives 180.
                float target = 150 * Handler_System.getHeightRoate();

                int view_w = (int) (target / h * w);
                boolean viewBig = false;
                // Wider images are capped: with ratios of 1, the 450 case becomes 200 by 150 with
                // CENTER_CROP, while the 180 case stays 180 by 150 with FIT_XY.
                if (view_w > 200 * Handler_System.getHeightRoate()) {
                    viewBig = true;
                }
                if (count == 0) {
                    // The tag stores the full-size URL on the clicked view for showBig, and urls
                    // gathers each distinct full-size URL only once across rows and rebinds.
                    view.iv_question_image.setTag(Constant.ImageUrl.question_image(3, big_url, 1));
                    view.iv_question_image.setOnClickListener(showBig);
                    if (!urls.contains(Constant.ImageUrl.question_image(3, big_url, 1))) {
                        urls.add(Constant.ImageUrl.question_image(3, big_url, 1));
                    }
                    view.iv_question_image.setVisibility(View.VISIBLE);
                    if (viewBig) {
                        view.iv_question_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        view.iv_question_image.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    // Passes the computed width and height to resize the view before the image
                    // loads into it.
                    Handler_Ui.imageRLViewReset(view.iv_question_image, viewBig ? (int) (200 * Handler_System.getWidthRoate()) : view_w, viewBig ? (int) (150 * Handler_System.getHeightRoate()) : (int) target, false);
                    imageLoader.displayImage(Constant.ImageUrl.question_image(3, shown_url, 2), view.iv_question_image, App.app.options, new AnimateFirstDisplayListener());
                } else if (count == 1) {
                    view.iv_question_image2.setTag(Constant.ImageUrl.question_image(3, big_url, 1));
                    view.iv_question_image2.setOnClickListener(showBig);
                    if (!urls.contains(Constant.ImageUrl.question_image(3, big_url, 1))) {
                        urls.add(Constant.ImageUrl.question_image(3, big_url, 1));
                    }
                    view.iv_question_image2.setVisibility(View.VISIBLE);
                    if (viewBig) {
                        view.iv_question_image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        view.iv_question_image2.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    Handler_Ui.imageRLViewReset(view.iv_question_image2, viewBig ? (int) (200 * Handler_System.getWidthRoate()) : view_w, viewBig ? (int) (150 * Handler_System.getHeightRoate()) : (int) target, false);
                    imageLoader.displayImage(Constant.ImageUrl.question_image(3, shown_url, 2), view.iv_question_image2, App.app.options, new AnimateFirstDisplayListener());
                } else if (count == 2) {
                    view.iv_question_image3.setTag(Constant.ImageUrl.question_image(3, big_url, 1));
                    view.iv_question_image3.setOnClickListener(showBig);
                    if (!urls.contains(Constant.ImageUrl.question_image(3, big_url, 1))) {
                        urls.add(Constant.ImageUrl.question_image(3, big_url, 1));
                    }
                    view.iv_question_image3.setVisibility(View.VISIBLE);
                    if (viewBig) {
                        view.iv_question_image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        view.iv_question_image3.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    Handler_Ui.imageRLViewReset(view.iv_question_image3, viewBig ? (int) (200 * Handler_System.getWidthRoate()) : view_w, viewBig ? (int) (150 * Handler_System.getHeightRoate()) : (int) target, false);
                    imageLoader.displayImage(Constant.ImageUrl.question_image(3, shown_url, 2), view.iv_question_image3, App.app.options, new AnimateFirstDisplayListener());
                }
                count++;
            }

            // With images present, only the text before the first marker becomes the title. For
            // example, "[=a1=]Hello" splits to ["", "Hello"], so the blank leading part hides the
            // title.
            if (contents.length == 0 || contents[0].trim().length() == 0) {
                view.tv_content_title.setVisibility(View.GONE);
            } else {
                view.tv_content_title.setVisibility(View.VISIBLE);
                content = contents[0];
            }
        } else {
            // Without images, markers are simply removed, so "Hi[=a1=]there" becomes "Hithere".
            content = content.replaceAll(regx_images, "");
        }
        // nickName holds a nested author map with nickName, optional images and sex; without it
        // the name is cleared and the sex icon hidden.
        if (entity.containsKey("nickName") && entity.get("nickName").toString().length() > 0) {
            HashMap<String, Object> nickName = (HashMap<String, Object>) entity.get("nickName");
            view.nickname.setText(nickName.get("nickName").toString());
            if (nickName.containsKey("images")) {
                HashMap<String, Object> imageItem = (HashMap<String, Object>) nickName.get("images");
                // The head uses bigPhoto only, unlike the company logo, which falls back to
                // smallPhoto.
                String url = imageItem.get("bigPhoto").toString();
                imageLoader.displayImage(Constant.ImageUrl.question_image(4, url, 2), view.user_head, App.app.options, new AnimateFirstDisplayListener());
            } else {
                view.user_head.setImageResource(R.drawable.demo_head3);
            }
            String sex = nickName.get("sex").toString();
            // The sex icon is not in the holder, so it is found on each bind.
            final ImageView isex = (ImageView) contentView.findViewById(R.id.sex);
            //0女，1男,-1保密
            if (sex.equals("-1")) {
                isex.setVisibility(View.GONE);
            } else if (sex.equals("0")) {
                isex.setVisibility(View.VISIBLE);
                isex.setBackgroundResource(R.drawable.woman);
            } else if (sex.equals("1")) {
                isex.setVisibility(View.VISIBLE);
                isex.setBackgroundResource(R.drawable.man);
            }
        } else {
            view.nickname.setText("");
            contentView.findViewById(R.id.sex).setVisibility(View.GONE);
        }
        if (entity.containsKey("title")) {
            String title = entity.get("title").toString();
            view.tv_title.setText(title);
        }
        // Hidden first so a recycled row loses a previous essence mark; isessence must be present
        // in every entry.
        view.label.setVisibility(View.GONE);
        if (entity.get("isessence").toString().equals("1")) {
            view.label.setVisibility(View.VISIBLE);
            view.label.setImageResource(R.drawable.jinghua_label);
        }

        // Set last because content may have been cut to its leading text or stripped of markers
        // above.
        view.tv_content_title.setText(content);
        return contentView;
    }

    /**
     * Returns 1 for empty data so the list keeps one row for the status view; otherwise it returns
     * the entry count.
     */
    public int getCount() {
        return data.size() > 0 ? data.size() : 1;
    }
}
