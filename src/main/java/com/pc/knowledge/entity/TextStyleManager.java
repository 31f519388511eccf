/*
 * Collects TextStyle objects into a flat list and into grouped lists. Both keep call order, and
 * the getters return them directly.
 */
package com.pc.knowledge.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TextStyleManager implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<TextStyle> styles=new ArrayList<TextStyle>();
	private ArrayList<ArrayList<TextStyle>> bulletSpans=new ArrayList<ArrayList<TextStyle>>();
	public void addStyle(TextStyle style){
		styles.add(style);
	}
	public ArrayList<TextStyle> getStyles() {
		return styles;
	}
	
	/**
	 * Stores the caller's list by reference, so later edits to it show here.
	 */
	public void addBulletSpan(ArrayList<TextStyle> texts){
		bulletSpans.add(texts);
	}

	public ArrayList<ArrayList<TextStyle>> getBulletSpans() {
		return bulletSpans;
	}

	@Override
	public String toString() {
		return "TextStyleManager [styles=" + styles + ", bulletSpans="
				+ bulletSpans + "]";
	}

	


	
	
}
