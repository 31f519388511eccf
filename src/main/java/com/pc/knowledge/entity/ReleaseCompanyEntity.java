/*
 * Serializable record passed between the company form and its preview through intent extras,
 * holding title, content, logo path and image paths along with name, status, msg, valid_content
 * and creatTime.
 */
package com.pc.knowledge.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ReleaseCompanyEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private int status;
	private String msg;
	private String valid_content;
	private String title;
	private String content;
	private String logo;
	/**
	 * Starts as an empty list, so a new entity already has a list for the form to copy into
	 * imagesList.
	 */
	private ArrayList<String> images = new ArrayList<String>();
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public ArrayList<String> getImages() {
		return images;
	}
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
	public long getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}
}
