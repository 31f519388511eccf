/*
 * Serializable bean holding one question-release record. Its private fields are reached only
 * through getter and setter pairs, and a toString prints them all. No method checks or converts a
 * value, so any string, null or number a caller passes is stored as given.
 */
package com.pc.knowledge.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ReleaseQuestionEntity implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String quesitonContent;
	private String questionTitle;
	private String companyId;
	private String company;
	/**
	 * limitTime, gold and point are kept as raw strings; nothing here parses or range-checks them.
	 */
	private String limitTime;
	private String gold;
	private String point;
	private String patternId;
	private String inviteUserId;
	/**
	 * Defaults to 0 until setStatus is called.
	 */
	private int status;
	private String files;
	private String msg;
	private String  valid_content;//邀请人简介
	/**
	 * A non-null template must itself be Serializable, or serializing this entity throws
	 * NotSerializableException.
	 */
	private Template templates;//招聘模板
	/**
	 * Every value stored in these maps must be Serializable as well, or serializing this entity
	 * fails.
	 */
	private ArrayList<HashMap<String, Object>> users;//邀请专家列表
	
	
	/**
	 * Defaults to 0; this class assigns no unit or clock to the number.
	 */
	private long creatTime;
	
	/**
	 * Null fields print as "null", while templates and users appear through their own toString
	 * output.
	 */
	@Override
	public String toString() {
		return "ReleaseQuestionEntity [id=" + id + ", name=" + name
				+ ", quesitonContent=" + quesitonContent + ", questionTitle="
				+ questionTitle + ", companyId=" + companyId + ", company="
				+ company + ", limitTime=" + limitTime + ", gold=" + gold
				+ ", point=" + point + ", patternId=" + patternId
				+ ", inviteUserId=" + inviteUserId + ", status=" + status
				+ ", files=" + files + ", msg=" + msg + ", valid_content="
				+ valid_content + ", templates=" + templates + ", creatTime="
				+ creatTime + ", users=" + users + "]";
	}
	
	public String getQuesitonContent() {
		return quesitonContent;
	}
	public void setQuesitonContent(String quesitonContent) {
		this.quesitonContent = quesitonContent;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getLimitTime() {
		return limitTime;
	}
	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}
	public String getGold() {
		return gold;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getPatternId() {
		return patternId;
	}
	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}
	public String getInviteUserId() {
		return inviteUserId;
	}
	public void setInviteUserId(String inviteUserId) {
		this.inviteUserId = inviteUserId;
	}
	public String getFiles() {
		return files;
	}
	public void setFiles(String files) {
		this.files = files;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public Template getTemplates() {
		return templates;
	}
	public void setTemplates(Template templates) {
		this.templates = templates;
	}
	
	public String getValid_content() {
		return valid_content;
	}
	public void setValid_content(String valid_content) {
		this.valid_content = valid_content;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}
	public String getCompany() {
		return company;
	}
	public String getQuestionTitle() {
		return questionTitle;
	}
	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes alter this entity.
	 */
	public ArrayList<HashMap<String, Object>> getUsers() {
		return users;
	}
	/**
	 * Keeps the caller's list by reference; no copy is made.
	 */
	public void setUsers(ArrayList<HashMap<String, Object>> users) {
		this.users = users;
	}

	
	
}
