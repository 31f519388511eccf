/*
 * Binds each paper record, held as a map, into a recycled list row that shows its description,
 * essence marker, buy count, company, job tag, author, post time, star rating, price and one
 * preview image. getCount reports one row when the data list is empty, and getView answers that
 * row with the status view from CommonAdapter instead of a paper row. Each row it builds stores a
 * Views holder in its tag, so later binds reuse the child views already found. Because rows are
 * recycled, getView resets visibility and text on each bind rather than assuming a fresh layout.
 */
package com.pc.knowledge.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.RelativeDateFormat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页面Paper列表适配器
 *
 */
public class PaperListAdapter extends CommonAdapter {

    /**
     * Flag that starts true and is read and written by callers through isNew and setNew.
     */
    private boolean isNew = true;

    public PaperListAdapter(Context context, ArrayList<HashMap<String, Object>> data, ImageLoader imageLoader) {
        super(context, data, imageLoader);
    }

    @Override
    public View getView(int position, View convertView) {
        // Only the single placeholder row that getCount adds for an empty list reaches this
        // branch; when data is present, position indexes data directly.
        if (getCount() == 1 && data.size() == 0 && position == 0) {
            return getStatusView();
        } else {
            Views views;
            // A recycled view without a tag, such as the status view, carries no Views holder, so
            // it is replaced by a fresh inflation instead of being cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mContext, R.layout.home_paper_item2, null);
                views = new Views();
                views.title_image = (ImageView) convertView.findViewById(R.id.title_image);
                views.head = (ImageView) convertView.findViewById(R.id.head);
                views.title = (TextView) convertView.findViewById(R.id.title);
                views.paper_user = (TextView) convertView.findViewById(R.id.paper_user);
                views.project_name = (TextView) convertView.findViewById(R.id.project_name);
                views.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
                views.paper_company = (TextView) convertView.findViewById(R.id.paper_company);
                views.paper_gold = (TextView) convertView.findViewById(R.id.paper_gold);
                views.paper_job = (TextView) convertView.findViewById(R.id.paper_job);
                views.zhiding = (ImageView) convertView.findViewById(R.id.list_title_left);
                views.paper_title = (TextView) convertView.findViewById(R.id.paper_title);
                views.tv_creat_time = (TextView) convertView.findViewById(R.id.tv_creat_time);
                views.tv_buy_number = (TextView) convertView.findViewById(R.id.tv_buy_number);

                convertView.setTag(views);
            } else {
                views = (Views) convertView.getTag();
            }
            // These three views are shown only on some paths below, so they are hidden first;
            // otherwise a recycled row would keep the description, title text or image of the
            // paper it showed before.
            views.paper_title.setVisibility(View.GONE);
            views.title.setVisibility(View.GONE);
            views.title_image.setVisibility(View.GONE);
            HashMap<String, Object> paper = data.get(position);
            // The describes key must be present; an empty or all-whitespace description leaves the
            // title hidden.
            String describe = paper.get("describes").toString().trim();
            // 套题描述
            if (describe.length() != 0) {
                views.title.setVisibility(View.VISIBLE);
                views.title.setText(describe);
            }
            // 是否精华
            views.zhiding.setVisibility(View.GONE);
            // Only the exact string "1" shows the essence marker; any other value leaves it
            // hidden.
            if (paper.get("essence").toString().equals("1")) {
                views.zhiding.setVisibility(View.VISIBLE);
            }

            // Every field below, including price, buyCount, creatTime, score and scoreCount, is
            // read only when the nested items map exists; without it the row shows just the error
            // title set in the else branch.
            if (paper.containsKey("items")) {
                HashMap<String, Object> items = (HashMap<String, Object>) paper.get("items");
                String itemTitle = items.get("title").toString();
                String content = items.get("content").toString();
                String onlyphoto = items.get("onlyphoto").toString();
                String buyCount = paper.get("buyCount").toString();
                // 购买人数
                if (paper.get("price").toString().equals("0")) {
                    views.tv_buy_number.setText("无需购买");
                } else {
                    views.tv_buy_number.setText(new StringBuilder(buyCount.equals("0") ? "无" : buyCount)
                            .append("人购买").toString());
                }
                //获取企业名
                if (paper.containsKey("company")) {

                    // Both company views are made visible before the project check because a
                    // recycled row may have hidden them in the else branch below.
                    views.project_name.setVisibility(View.VISIBLE);
                    views.paper_company.setVisibility(View.VISIBLE);
                    HashMap<String, Object> companys = (HashMap<String, Object>) paper.get("company");

                    String project = companys.get("project").toString().trim();
                    if (project.length() == 0) {
                        views.project_name.setVisibility(View.GONE);
                    } else {
                        views.project_name.setText(project);
                    }


                    views.paper_company.setText(companys.get("name").toString().trim());
                } else {
                    views.project_name.setVisibility(View.GONE);
                    views.paper_company.setVisibility(View.GONE);
                }
                // 获取职位
                views.paper_job.setVisibility(View.GONE);
                // Linear scan of the job list from the app settings, comparing the string form of
                // id with jobId; the first match sets the tag colour and name and stops, and with
                // no match the tag stays hidden. Color.parseColor throws IllegalArgumentException
                // if the colour text is not one it can parse.
                for (HashMap<String, Object> job : App.app.getSetting().getJob()) {
                    if (job.get("id").toString().equals(paper.get("jobId").toString())) {
                        views.paper_job.setVisibility(View.VISIBLE);
                        views.paper_job.setBackgroundColor(Color.parseColor(job.get("color").toString()));
                        views.paper_job.setText(new StringBuilder(job.get("jobName").toString()).append("套题").toString());
                        break;
                    }
                }
                //获取用户
                if (paper.containsKey("nickName")&&paper.get("nickName").toString().length()>0) {
                    HashMap<String, Object> user = (HashMap<String, Object>) paper.get("nickName");
                    views.paper_user.setText(user.get("nickName").toString());
                    //设置性别
                    String sex = user.get("sex").toString();
                    // The sex icon is not cached in Views, so it is looked up on every bind.
                    ImageView sexs=(ImageView)convertView.findViewById(R.id.sex);
                    // Only "-1", "0" and "1" are handled; any other value leaves the icon as the
                    // recycled row last set it.
                    if(sex.equals("-1")){
                        sexs.setVisibility(View.GONE);
                    } else if(sex.equals("0")){
                        sexs.setVisibility(View.VISIBLE);
                        sexs.setBackgroundResource(R.drawable.woman);
                    }else if(sex.equals("1")){
                        sexs.setVisibility(View.VISIBLE);
                        sexs.setBackgroundResource(R.drawable.man);
                    }

                    //查看用户头像
                    if (user.containsKey("images")) {
                        HashMap<String, Object> photos = (HashMap<String, Object>) user.get("images");
                        // The avatar URL comes from Constant.ImageUrl.question_image with type 4
                        // and the user's bigPhoto.
                        imageLoader.displayImage(Constant.ImageUrl.question_image(4, photos.get("bigPhoto").toString(), 2), views.head, App.app.options,
                                new AnimateFirstDisplayListener());
                    } else {
                        views.head.setImageResource(R.drawable.demo_head3);
                    }
                } else {
                    // Without a user, the name is cleared, the sex icon is hidden and the default
                    // avatar is set, so nothing from a recycled row's previous author remains.
                    views.paper_user.setText("");
                    convertView.findViewById(R.id.sex).setVisibility(View.GONE);
                    views.head.setImageResource(R.drawable.demo_head3);
                }

                //发布时间
                long creatTime = Long.valueOf(paper.get("creatTime").toString()) * 1000L;
                views.tv_creat_time.setText("发布于" + RelativeDateFormat.format(creatTime));

                // 星星
                float rating;
                int score = Integer.valueOf(paper.get("score").toString());
                int scoreCount = Integer.valueOf(paper.get("scoreCount").toString());
                // The rating is the total score over the number of ratings, e.g. 14 over 4 gives
                // 3.5 stars; zero ratings gives 0 instead of dividing by zero, which in float
                // would yield NaN or infinity.
                if (scoreCount == 0) {
                    rating = 0f;
                } else {
                    rating = score * 1.0f / scoreCount;
                }
                views.ratingbar.setRating(rating);
                //价格
                views.paper_gold.setText(paper.get("price").toString());
                if (paper.get("price").toString().equals("0")) {
                    views.paper_gold.setText("免费");
                } else {
                    views.paper_gold.setText(new StringBuilder(paper.get("price").toString()).append("$").toString());
                }
                //图片
                ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
                if (items.containsKey("images")) {                                                      //添加图片
                    images.addAll((ArrayList<HashMap<String, Object>>) items.get("images"));
                }

                // type picks which item field names the preview image: 0 shows the item title as
                // text; 1 and 3 match the title, 2 the content, and 4 and 5 the onlyphoto value
                // against each image's imageKey; any other type shows no title or image.
                switch (Integer.valueOf(items.get("type").toString())) {
                    //文本
                    case 0:
                        views.paper_title.setMinLines(1);
                        views.paper_title.setText(itemTitle);
                        views.paper_title.setVisibility(View.VISIBLE);
                        break;
                    //标题对应图片
                    case 1:
                    case 3:
                        // Each image whose key matches starts a load into the same title_image
                        // view.
                        for (HashMap<String, Object> hashMap : images) {
                            if (itemTitle.equals(hashMap.get("imageKey").toString())) {
                                String picture = hashMap.get("bigPhoto").toString();
                                views.title_image.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(Constant.ImageUrl.question_image(1, picture, 2), views.title_image, App.app.options,
                                        new AnimateFirstDisplayListener());
                            }
                        }

                        break;
                    //内容对应图片
                    case 2:
                        for (HashMap<String, Object> hashMap : images) {
                            if (content.equals(hashMap.get("imageKey").toString())) {
                                String picture = hashMap.get("bigPhoto").toString();
                                views.title_image.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(Constant.ImageUrl.question_image(1, picture, 2), views.title_image, App.app.options,
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;
                    //仅有图片
                    case 4:
                    case 5:
                        for (HashMap<String, Object> hashMap : images) {
                            if (onlyphoto.equals(hashMap.get("imageKey").toString())) {
                                String picture = hashMap.get("bigPhoto").toString();
                                views.title_image.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(Constant.ImageUrl.question_image(1, picture, 2), views.title_image, App.app.options,
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;
                }
            } else {
                // Without an items map the row shows only the error title; the company, job, user,
                // time, rating and price views keep whatever the recycled row last held.
                views.paper_title.setText("套题错误");
                views.paper_title.setMinLines(1);
                views.paper_title.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * View holder stored in each row's tag, so getView skips the findViewById calls on reuse; the
     * sex icon is the one child looked up outside it.
     */
    private class Views {

        //首页显示
        public TextView project_name;
        public TextView paper_company;
        public TextView paper_gold;
        public TextView paper_job;
        public ImageView title_image;
        public ImageView zhiding;
        public TextView paper_title;
        public TextView title;
        public TextView paper_user;
        public ImageView head;
        public RatingBar ratingbar;
        public TextView tv_creat_time,tv_buy_number;

    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so the status view can be shown in place of papers.
        return data.size() > 0 ? data.size() : 1;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
