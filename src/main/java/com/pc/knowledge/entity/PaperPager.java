/*
 * Mutable holder of a page index, a type starting at 0 and two flags starting false.
 */
package com.pc.knowledge.entity;

public class PaperPager {
	public int index;
	public int type = 0;
	public boolean isSelect = false;
	public boolean isUpload = false;

}
