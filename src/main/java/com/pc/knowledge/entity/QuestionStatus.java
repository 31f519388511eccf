/*
 * Mutable holder whose status starts at -1; job and type stay null until assigned.
 */
package com.pc.knowledge.entity;

public class QuestionStatus {
	public int status = -1;
	public String job;
	public String type;
}
