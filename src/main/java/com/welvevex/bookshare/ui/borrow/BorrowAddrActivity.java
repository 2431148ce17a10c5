/*
 * Confirms the meeting time and address for the borrow record named by the borrowId extra.
 * onCreate binds views, presets the date and time wheels, wires listeners, then loads the Borrow
 * from the cache. If that borrow has no exchange address, it fetches an auto address and then that
 * address's labels. Tapping the address opens BorrowAddrChooseActivity with those labels, and
 * onActivityResult shows the chosen one. Confirm parses the wheel time and sends a back or borrow
 * confirmation depending on processstatus, then adds a chat message and closes on success.
 */
package com.welvevex.bookshare.ui.borrow;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.BaseJsonRequest;
import com.jalravo.im.MessageManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.Borrow;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.view.LoadingDialog;
import com.welvevex.bookshare.view.datetime.WheelMain;
import com.welvevex.bookshare.view.datetime.WheelView;
import com.selmetix.addr.ListOfPOIAddr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class BorrowAddrActivity extends BaseActivity{
	
	private ImageView bookPic;
	private TextView bookName;
	private TextView bookMoney;
	private TextView switchAddr;
	private Button confirm;
	private WheelView yearView;
	private WheelView monthView;
	private WheelView dateView;
	private WheelView hourView;
	private WheelView minuView;
	private WheelMain wheelMain;
	private long borrowId;
	private Borrow borrowInfo;
	private Dialog dialog;
	/**
	 * Index into labels of the chosen label; it starts at 0 and is passed to the chooser as its
	 * preselection.
	 */
	private int labelIndex;
	/**
	 * Filled only on the auto-address path, so when the cached borrow already has an exchange
	 * address it stays null and taps on the address do nothing.
	 */
	private ListOfPOIAddr.Result.ResponseUserLabel[] labels;
	private BorrowAutoAddressRequest.Address[] addrs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_borrow_addr);
		baseInitViews();
		findViews();
		initWheelMian();
		setListeners();
		initData();
		setBannerTitle(R.string.br_confirm_title);
		
	}
	
	private void findViews(){
		bookPic = (ImageView) findViewById(R.id.img_book);
		bookName = (TextView) findViewById(R.id.tv_bkname);
		bookMoney = (TextView) findViewById(R.id.tv_bkmoney);
		confirm = (Button) findViewById(R.id.bt_confirm);
		switchAddr = (TextView) findViewById(R.id.tv_switchaddr);
		yearView = (WheelView)findViewById(R.id.year);
		monthView = (WheelView)findViewById(R.id.month);
		dateView = (WheelView)findViewById(R.id.day);
		hourView = (WheelView)findViewById(R.id.hour);
		minuView = (WheelView)findViewById(R.id.min);
		
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initWheelMian(){
		wheelMain = new WheelMain(yearView, monthView, dateView, hourView, minuView);
		Calendar calendar = Calendar.getInstance();
		// preset the picker to the next half hour
		int min = calendar.get(Calendar.MINUTE);
		// At 14:10 the picker shows 14:30. At 14:45 the calendar moves to 15:15 and the minute
		// becomes 0, giving 15:00. Adding before reading the date fields carries the roll over, so
		// 23:40 becomes 00:00 the next day.
		if(min >= 30){
			min = 0;
			calendar.add(Calendar.MINUTE, 30);
		}else{
			min = 30;
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		wheelMain.screenheight = getResources().getDisplayMetrics().heightPixels;
		wheelMain.initDateTimePicker(year, month, day, hour, min);
	}
	
	private void initData(){
		
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null){
			borrowId = getIntent().getExtras().getLong("borrowId");
		}
		
		// Every branch of the query callback below dismisses this dialog, including a null borrow
		// and an empty auto-address reply.
		dialog = LoadingDialog.showLoading(BorrowAddrActivity.this);
		
		// The result, even null, is kept in borrowInfo, and confirm does nothing while it is null.
		CacheManager.Instance().query(borrowId, 3, Borrow.class, new CacheManager.OnQueryListener<Borrow>() {

			@Override
			public void onQuery(Borrow borrow) {
				borrowInfo = borrow;
				if(borrow != null){
					
					//界面初始化
					ImageCacheUtils.Instance().displayBookImage(borrow.getBookpicurl(), bookPic);
					bookName.setText(borrow.getName());
					bookMoney.setText(getString(R.string.book_money, borrow.getBookmoney()));
					// A non-blank exchange address is shown as is, and no auto address or labels
					// are fetched.
					if(borrow.getExchaddress() != null && borrow.getExchaddress().trim().length() > 0){
						switchAddr.setText(borrow.getExchaddress());
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}else{
						//获取自动地址
						BorrowProcessManager.Instance().requestAutoAddress(borrowInfo, new BaseJsonRequest.OnResponseListener<BorrowAutoAddressRequest.Address[]>() {

									@Override
									public void onResponse(BorrowAutoAddressRequest.Address[] list) {
										addrs = list;
										if (list != null && list.length > 0) {
											if (dialog != null&& dialog.isShowing()) {
												dialog.dismiss();
											}
											// Only the first address is used; its id and type
											// select the labels to fetch.
											String name = addrs[0].addrName; 
											switchAddr.setText(name);
											// the place's labels, which BorrowAddrChooseActivity offers
											new AddressTabsRequest().request(addrs[0].addrID, addrs[0].AddrType, new BaseJsonRequest.OnResponseListener<ListOfPOIAddr.Result.ResponseUserLabel[]>() {

												@Override
												public void onResponse(ListOfPOIAddr.Result.ResponseUserLabel[] t) {
													labels = t;
												}
											});
										}else{
											if (dialog != null&& dialog.isShowing()) {
												dialog.dismiss();
											}
										}
									}
								});
					}
				}else if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
	}
	
	private void setListeners(){
		
		switchAddr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chooser gets the labels and the current index; onActivityResult does not
				// check request code 0.
				if (labels != null && labels.length > 0) {
					Intent intent = new Intent(BorrowAddrActivity.this, BorrowAddrChooseActivity.class);
					intent.putParcelableArrayListExtra("customList", new ArrayList<ListOfPOIAddr.Result.ResponseUserLabel>(Arrays.asList(labels)));
					intent.putExtra("chooseIndex", labelIndex);
					startActivityForResult(intent, 0);
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// If the wheel text does not parse with this pattern, timelong keeps the current
				// time and the confirmation is still sent.
				String time = wheelMain.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				long timelong = new Date().getTime();
				try {
					timelong = sdf.parse(time).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 归还确认
				if (borrowInfo != null&& borrowInfo.getProcessstatus() >= 4) {
					dialog = LoadingDialog.showLoading(BorrowAddrActivity.this);
					// The address sent is the text shown, so it is the exchange address, the auto
					// address name, or that name plus a label.
					BorrowProcessManager.Instance().requestBackConfirm(borrowInfo, timelong, switchAddr.getText().toString() ,new BaseJsonRequest.OnResponseListener<Integer>() {

								@Override
								public void onResponse(Integer code) {
									if (dialog != null) {
										dialog.dismiss();
									}
									// A non-zero code only shows a toast and leaves the screen
									// open.
									if (code == 0) {
										// 发送归还齐聊信息
										MessageManager.Instance().addNewBorrowMessage(borrowInfo.getImuserid(), borrowInfo.getDiagimuserid(), borrowInfo.getBowid(), 5);
										finish();
									} else {
										// 网络异常
										Toast.makeText(getApplicationContext(),
												"网络异常，休息一下~", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
				} else if (borrowInfo != null) {
					dialog = LoadingDialog.showLoading(BorrowAddrActivity.this);
					BorrowProcessManager.Instance().requestBorrowConfirm(borrowInfo, timelong, switchAddr.getText().toString(), new BaseJsonRequest.OnResponseListener<Integer>() {

								@Override
								public void onResponse(Integer code) {
									if (dialog != null) {
										dialog.dismiss();
									}
									if (code == 0) {
										// 发送借出确认齐聊信息
										MessageManager.Instance().addNewBorrowMessage(borrowInfo.getImuserid(), borrowInfo.getDiagimuserid(), borrowInfo.getBowid(), 2);
										finish();
									} else {
										// 网络异常
										Toast.makeText(getApplicationContext(),
												"网络异常，休息一下~", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				labelIndex = bundle.getInt("chooseIndex");
				// The text is rebuilt from the first auto address plus the label rather than
				// appended, so choosing twice never stacks labels. For example, "Library" and
				// "Gate 2" give "Library Gate 2".
				if(labels != null && labelIndex < labels.length && addrs != null && addrs.length > 0){
					String name = addrs[0].addrName + " " + labels[labelIndex].nominateName;
					switchAddr.setText(name);
				}
			}
		}
	}
	
}
