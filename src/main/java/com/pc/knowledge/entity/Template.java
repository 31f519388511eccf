/*
 * Read-only serializable template record with id, name, patternId, timeLimit, payType, payNum and
 * a default flag; having no setters or constructor arguments, its fields are filled only by
 * deserialization or reflection.
 */
package com.pc.knowledge.entity;

import java.io.Serializable;

public class Template implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String patternId;
	private String timeLimit;
	private String payType;
	private String payNum;
	private boolean isDefault;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPatternId() {
		return patternId;
	}
	public String getTimeLimit() {
		return timeLimit;
	}
	public String getPayType() {
		return payType;
	}
	public String getPayNum() {
		return payNum;
	}
	public boolean getIsDefault() {
		return isDefault;
	}
}
