/*
 * Builds and posts Android status-bar notifications for events on questions, answers, comments and
 * sold question sets, all through one lazily created instance that caches the system
 * NotificationManager. Each create method takes the same path: it hashes a prefix, the current
 * time in milliseconds and an id read from data into an int id; it builds title, text and ticker
 * with NotificationCompat; and it attaches broadcast PendingIntents carrying map, data, taskId and
 * that id. It then adds sound, vibration and light defaults according to the App.app settings, and
 * posts with the same id. getInstance must run before any create method, because it is the only
 * place the static manager those methods post through is filled.
 */
package com.pc.knowledge.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.pc.knowledge.R;
import com.pc.knowledge.app.App;

import java.util.HashMap;

public class NotificationHandler {


    /**
     * Shared instance; null until the first getInstance call, and never replaced after that.
     */
    private static NotificationHandler nHandler;

    /**
     * Taken from the first caller's application context and used by every create method to post;
     * being static, it outlives any single caller.
     */
    private static NotificationManager mNotificationManager;

    private NotificationHandler() {

    }


    /**
     * Creates the instance and fetches the manager only on the first call, so any context passed
     * on later calls is ignored. Going through getApplicationContext keeps the cached manager from
     * holding on to the caller's own context, such as an Activity.
     */
    public static NotificationHandler getInstance(Context context) {
        if (nHandler == null) {
            nHandler = new NotificationHandler();

            mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        }
        return nHandler;
    }


    /**
     * Posts an invitation with nickName in the title and ticker and price in the text. Tapping
     * sends action com.question.refuse with accept=true, and dismissing sends com.question.accpet
     * with accept=false; both carry the same map, data, taskId and id, so a receiver can match
     * either broadcast to this notification and tell the two outcomes apart by the accept extra.
     */
    public void createQuestionNotification(Context context, String nickName, String price, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        // data must hold an "id" key, or toString throws NullPointerException before anything is
        // posted. The long time is joined as text, so 1000 and "42" give "100042", whose hashCode
        // becomes the id; mixing in the time lets two notifications for the same data id stay side
        // by side instead of the second replacing the first.
        int id = (System.currentTimeMillis() + data.get("id").toString()).hashCode();
        // Becomes the delete intent, fired when the user clears the notification without tapping
        // it.
        Intent cancelIntent = new Intent();
        cancelIntent.putExtra("map", map);
        cancelIntent.putExtra("data", data);
        cancelIntent.putExtra("accept", false);
        cancelIntent.putExtra("taskId", taskId);
        cancelIntent.setAction("com.question.accpet");
        cancelIntent.putExtra("id", id);

        // Using id as the request code gives each notification its own PendingIntent; with the
        // same action and request code, FLAG_UPDATE_CURRENT would instead overwrite the extras of
        // an earlier notification that is still shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("您收到" + nickName + "答题邀请").setContentText(
                "价值：" + price + " 点击查看详情").setTicker(
                "您收到" + nickName + "答题邀请").setDeleteIntent(
                PendingIntent.getBroadcast(context, id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        );


        Notification mNotification = mBuilder.build();

        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("accept", true);
        AccpetIntent.putExtra("taskId", taskId);
        AccpetIntent.setAction("com.question.refuse");
        AccpetIntent.putExtra("id", id);


        // Fired on tap. It shares request code id with the delete intent, but the two actions
        // differ, so the system keeps them as two separate PendingIntents rather than one updated
        // in place.
        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A setting counts as on only when its value equals "1". Both on adds sound, vibration and
        // default lights; exactly one on adds that one plus default lights; both off adds no
        // defaults at all, leaving only the custom light set below.
        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        // Custom light: green, 300 ms on and 1000 ms off. When DEFAULT_LIGHTS was added above, the
        // platform ignores these values and uses its default light.
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        // Plain assignment replaces whatever flags build() set instead of adding to them;
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        // Posting with an id that is already shown replaces that notification; the time-based id
        // keeps repeated events from doing so.
        mNotificationManager.notify(id, mNotification);
    }


    /**
     * Same flow and extras as createQuestionNotification, including the tap and delete broadcast
     * pair with their accept values, but the title names nickName's question and the text shows
     * the raised reward price.
     */
    public void createAppendNotification(Context context, String nickName, String price, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        // No prefix, as in createQuestionNotification, so both draw ids from the same hash space;
        // the same NullPointerException follows if data lacks "id".
        int id = (System.currentTimeMillis() + data.get("id").toString()).hashCode();
        Intent cancelIntent = new Intent();
        cancelIntent.putExtra("map", map);
        cancelIntent.putExtra("data", data);
        cancelIntent.putExtra("accept", false);
        cancelIntent.putExtra("taskId", taskId);
        cancelIntent.setAction("com.question.accpet");
        cancelIntent.putExtra("id", id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle(nickName + "的题目赏金追加").setContentText(
                "题目赏金追加到：" + price).setTicker(
                nickName + "的题目赏金追加").setDeleteIntent(
                PendingIntent.getBroadcast(context, id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        );

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("accept", true);
        AccpetIntent.putExtra("taskId", taskId);
        AccpetIntent.setAction("com.question.refuse");
        AccpetIntent.putExtra("id", id);

        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(id, mNotification);
    }


    /**
     * Fixed title and text for a closing reminder. There is no delete intent and no accept extra,
     * and tapping sends com.question.select.warning, the action every method from here to the end
     * of the class uses.
     */
    public void createQuestionWarnningNotification(Context context, String nickName, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        // The "w" prefix, shared with the reject and block notifications, keeps these ids apart
        // from unprefixed ones: "w" plus 1000 plus "42" hashes "w100042", not "100042".
        int id = ("w" + System.currentTimeMillis() + data.get("id").toString()).hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("您收到一条关闭提醒").setContentText(
                "您的题目即将关闭,请选择最佳答案").setTicker(
                "您收到一条关闭提醒");

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("taskId", taskId);
        // This action does not tell the broadcasts of the following methods apart; warning, reject
        // and block even carry the same extra keys, so only map, data and taskId differ between
        // them.
        AccpetIntent.setAction("com.question.select.warning");
        AccpetIntent.putExtra("id", id);

        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(id, mNotification);
    }

    /**
     * Same steps, prefix and action as the closing reminder, with fixed text about a failed
     * closing review.
     */
    public void createQuestionRejectNotification(Context context, String nickName, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        int id = ("w" + System.currentTimeMillis() + data.get("id").toString()).hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("您收到一条审核提醒").setContentText(
                "您的题目关闭审核失败，请结题").setTicker(
                "您收到一条审核提醒");

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("taskId", taskId);
        AccpetIntent.setAction("com.question.select.warning");
        AccpetIntent.putExtra("id", id);

        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Same sound and vibration choice as in every method above, read again from App.app at
        // posting time, so a settings change applies to the next notification.
        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(id, mNotification);
    }

    /**
     * Same steps, "w" prefix and action again, with fixed text saying the question was removed for
     * a content problem.
     */
    public void createQuestionBlockNotification(Context context, String nickName, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        int id = ("w" + System.currentTimeMillis() + data.get("id").toString()).hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("您的题目被移除").setContentText(
                "您的发布存在内容问题").setTicker(
                "您收到移除提醒");

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("taskId", taskId);
        AccpetIntent.setAction("com.question.select.warning");
        AccpetIntent.putExtra("id", id);

        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(id, mNotification);
    }

    /**
     * Puts price into the content text of a best-answer notice; otherwise it follows the reminder
     * flow.
     */
    public void createQuestionBestNotification(Context context, String nickName, String price, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        // The "best" prefix gives these ids their own hash input, e.g. "best100042" for time 1000
        // and data id "42".
        int id = ("best" + System.currentTimeMillis() + data.get("id").toString()).hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("您的回答被选为最佳答案").setContentText(
                "您的回答获得了" + price).setTicker(
                "您的回答被选为最佳答案");

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("taskId", taskId);
        AccpetIntent.setAction("com.question.select.warning");
        AccpetIntent.putExtra("id", id);

        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;


        mNotificationManager.notify(id, mNotification);
    }

    /**
     * Fixed text telling the question owner about a new reply; otherwise the reminder flow.
     */
    public void createQuestionAnswerUserNotification(Context context, String nickName, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        // Prefix "anw" keeps these ids apart from the other prefixes for the same time and data
        // id.
        int id = ("anw" + System.currentTimeMillis() + data.get("id").toString()).hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("有人回答您的题目").setContentText(
                "您的题目有一条最新回复").setTicker(
                "有人回答您的题目");

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("taskId", taskId);
        AccpetIntent.setAction("com.question.select.warning");
        AccpetIntent.putExtra("id", id);
        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(id, mNotification);
    }

    /**
     * Fixed text about a new comment on the user's answer; same flow, with prefix "ait".
     */
    public void createAitUserNotification(Context context, String nickName, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        int id = ("ait" + System.currentTimeMillis() + data.get("id").toString()).hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("您有一条最新评论").setContentText(
                "您的回答有一条最新评论").setTicker(
                "您有一条最新评论");

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("taskId", taskId);
        AccpetIntent.setAction("com.question.select.warning");
        AccpetIntent.putExtra("id", id);
        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(id, mNotification);
    }


    /**
     * Same text and "ait" prefix as createAitUserNotification, but the id comes from data's nested
     * "info" map, and the tap intent also carries quan=true and the given type.
     */
    public void createAitQuanUserNotification(Context context, String nickName, String type, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        // data.get("info") must be a HashMap holding "id"; any other value throws
        // ClassCastException or NullPointerException before anything is posted.
        int id = ("ait" + System.currentTimeMillis() + ((HashMap) data.get("info")).get("id").toString()).hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("您有一条最新评论").setContentText(
                "您的回答有一条最新评论").setTicker(
                "您有一条最新评论");

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("quan", true);
        AccpetIntent.putExtra("type", type);
        AccpetIntent.putExtra("taskId", taskId);
        AccpetIntent.setAction("com.question.select.warning");
        AccpetIntent.putExtra("id", id);
        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(id, mNotification);
    }

    /**
     * Fixed text about a sold question set. It reuses the "ait" prefix, so its ids share hash
     * input with both comment notifications, and it marks the tap intent with paper=true.
     */
    public void createSellPaperNotification(Context context, String nickName, String price, HashMap<String, Object> map, HashMap<String, Object> data, String taskId) {
        int id = ("ait" + System.currentTimeMillis() + data.get("id").toString()).hashCode();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.call).setContentTitle("您的套题有人购买").setContentText(
                "您的套题出售成功，获得了100金币").setTicker(
                "您的套题有人购买");

        Notification mNotification = mBuilder.build();
        Intent AccpetIntent = new Intent();
        AccpetIntent.putExtra("map", map);
        AccpetIntent.putExtra("data", data);
        AccpetIntent.putExtra("taskId", taskId);
        // The paper extra, like quan above, is how this broadcast differs from the others sharing
        // the same action.
        AccpetIntent.putExtra("paper", true);
        AccpetIntent.setAction("com.question.select.warning");
        AccpetIntent.putExtra("id", id);
        mNotification.contentIntent = PendingIntent.getBroadcast(App.app, id, AccpetIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else if (App.app.getSetting().getSound().equals("1")
                && !App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        } else if (!App.app.getSetting().getSound().equals("1")
                && App.app.getSetting().getVibration().equals("1")) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        // As in every method here, the post goes through the manager cached by the first
        // getInstance call.
        mNotificationManager.notify(id, mNotification);
    }

}
