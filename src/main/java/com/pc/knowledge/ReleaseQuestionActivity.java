/*
 * Builds a question draft and stores it locally: the user picks a push type, a time limit, a
 * payment currency and an extra reward, writes a title and body, and may attach images and invite
 * users. addQuestion then saves the result with Handler_SharedPreferences and closes the screen.
 * init loads the push types and resource arrays, and when an "entity" extra is passed,
 * showTemplateView refills the form from it. The fields point, gold, the must flags, isGold,
 * patternId and limitTime are written by showTemplateView and the list listener and read by
 * addQuestion, so a push type has to be chosen before the cost figures mean anything. Invited
 * users live both in the users list and as chips in hs_contain. addUser, onActivityResult and the
 * long-click listener keep the two in step.
 */
package com.pc.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Network;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.pc.util.MD5;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTip.AnimationType;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.nhaarman.supertooltips.ToolTipView.OnToolTipViewClickedListener;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleaseQuestionEntity;
import com.pc.knowledge.entity.Template;
import com.pc.knowledge.image.ImageBrowserActivity;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.WordWrapView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_release_question)
public class ReleaseQuestionActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Holds "-1" until a company is picked in CompanyActivity or restored from a draft, and is
     * written into the entity as it stands.
     */
    private String companyId = "-1";
    private String company = "";
    /**
     * Filled by the injection library; every view used below is reached through it.
     */
    @InjectAll
    Views v;
    /**
     * Values stored as the time limit; entry i must line up with entry i of the
     * question_limit_time resource array, since both are read with the same list position.
     */
    private String[] limitTimes = new String[]{"10", "20", "30", "60"};
    /**
     * True when the reward is paid in gold, false for points; addQuestion uses it to decide which
     * of gold or point it fills and which it sets to null.
     */
    private boolean isGold = false;
    private boolean isPoint = false;
    private ArrayList<Template> templates = null;
    ArrayList<HashMap<String, Object>> time = new ArrayList<HashMap<String, Object>>();
    private ToolTipView tipView1, tipView2, tipView3;
    /**
     * Draft passed in through the "entity" extra, or null for a new question; addQuestion creates
     * it when null and reuses it otherwise, so an edited draft keeps its name.
     */
    private ReleaseQuestionEntity entity;
    /**
     * Both stay null until chosen, and addQuestion refuses to save while either is null.
     */
    private String limitTime;
    private String patternId;
    /**
     * 邀请用户的对象
     */
    private ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();

    /**
     * Runs after injection. Each tooltip is posted 500 ms later and shown only when
     * Constant.isShowTip returns false for its key; after that, any touch removes it in
     * dispatchTouchEvent.
     */
    @InjectInit
    void init() {
        if (!Constant.isShowTip("question_push")) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ToolTip toolTip = new ToolTip().withTextColor(Color.WHITE).withText("是否推送给其他人").withColor(Color.RED)
                            .withShadow().withAnimationType(AnimationType.NONE);
                    tipView1 = v.activity_main_tooltipRelativeLayout.showToolTipForView(toolTip, v.type_label);
                    tipView1.setOnToolTipViewClickedListener(new OnToolTipViewClickedListener() {
                        @Override
                        public void onToolTipViewClicked(ToolTipView toolTipView) {
                        }
                    });
                }
            }, 500);
        }
        if (!Constant.isShowTip("question_limit")) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ToolTip toolTip = new ToolTip().withTextColor(Color.WHITE).withText("悬赏限制时间").withColor(Color.RED).withShadow()
                            .withAnimationType(AnimationType.NONE);
                    tipView2 = v.activity_main_tooltipRelativeLayout.showToolTipForView(toolTip, v.time_limit_label);
                    tipView2.setOnToolTipViewClickedListener(new OnToolTipViewClickedListener() {
                        @Override
                        public void onToolTipViewClicked(ToolTipView toolTipView) {
                        }
                    });
                }
            }, 500);
        }
        // The balances are parsed with Integer.valueOf, so a non-numeric setting throws
        // NumberFormatException here; they feed the affordability checks in the push-type list.
        ourPoint = Integer.valueOf(App.app.getSetting().getUserPoint());
        ourGold = Integer.valueOf(App.app.getSetting().getUserGold());
        if (getIntent().hasExtra("entity")) {
            entity = (ReleaseQuestionEntity) getIntent().getSerializableExtra("entity");
        }
        setTopTitle(R.string.release_question_title);
        setRight(R.drawable.rigth_edit);
        pattern = App.app.getSetting().getPattern();
        // Labels for the push-type list, in the same order as pattern, so one list position
        // indexes both.
        question_push_type = new String[pattern.size()];
        for (int i = 0; i < question_push_type.length; i++) {
            question_push_type[i] = pattern.get(i).get("patterName").toString();
        }
        question_limit_time = getResources().getStringArray(R.array.question_limit_time);
        question_cost = getResources().getStringArray(R.array.question_cost);
        question_pay_number = getResources().getStringArray(R.array.pay_number);
        v.question_content.addTextChangedListener(textWatcher);
        // The select flag is false for every entry in both branches, since number stays -1.
        if (entity == null) {
            int number = -1;
            for (int i = 0; i < question_limit_time.length; i++) {
                String name = question_limit_time[i];
                HashMap<String, Object> value = new HashMap<>();
                value.put("name", name);

                value.put("select", number == i);
                time.add(value);
            }
        } else {
            for (int i = 0; i < question_limit_time.length; i++) {
                String name = question_limit_time[i];
                HashMap<String, Object> value = new HashMap<>();
                value.put("name", name);

                value.put("select", false);
                time.add(value);
            }
            // Called only after the arrays above are loaded, because showTemplateView indexes
            // question_cost and question_limit_time.
            showTemplateView(entity);
        }
        if (templates == null || templates.size() == 0) {
            viewCommon.right_bt.setVisibility(View.GONE);
        }
    }

    /**
     * Restores a saved draft into the form: invited users, company, time limit, push type, cost
     * and extra reward, images, title and body. It expects a non-null pattern id, since it calls
     * equals on it.
     */
    private void showTemplateView(ReleaseQuestionEntity entity) {
        if (entity.getUsers() != null) {
            users.addAll(entity.getUsers());
            for (HashMap<String, Object> user : users) {
                addUser(user);
            }
        }
        if (entity.getCompany() != null) {
            v.company_name.setText(entity.getCompany());
            companyId = entity.getCompanyId();
        } else {
            v.company_name.setText("单击选择公司");
        }
        // Looks up the saved time limit in limitTimes; if nothing matches, number stays -1 and
        // both limitTime and the time label stay unset.
        int number = -1;
        for (int i = 0; i < limitTimes.length; i++) {
            if (limitTimes[i].equals(entity.getLimitTime())) {
                number = i;
                break;
            }
        }
        isGold = entity.getGold() != null;
        isPoint = entity.getPoint() != null;
        if (isGold) {
            v.charge.setText(question_cost[0]);
        }
        if (isPoint) {
            v.charge.setText(question_cost[1]);
        }
        patternId = entity.getPatternId();
        // Reapplies the saved push type's prices and rules. A gold-only type shrinks the cost
        // choice to a single gold option; otherwise the saved currency picks index 0 for gold or 1
        // for points.
        for (HashMap<String, Object> one : pattern) {
            if (entity.getPatternId().equals(one.get("pushType").toString())) {
                v.type.setText(one.get("patterName").toString());
                point = Integer.valueOf(one.get("point").toString());
                gold = Integer.valueOf(one.get("gold").toString());
                mustVip = one.get("mustVip").toString();
                mustGold = one.get("mustGold").toString();
                mustPoint = one.get("mustPoint").toString();
                if (mustGold.equals("1") && !mustPoint.equals("1")) {
                    question_cost = new String[]{"金币支付"};
                    v.charge.setText(question_cost[0]);
                    isGold = true;
                    v.mustNubmer.setText(" " + gold);
                } else {
                    question_cost = getResources().getStringArray(R.array.question_cost);
                    v.charge.setText(question_cost[entity.getGold() != null ? 0 : 1]);
                    isGold = entity.getGold() != null;
                    v.mustNubmer.setText(" " + point);
                }
                if (entity.getPatternId().equals("3")) {
                    v.select_user_title.setVisibility(View.VISIBLE);
                    v.select_user_lay.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
        // Recovers the extra reward by subtracting the type's base cost from the saved total, the
        // inverse of what addQuestion adds, and clamps it at zero. Example: saved gold 15 with
        // base gold 10 shows 5; saved gold 8 with base 10 shows 0.
        if (isGold) {
            int mGold = Integer.valueOf(entity.getGold()) - gold;
            if (mGold < 0) {
                mGold = 0;
            }
            v.pay_number.setText(" " + mGold);
            v.mustNubmer.setText(" " + gold);
        }
        if (isPoint) {
            int mPoint = Integer.valueOf(entity.getPoint()) - point;
            if (mPoint < 0) {
                mPoint = 0;
            }
            v.pay_number.setText(" " + mPoint);
            v.mustNubmer.setText(" " + point);
        }
        if (number != -1) {
            limitTime = limitTimes[number];
            v.time_limit.setText(question_limit_time[number]);
        }
        // Reads the format addQuestion writes: entries split by > and each entry split by < into a
        // hash and a path. Only paths whose file still exists are kept.
        imagesList.clear();
        if (entity.getFiles() != null && entity.getFiles().length() > 0) {
            String fileName[] = entity.getFiles().split(">");
            for (String fileEntity : fileName) {
                if (fileEntity.contains("<")) {
                    String[] data = fileEntity.split("<");
                    if (data.length == 2) {
                        if (new File(data[1]).exists()) {
                            imagesList.add(data[1]);
                        }
                    }
                }
            }
        }
        // Also shared through App.app.getSmallFiles(), which onDestroy clears.
        App.app.getSmallFiles().addAll(imagesList);

        v.question_content.setText(entity.getQuesitonContent());
        v.question_title.setText(entity.getQuestionTitle());
    }

    /**
     * Forwards edits of the body field to the CommonActivity helpers textChange and beforeChanged.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textChange(s, v.question_content);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private int point = 0;
    private int gold = 0;
    private int ourPoint = 0;
    private int ourGold = 0;
    private String mustVip = "0";
    private String mustGold = "0";
    private String mustPoint = "0";
    /**
     * Read once, when the activity object is built, and not refreshed later.
     */
    private String myVip = App.app.getSetting().getIsVip();

    /**
     * Push types from the settings; each map is read by the keys patterName, pushType, point,
     * gold, mustVip, mustGold and mustPoint.
     */
    private ArrayList<HashMap<String, Object>> pattern;
    String[] question_limit_time;
    String[] question_cost;
    String[] question_pay_number;
    String[] question_push_type;
    /**
     * Handles a choice from any list opened in onClick and tells the lists apart by the parent's
     * tag, which is compared with the same strings onClick passes to showList. Nothing happens
     * while pattern is empty.
     */
    AdapterView.OnItemClickListener onSelectedListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (pattern.size() != 0) {
                if (parent.getTag().equals("patterName")) {
                    HashMap<String, Object> one = pattern.get(position);

                    point = Integer.valueOf(one.get("point").toString());
                    gold = Integer.valueOf(one.get("gold").toString());
                    mustVip = one.get("mustVip").toString();
                    mustGold = one.get("mustGold").toString();
                    mustPoint = one.get("mustPoint").toString();
                    // This local isPoint hides the field of the same name, which stays unchanged
                    // in this branch.
                    boolean isGood = true, isPoint = true;
                    if (mustGold.equals("1")) {
                        // A balance equal to the cost counts as too little: with ourGold 10 and
                        // gold 10, 10 - 10 is 0 and isGood becomes false.
                        if (ourGold - gold <= 0) {
                            isGood = false;
                        }
                    }
                    if (mustPoint.equals("1")) {
                        if (ourPoint - point <= 0) {
                            isPoint = false;
                        }
                    }
                    // The VIP rule is checked first, and each rejection returns before hideDialog
                    // is reached.
                    if (mustVip.equals("1")) {
                        if (!myVip.equals("1")) {
                            Toast.makeText(ReleaseQuestionActivity.this, "亲，您还不是vip", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // When both currencies are required, the type is refused only if neither
                    // balance is enough; one affordable currency is sufficient.
                    if (mustPoint.equals("1") && mustGold.equals("1")) {
                        if (!isPoint && !isGood) {
                            Toast.makeText(ReleaseQuestionActivity.this, "亲，您的金币和积分不够", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (mustPoint.equals("1") && !mustGold.equals("1")) {
                        if (!isPoint) {
                            Toast.makeText(ReleaseQuestionActivity.this, "亲，您的积分不够", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (!mustPoint.equals("1") && mustGold.equals("1")) {
                        if (!isGood) {
                            Toast.makeText(ReleaseQuestionActivity.this, "亲，您的金币不够", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // A gold-only type leaves a single cost option, so onClick will not open the
                    // charge list. Any other type restores both options and starts on points.
                    if (mustGold.equals("1") && !mustPoint.equals("1")) {
                        question_cost = new String[]{"金币支付"};
                        v.charge.setText(question_cost[0]);
                        isGold = true;
                        v.mustNubmer.setText(" " + gold);
                    } else {
                        question_cost = getResources().getStringArray(R.array.question_cost);
                        v.charge.setText(question_cost[1]);
                        isGold = false;
                        v.mustNubmer.setText(" " + point);
                    }
                    patternId = one.get("pushType").toString();
                    // Push type 3 shows the invite section, and the first time it also posts a
                    // tooltip pointing at the invite button.
                    if (patternId.equals("3")) {
                        v.select_user_title.setVisibility(View.VISIBLE);
                        v.select_user_lay.setVisibility(View.VISIBLE);
                        if (!Constant.isShowTip("question_invite")) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ToolTip toolTip = new ToolTip().withTextColor(Color.WHITE).withText("点击添加邀请答题的用户")
                                            .withColor(Color.RED).withShadow().withAnimationType(AnimationType.NONE);
                                    tipView3 = v.activity_main_tooltipRelativeLayout.showToolTipForView(toolTip,
                                            v.start_invite_bt);
                                    tipView3.setOnToolTipViewClickedListener(new OnToolTipViewClickedListener() {
                                        @Override
                                        public void onToolTipViewClicked(ToolTipView toolTipView) {
                                        }
                                    });
                                }
                            }, 500);
                        }
                    } else {
                        v.select_user_title.setVisibility(View.GONE);
                        v.select_user_lay.setVisibility(View.GONE);
                    }
                    v.type.setText(question_push_type[position]);
                } else if (parent.getTag().equals("limit_time")) {
                    // The same position indexes limitTimes and question_limit_time, which keeps
                    // the stored value and its label in step.
                    limitTime = limitTimes[position];
                    v.time_limit.setText(question_limit_time[position]);
                } else if (parent.getTag().equals("pay_number")) {
                    v.pay_number.setText(question_pay_number[position]);
                } else if (parent.getTag().equals("cost")) {
                    // Position 0 of the two-entry cost array means gold and any other position
                    // means points; the must-pay label shows the matching base cost.
                    v.charge.setText(question_cost[position]);
                    if (position == 0) {
                        isGold = true;
                        v.mustNubmer.setText(" " + gold);
                    } else {
                        isGold = false;
                        v.mustNubmer.setText(" " + point);
                    }
                }
                hideDialog();
            }
        }
    };

    /**
     * Validates the form and then saves the draft locally. It checks, in order, that a network is
     * present, that a time limit and a type are chosen, that the body is not blank, and that the
     * trimmed title has 1 to 64 characters. Each failure shows a toast and returns without saving
     * or closing.
     */
    private void addQuestion() {
        if (!Handler_Network.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        } else {
            if (limitTime == null || patternId == null) {
                Toast.makeText(this, R.string.release_question_err, Toast.LENGTH_SHORT).show();
            } else {
                if (entity == null) {
                    entity = new ReleaseQuestionEntity();
                }

                String content = v.question_content.getText().toString();
                if (content.trim().length() == 0) {
                    Toast.makeText(this, R.string.release_question_content, Toast.LENGTH_SHORT).show();
                } else {
                    String title = v.question_title.getText().toString();
                    if (title.trim().length() == 0) {
                        Toast.makeText(this, R.string.release_question_title_err, Toast.LENGTH_SHORT).show();
                    } else if (title.trim().length() > 64) {
                        Toast.makeText(this, "标题长度不能超过64个字符", Toast.LENGTH_SHORT).show();
                    } else {
                        entity.setQuestionTitle(title);
                        entity.setQuesitonContent(content);
                        entity.setCompanyId(companyId);
                        entity.setCompany(v.company_name.getText().toString().trim());
                        // The stored amount is the type's base cost plus the extra reward shown in
                        // pay_number. Example: gold 10 and pay_number " 5" trims to 5 and stores
                        // "15", and the other currency is set to null.
                        if (isGold) {
                            int mGold = gold;
                            if (v.pay_number.getText().toString().trim().length() > 0) {
                                mGold += Integer.valueOf(v.pay_number.getText().toString().trim());
                            }
                            entity.setGold(mGold + "");
                            entity.setPoint(null);
                        } else {
                            int mPint = point;
                            if (v.pay_number.getText().toString().trim().length() > 0) {
                                mPint += Integer.valueOf(v.pay_number.getText().toString().trim());
                            }
                            entity.setPoint(mPint + "");
                            entity.setGold(null);
                        }

                        entity.setLimitTime(limitTime);
                        entity.setPatternId(patternId);

                        // By this point the entity already holds the new fields, but it is stored
                        // only once the invite rule passes.
                        if (patternId.equals("3") && users.size() == 0) {
                            showAuthToast(R.string.release_question_user);
                        } else {
                            // Invited ids are joined with commas; users 7 and 9 give "7,9".
                            if (users.size() != 0) {
                                StringBuffer ids = new StringBuffer();
                                for (HashMap<String, Object> user : users) {
                                    if (ids.length() != 0) {
                                        ids.append(",");
                                    }
                                    ids.append(user.get("id").toString());
                                }
                                entity.setUsers(users);
                                entity.setInviteUserId(ids.toString());
                            }
                            entity.setStatus(1);
                            // Builds the files string as hash<path entries joined by >, skipping
                            // files that no longer exist; showTemplateView splits it back the same
                            // way.
                            if (imagesList.size() > 0) {
                                String buffer = "";
                                for (String key : imagesList) {
                                    File file = new File(key);
                                    if (file.exists()) {
                                        File cache = new File(key);
                                        if (cache.exists()) {
                                            if (buffer.length() == 0) {
                                                buffer = MD5.Md5(key) + "<" + cache.getPath();
                                            } else {
                                                buffer = buffer + ">" + MD5.Md5(key) + "<" + cache.getPath();
                                            }
                                        }
                                    }
                                }
                                if (buffer.length() > 0) {
                                    entity.setFiles(buffer);
                                }
                            }
                            // An edited draft keeps its name and is saved under that key again; a
                            // new draft is named after the current time in milliseconds.
                            if (entity.getName() != null) {
                                entity.setCreatTime(System.currentTimeMillis());
                                Handler_SharedPreferences.saveObject(Constant.Upload.getQuestionData(), entity.getName(),
                                        entity);
                            } else {
                                String time = System.currentTimeMillis() + "";
                                entity.setName(time);
                                entity.setCreatTime(System.currentTimeMillis());
                                Handler_SharedPreferences.saveObject(Constant.Upload.getQuestionData(), time, entity);
                            }
                            // Closing the activity leads to onDestroy, which clears the shared App
                            // collections.
                            finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_invite_bt:
            case R.id.end_invite_bt:
                Intent invite = new Intent(this, InviteUserActivity.class);
                startActivityForResult(invite, 5);
                break;
            case R.id.company_label:
                Intent intent = new Intent(this, CompanyActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.release_bt:
                addQuestion();
                break;
            case R.id.take_image:
                Intent image = new Intent(this, ImageBrowserActivity.class);
                image.putExtra("type", 3);
                image.putExtra("select_type", 2);
                startActivityForResult(image, 2);
                break;
            case R.id.type_label:
                showList(onSelectedListener, pattern, "patterName", "");
                break;
            case R.id.time_limit_label:
                showList(onSelectedListener, question_limit_time, "limit_time");
                break;
            case R.id.charge_label:
                // The list opens only when two cost options exist; a gold-only type leaves just
                // one.
                if (question_cost.length == 2) {
                    showList(onSelectedListener, question_cost, "cost");
                }
                break;
            case R.id.pay_number_label:
                showList(onSelectedListener, question_pay_number, "pay_number");
                break;
            default:
                break;
        }
    }

    @InjectHttpOk
    private void resultOK(ResponseEntity entity) {
        result(entity.getContentAsString());
    }

    @InjectHttpErr
    private void resultErr(ResponseEntity entity) {
    }

    String content = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    activityResult(requestCode, resultCode, data, v.question_content);
                    break;
                case 5:// 从邀请用户页面返回的数据
                    // Drops returned users whose id is already invited, or already seen earlier in
                    // the same result, comparing ids as strings. Example: with 3 invited and 3, 4,
                    // 4 returned, only one 4 remains.
                    if (data.hasExtra("user")) {
                        ArrayList<HashMap<String, Object>> selected = (ArrayList<HashMap<String, Object>>) data
                                .getSerializableExtra("user");

                        Iterator<HashMap<String, Object>> iterator = selected.iterator();
                        Set<String> ids = new HashSet<>();
                        for (HashMap<String, Object> map : users) {
                            ids.add(map.get("id").toString());
                        }

                        while (iterator.hasNext()) {
                            HashMap<String, Object> map = iterator.next();
                            if (ids.contains(map.get("id").toString())) {
                                iterator.remove();
                            } else {
                                ids.add(map.get("id").toString());
                            }
                        }
                        // Each new user gets a chip and joins users, so the two stay in step.
                        if (selected.size() > 0) {
                            for (HashMap<String, Object> user : selected) {
                                addUser(user);
                                users.add(user);
                            }
                        }
                    }
                    break;
                // A company pick replaces the name and the id together.
                case 0:
                    company = data.getStringExtra("name");
                    companyId = data.getStringExtra("id");
                    v.company_name.setText(company);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds one chip for a user: the nickname, a photo from images.bigPhoto or a default head, and
     * the id as the tag that removeUserListener reads. Inserting at index 0 puts the newest chip
     * first. The map must hold nickName and id, or toString throws.
     */
    private void addUser(HashMap<String, Object> user) {
        View view = View.inflate(this, R.layout.item_youzhi, null);
        ImageView child = (ImageView) view.findViewById(R.id.head);
        TextView nickName = (TextView) view.findViewById(R.id.nickName);
        nickName.setText(user.get("nickName").toString());
        child.setScaleType(ScaleType.CENTER_CROP);
        if (user.containsKey("images")) {
            HashMap<String, Object> photos = (HashMap<String, Object>) user.get("images");
            imageLoader.displayImage(
                    Constant.ImageUrl.question_image(4, photos.get("bigPhoto").toString(), 2),
                    child, App.app.options, new AnimateFirstDisplayListener());
        } else {
            child.setImageResource(R.drawable.user_head3);
        }
        view.setTag(user.get("id").toString());
        view.setOnLongClickListener(removeUserListener);
        v.hs_contain.addView(view, 0);
    }

    // 长按移除已邀请的用户
    View.OnLongClickListener removeUserListener = new View.OnLongClickListener() {

        // Removes every users entry whose id equals the tag, comparing both as integers, and then
        // removes the chip itself. Returning true consumes the long click.
        @Override
        public boolean onLongClick(View view) {
            // A view without a tag skips the list update but is still removed from the container.
            if (view.getTag() != null) {
                int userId = Integer.valueOf(view.getTag().toString());
                Iterator<HashMap<String, Object>> iterator = users.iterator();
                while (iterator.hasNext()) {
                    if (userId == Integer.valueOf(iterator.next().get("id").toString())) {
                        iterator.remove();
                    }
                }
            }
            try {
                v.hs_contain.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * View holder filled by the injection library; fields marked with InjectBinder send their
     * clicks to onClick.
     */
    private class Views {
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public Button release_bt;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public LinearLayout type_label;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public LinearLayout time_limit_label;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public LinearLayout charge_label;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public LinearLayout company_label;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public LinearLayout pay_number_label;
        public TextView time_limit;
        public TextView type;
        public TextView company_name;
        public TextView mustNubmer;
        public TextView pay_number;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public ImageView take_image;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public ImageView edit_template;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public ImageView delete_template;
        public TextView charge;
        public EditText question_content, question_title;
        public WordWrapView hs_contain;
        ToolTipRelativeLayout activity_main_tooltipRelativeLayout;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        public ImageView start_invite_bt;

        public TextView select_user_title;
        public LinearLayout select_user_lay;
    }

    @Override
    protected void onDestroy() {
        // Clears three App-wide collections this screen may fill, including the small files added
        // in showTemplateView.
        super.onDestroy();
        App.app.getDrr().clear();
        App.app.getSmallFiles().clear();
        App.app.getKey_value().clear();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (tipView1 != null) {
            tipView1.remove();
            tipView1 = null;
        }
        if (tipView2 != null) {
            tipView2.remove();
            tipView2 = null;
        }
        if (tipView3 != null) {
            tipView3.remove();
            tipView3 = null;
        }
        return super.dispatchTouchEvent(ev);
    }
}
