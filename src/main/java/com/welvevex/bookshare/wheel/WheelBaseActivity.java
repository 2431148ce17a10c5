/*
 * Shows a three-level cascading picker of names, each name paired with a code, loaded from an XML
 * asset. initWheelDatas parses the asset with WheelXmlParserHandler into name arrays and
 * name-to-code maps, and keys each level's children by their parent names. It must run before
 * initPopupWindow or setUpWheels, which bind the three WheelViews and fill them. Turning a wheel
 * calls onChanged, which refills each lower wheel from index 0 and keeps the current name and code
 * fields matching the wheel positions. In the popup form, the confirm button writes the joined
 * names into a TextView and can also copy them into the select fields.
 */
package com.welvevex.bookshare.wheel;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class WheelBaseActivity extends BaseActivity implements OnWheelChangedListener {
	/**
	 * Holds the first-level names in XML order. It stays null until initWheelDatas builds it or
	 * setmFirstWheelDatas sets it, and the first- and second-level update methods skip their work
	 * while it is null.
	 */
	private String[] mFirstWheelDatas;				// 第一级对应数据
	/**
	 * Maps a first-level name to the names of its children; if a first-level name appears twice,
	 * only the children of its last occurrence are kept.
	 */
	private Map<String, String[]> mSecondWheelDatasMap = new HashMap<String, String[]>();	// 第二级对应数据map
	/**
	 * Maps pairKey(first name, second name) to the third-level names, e.g. the key made of A, a
	 * newline and B maps to [C].
	 */
	private Map<String, String[]> mThirdWheelDatasMap = new HashMap<String, String[]>();	// 第三级对应数据map
	
	/**
	 * The pairs maps give the code for a name. Below the first level the key also holds the
	 * parent names, so equal names under different parents keep their own codes.
	 */
	private Map<String, String> mFirstWheelPairsMap = new HashMap<String, String>();			// 第一级对应数据pairs
	private Map<String, String> mSecondWheelPairsMap = new HashMap<String, String>();			// 第二级对应数据pairs
	private Map<String, String> mThirdWheelPairsMap = new HashMap<String, String>();			// 第三级对应数据pairs
	
	private WheelView mFirstWheelView;      			// 第一级滚轮
	private WheelView mSecondWheelView;         			// 第二级滚轮
	private WheelView mThirdWheelView;         			// 第三级滚轮
	
	/**
	 * These six fields follow the wheels' current positions, not the confirmed choice; a hidden
	 * level holds an empty string, and a code is null if its name has no entry in the pairs map.
	 */
	private String mFirstWheelName = "";				// 第一级对应名称
	private String mFirstWheelCode = "";				// 第一级对应代码
	private String mSecondWheelName = "";				// 第二级对应名称
	private String mSecondWheelCode = "";				// 第二级对应代码
	private String mThirdWheelName = "";				// 第三级对应名称
	private String mThirdWheelCode = "";				// 第三级对应代码
	
	/**
	 * Written only when the confirm button is pressed in a popup built with isViewChange equal to
	 * 1.
	 */
	private String selectFirstWheel = "";				// 选择第一级对应
	private String selectSecondWheel = "";				// 选择第二级对应
	private String selectThirdWheel = "";				// 选择第三级对应
	
	/**
	 * Both stay null until initPopupWindow runs, so showPopupWindow must not be called before it.
	 */
	private View ll_popup;
	private PopupWindow pop;
	
	/**
	 * Passes 1, so confirming also records the names in the select fields.
	 */
	protected void initPopupWindow(final TextView textView){
		initPopupWindow(textView , 1);
	}
	
	/**
	 * Builds the popup from wheel_pop_window and fills its wheels from data that initWheelDatas
	 * must already have loaded; the popup is only created here and is shown later by
	 * showPopupWindow. Any isViewChange other than 1 makes confirm update only the TextView.
	 */
	protected void initPopupWindow(final TextView textView , final int isViewChange) {
        pop = new PopupWindow(this);  
        
        View view = getLayoutInflater().inflate(R.layout.wheel_pop_window, null);
        ll_popup = view.findViewById(R.id.ll_popup);
        
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside touch so that a touch outside the
        // window can dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        TextView pop_left_btn = (TextView) view.findViewById(R.id.pop_left_btn);
        TextView pop_right_btn = (TextView) view.findViewById(R.id.pop_right_btn);
        
        // The wheels must be found before listeners are added and data is set, since both steps
        // use the fields that setUpViews assigns.
        setUpViews(view);
		setUpListener();
		setUpData();
        
        // Tapping the backdrop or the left button closes the popup and leaves the TextView and all
        // fields unchanged; clearing the animation drops the slide-in that showPopupWindow
        // started.
        parent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	pop.dismiss();
            	ll_popup.clearAnimation();
            }
        });
        pop_left_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	pop.dismiss();
            	ll_popup.clearAnimation();
            }
        });
        
		pop_right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Names are joined with no separator, so "A", "B" and "C" give "ABC". A hidden
				// level's name is empty.
				textView.setText(mFirstWheelName + mSecondWheelName + mThirdWheelName);
				if(isViewChange == 1){
					selectFirstWheel = mFirstWheelName;
					selectSecondWheel = mSecondWheelName;
					selectThirdWheel = mThirdWheelName;
				}
				pop.dismiss();
            	ll_popup.clearAnimation();
			}
		}); 
    }
	
	/**
	 * Starts the slide-in on the content view and shows the popup at the bottom of the window that
	 * holds parent.
	 */
	public void showPopupWindow(View parent){
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
        ll_popup.startAnimation(anim);
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	private void setUpViews(View view) {
		mFirstWheelView = (WheelView) view.findViewById(R.id.first_wheel);
		mSecondWheelView = (WheelView) view.findViewById(R.id.second_wheel);
		mThirdWheelView = (WheelView) view.findViewById(R.id.third_wheel);
	}
	
	/**
	 * Sets up wheels found in the activity's own layout, not in a popup, starting at positions i,
	 * j and k. Each index must lie inside its level's array, since no bounds check is made, and
	 * initWheelDatas must have run first.
	 */
	protected void setUpWheels(int i , int j , int k){
		setUpViews();
		setUpListener();
		setUpData(i , j , k);
	}
	
	
	private void setUpViews() {
		mFirstWheelView = (WheelView) findViewById(R.id.first_wheel);
		mSecondWheelView = (WheelView) findViewById(R.id.second_wheel);
		mThirdWheelView = (WheelView) findViewById(R.id.third_wheel);
	}

	private void setUpListener() {
		// 添加change事件
		mFirstWheelView.addChangingListener(this);
		// 添加change事件
		mSecondWheelView.addChangingListener(this);
		// 添加change事件
		mThirdWheelView.addChangingListener(this);
	}

	/**
	 * Keeps the first wheel at its current item and moves the lower wheels to index 0 through the
	 * no-argument updates.
	 */
	private void setUpData() {
		mFirstWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, mFirstWheelDatas));
		// 设置可见条目数量
		mFirstWheelView.setVisibleItems(7);
		mSecondWheelView.setVisibleItems(7);
		mThirdWheelView.setVisibleItems(7);
		updateSecondWheelDatas();
		updateThirdWheelDatas();
	}
	
	/**
	 * The third index is applied last because updateSecondWheelDatas(j) refills the third wheel at
	 * index 0 before updateThirdWheelDatas(k) moves it to k.
	 */
	private void setUpData(int i , int j , int k) {
		mFirstWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, mFirstWheelDatas));
		// 设置可见条目数量
		mFirstWheelView.setVisibleItems(7);
		mSecondWheelView.setVisibleItems(7);
		mThirdWheelView.setVisibleItems(7);
		updateFirstWheelDatas(i);
		updateSecondWheelDatas(j);
		updateThirdWheelDatas(k);
	}
	
	/**
	 * Sets only the first level; the calls that follow refresh the lower levels from this
	 * position.
	 */
	private void updateFirstWheelDatas(int i) {
		mFirstWheelView.setCurrentItem(i);
		if(mFirstWheelDatas != null){
			mFirstWheelName = mFirstWheelDatas[i];
			mFirstWheelCode = mFirstWheelPairsMap.get(mFirstWheelName);
		}
	}
	
	/**
	 * Works like the no-argument version but selects index i in the second wheel; unlike that
	 * version, it does not set the lower wheels back to visible.
	 */
	private void updateSecondWheelDatas(int i) {
		int pCurrent = mFirstWheelView.getCurrentItem();
		if(mFirstWheelDatas != null){
			mFirstWheelName = mFirstWheelDatas[pCurrent];
			mFirstWheelCode = mFirstWheelPairsMap.get(mFirstWheelName);
			String[] cities = mSecondWheelDatasMap.get(mFirstWheelName);
			if (cities != null && cities.length > 0) {
				mSecondWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
				mSecondWheelView.setCurrentItem(i);
				// cities[i] throws ArrayIndexOutOfBoundsException when i is past the end, so the
				// caller must pass an index that exists for this parent.
				mSecondWheelName = cities[i];
				mSecondWheelCode = mSecondWheelPairsMap.get(pairKey(mFirstWheelName, mSecondWheelName));
				updateThirdWheelDatas();
			} else {
				// A first-level entry with no children hides both lower wheels and clears their
				// name and code fields.
				mSecondWheelName = mSecondWheelCode = mThirdWheelName = mThirdWheelCode = "";
				mSecondWheelView.setVisibility(View.GONE);
				mThirdWheelView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Works like updateThirdWheelDatas but selects index i, which must lie inside the third-level
	 * array for the current pair.
	 */
	private void updateThirdWheelDatas(int i) {
		int pCurrent = mSecondWheelView.getCurrentItem();
		String[] cities = mSecondWheelDatasMap.get(mFirstWheelName);
		if (cities != null && cities.length > 0) {
			mSecondWheelName = cities[pCurrent];
			mSecondWheelCode = mSecondWheelPairsMap.get(pairKey(mFirstWheelName, mSecondWheelName));
			String[] areas = mThirdWheelDatasMap.get(pairKey(mFirstWheelName, mSecondWheelName));
			if (areas != null && areas.length > 0) {
				mThirdWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
				mThirdWheelView.setCurrentItem(i);
				mThirdWheelName = areas[i];
				mThirdWheelCode = mThirdWheelPairsMap.get(pairKey(pairKey(mFirstWheelName, mSecondWheelName), mThirdWheelName));
				mThirdWheelView.setVisibility(View.VISIBLE);
			} else {
				mThirdWheelName = mThirdWheelCode = "";
				mThirdWheelView.setVisibility(View.GONE);
			}
		} else {
			mSecondWheelView.setVisibility(View.GONE);
			mThirdWheelView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 切换
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Changes cascade downward only: the first wheel refills the second and, through it, the
		// third; the second wheel refills the third; the third wheel only updates its own name and
		// code.
		if (wheel == mFirstWheelView) {
			updateSecondWheelDatas();
		} else if (wheel == mSecondWheelView) {
			updateThirdWheelDatas();
		} else if (wheel == mThirdWheelView) {
			// Uses the first and second names the cascade stored last; for first A and second B,
			// the array comes from the key A, newline, B, and newValue indexes it directly.
			mThirdWheelName = mThirdWheelDatasMap.get(pairKey(mFirstWheelName, mSecondWheelName))[newValue];
			mThirdWheelCode = mThirdWheelPairsMap.get(pairKey(pairKey(mFirstWheelName, mSecondWheelName), mThirdWheelName));
		}
	}
	
	/**
	 * 更新第二级内容
	 */
	private void updateSecondWheelDatas() {
		// Reads the first wheel's position, shows that entry's children from index 0, then refills
		// the third wheel from the first child.
		int pCurrent = mFirstWheelView.getCurrentItem();
		if(mFirstWheelDatas != null){
			mFirstWheelName = mFirstWheelDatas[pCurrent];
			mFirstWheelCode = mFirstWheelPairsMap.get(mFirstWheelName);
			String[] cities = mSecondWheelDatasMap.get(mFirstWheelName);
			if (cities != null && cities.length > 0) {
				mSecondWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
				mSecondWheelView.setCurrentItem(0);
				mSecondWheelName = cities[0];
				mSecondWheelCode = mSecondWheelPairsMap.get(pairKey(mFirstWheelName, mSecondWheelName));
				// Both lower wheels are made visible again because an earlier parent without
				// children may have hidden them; updateThirdWheelDatas then hides the third wheel
				// again if it has nothing to show.
				mSecondWheelView.setVisibility(View.VISIBLE);
				mThirdWheelView.setVisibility(View.VISIBLE);
				updateThirdWheelDatas();
			} else {
				mSecondWheelName = mSecondWheelCode = mThirdWheelName = mThirdWheelCode = "";
				mSecondWheelView.setVisibility(View.GONE);
				mThirdWheelView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 更新第三级内容
	 */
	private void updateThirdWheelDatas() {
		// Reads the second wheel's position instead of mSecondWheelName, because this runs right
		// after the second wheel turns, before that field is updated.
		int pCurrent = mSecondWheelView.getCurrentItem();
		String[] cities = mSecondWheelDatasMap.get(mFirstWheelName);
		if (cities != null && cities.length > 0) {
			mSecondWheelName = cities[pCurrent];
			mSecondWheelCode = mSecondWheelPairsMap.get(pairKey(mFirstWheelName, mSecondWheelName));
			String[] areas = mThirdWheelDatasMap.get(pairKey(mFirstWheelName, mSecondWheelName));
			if (areas != null && areas.length > 0) {
				mThirdWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
				mThirdWheelView.setCurrentItem(0);
				mThirdWheelName = areas[0];
				mThirdWheelCode = mThirdWheelPairsMap.get(pairKey(pairKey(mFirstWheelName, mSecondWheelName), mThirdWheelName));
				mThirdWheelView.setVisibility(View.VISIBLE);
			} else {
				// When the selected second-level entry has no children, only the third wheel is
				// hidden and the second stays shown.
				mThirdWheelName = mThirdWheelCode = "";
				mThirdWheelView.setVisibility(View.GONE);
			}
		} else {
			// Reached when the current first name has no children array, so both lower wheels stay
			// hidden.
			mSecondWheelView.setVisibility(View.GONE);
			mThirdWheelView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取第一级对应内容
	 */
	public String[] getmFirstWheelDatas() {
		return mFirstWheelDatas;
	}

	/**
	 * 设置第一级对应内容
	 */
	public void setmFirstWheelDatas(String[] mFirstWheelDatas) {
		// Replaces only the name array; the pairs and children maps still come from
		// initWheelDatas, so names missing from them get null codes and no children.
		this.mFirstWheelDatas = mFirstWheelDatas;
	}

	/**
	 * 已选择第一级对应
	 */
	public String getSelectFirstWheel() {
		return selectFirstWheel;
	}

	/**
	 * 已选择第一级对应
	 */
	public void setSelectFirstWheel(String selectFirstWheel) {
		this.selectFirstWheel = selectFirstWheel;
	}

	/**
	 * 已选择第二级对应
	 */
	public String getSelectSecondWheel() {
		return selectSecondWheel;
	}

	/**
	 * 已选择第二级对应
	 */
	public void setSelectSecondWheel(String selectSecondWheel) {
		this.selectSecondWheel = selectSecondWheel;
	}

	/**
	 * 已选择第三级对应
	 */
	public String getSelectThirdWheel() {
		return selectThirdWheel;
	}

	/**
	 * 已选择第三级对应
	 */
	public void setSelectThirdWheel(String selectThirdWheel) {
		this.selectThirdWheel = selectThirdWheel;
	}

	/**
	 * 获取第一级对应名称
	 */
	public String getmFirstWheelName() {
		return mFirstWheelName;
	}

	/**
	 * 设置第一级对应名称
	 */
	public void setmFirstWheelName(String mFirstWheelName) {
		// The name and code setters change only the stored field, and the next wheel change
		// overwrites it.
		this.mFirstWheelName = mFirstWheelName;
	}

	/**
	 * 获取第二级对应名称
	 */
	public String getmSecondWheelName() {
		return mSecondWheelName;
	}

	/**
	 * 设置第二级对应名称
	 */
	public void setmSecondWheelName(String mSecondWheelName) {
		this.mSecondWheelName = mSecondWheelName;
	}

	/**
	 * 获取第三级对应名称
	 */
	public String getmThirdWheelName() {
		return mThirdWheelName;
	}

	/**
	 * 设置第三级对应名称
	 */
	public void setmThirdWheelName(String mThirdWheelName) {
		this.mThirdWheelName = mThirdWheelName;
	}

	/**
	 * 获取第一级对应代码
	 */
	public String getmFirstWheelCode() {
		return mFirstWheelCode;
	}

	/**
	 * 设置第一级对应代码
	 */
	public void setmFirstWheelCode(String mFirstWheelCode) {
		this.mFirstWheelCode = mFirstWheelCode;
	}

	/**
	 * 获取第二级对应代码
	 */
	public String getmSecondWheelCode() {
		return mSecondWheelCode;
	}

	/**
	 * 设置第二级对应代码
	 */
	public void setmSecondWheelCode(String mSecondWheelCode) {
		this.mSecondWheelCode = mSecondWheelCode;
	}

	/**
	 * 获取第三级对应代码
	 */
	public String getmThirdWheelCode() {
		return mThirdWheelCode;
	}

	/**
	 * 设置第三级对应代码
	 */
	public void setmThirdWheelCode(String mThirdWheelCode) {
		this.mThirdWheelCode = mThirdWheelCode;
	}
	
	/**
	 * Clears only the current names and codes; the select fields and all maps keep their contents.
	 */
	private void initWheelNames(){
		mFirstWheelName = "";							// 第一级对应名称
		mSecondWheelName = "";							// 第二级对应名称
		mThirdWheelName = "";							// 第三级对应名称
		mFirstWheelCode = "";							// 第一级对应代码
		mSecondWheelCode = "";							// 第二级对应代码
		mThirdWheelCode = "";							// 第三级对应代码
	}
	
	/**
	 * Joins with a newline: pairKey(A, B) gives A, newline, B, and nesting that with C gives A,
	 * newline, B, newline, C. Keys stay distinct as long as names contain no newline.
	 */
	private static String pairKey(String parent, String name) {
		return parent + "\n" + name;
	}
	
	
	/**
	 * Parses the asset named xmlName, using the three element names to pick out the levels, and
	 * fills the arrays and maps that the wheels read.
	 */
	protected void initWheelDatas(String xmlName , String firstXMLName , String secondXMLName , String thirdXMLName){
		
		initWheelNames();
		
		AssetManager asset = getAssets();
 
		try {
			// xmlName is a path inside the app's assets folder.
			InputStream input = asset.open(xmlName);
 
			// 创建一个解析xml的工厂对象  
		    SAXParserFactory spf = SAXParserFactory.newInstance();  
		    // 解析xml  
		    SAXParser parser = spf.newSAXParser();  
		    WheelXmlParserHandler handler = new WheelXmlParserHandler(firstXMLName , secondXMLName , thirdXMLName);  
		    // 开始解析  
		    parser.parse(input, handler);  
		    input.close();
		    
		    // 获取解析完成的数据  
		    List<FirstWheelModel> firstWheelList = handler.getDataList();
		    
		    // Before any wheel is touched, the current name and code fields hold the first entry
		    // of each level; a level with no entries keeps the empty strings set by
		    // initWheelNames.
		    if(firstWheelList != null && !firstWheelList.isEmpty()){
		    	mFirstWheelName = firstWheelList.get(0).getName();
		    	mFirstWheelCode = firstWheelList.get(0).getCode();
		    	List<SecondWheelModel> secondWheelList = firstWheelList.get(0).getList();
				if(secondWheelList != null && !secondWheelList.isEmpty()){
					mSecondWheelName = secondWheelList.get(0).getName();
					mSecondWheelCode = secondWheelList.get(0).getCode();
					List<ThirdWheelModel> thirdWheelList = secondWheelList.get(0).getList();
					if(thirdWheelList != null && !thirdWheelList.isEmpty()){
						mThirdWheelName = thirdWheelList.get(0).getName();
						mThirdWheelCode = thirdWheelList.get(0).getCode();
					}
				}
		    }
		    
		    // Example: a first entry A with code 1, holding B with code 2, holding C with code 3,
		    // gives names [A], first pairs A to 1, children A to [B], second pairs A-newline-B to
		    // 2, third children A-newline-B to [C], and third pairs A-newline-B-newline-C to 3.
		    mFirstWheelDatas = new String[firstWheelList.size()];
		    for(int i = 0 ; i < firstWheelList.size() ; i++ ){
		    	mFirstWheelDatas[i] = firstWheelList.get(i).getName();
		    	mFirstWheelPairsMap.put(firstWheelList.get(i).getName(), firstWheelList.get(i).getCode());
		    	List<SecondWheelModel> secondWheelList = firstWheelList.get(i).getList();
		    	String[] secondWheelData = new String[secondWheelList.size()];
		    	for(int j = 0 ; j < secondWheelList.size() ; j++){
		    		secondWheelData[j] = secondWheelList.get(j).getName();
		    		mSecondWheelPairsMap.put(pairKey(firstWheelList.get(i).getName(), secondWheelList.get(j).getName()), secondWheelList.get(j).getCode());
		    		List<ThirdWheelModel> thirdWheelList = secondWheelList.get(j).getList();
		    		String[] thirdWheelNameArray = new String[thirdWheelList.size()];
		    		for(int k = 0 ; k < thirdWheelList.size() ; k++){
		    			ThirdWheelModel thirdWheelModel = new ThirdWheelModel(thirdWheelList.get(k).getName() , thirdWheelList.get(k).getCode());
		    			mThirdWheelPairsMap.put(pairKey(pairKey(firstWheelList.get(i).getName(), secondWheelData[j]), thirdWheelList.get(k).getName()), thirdWheelList.get(k).getCode());
		    			thirdWheelNameArray[k] = thirdWheelModel.getName();
		    		}
		    		// This map is keyed by the first- and second-level names together, so entries
		    		// with the same name under different parents keep their own children.
		    		mThirdWheelDatasMap.put(pairKey(firstWheelList.get(i).getName(), secondWheelData[j]), thirdWheelNameArray);
		    	}
		    	// Stored after the inner loop, once every child name has been written into the
		    	// array.
		    	mSecondWheelDatasMap.put(firstWheelList.get(i).getName(), secondWheelData);
		    }
		} catch (Throwable e) {
			// Any failure while opening, parsing or building is printed and swallowed, and the
			// arrays and maps then hold whatever was built before it.
			e.printStackTrace();
		} 
	}
}
