/*
 * Converts chat emoticons between three text forms that share one table of names: bracketed names
 * such as "[微笑]", index codes wrapped in "§" such as "§0§", and "(face_N)" tags. A name's position
 * in faceString is its code, so every conversion depends on that array's order. The single
 * instance is created on the first getInstance call and holds no state besides the table.
 */
package com.jalravo.im.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceStringHelper {
	
	private static FaceStringHelper faceStringStore;
	
	/**
	 * Index order is the encoding: "§5§" means "调皮" because it sits at index 5. Inserting a name
	 * anywhere but the end shifts the code of every later name. The table currently holds 79
	 * names, codes 0 to 78.
	 */
	private String[] faceString = { 
	    "微笑", "擦汗", "猪头", "呲牙", "惊讶", "调皮", "得意",  "发怒","撇嘴", "害羞", "难过", "流泪", "犹豫",
		"偷笑", "坏笑", "色", "吐", "大兵", "流汗", "白眼", "惊恐", "闭嘴", "骷髅", "傲慢", "鄙视", "大哭",
		"奋斗", "尴尬", "鼓掌", "哈欠", "憨笑", "饥饿", "可爱", "可怜", "抠鼻", "左哼哼", "右哼哼", "示爱",
		"玫瑰", "凋谢", "财迷", "打头", "困", "萌", "切", "为什么", "嘘", "晕", "再见", "赞", "浮云", "握手",
		"抱拳", "Ok", "爱心", "心碎", "跌", "涨", "多", "空", "加", "减" ,"牛市", "熊市", "钞票", "元宝", 
		"Bid", "Ofr", "Gvn", "Tkn", "Done", "Ref", "Bp", "亲","借","出","跪求","新","转"
	};
	
	private final String LEFT = "[";
	private final String RIGHT = "]";
	
	/**
	 * 获取FaceStringHelper--单例模式
	 * @return 表情笑脸代码库的对象
	 */
	public static FaceStringHelper getInstance(){
		if(faceStringStore == null){
			faceStringStore = new FaceStringHelper();
		}
		return faceStringStore;
	}
	
	private FaceStringHelper(){};
	
	/**
	 * 根据表情笑脸代码的标识获取表情笑脸名称，若无匹配，则取默认"微笑"
	 * @param id 表情笑脸代码的标识
	 * @return 表情笑脸名称
	 */
	public String getFace(int id) {
		// Out-of-range ids, negatives included, fall back to index 0, so getFace(100) returns
		// "微笑".
		String result = faceString[0];
		if(id >= 0 && id < faceString.length){
			result = faceString[id];
		}
		return result;
	}
	
	/**
	 * Expects the whole argument to be a single code with one marker at each end, because the
	 * substring drops the first and last characters: "§12§" parses 12 and returns "[犹豫]". An index
	 * outside the table yields "". A null argument, or one without "§", comes back unchanged.
	 * Non-digit content throws NumberFormatException.
	 */
	public String getFaceString(String strId) {
		if(strId != null && strId.indexOf("§") >= 0){
			int id = Integer.parseInt(strId.substring(1, strId.length()-1));
			
			if(id >= 0 && id < faceString.length){
				strId = "[" + faceString[id] + "]";
			}else{
				strId = "";
			}
		}
		return strId;
	}
	
	public String replaceEmoticonStr(String str) {
		StringBuilder sb = new StringBuilder(str);
		int size = str.length();
        for (int i = 0; i < size; i++) {
            int signIndex = sb.indexOf("§");
            if (signIndex < 0) // 没有找到任何匹配的
                break;
            
        }
        
        getFaceName(str);
		return sb.toString();
	}
	
	/**
	 * Turns bracketed names into codes, the reverse of getSpeFaceName: "[微笑]你好" becomes "§0§你好".
	 * Unknown or overlong bracket contents stay as they are.
	 */
	public String replaceEmoticonMyStr(String str) {
		StringBuilder sb = new StringBuilder(str);
		int size = str.length();
        int from = 0;
        for (int i = 0; i < size; i++) {
            int openIndex = sb.indexOf("[", from);
            if (openIndex < 0) // 没有找到任何匹配的
                break;
            int closeIndex = sb.indexOf("]", openIndex);
            // from moves just past each "[" whether or not that pair was converted, so an
            // unmatched "[" is passed over on the next round.
            from = openIndex + 1;
            
            // Allows at most four characters between the brackets, which covers every name in
            // faceString (the longest is "Done"). Each pass converts the next "[" … "]" pair, for
            // example "[赞]" becomes "§49§".
            if ((closeIndex - openIndex > 0) && (closeIndex - openIndex <= 5)) {
			
            	// A missing "]" makes closeIndex -1, which fails the range check above, so nothing
            	// is replaced.
            	int temp = getEmoString(sb.subSequence(openIndex+1, closeIndex).toString());
            	if (temp != -1) {
            		// The delete end is exclusive, so closeIndex+1 removes both brackets before
            		// the code is inserted at the same position.
            		sb.delete(openIndex, closeIndex+1);
					sb.insert(openIndex, "§"+temp+"§");
				}
            	
			}
        }
     return sb.toString();
     
	}
	
	 public String getFaceName(String str){
		 String regex = "\\(([\u4e00-\u9fa5]+)\\)";
		  String temp = "";
		  if(str != null){
		       Pattern patter = Pattern.compile(regex);
		       Matcher m = patter.matcher(str);
		       List<String> regexList = new ArrayList<String>();
		       while (m.find()) {
		    	   temp = m.group();
		    	   regexList.add(temp);
		       }
		       if(regexList.size()>0){
		    	   int length = faceString.length;
		    	   for(String s : regexList){
		    		   for(int i = 0 ; i < length ; i++){
		    			   temp = s.replace("(", "");
		    			   temp = temp.replace(")", "");
		    			   if(temp.equals(faceString[i])){
		    				   // String.replace swaps every occurrence, so repeated tags are all
		    				   // converted on the first match.
		    				   str = str.replace(s, "(face_"+i+")");
		    			   }
		    		   }
		    	   }
		    	   return str;
		       }
		  }
		  return "";
	 }
	 
   /**
    * Each "§N§" with one or two digits becomes "[name]", e.g. "§49§好" gives "[赞]好". Returns "" for
    * null.
    */
   public String getSpeFaceName(String str) {
	   
	    if (str != null) {
	    	StringBuilder sb = new StringBuilder(str);
	    	int size = str.length();
			 for (int i = 0; i < size; i++) {
	            int signIndex = sb.indexOf("§");
	            if (signIndex < 0) // 没有找到任何匹配的
	                break;
	            // Once the opening marker is removed, the digits begin at signIndex. A closing
	            // marker at signIndex+1 therefore means one digit, and at signIndex+2 means two.
	            sb.deleteCharAt(signIndex);
	            if (signIndex+1 < sb.length() && sb.charAt(signIndex+1) == '§') {
	            	// Non-numeric text throws NumberFormatException, and a number past the table
	            	// end throws ArrayIndexOutOfBoundsException.
	            	String faceText = "["+faceString[Integer.parseInt(sb.substring(signIndex, signIndex+1))]+"]";
	            	sb.delete(signIndex, signIndex+2);
	            	sb.insert(signIndex, faceText);
				}else if (signIndex+2 < sb.length() && sb.charAt(signIndex+2) == '§') {
					String faceText = "["+faceString[Integer.parseInt(sb.substring(signIndex, signIndex+2))]+"]";
					sb.delete(signIndex, signIndex+3);
					sb.insert(signIndex, faceText);
					
				}
			 }
			 return sb.toString();
		}
	   return "";
	  
	   
   }
   
   /**
    * Exact, case-sensitive linear search returning the first matching index or -1, e.g. "ok" gives
    * -1 because the table holds "Ok". A null str throws NullPointerException.
    */
   public int getEmoString(String str) {
	int size = faceString.length ;
	for (int i = 0; i < size; i++) {
		if (str.equals(faceString[i])) {
			return i;
		}
	}
	return -1;
}
}
