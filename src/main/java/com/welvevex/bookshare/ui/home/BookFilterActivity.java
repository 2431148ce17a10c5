/*
 * Lets the user pick a book category plus that category's age and type filters, then reopens
 * AllBookListActivity with the choices encoded in a params string and a bookType code. The
 * incoming params and bookType seed the screen. transType2Position picks the highlighted category,
 * getCheckedList parses params back into one-based item numbers, and FilterAdapter pre-checks
 * those items. A category tap maps its position to a type code and rebuilds the filter grids
 * through initFilterGridView. Confirm reads the ToggleButton states directly from the visible grid
 * children.
 */
package com.welvevex.bookshare.ui.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.view.MyGridView;

import java.util.ArrayList;

public class BookFilterActivity extends BaseActivity implements View.OnClickListener{

	private MyGridView categrory_gridview;
	private MyGridView age_gridview;
	private MyGridView type_gridview;

	private FilterAdapter ageAdapter;
	private FilterAdapter typeAdapter;
	private CategoryAdapter categoryAdapter;

	private View age_layout;
	private View type_layout;

	private View confirm;
	private View cancel;

	private View filter;
	private View filter_arrow;

	/**
	 * This is the filter string received in the intent, such as "&y2=1&t3=1". getCheckedList
	 * parses it to restore the checked items.
	 */
	private String params;

	/**
	 * The category code from the intent, or 0 when absent. FilterAdapter restores saved choices
	 * only when its own type equals this value, so they reappear only under the original category.
	 */
	private int bookType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_filter);

		Intent intent = getIntent();
		params = intent.getStringExtra("params");
		bookType = intent.getIntExtra("bookType", 0);

		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		categrory_gridview = (MyGridView) findViewById(R.id.categrory_gridview);
		age_gridview = (MyGridView) findViewById(R.id.age_gridview);
		type_gridview = (MyGridView) findViewById(R.id.type_gridview);

		age_layout = findViewById(R.id.age_layout);
		type_layout = findViewById(R.id.type_layout);

		confirm = findViewById(R.id.confirm);
		cancel = findViewById(R.id.cancel);

		filter = findViewById(R.id.filter);
		filter_arrow = findViewById(R.id.filter_arrow);
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		filter.setOnClickListener(this);

		// A transparent selector removes the grid's press highlight, leaving only the items' own
		// selected or checked state visible.
		categrory_gridview.setSelector(new ColorDrawable(0));
		age_gridview.setSelector(new ColorDrawable(0));
		type_gridview.setSelector(new ColorDrawable(0));

		Resources res = getResources();
		String[] categrory_array = res.getStringArray(R.array.categrory_array);
		String[] age_array = res.getStringArray(R.array.age_array);

		categoryAdapter = new CategoryAdapter(categrory_array);
		categrory_gridview.setAdapter(categoryAdapter);
		// An unknown or zero code yields -1, which matches no position, so no category is
		// highlighted.
		categoryAdapter.setSeclection(transType2Position(bookType));

		// The age grid is bound to type 20, so its saved "y" entries are pre-checked only when the
		// incoming bookType is 20. Whether the section is shown is decided by initFilterGridView.
		ageAdapter = new FilterAdapter(age_array, getCheckedList(0), 20);
		age_gridview.setAdapter(ageAdapter);

		initFilterGridView(bookType);

		categrory_gridview.setOnItemClickListener(categroryListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			onConfirmPressed();
			break;
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.filter:
			// The arrow turns half a turn about its centre over 600 ms and keeps its end pose. The
			// screen closes only when the turn ends.
			Animation rotateAnimation = new RotateAnimation(0.0f,180.0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(600);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					onBackPressed();
				}
			});
			filter_arrow.startAnimation(rotateAnimation);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The exit uses push_top_out, with no enter animation.
		this.overridePendingTransition(0, R.anim.push_top_out);
	}

	private void onConfirmPressed() {
		// This local string shadows the params field, so only the current toggle states count. For
		// example, with the type section hidden and the second and fourth age toggles checked, the
		// result is "&y2=1&y4=1".
		String params = "";

		if (age_layout.getVisibility() == View.VISIBLE) {
			// Hidden sections add nothing. Child i is written one-based, as y(i+1) here and t(i+1)
			// below.
			for (int i = 0; i < age_gridview.getChildCount(); i++) {
				View item = age_gridview.getChildAt(i);
				ToggleButton checkBox = (ToggleButton) item.findViewById(R.id.text);
				if (checkBox.isChecked()) {
					params += "&y" + String.valueOf(i+1) + "=1";
				}
			}
		}

		if (type_layout.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < type_gridview.getChildCount(); i++) {
				View item = type_gridview.getChildAt(i);
				ToggleButton checkBox = (ToggleButton) item.findViewById(R.id.text);
				if (checkBox.isChecked()) {
					params += "&t" + String.valueOf(i+1) + "=1";
				}
			}
		}

		// With no category selected (-1), transPosition2Type hits its default and returns 0.
		int bookType = transPosition2Type(categoryAdapter.getSeclection());

		Intent intent = new Intent(this, AllBookListActivity.class);
		intent.putExtra("params", params);
		intent.putExtra("bookType", bookType);
		startActivity(intent);
		finish();
		this.overridePendingTransition(0, R.anim.push_top_out);
	}

	/**
	 * Single-choice adapter for the category grid. selection is the highlighted position, where -1
	 * means none.
	 */
	private class CategoryAdapter extends BaseAdapter{

		String[] array;
		int selection = -1;

		public CategoryAdapter(String[] array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getSeclection() {
			return selection;
		}

		public void setSeclection(int selection) {
			this.selection = selection;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BookFilterActivity.this).inflate(R.layout.categrory_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.text.setText(array[position]);
			// Both branches set the state because convertView may be a recycled view that was
			// highlighted before.
			if(selection == position){
				viewHolder.text.setSelected(true);
			}else{
				viewHolder.text.setSelected(false);
			}

			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}


	/**
	 * Multi-choice adapter of ToggleButtons. list holds one-based item numbers parsed from params,
	 * and type is the category code the grid belongs to.
	 */
	private class FilterAdapter extends BaseAdapter {

		String[] array;
		ArrayList<Integer> list;
		int type;

		public FilterAdapter(String[] array,ArrayList<Integer> list,int type) {
			this.array = array;
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BookFilterActivity.this).inflate(R.layout.filter_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (ToggleButton) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.text.setText(array[position]);
			// Giving textOn and textOff the same label keeps the item name shown in both checked
			// states.
			viewHolder.text.setTextOn(array[position]);
			viewHolder.text.setTextOff(array[position]);

			// For example, with bookType 31 and params "&t3=1", the type-31 grid checks position
			// 2. A grid built after switching to category 11 has type 11 and pre-checks nothing.
			if(type == bookType){
				for(int selected:list){
					if(selected==position+1){
						viewHolder.text.setChecked(true);
					}
				}
			}

			return convertView;
		}

		class ViewHolder {
			ToggleButton text;
		}
	}

	/**
	 * Both sections are hidden first. A code of 0 or less keeps them hidden, and 20 additionally
	 * shows and rebuilds the age grid. For a positive code not listed, the type section is shown,
	 * but its adapter is left unchanged because type_array stays null.
	 */
	private void initFilterGridView(int bookType){
		Resources res = getResources();

		age_layout.setVisibility(View.GONE);
		type_layout.setVisibility(View.GONE);

		if (bookType > 0) {

			String[] type_array = null;

			type_layout.setVisibility(View.VISIBLE);

			switch (bookType) {
			case 11:
				type_array = res.getStringArray(R.array.type_array_11);
				break;
			case 12:
				type_array = res.getStringArray(R.array.type_array_12);
				break;
			case 13:
				type_array = res.getStringArray(R.array.type_array_13);
				break;
			case 20:
				age_layout.setVisibility(View.VISIBLE);
				String[] age_array = res.getStringArray(R.array.age_array);
				ageAdapter = new FilterAdapter(age_array, getCheckedList(0), 20);
				age_gridview.setAdapter(ageAdapter);
				type_array = res.getStringArray(R.array.type_array_20);
				break;
			case 30:
				type_array = res.getStringArray(R.array.type_array_30);
				break;
			case 31:
				type_array = res.getStringArray(R.array.type_array_31);
				break;
			case 32:
				type_array = res.getStringArray(R.array.type_array_32);
				break;
			case 33:
				type_array = res.getStringArray(R.array.type_array_33);
				break;
			case 34:
				type_array = res.getStringArray(R.array.type_array_34);
				break;
			case 35:
				type_array = res.getStringArray(R.array.type_array_35);
				break;
			case 36:
				type_array = res.getStringArray(R.array.type_array_36);
				break;
			case 37:
				type_array = res.getStringArray(R.array.type_array_37);
				break;
			case 38:
				type_array = res.getStringArray(R.array.type_array_38);
				break;

			default:
				break;
			}

			if (type_array != null) {
				typeAdapter = new FilterAdapter(type_array, getCheckedList(1), bookType);
				type_gridview.setAdapter(typeAdapter);
			}
		}
	}

	/**
	 * The listener stores the tapped position and converts it to a code, then rebuilds the
	 * sections. notifyDataSetChanged then redraws the category highlight.
	 */
	private AdapterView.OnItemClickListener categroryListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			categoryAdapter.setSeclection(position);
			int bookType = transPosition2Type(position);
			initFilterGridView(bookType);
			categoryAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * @param type 0表示age,1表示type
	 */
	private ArrayList<Integer> getCheckedList(int type){
		// The method splits params on '&'. For pieces starting with "y" (type 0) or "t" (type 1),
		// it parses the text between the letter and '=' as an integer. For example, "&y2=1&t3=1"
		// gives [2] for type 0 and [3] for type 1, and the empty leading piece is ignored. Null
		// params give an empty list, and non-numeric digits throw NumberFormatException.
		ArrayList<Integer> list = new ArrayList<Integer>();
		if(params !=null){
			String[] strArray = params.split("&");
	
			for(String str:strArray){
				if(type == 0 && str.startsWith("y")){
					String checked = str.split("=")[0].substring(1);
					list.add(Integer.parseInt(checked));
				}else if(type == 1 && str.startsWith("t")){
					String checked = str.split("=")[0].substring(1);
					list.add(Integer.parseInt(checked));
				}
			}
			return list;
		}else{
			return list;
		}
		
	}

	/**
	 * Maps grid positions 0–12 to type codes; for example, 0 gives 20 and 2 gives 11. Any other
	 * position gives 0.
	 */
	private int transPosition2Type(int i){
		int type = 0;
		switch (i) {
		case 0:
			type = 20;
			break;
		case 1:
			type = 31;
			break;
		case 2:
			type = 11;
			break;
		case 3:
			type = 32;
			break;
		case 4:
			type = 12;
			break;
		case 5:
			type = 13;
			break;
		case 6:
			type = 30;
			break;
		case 7:
			type = 33;
			break;
		case 8:
			type = 34;
			break;
		case 9:
			type = 35;
			break;
		case 10:
			type = 36;
			break;
		case 11:
			type = 37;
			break;
		case 12:
			type = 38;
			break;

		default:
			break;
		}

		return type;
	}

	/**
	 * This is the inverse of transPosition2Type. Each code gets a one-based slot, and the final
	 * subtraction makes it zero-based: 11 gives 3-1 = 2, and position 2 maps back to 11. Unknown
	 * codes give 0-1 = -1.
	 */
	private int transType2Position(int i){
		int position = 0;
		switch (i) {
		case 11:
			position = 3;
			break;
		case 12:
			position = 5;
			break;
		case 13:
			position = 6;
			break;
		case 20:
			position = 1;
			break;
		case 30:
			position = 7;
			break;
		case 31:
			position = 2;
			break;
		case 32:
			position = 4;
			break;
		case 33:
			position = 8;
			break;
		case 34:
			position = 9;
			break;
		case 35:
			position = 10;
			break;
		case 36:
			position = 11;
			break;
		case 37:
			position = 12;
			break;
		case 38:
			position = 13;
			break;

		default:
			break;
		}

		return position-1;
	}

}
