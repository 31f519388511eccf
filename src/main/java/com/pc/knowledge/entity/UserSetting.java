/*
 * Keeps the user's profile, notification texts and display preferences in one Serializable bean,
 * mostly through plain getters and setters. The job list carries the only logic. setJob prepends a
 * synthetic 所有 entry and clears the transient jobs cache. getJob lazily refills that cache with
 * typeId "0" entries minus the synthetic one, while getJobs builds a fresh list that keeps it.
 * getUserMap reads the instance held by App.app rather than this one.
 */
package com.pc.knowledge.entity;

import com.pc.knowledge.app.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UserSetting implements Serializable {
	/**
	 * Held fixed at 1L; changing it makes previously serialized instances fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int homeList_type = -1;// 首页类型
	private int list_limit = 10;// 页面显示条数
	private String sound = "1";//声音
	private String vibration = "1";//震动

	private String id;// 用户ID
	private String sex;
	private String sessionId;
	private String nickName;
	private String userPoint;
	private String userGold;
	private String companyId;
	private String companyName;
	private String isVip;
	private String jobId;
	private String isPush;
	private String newTask;

	private int status;// 用户状态
	private int online; //在线状态
	private String jobName;
	// 对方设置
	private String invite_msg;// 邀请回答
	private String answer_msg;// 回答了
	private String close_msg;// 关闭了
	private String best_msg;// 最佳回答
	private String reply_msg;// 追问回复
	/**
	 * tags has no initializer, so getTags returns null until setTags is called, unlike images and
	 * the three job lists.
	 */
	private ArrayList<String> tags;
	private String levelID;
	private HashMap<String, Object> images = new HashMap<String, Object>();
	private ArrayList<HashMap<String, Object>> job = new ArrayList<HashMap<String, Object>>();// 领域列表
	private ArrayList<HashMap<String, Object>> jobLevel = new ArrayList<HashMap<String, Object>>();// 等级列表
	private ArrayList<HashMap<String, Object>> pattern = new ArrayList<HashMap<String, Object>>();// 报告类型
	/**
	 * Cache filled by getJob and reset to null by setJob; being transient it is skipped by
	 * serialization, so a deserialized object rebuilds it on first use.
	 */
	private transient ArrayList<HashMap<String, Object>> jobs;

	public HashMap<String, Object> getImages() {
		return images;
	}

	public void setImages(HashMap<String, Object> images) {
		this.images = images;
	}

	public String getLevelID() {
		return levelID;
	}

	public void setLevelID(String levelID) {
		this.levelID = levelID;
	}

	public int getHomeList_type() {
		return homeList_type;
	}

	public void setHomeList_type(int homeList_type) {
		this.homeList_type = homeList_type;
	}

	public int getList_limit() {
		return list_limit;
	}

	public void setList_limit(int list_limit) {
		this.list_limit = list_limit;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(String userPoint) {
		this.userPoint = userPoint;
	}

	public String getUserGold() {
		return userGold;
	}

	public void setUserGold(String userGold) {
		this.userGold = userGold;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getIsPush() {
		return isPush;
	}

	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewTask() {
		return newTask;
	}

	public void setNewTask(String newTask) {
		this.newTask = newTask;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Filters only while the cache is null, keeping maps with typeId "0" whose jobName is not 所有;
	 * later calls return that same list until setJob clears it. Every map needs typeId, and
	 * typeId-"0" maps need jobName, or toString throws NullPointerException. Example: job [所有, A
	 * typeId 0, B typeId 1] gives [A].
	 */
	public ArrayList<HashMap<String, Object>> getJob() {
		if (jobs == null) {
			jobs = new ArrayList<HashMap<String, Object>>();
			for (HashMap<String, Object> map : job) {
				if (map.get("typeId").toString().equals("0")
						&& !map.get("jobName").toString().equals("所有")) {
					jobs.add(map);
				}
			}
		}
		return jobs;
	}

	/**
	 * Builds a new list on every call and filters on typeId alone, so it keeps the synthetic
	 * entry: [所有, A typeId 0, B typeId 1] gives [所有, A].
	 */
	public ArrayList<HashMap<String, Object>> getJobs() {
		ArrayList<HashMap<String, Object>> jobs = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> hashMap : job) {
			if (hashMap.get("typeId").toString().equals("0")) {
				jobs.add(hashMap);
			}
		}
		return jobs;
	}

	/**
	 * Returns the stored list itself, with the prepended entry and entries of every typeId.
	 */
	public ArrayList<HashMap<String, Object>> getAllJob() {
		return job;
	}

	/**
	 * Inserts the entry into the caller's own list, so the caller sees it too; passing the same
	 * list twice adds it twice, and a null list throws NullPointerException.
	 */
	public void setJob(ArrayList<HashMap<String, Object>> job) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("jobName", "所有");// + 表全部
		hashMap.put("id", "-1");// + 表全部
		hashMap.put("typeId", "0");// + 值为0的领域
		hashMap.put("color", "#ff5252");
		hashMap.put("jobPhoto", "");
		job.add(0, hashMap);
		this.job = job;
		// Without clearing, getJob would keep returning entries filtered from the previous list.
		jobs = null;
	}

	public ArrayList<HashMap<String, Object>> getJobLevel() {
		return jobLevel;
	}

	public void setJobLevel(ArrayList<HashMap<String, Object>> jobLevel) {
		this.jobLevel = jobLevel;
	}

	public ArrayList<HashMap<String, Object>> getPattern() {
		return pattern;
	}

	public void setPattern(ArrayList<HashMap<String, Object>> pattern) {
		this.pattern = pattern;
	}

	public String getInvite_msg() {
		return invite_msg;
	}

	public void setInvite_msg(String invite_msg) {
		this.invite_msg = invite_msg;
	}

	public String getAnswer_msg() {
		return answer_msg;
	}

	public void setAnswer_msg(String answer_msg) {
		this.answer_msg = answer_msg;
	}

	public String getClose_msg() {
		return close_msg;
	}

	public void setClose_msg(String close_msg) {
		this.close_msg = close_msg;
	}

	public String getBest_msg() {
		return best_msg;
	}

	public void setBest_msg(String best_msg) {
		this.best_msg = best_msg;
	}

	public String getReply_msg() {
		return reply_msg;
	}

	public void setReply_msg(String reply_msg) {
		this.reply_msg = reply_msg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	/**
	 * Includes most fields but leaves out sound, vibration and the jobs cache.
	 */
	@Override
	public String toString() {
		return "UserSetting [homeList_type=" + homeList_type + ", list_limit="
				+ list_limit + ", id=" + id + ", sex=" + sex + ", sessionId="
				+ sessionId + ", nickName=" + nickName + ", userPoint="
				+ userPoint + ", userGold=" + userGold + ", companyId="
				+ companyId + ", companyName=" + companyName + ", isVip="
				+ isVip + ", jobId=" + jobId + ", isPush=" + isPush
				+ ", status=" + status + ", online=" + online + ", jobName="
				+ jobName + ", invite_msg=" + invite_msg + ", answer_msg="
				+ answer_msg + ", close_msg=" + close_msg + ", best_msg="
				+ best_msg + ", reply_msg=" + reply_msg + ", tags=" + tags
				+ ", levelID=" + levelID + ", images=" + images + ", job="
				+ job + ", jobLevel=" + jobLevel + ", pattern=" + pattern + "]";
	}

	/**
	 * Values come from App.app.getSetting(), not from this object, so calling it on another
	 * UserSetting instance still reports the global one; images is stored as the same map
	 * reference.
	 */
	public HashMap<String, Object> getUserMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", App.app.getSetting().getId());
		map.put("nickName", App.app.getSetting().getNickName());
		map.put("jobId", App.app.getSetting().getJobId());
		map.put("jobName", App.app.getSetting().getJobName());
		map.put("levelID", App.app.getSetting().getLevelID());
		map.put("images", App.app.getSetting().getImages());
		return map;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getVibration() {
		return vibration;
	}

	public void setVibration(String vibration) {
		this.vibration = vibration;
	}

}
