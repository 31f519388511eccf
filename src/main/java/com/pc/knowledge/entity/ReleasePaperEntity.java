/*
 * Serializable record for a paper entry: company, job and job level each held as an id plus a
 * name, with price, count and describe as strings, plus the same name, status, msg, valid_content
 * and creatTime fields as ReleaseCompanyEntity.
 */
package com.pc.knowledge.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ReleasePaperEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private int status;
	private String msg;
	private String valid_content;
	private String companyId;
	private String company;
	private String jobId;
	private String job;
	private String jobLevelId;
	private String jobLevel;
	/**
	 * Price and count are kept as text exactly as given; nothing here checks that they are
	 * numeric.
	 */
	private String price;
	private String count;
	private String describe;
	/**
	 * Each question is a string-to-string map; with no setter, callers fill the list returned by
	 * getQuestion in place, starting from empty.
	 */
	private ArrayList<HashMap<String, String>> question = new ArrayList<HashMap<String, String>>();
	private long creatTime;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getValid_content() {
		return valid_content;
	}
	public void setValid_content(String valid_content) {
		this.valid_content = valid_content;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getJobLevelId() {
		return jobLevelId;
	}
	public void setJobLevelId(String jobLevelId) {
		this.jobLevelId = jobLevelId;
	}
	public String getJobLevel() {
		return jobLevel;
	}
	public void setJobLevel(String jobLevel) {
		this.jobLevel = jobLevel;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public ArrayList<HashMap<String, String>> getQuestion() {
		return question;
	}
	public long getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}
}
