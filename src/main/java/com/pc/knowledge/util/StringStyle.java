/*
 * Static helpers that add one size or color span over a range of a SpannableStringBuilder,
 * creating one from content when none is given; passing the returned builder back in stacks
 * several spans on the same text.
 */
package com.pc.knowledge.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class StringStyle {

	//AbsoluteSizeSpan 默认是px
	//startNumber 开始  endNumber 结束, 调用前需先判断范围
	
	public static SpannableStringBuilder getStringSizeStyle(String content, int size,int startNumber,int endNumber,SpannableStringBuilder styleStr) {

		
		// content is read only when styleStr is null; a builder passed in keeps its own text.
		if (styleStr==null) {
			styleStr=new SpannableStringBuilder(content);
		}
		styleStr.setSpan(new AbsoluteSizeSpan(size),startNumber, endNumber, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styleStr;
	}
	
	public static SpannableStringBuilder getStringColorStyle(String content, int color,int startNumber,int endNumber,SpannableStringBuilder styleStr) {
		
		if (styleStr==null) {
			styleStr=new SpannableStringBuilder(content);
		}
		styleStr.setSpan(new ForegroundColorSpan(color), startNumber, endNumber, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styleStr;
	}
}
