/*
 * Holds a single public flag, false until a caller sets it.
 */
package com.pc.knowledge.entity;

public class OnLineStatus {
	public boolean onLine;
}
