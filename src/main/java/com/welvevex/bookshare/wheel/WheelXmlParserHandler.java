/*
 * Collects a three-level tree from SAX events. Elements named by the three names passed to the
 * constructor become first-, second- and third-level models, and all other elements and all text
 * are ignored. startElement keeps a new model for its level in a field, and endElement appends
 * that model to the model last opened one level up, or to dataList at the first level. This
 * requires each child element to sit inside its parent, because a closing element always goes to
 * whichever parent model was opened last.
 */
package com.welvevex.bookshare.wheel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WheelXmlParserHandler extends DefaultHandler{  
        
	private String firstQName;						// 第一层级xml定义名
	private String secondQName;						// 第二层级xml定义名
	private String thirdQName;						// 第三层级xml定义名
	
    public WheelXmlParserHandler(String firstQName, String secondQName, String thirdQName) {
		super();
		this.firstQName = firstQName;
		this.secondQName = secondQName;
		this.thirdQName = thirdQName;
	}
    
	/**
	 * Filled as first-level elements close; getDataList returns this same list, which stays empty
	 * if no first-level element appears.
	 */
	private List<FirstWheelModel> dataList = new ArrayList<FirstWheelModel>();  
      
    public  List<FirstWheelModel> getDataList() {  
        return dataList;  
    }  
  
    private FirstWheelModel firstWheelModel = new FirstWheelModel();  
    private SecondWheelModel secondWheelModel = new SecondWheelModel();  
    private ThirdWheelModel thirdWheelModel = new ThirdWheelModel();  
      
  
    @Override  
    public void startDocument() throws SAXException {  
    }  
  
    @Override  
    public void startElement(String uri, String localName, String name,  
            Attributes attributes) throws SAXException {  
        // Attributes are read by position, not by name: the first is the name and the second is
        // the code. An element with fewer attributes gets null for the missing ones.
        if(name.trim().equals(firstQName)) { // 遇到一级节点    
        	firstWheelModel = new FirstWheelModel();
        	firstWheelModel.setName(attributes.getValue(0));
        	firstWheelModel.setCode(attributes.getValue(1));
        	firstWheelModel.setList(new ArrayList<SecondWheelModel>());
        } else if(name.trim().equals(secondQName)) { // 遇到二级节点   
        	secondWheelModel = new SecondWheelModel();
        	secondWheelModel.setName(attributes.getValue(0));
        	secondWheelModel.setCode(attributes.getValue(1));
        	secondWheelModel.setList(new ArrayList<ThirdWheelModel>());
        } else if(name.trim().equals(thirdQName)) { // 遇到三级节点   
        	thirdWheelModel = new ThirdWheelModel();
        	thirdWheelModel.setName(attributes.getValue(0));
        	thirdWheelModel.setCode(attributes.getValue(1));
        }
    }  
    
    @Override  
    public void endElement(String uri, String localName, String name)  
            throws SAXException {  
        if(name.equals(thirdQName)){
        	secondWheelModel.getList().add(thirdWheelModel);					// 遇到三级节点闭合时，将三级节点加入二级节点
        } else if(name.equals(secondQName)){
        	firstWheelModel.getList().add(secondWheelModel);					// 遇到二级节点闭合时，将二级节点加入一级节点
        } else if(name.equals(firstQName)){										// 遇到一级节点闭合时，将一级节点加入列表
        	dataList.add(firstWheelModel);
        }
    }  
  
    @Override  
    public void characters(char[] ch, int start, int length)  
            throws SAXException {  
    }  
  
}
