/*
 * Lets the user edit the tags that describe an exchange address, then builds a change request and
 * turns the reply into an activity result. The Intent extras supply the address, its ID and type,
 * the recommended tags and the user's own tags. These fill three MultiTagLayouts: a selected area
 * whose last child is always an EditText, a public area and a personal area. The click and key
 * listeners keep the three areas in step, matching tags by their trimmed text. A tag marked for
 * deletion in the selected area carries a trailing " x" that must be stripped before its text is
 * compared or sent. changepoi fills the userLabels field, and onChangepoi reads that field once
 * the reply arrives.
 */
package com.welvevex.bookshare.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.MultiTagLayout;
import com.welvevex.bookshare.view.TagLabel;
import com.welvevex.bookshare.view.TagView;
import com.selmetix.addr.ChangePOIAddr;
import com.selmetix.addr.ChangePOIAddrRequest;
import com.selmetix.addr.ListOfPOIAddr;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑交换地点
 */
public class ExchangeAddressLocActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Child 0 up to getChildCount() - 2 are TagViews, and the last child is the input box, so
	 * getChildCount() - 1 is the number of tags.
	 */
	private MultiTagLayout selectMultiTag;// 已选标签
	private MultiTagLayout commMultiTag;// 公共标签
	private MultiTagLayout myMultiTag;// 我的标签
	
	/**
	 * Filled once in initViews from the personal tags; later edits change only the views.
	 */
	private List<TagLabel> selectTagList = new ArrayList<TagLabel>();// 已经选择的标签集合
	private ArrayList<ListOfPOIAddr.Result.ResponseUserLabel> nominateList = new ArrayList<ListOfPOIAddr.Result.ResponseUserLabel>();//公共标签集合
	private ArrayList<ListOfPOIAddr.Result.ResponseUserLabel> customList = new ArrayList<ListOfPOIAddr.Result.ResponseUserLabel>();// 我的标签集合
	/**
	 * Built by changepoi and read again by onChangepoi, so the labels sent are the ones copied
	 * into the result.
	 */
	private ChangePOIAddrRequest.Param.RequestUserLabel[] userLabels;// 修改地址给服务器的标签集合
	
	private String address;// 地址文字
	/**
	 * 0 means no address ID was passed; changepoi turns that into editType 0, otherwise 1. It is
	 * replaced by the server's addrId on success.
	 */
	private Long addrID = 0L;// 地址ID
	private int addrType;// 地址类型
	private String location;//编辑地点的文字

	/**
	 * Set by addOneTag, delOneTag and any non-empty typing, and never reset, so clearing the box
	 * afterwards still counts as a change.
	 */
	private boolean haveChanged = false;// 标志位，已点击"完成"按钮后判断是否已修改
	private LinearLayout container;//重新布局tag区域和请输入文字区域之间的容器

	/**
	 * When extras are given, both lists must be present under these keys, because initViews
	 * iterates over them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_address_loc);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			addrType = bundle.getInt("addrType", 0);
			address = bundle.getString("address");
			addrID = bundle.getLong("addrID", 0);
			location = bundle.getString("location");
			nominateList = bundle.getParcelableArrayList("nominateList");
			customList = bundle.getParcelableArrayList("customList");
			
		}
		
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		banner_left_btn.setText(R.string.cancel);// "取消"按钮
		banner_right_btn.setText(R.string.done);// "完成"按钮
		setBannerTitle(R.string.edit_location);// 标题
		
		container = (LinearLayout) findViewById(R.id.ll_container);
		selectMultiTag = (MultiTagLayout) findViewById(R.id.select_tag);
		commMultiTag = (MultiTagLayout) findViewById(R.id.comm_tag);
		myMultiTag = (MultiTagLayout) findViewById(R.id.my_tag);
		selectMultiTag.setShowTags(false);
		commMultiTag.setShowTags(false);
		myMultiTag.setShowTags(false);		
		
		// 我的标签集合
		List<TagLabel> myTagList = new ArrayList<TagLabel>();
		// Every personal tag starts chosen, so all of them are also copied into the selected area
		// below.
		for (ListOfPOIAddr.Result.ResponseUserLabel myLabels : customList) {			
			TagLabel myUserLabel = new TagLabel();
			myUserLabel.choice = true;
			myUserLabel.id = myLabels.nominateId;
			myUserLabel.label = myLabels.nominateName;
			myUserLabel.labelType = myLabels.ifNominate;
			myTagList.add(myUserLabel);
		}

		// 公共标签集合
		List<TagLabel> commTagList = new ArrayList<TagLabel>();
		// A public tag starts chosen when any personal tag has the same name. For example, public
		// [Library, Cafe] and personal [Cafe, Gate] show Cafe as chosen in the public area, while
		// the selected area gets Cafe, Gate and then the input box.
		for (ListOfPOIAddr.Result.ResponseUserLabel nominates : nominateList) {
			
			TagLabel nominatesLabel = new TagLabel();
			nominatesLabel.choice = false;
			for(ListOfPOIAddr.Result.ResponseUserLabel customLabel : customList){
				if(nominates.nominateName.equals(customLabel.nominateName)){
					nominatesLabel.choice = true;
					break;
				}
			}
			nominatesLabel.id = nominates.nominateId;
			nominatesLabel.label = nominates.nominateName;
			nominatesLabel.labelType = 1;// 推荐标签
			commTagList.add(nominatesLabel);
		}

		addTags(commTagList, commMultiTag, false);// 添加公共标签集合
		addTags(myTagList, myMultiTag, false);// 添加我的标签集合
		
		for (TagLabel tagLabel : myTagList) {
			if (tagLabel.choice) {
				selectTagList.add(tagLabel);
			}
		}
		
		// Tags go in first and the input box goes in last, which sets up the layout that every
		// getChildCount() - 1 relies on.
		addTags(selectTagList, selectMultiTag, true);// 添加已选标签集合
		addEditTag(selectMultiTag);// 在已选标签末尾添加编辑框

	}

	private void bindEvent() {
		banner_left_btn.setOnClickListener(this);// 点击取消
		banner_right_btn.setOnClickListener(this);// 点击完成

		selectMultiTag.setOnItemSelectListener(selectTagListener);// 已选标签监听器
		commMultiTag.setOnItemSelectListener(commTagListener);// 公共标签监听器
		myMultiTag.setOnItemSelectListener(myTagListener);// 我的标签监听器
	}

	/**
	 * Cancel finishes with no result. Done with no change also just finishes. Done with a change
	 * but no network shows a toast and stays on this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_left_btn:// 点击编辑地点界面的“取消”按钮
			onBackPressed();// 等同于点击系统返回按钮
			break;
		case R.id.banner_right_btn:// 点击编辑地点界面的“完成”按钮，保存编辑地点的修改
			if (haveChanged) {// 有修改的情况下才可以点击保存
				if (NetUtils.isConnected(ExchangeAddressLocActivity.this))
					changepoi();
				else
					ToastUtils.showShort(ExchangeAddressLocActivity.this, R.string.please_check_network);
				
			}
			else {
				finish();// 没有编辑过直接finish掉
			} 
			break;
		}
	}

	/**
	 * 批量添加标签
	 * 
	 * @param tagLables
	 * @param multiTag
	 * @param editType
	 */
	private void addTags(List<TagLabel> tagLables, MultiTagLayout multiTag,
			boolean editType) {
		// With editType true the tag gets the selected-area colours and starts unmarked. Otherwise
		// it shows the choice flag as its selected state.
		for (TagLabel tag : tagLables) {
			TagView tagView = new TagView(ExchangeAddressLocActivity.this);
			tagView.setMinHeight(0);
			tagView.setMinimumHeight(0);// 去掉tv间的空白
			tagView.setText(tag.label);

			if (editType) {
				tagView.setColors(getResources().getColor(
						R.color.tag_hl_color), getResources().getColor(
						R.color.tag_del_color), R.drawable.tag_hl_bg,
						R.drawable.tag_del_bg, "0");
				tagView.setLabel(tag.id, tag.labelType);
				tagView.setSelected(false);
			} else {
				
				tagView.setColors(
						getResources().getColor(R.color.tag_color),
						getResources().getColor(R.color.tag_hl_color),
						R.drawable.tag_bg, R.drawable.tag_hl_bg, "1");
				tagView.setLabel(tag.id, tag.labelType);
				tagView.setSelected(tag.choice);
			}
			multiTag.addView(tagView);
		}
	}

	/**
	 * 在已选标签尾加edittext
	 * 
	 * @param multiTag
	 */
	private void addEditTag(MultiTagLayout multiTag) {
		// The input box has a single line, a 12sp size and at most 18 characters. It is always
		// added as the last child of the selected area.
		final EditText editText = new EditText(ExchangeAddressLocActivity.this);
		editText.setMinHeight(0);
		editText.setMinimumHeight(0);
		editText.setHint(getResources().getString(R.string.add_location));
		editText.setHintTextColor(getResources().getColor(R.color.tag_hint_color));
		editText.setTextColor(getResources().getColor(R.color.tag_color));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		editText.setBackgroundResource(R.drawable.dash_box);
		editText.setSingleLine();
		InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(18)};// 限制不能多于18字
		editText.setFilters(filters);

		// Returns false in every case, so the EditText still handles the key itself, including
		// deleting a character.
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL
							&& editText.getText().toString().trim().length() == 0) {// 监听删除键
						// Counts only the tags, leaving out the input box itself.
						int selectChildCount = selectMultiTag.getChildCount() - 1;
						if (selectChildCount > 0) {
							TagView tagView = null;
							boolean haveSelect = false;
							// 按删除键的第一步时需要将最后一个tag选中
							for (int i = 0; i < selectChildCount; i++) {
								// If nothing is marked, the loop runs to the end and tagView is
								// left holding the last tag. If something is marked, tagView is
								// that tag. At most one tag carries the mark, because marking is
								// always preceded by clearing.
								tagView = (TagView) selectMultiTag.getChildAt(i);
								if (tagView != null && tagView.isSelected()) {
									haveSelect = true;
									break;
								}
							}
							// Backspace in an empty box works in two presses. With tags A and B,
							// the first press shows "B x" and the second press removes B and
							// unchooses B in the other two areas.
							if (!haveSelect && tagView != null) {
								tagView.setText(tagView.getText() + " x");//加个" x"用来表示选中
								tagView.setSelected(true);
								return false;
							} else {
								if (tagView != null) {									
									// 清除最后一个标签
									delOneTag(selectMultiTag, tagView);
									// 同时要保证公共标签和我的标签内的标签都清除已经选择的状态
									clearTagSelected(commMultiTag, tagView);
									clearTagSelected(myMultiTag, tagView);
								}
								return false;
							}
						}
					} else {
						// Any other key press removes the deletion mark, so the next backspace
						// starts the two-step cycle again.
						clearAllSelected();//清除全部选中状态
					}
				}
				return false;
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true so the editor action is consumed. Empty input only shows a hint,
				// while duplicate input is simply cleared.
				if (editText.getText().toString().trim().length() > 0) {
					// 如果输入框的内容不存在于已选标签中就加入，否则就不加入且清空输入框
					if (haveExisted(editText.getText().toString().trim())) {
						editText.setText("");
					} else {
						// A temporary view that only carries the text into addOneTag, which
						// creates the view that is actually shown.
						TagView newTag = new TagView(ExchangeAddressLocActivity.this);
						newTag.setText(editText.getText());
						newTag.setSelected(true);
												
						addOneTag(selectMultiTag, newTag);
						editText.setText("");
					}
				} else {
					ToastUtils.showShort(ExchangeAddressLocActivity.this,  R.string.need_location);
				}
				return true;
			}
		});
		
		editText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Hides the container while text is being typed and shows it again when the box is
				// empty.
				if(s.length() > 0){
					container.setVisibility(View.GONE);
					haveChanged = true;
				}else
					container.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		multiTag.addView(editText);
	}

	/**
	 * 判断输入是否已经存在
	 * @param editText 输入文字
	 * @return
	 */
	private boolean haveExisted(String editText) {
		// Checks only the tag children, never the input box. The comparison is exact after
		// trimming, so a marked "B x" does not match "B".
		int selectChildCount = selectMultiTag.getChildCount() - 1;
		for (int i = 0; i < selectChildCount; i++) {
			TagView tagView = (TagView) selectMultiTag.getChildAt(i);
			if (tagView != null && tagView.getText().toString().trim().equals(editText)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 根据类型添加一个tag
	 * 
	 * @param multiTag 
	 * @param tagView
	 */
	private void addOneTag(MultiTagLayout multiTag, TagView tagView) {
		// Makes a fresh view instead of moving the one passed in, because the public and personal
		// listeners pass their own tags, which must stay in their areas.
		TagView newTagView = new TagView(ExchangeAddressLocActivity.this);
		newTagView.setMinHeight(0);
		newTagView.setMinimumHeight(0);// 去掉tv间的空白
		newTagView.setText(tagView.getText().toString().trim());
		// 添加到已选中，要进行样式的切换
		if (multiTag.equals(selectMultiTag)) {
			newTagView.setColors(
					getResources().getColor(R.color.tag_hl_color),
					getResources().getColor(R.color.tag_del_color),
					R.drawable.tag_hl_bg, R.drawable.tag_del_bg, "0");
			newTagView.setLabel(tagView.labelId, tagView.labelType);
			newTagView.setSelected(false);
		} else {
			newTagView.setColors(getResources().getColor(R.color.tag_color),
					getResources().getColor(R.color.tag_hl_color),
					R.drawable.tag_bg, R.drawable.tag_hl_bg, "0");
			newTagView.setLabel(tagView.labelId, tagView.labelType);
			newTagView.setSelected(tagView.isSelected());
		}
		// Inserting before the input box keeps it as the last child, which the counts elsewhere
		// rely on.
		multiTag.addView(newTagView, multiTag.getChildCount() - 1);// 注意！添加的时候要加在最后多个edittext的前面
		haveChanged = true;
	}

	/**
	 * 删除一个tag
	 * 
	 * @param multiTag
	 * @param tagView
	 */
	private void delOneTag(MultiTagLayout multiTag, TagView tagView) {
		// Only the first tag with the same trimmed text is removed. The EditText also passes
		// through this loop and is skipped.
		int multiTagCount = multiTag.getChildCount();
		// This text is matched as it is. When a marked tag removes itself, "B x" matches its own
		// view.
		String targetText = tagView.getText().toString().trim();
		for (int i = 0; i < multiTagCount; i++) {
			if (!(multiTag.getChildAt(i) instanceof TagView))
				continue;
			TagView childTagView = (TagView) multiTag.getChildAt(i);
			if (childTagView != null
					&& targetText.equals(childTagView.getText().toString()
							.trim())) {
				multiTag.removeView(childTagView);// 删除
				break;
			}
		}
		haveChanged = true;
	}

	/**
	 * 恢复公共标签和我的标签状态（如果已选标签有这个标签则要恢复它的状态：未被选择）
	 * 
	 * @param multiTag
	 * @param tagView
	 */
	private void clearTagSelected(MultiTagLayout multiTag, TagView tagView) {
		// Both areas hold only TagViews, so every child is cast without a check.
		int multiTagCount = multiTag.getChildCount();
		String targetText = tagView.getText().toString().trim();
		try {
			// Strips the last two characters, assuming a " x" mark. Text shorter than two
			// characters throws, the exception is caught, and the full text is used.
			targetText = (String) targetText.subSequence(0,
					targetText.length() - 2);// 去掉末尾的" x"
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < multiTagCount; i++) {
			TagView childTagView = (TagView) multiTag.getChildAt(i);
			if (childTagView != null
					&& targetText.equals(childTagView.getText().toString()
							.trim())) {
				childTagView.setSelected(false);// 清除选中状态
				break;
			}
		}
	}

	/**
	 * 已选标签的点击监听器
	 */
	private MultiTagLayout.OnItemSelectChangeListener selectTagListener = new MultiTagLayout.OnItemSelectChangeListener() {

		// The view and index come from MultiTagLayout. An index below the child count minus one
		// means a tag, and the last index means the input box.
		@Override
		public void onItemSelectChange(View v, int index) {
			if (index < selectMultiTag.getChildCount() - 1) {
				TagView tagView = (TagView) v;

				Log.i("selectTagListener", "choice = " + tagView.isSelected());
				Log.i("selectTagListener", "text = "
						+ tagView.getText().toString().trim());
				Log.i("selectTagListener", "index = " + index);

				// The first click on a tag marks it with " x" after clearing any other mark. A
				// second click on the marked tag removes it.
				if (!tagView.isSelected()) {// 选择－将其他选择过的状态清除
					clearAllSelected();
					tagView.setText(tagView.getText() + " x");// 选中的时候加个x表示可以清除了
					tagView.setSelected(true);
				} else {// 删除一个已选标签，同时清除对应公共标签或者我的标签
					// clearTagSelected strips the " x" itself, so the marked text is passed in
					// unchanged.
					delOneTag(selectMultiTag, tagView);// 删除
					clearTagSelected(commMultiTag, tagView);// 清除对应公共标签已经选择的状态
					clearTagSelected(myMultiTag, tagView);// 清除我的标签已经选择的状态
				}
			} else {// 点了边上的编辑框需要清除所有选择
				EditText editText = (EditText) v;
				clearAllSelected();

				Log.i("selectTagListener", "choice = " + editText.isSelected());
				Log.i("selectTagListener", "text = "
						+ editText.getText().toString().trim());
				Log.i("selectTagListener", "index = " + index);
			}
		}
	};

	/**
	 * 公共标签的点击监听器
	 */
	private MultiTagLayout.OnItemSelectChangeListener commTagListener = new MultiTagLayout.OnItemSelectChangeListener() {

		// Clearing first also strips any " x" in the selected area, so delOneTag can find the copy
		// by its plain name.
		@Override
		public void onItemSelectChange(View v, int index) {
			TagView tagView = (TagView) v;

			// MultiTagLayout has already toggled the tag; clearAllSelected only touches the selected
			// area, so the new state survives. The copy added to the selected area starts unselected.
			clearAllSelected();// 清除所有的选中状态

			Log.i("commTagListener", "choice = " + tagView.isSelected());
			Log.i("commTagListener", "text = "
					+ tagView.getText().toString().trim());
			Log.i("commTagListener", "index = " + index);

			// A copy added to the selected area takes this tag's ID and type, so the request can
			// send them.
			if (tagView.isSelected()) {
				addOneTag(selectMultiTag, tagView);// 添加该标签到已选标签中（设置选择状态：未被选择）
			} else {
				delOneTag(selectMultiTag, tagView);// 在已选标签中删除该标签
			}
		}
	};

	/**
	 * 我的标签的点击监听器
	 */
	private MultiTagLayout.OnItemSelectChangeListener myTagListener = new MultiTagLayout.OnItemSelectChangeListener() {

		// Uses the same rules as commTagListener, applied to the personal area.
		@Override
		public void onItemSelectChange(View v, int index) {
			TagView tagView = (TagView) v;

			// Same flow as the public tags: clear the marks in the selected area, then add a copy
			// or remove by name.
			clearAllSelected();

			Log.i("myTagListener", "choice = " + tagView.isSelected());
			Log.i("myTagListener", "text = "
					+ tagView.getText().toString().trim());
			Log.i("myTagListener", "index = " + index);

			if (tagView.isSelected()) {
				addOneTag(selectMultiTag, tagView);// 添加该标签到已选标签中（设置选择状态：未被选择）
			} else {
				delOneTag(selectMultiTag, tagView);// 在已选标签中删除该标签
			}
		}
	};

	/**
	 * 清除全部选择
	 */
	private void clearAllSelected() {
		// 清除已选标签状态
		for (int i = 0; i < selectMultiTag.getChildCount() - 1; i++) {
			// Every marked tag in the selected area ends in " x", because marking always appends
			// it, so dropping the last two characters restores the name.
			TagView tagView = (TagView) selectMultiTag.getChildAt(i);
			if (tagView != null && tagView.isSelected()) {
				tagView.setText(tagView.getText().subSequence(0,
						tagView.getText().length() - 2));// 去掉末尾的" x"
			}
			// Even unmarked tags are set to unselected, which leaves the whole area unmarked.
			selectMultiTag.getChildAt(i).setSelected(false);
		}
	}
	
	/**
	 * Finishes without calling setResult, so the caller gets no data back.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * 修该用户输入的标签信息
	 */
	public CommunicationData changepoi() {
		// 显示加载框
		startLoad();

		// The loader started here is hidden again in onChangepoi through loadSuccess.
		ChangePOIAddrRequest request = new ChangePOIAddrRequest();
		request.appType = 3;
		request.params.editType = (addrID == 0) ? 0 : 1;
		request.params.AddrType = addrType;
		request.params.Address = address;
		request.params.addrId = addrID;
		request.params.UserID = UserManager.Instance().getUserId();

		// This is the tag count, and the child at that index is the input box.
		int selectChildCount = selectMultiTag.getChildCount() - 1;
		EditText editText = (EditText) selectMultiTag.getChildAt(selectChildCount);// 获取最后一个编辑框
		// 如果输入框里还有未加入的内容就要多增加一个用户自定义标签，注意NominateId是为0的，然后LabelName就是输入框的内容了
		if (editText != null && !editText.getText().toString().trim().equals("")) {
			// Text still in the box that is not already a tag becomes one extra label at the last
			// index, as a custom label with ID 0.
			if(!haveExisted(editText.getText().toString().trim())){
				userLabels = new ChangePOIAddrRequest.Param.RequestUserLabel[selectChildCount + 1];
				userLabels[selectChildCount] = new ChangePOIAddrRequest.Param.RequestUserLabel();
				userLabels[selectChildCount].IfNominate = 0;// 需要制定是否是推荐标签，新建的就是用户自定义标签
				userLabels[selectChildCount].NominateId = 0l;// 需要指定标签ID，等同于选择用户自定义标签即可
				userLabels[selectChildCount].LabelName = editText.getText().toString().trim();
			}else{
				userLabels = new ChangePOIAddrRequest.Param.RequestUserLabel[selectChildCount];
			}
		} else {
			userLabels = new ChangePOIAddrRequest.Param.RequestUserLabel[selectChildCount];
		}
		// Example: tags "Cafe" and "Gate x" with "Dock" left in the box give three labels: Cafe,
		// Gate and Dock.
		for (int i = 0; i < selectChildCount; i++) {
			TagView tagView = (TagView) selectMultiTag.getChildAt(i);
			if (tagView != null) {
				userLabels[i] = new ChangePOIAddrRequest.Param.RequestUserLabel();
				userLabels[i].IfNominate = tagView.labelType;// 需要制定是否是推荐标签
				userLabels[i].NominateId = tagView.labelId;// 需要指定标签ID
				String labelName = tagView.getText().toString().trim();
				// Only tags in the selected area that are marked carry the " x", so only those are
				// trimmed before being sent.
				if (tagView.isSelected()){
					labelName = (String) labelName.subSequence(0,
							labelName.length() - 2);// 去除最后的" x"
				}
					
				userLabels[i].LabelName = labelName;// 标签内容
			}
		}
		request.params.userLabels = userLabels;
		LogUtils.i("", "changepoi");
		// Wraps the request and returns it. The labels stay in userLabels for onChangepoi.
		return new CommunicationData(request);
	}

	/**
	 * 修改交换地点标签返回
	 * 
	 */
	public void onChangepoi(CommunicationData commData) {
		// Hides the loader in every case, even when the reply is an error.
		loadSuccess();
		ChangePOIAddr changepoiData = null;
		try {
			// A non-zero transport error shows one of three toasts and returns, keeping the screen
			// open for another try.
			if (commData.error != 0) {
				if (commData.error == 500) {// 连接服务器超时
					ToastUtils.showShort(ExchangeAddressLocActivity.this, R.string.tip_network_overtime);
				} else if (commData.error == 501) {// 服务器错误
					ToastUtils.showShort(ExchangeAddressLocActivity.this, R.string.tip_server_error);
				} else {
					ToastUtils.showShort(ExchangeAddressLocActivity.this,  R.string.no_data);
				}
				return;
			}
			changepoiData = (ChangePOIAddr) commData.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.i("", "onChangepoi");
		// A failed or thrown get() leaves this null, which is reported as a failed save.
		if (changepoiData == null) {
			ToastUtils.showShort(ExchangeAddressLocActivity.this, R.string.save_failed);
			return;
		}
		Launcher.INSTANCE.LOG(changepoiData);
		// A non-zero errCode or missing results returns without a toast, and the screen stays
		// open.
		if (changepoiData.errCode != 0 || changepoiData.results == null) {
			return;
		}
		// A new address gets its server ID here, so the caller can store it.
		addrID = changepoiData.results.addrId;
		location = "";
		customList.clear();
		for(ChangePOIAddrRequest.Param.RequestUserLabel labels : userLabels){
			// Joins the sent names with a full-width comma and then drops the trailing one. For
			// example, Cafe and Gate become "Cafe，Gate", and no labels give "".
			location += labels.LabelName + "，";
			ListOfPOIAddr.Result.ResponseUserLabel myLabel = new ListOfPOIAddr.Result.ResponseUserLabel();
			myLabel.nominateId = labels.NominateId;
			myLabel.nominateName = labels.LabelName;
			myLabel.ifNominate = labels.IfNominate;
			customList.add(myLabel);
		}
		if(!location.equals(""))
			location = location.substring(0,location.length() -1);
			
		// The caller reads addrID, location and customList from this result, and customList now
		// holds exactly the labels that were sent.
		Intent intent = new Intent();
		intent.putExtra("addrID", addrID);
		intent.putExtra("location", location);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("customList", customList);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		finish();// 跳转回上一级界面
	}
}
