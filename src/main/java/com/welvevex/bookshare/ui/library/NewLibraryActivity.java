/*
 * Edits the user's library: the name field, an address field, and a type picked from a popup list
 * of three kinds whose default addresses come from preferences. onCreate builds the popup and its
 * adapter, preselects the school type, and calls queryLibrary so a saved library can overwrite
 * those defaults; enable calls changeLibrary to save. The request builders only return data, and
 * the on* callbacks read the response, show a toast on failure, and fill the form or close the
 * screen on success. ClassListAdapter keeps the chosen index, which also serves as the type ID
 * sent to the server.
 */
package com.welvevex.bookshare.ui.library;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.customizedata.Launcher;
import com.selmetix.library.LibraryAddr;
import com.selmetix.library.LibraryAddrRequest;
import com.selmetix.ui.CommunicationData;

import java.util.ArrayList;

public class NewLibraryActivity extends BaseActivity
{
	Context ctx;

	PopupWindow pop;
	ListView typeList;
	ClassListAdapter typeListAdapter;
	EditText libraryName;
	TextView libraryAddr, libraryType;


	public void back()
	{
		this.finish();
	}

	/**
	 * edittype 0 marks a save. The type sent is the ID of the selected adapter row, or 0 if the
	 * selection is past the end of the list.
	 */
	public CommunicationData changeLibrary()
	{
		LibraryAddrRequest cr = new LibraryAddrRequest();
		cr.appType = 3;
		cr.params.userid = Connection.INSTANCE.session.userID;
		cr.params.edittype = 0;
		cr.params.storeaddress = libraryAddr.getText().toString();
		cr.params.storename = libraryName.getText().toString();
		cr.params.storetype = typeListAdapter.getSelectedId();
		return new CommunicationData(cr);
	}

	public void onChangeLibrary(CommunicationData cd)
	{
		LibraryAddr data = null;
		try
		{
			// A response of another type throws ClassCastException, which the catch below prints
			// and swallows.
			data = (LibraryAddr) cd.get();

			// This fails when there is no data, a transport error or a server errCode. Errors 500
			// and 501 get their own tips and anything else gets the no-data tip, and return skips
			// the log at the end.
			if (data == null || cd.error != 0 || data == null || data.errCode != 0)
			{
				if (cd.error == 500)
				{
					ToastUtils.showShort(ctx, R.string.tip_network_overtime);
				}
				else if (cd.error == 501)
				{
					ToastUtils.showShort(ctx, R.string.tip_server_error);
				}
				else
				{
					ToastUtils.showShort(ctx, R.string.no_data);
				}
				return;
			}
			Toast.makeText(getApplicationContext(), "更改成功", Toast.LENGTH_SHORT).show();
			// Success closes the screen, and the log below still runs afterwards, as it does after
			// a caught exception.
			this.finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(data);
	}

	public CommunicationData queryLibrary()
	{
		LibraryAddrRequest cr = new LibraryAddrRequest();
		cr.appType = 3;
		cr.params.userid = Connection.INSTANCE.session.userID;
		// edittype 1 asks for the stored library, so only the user ID is sent.
		cr.params.edittype = 1;
		return new CommunicationData(cr);
	}

	public void onQueryLibrary(CommunicationData cd)
	{
		LibraryAddr data = null;
		try
		{
			data = (LibraryAddr) cd.get();
			if (data == null || cd.error != 0 || data == null || data.errCode != 0)
			{
				if (cd.error == 500)
				{
					ToastUtils.showShort(ctx, R.string.tip_network_overtime);
				}
				else if (cd.error == 501)
				{
					ToastUtils.showShort(ctx, R.string.tip_server_error);
				}
				else
				{
					ToastUtils.showShort(ctx, R.string.no_data);
				}
				return;
			}
			// The saved library's own address is shown, not the type's address from preferences.
			libraryAddr.setText( data.results.bookstore.storeaddress);
			libraryName.setText( data.results.bookstore.storename);
			// storetype is used as a list position, which works because IDs 0 to 2 were added in
			// position order. A value of 3 or more leaves the type label empty, and a negative one
			// throws and is caught below.
			typeListAdapter.select(data.results.bookstore.storetype);
			libraryType.setText(typeListAdapter.getSelectedName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_newlibrary);

		TextView acn = (TextView) findViewById(R.id.activity_name);
		acn.setText("我的图书馆");
		((ImageView)findViewById(R.id.back_btn)).setImageResource(R.drawable.ic_common_arrow_back);
		
		// 文本框等界面控件初始化
		libraryName = (EditText) findViewById(R.id.libraryName);
		libraryAddr = (TextView) findViewById(R.id.libraryAddr);
		libraryType = (TextView) findViewById(R.id.libraryType);

		pop = new PopupWindow(ctx);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		// 点击空白处，popupwindow消失
		pop.setOutsideTouchable(true);
		// Inflated without a parent, so the root layout params of pop_sechand are not applied.
		View popView = LayoutInflater.from(ctx).inflate(R.layout.pop_sechand, null);
		pop.setContentView(popView);
		typeList = (ListView) popView.findViewById(R.id.SecHandClassList);
		typeListAdapter = new ClassListAdapter();
		// Addresses default to an empty string when the preference is unset. The last flag is
		// stored in ClassInfo, but getView highlights by the adapter's own index.
		typeListAdapter.addItem(0, "家庭图书馆", String.valueOf(SPUtils.get(this, "home_address", "")), false);
		typeListAdapter.addItem(1, "学校图书馆", String.valueOf(SPUtils.get(this, "school_address", "")), true);
		typeListAdapter.addItem(2, "公司图书馆", String.valueOf(SPUtils.get(this, "company_address", "")), false);
		// School stays the default selection until the response to queryLibrary replaces it.
		typeListAdapter.select(1);
		libraryType.setText(typeListAdapter.getSelectedName());
		libraryAddr.setText(typeListAdapter.getSelectedAddr());
		typeList.setAdapter(typeListAdapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long rowid)
			{
				// The clicked position becomes the selection, and the address field is reset to
				// that type's address from preferences, replacing any saved address shown.
				typeListAdapter.select(position);
				libraryType.setText(typeListAdapter.getSelectedName());
				libraryAddr.setText(typeListAdapter.getSelectedAddr());
				pop.dismiss();
			}
		});

		queryLibrary();
	}

	public void libraryType()
	{
		// The popup is shown at the right of the window's root view, and the refresh makes the
		// rows repaint the current highlight.
		pop.showAtLocation(libraryType.getRootView(), Gravity.RIGHT, 0, 0);

		typeListAdapter.notifyDataSetChanged();
	}

	public void enable()
	{
		// The returned data is unused here, while the override in JAPNewLibraryActivity posts it.
		changeLibrary();
	}

	/**
	 * 分类列表
	 */
	public class ClassListAdapter extends BaseAdapter
	{
		/**
		 * One row of the type list, holding the ID sent to the server, the label, and the default
		 * address from preferences.
		 */
		public class ClassInfo
		{
			int id;
			String name;
			String addr;
			boolean selected;

			ClassInfo(int id, String name, String addr,boolean selected)
			{
				this.id = id;
				this.name = name;
				this.addr = addr;
				this.selected = selected;
			}
		}

		private ArrayList<ClassInfo> classes;
		/**
		 * Index into classes of the highlighted row, zero until select is called. The getters
		 * below fall back to an empty value when it points past the end.
		 */
		private int selected;

		ClassListAdapter()
		{
			classes = new ArrayList<ClassInfo>();
		}

		@Override
		public int getCount()
		{
			return classes.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return classes.get(arg0);
		}

		public String getSelectedName()
		{
			// An empty list or an index past the end gives an empty name, but a negative index
			// still reaches classes.get and throws.
			return (classes.size() == 0 || selected >= classes.size()) ? "" : classes.get(selected).name;
		}

		public String getSelectedAddr()
		{
			return (classes.size() == 0 || selected >= classes.size()) ? "" : classes.get(selected).addr;
		}

		public int getSelectedId()
		{
			return (classes.size() == 0 || selected >= classes.size()) ? 0 : classes.get(selected).id;
		}

		public void select(int index)
		{
			selected = index;
			notifyDataSetChanged();
		}

		public void addItem(int id, String type, String address, boolean selected)
		{
			classes.add(new ClassInfo(id, type,address,selected));
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			// Rows are recycled: convertView is reused and only inflated when null, so both
			// branches below must set background and text color.
			if (v == null)
			{
				v = getLayoutInflater().inflate(R.layout.item_list, null);
			}

			TextView iv = (TextView) v.findViewById(R.id.SecHandClass);
			iv.setText(classes.get(position).name);
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.llSecHandClass);

			if (selected == position)
			{
				ll.setBackgroundResource(R.color.red);
				iv.setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				ll.setBackgroundResource(R.color.white);
				iv.setTextColor(getResources().getColor(R.color.list_text_color));
			}

			return v;
		}
	}
}
