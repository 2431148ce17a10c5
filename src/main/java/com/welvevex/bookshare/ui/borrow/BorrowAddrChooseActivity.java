/*
 * Lets the user pick one label from a list handed over by BorrowAddrActivity and returns its
 * index. onCreate reads the list and the preselected index from the extras and builds one TagView
 * per label. After each tap the tag listener leaves only the tapped tag selected and records its
 * position. Done returns the index and name with RESULT_OK, while cancel just finishes.
 */
package com.welvevex.bookshare.ui.borrow;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.view.MultiTagLayout;
import com.welvevex.bookshare.view.TagLabel;
import com.welvevex.bookshare.view.TagView;
import com.selmetix.addr.ListOfPOIAddr;

import java.util.ArrayList;
import java.util.List;

public class BorrowAddrChooseActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Starts as the caller's index and changes only when a tag is tapped, so pressing done without
	 * a tap returns it unchanged.
	 */
	private int chooseIndex;
	private MultiTagLayout myMultiTag;
	/**
	 * Null until a tag is tapped.
	 */
	private String chooseName;
	private ArrayList<ListOfPOIAddr.Result.ResponseUserLabel> customList = new ArrayList<ListOfPOIAddr.Result.ResponseUserLabel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow_addr_choose);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			chooseIndex = bundle.getInt("chooseIndex", 0);
			// Replaces the empty default list; it becomes null if the extra is missing, which
			// initViews checks.
			customList = bundle.getParcelableArrayList("customList");
		}
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		banner_left_btn.setText(R.string.cancel);
		banner_right_btn.setText(R.string.done);
		setBannerTitle(R.string.choose_location);
		
		myMultiTag = (MultiTagLayout) findViewById(R.id.my_tag);
		List<TagLabel> myTagList = new ArrayList<TagLabel>();
		if (customList != null) {
			// Tags are built in list order and only the one at chooseIndex starts selected, so a
			// tag's position matches its index in the caller's labels array.
			for(int i = 0; i < customList.size(); i++){
				TagLabel tag = new TagLabel();
				tag.choice = (i == chooseIndex);
				tag.id = customList.get(i).nominateId;
				tag.label = customList.get(i).nominateName;
				myTagList.add(tag);
			}
		}
		addTags(myTagList, myMultiTag);
	}

	private void bindEvent() {
		banner_left_btn.setOnClickListener(this);
		banner_right_btn.setOnClickListener(this);
		myMultiTag.setOnItemSelectListener(myTagListener);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.banner_left_btn:
			finish();
			break;
		case R.id.banner_right_btn:
			setResult();
			break;
		}
	}

	
	
	private void addTags(List<TagLabel> tagLables, MultiTagLayout multiTag) {
		TagView tagItem;
		for (TagLabel tempTag : tagLables) {
			tagItem = new TagView(BorrowAddrChooseActivity.this);
			tagItem.setMinHeight(0);
			tagItem.setMinimumHeight(0);
			tagItem.setText(tempTag.label);
			tagItem.setColors(getResources().getColor(R.color.tag_color),
					getResources().getColor(R.color.tag_hl_color),
					R.drawable.tag_bg, R.drawable.tag_hl_bg, "1");
			tagItem.setLabel(tempTag.id, tempTag.labelType);
			tagItem.setSelected(tempTag.choice);
			multiTag.addView(tagItem);
		}
	}

	private MultiTagLayout.OnItemSelectChangeListener myTagListener = new MultiTagLayout.OnItemSelectChangeListener() {

		@Override
		public void onItemSelectChange(View view, int position) {
			TagView item = (TagView) view;
			// Tapping the selected tag keeps it selected; tapping another clears every child
			// first, so at most one stays selected.
			if (!item.isSelected()) {
				clearAllSelected();
				item.setSelected(true);
			}
			Log.i("myTagListener", "choice = " + item.isSelected());
			Log.i("myTagListener", "text = " + item.getText().toString());
			Log.i("myTagListener", "index = " + position);
			chooseIndex = position;
			chooseName = item.getText().toString();
		}
	};

	private void clearAllSelected() {
		for (int n = 0; n < myMultiTag.getChildCount(); n++) {
			myMultiTag.getChildAt(n).setSelected(false);
		}
	}
	
	private void setResult(){
		// The explicit target class does not route the result; setResult delivers it to whichever
		// activity started this one for a result.
		Intent intent = new Intent(BorrowAddrChooseActivity.this, BorrowAddrActivity.class);
		intent.putExtra("chooseIndex", chooseIndex);
		intent.putExtra("chooseName", chooseName);
		setResult(RESULT_OK, intent);
		finish();
	}
}
