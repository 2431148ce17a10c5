/*
 * Serializable tag data ordered by ascending location, with a helper that turns hex color text
 * into an ARGB int.
 */
package com.welvevex.bookshare.view;

import java.io.Serializable;

public class TagLabel implements Comparable<TagLabel>, Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public long id;
	public String label;              // 标签名
	public String color;              // 标签字体颜色
	public String backColor;          // 标签背景颜色
	public String catalogId;          // 所属分类ID 
	public int labelType;             // 标签类型
	public int location;              // 位置排序
	public long createDate;           // 创建日期
	public boolean choice = false;
	
	/**
	 * 转换标签颜色为int值
	 */
	public static int convertColor(String color){
    	long hex = 1;
    	if (color == null) {
    		hex = Long.parseLong("000000", 16);
		}else {
			// Strips "0x" and spaces; null or unparseable text yields 0. Six digits get full
			// alpha, so "0xFF0000" becomes FF0000 and then 0xFFFF0000. Eight digits keep their own
			// alpha byte.
			color = color.replaceAll("0x| ", "").trim();
	    	try {
	    		hex = Long.parseLong(color, 16);
	    	} catch (NumberFormatException e) {  
	    		hex = Long.parseLong("000000", 16);
	        }
	    	
	    	if (color.length() == 6) {
	    		hex |= 0xFF000000;
			}
		}
    	return (int)hex;
    }

	@Override
	public int compareTo(TagLabel another) {
		return this.location - another.location;
	}
}
