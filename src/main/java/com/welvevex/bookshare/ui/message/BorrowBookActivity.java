/*
 * Shows one borrow record as a six-step progress track and keeps that track current. onCreate
 * binds the views, asks CacheManager for the borrow whose id came in the launch extras, and
 * registers with BorrowProcessManager for loading and change callbacks, which onDestroy removes
 * again. Each time a borrow arrives, updateBorrow calls updateStatus, which resets every circle,
 * line, label, hint and button to a neutral look and then lights the steps reached by the process
 * status. The texts and buttons differ by whether the signed-in user's id equals the borrow's user
 * id. The button picked is kept in action so updateBorrow can label it and send its click back to
 * BorrowProcessManager.
 */
package com.welvevex.bookshare.ui.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.book.data.User;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.borrow.BorrowProcessManager;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements both manager listener types so BorrowProcessManager can drive the loading dialog and
 * push fresh borrow data into this screen.
 */
public class BorrowBookActivity extends BaseActivity implements
		BorrowProcessManager.OnBorrowChangeListener,
		BorrowProcessManager.OnBorrowLoadListener {

	private Button contactBtn;
	private TextView gcname1;
	private TextView gcname2;
	private TextView gcname3;
	private boolean isVoiceNeedSend;
	private boolean isFirst;

	/**
	 * Id of the borrow shown, read from the "bookId" extra and used both for the cache query and
	 * to filter change callbacks; stays 0 when the intent carries no extras.
	 */
	private long borrowId;

	private User chatUser;
	private User selfUser;

	/**
	 * Handed to BaseActivity through setActivityTag in findViews.
	 */
	private String ACTIVITY_TAG = "001001002008"; // 加入activity tag
	private ImageView voiceImg1;
	private ImageView voiceImg2;
	private ImageView voiceImg3;
	private ImageView voiceImg4;
	private ImageView voiceImg5;
	/**
	 * Dialog returned by LoadingDialog.showLoading; the reference is kept after dismissal so
	 * onBorrowLoading can check whether one is still showing before opening another.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow);
		isFirst = true;
		baseInitViews();
		findViews();
		setListener();
		// Must come after findViews, which sets borrowId; the first load opens its dialog by
		// calling onBorrowLoading directly, so it does not depend on the load listener registered
		// just below.
		requestBorrowData();
		BorrowProcessManager.Instance().setOnBorrowLoadListener(this);
		BorrowProcessManager.Instance().addChangeListener(this);
	}

	/**
	 * Borrow on display; null until the cache query answers, then replaced by each matching
	 * onBorrowChange.
	 */
	private Borrow borrow;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	private TextView bookName;
	private ImageView bookImg;
	private TextView state1, state2, state3, state4, state5, state6;
	private View llProcess1, llProcess2, llProcess3, llProcess4, llProcess5,
			llProcess6;
	private Button butAction1, butAction2, butAction3, butAction4, butAction5,
			butAction6;
	private View llProcessCnt1, llProcessCnt2, llProcessCnt3, llProcessCnt4,
			llProcessCnt5, llProcessCnt6;
	/**
	 * Hint lines under the steps, as updateStatus uses them: 2 for step 1, 4 for step 2, 5 for
	 * step 3, 8 for step 4, 10 for step 5, 12 for step 6, while 3 shows the exchange time and 9
	 * the return time.
	 */
	private TextView tvCntProcess1, tvCntProcess2, tvCntProcess3,
			tvCntProcess4, tvCntProcess5, tvCntProcess7, tvCntProcess8,
			tvCntProcess9, tvCntProcess10, tvCntProcess11, tvCntProcess12;
	private ImageView imgCircle1, imgCircle2, imgCircle3, imgCircle4,
			imgCircle5, imgCircle6;
	/**
	 * Ten connector lines joining the six circles; updateStatus colors them red up to the step
	 * reached.
	 */
	private ImageView imgLine1, imgLine2, imgLine3, imgLine4, imgLine5,
			imgLine6, imgLine7, imgLine8, imgLine9, imgLine10;
	private ImageView imgNotify1, imgNotify2, imgNotify3, imgNotify4,
			imgNotify5, imgNotify6;
	/**
	 * Button of the step the viewer can act on, set by updateStatus and then labelled and wired by
	 * updateBorrow; null when the status offers no action.
	 */
	private Button action;
	private View dropView;
	/**
	 * Book info row; its click listener is attached in updateBorrow, once a borrow is known.
	 */
	private View imgHelp;

	/**
	 * Reads the borrow id before binding views, so it must run before requestBorrowData in
	 * onCreate.
	 */
	private void findViews() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			borrowId = bundle.getLong("bookId");
			Log.d("SkyMessage", "message borrowId:" + borrowId);
		}
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.borrow_process);
		contactBtn = (Button) this.findViewById(R.id.btn_contact);
		gcname1 = (TextView) this.findViewById(R.id.tv_gct1name);
		gcname2 = (TextView) this.findViewById(R.id.tv_gct2name);
		gcname3 = (TextView) this.findViewById(R.id.tv_gct3name);
		// Replaces the banner's back icon and makes it simply close this screen.
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bookName = (TextView) findViewById(R.id.tv_bkname);
		bookImg = (ImageView) findViewById(R.id.img_book);
		dropView = findViewById(R.id.ll_container2);

		imgCircle1 = (ImageView) findViewById(R.id.img_circle1);
		imgCircle2 = (ImageView) findViewById(R.id.img_circle2);
		imgCircle3 = (ImageView) findViewById(R.id.img_circle3);
		imgCircle4 = (ImageView) findViewById(R.id.img_circle4);
		imgCircle5 = (ImageView) findViewById(R.id.img_circle5);
		imgCircle6 = (ImageView) findViewById(R.id.img_circle6);

		imgLine1 = (ImageView) findViewById(R.id.img_line1);
		imgLine2 = (ImageView) findViewById(R.id.img_line2);
		imgLine3 = (ImageView) findViewById(R.id.img_line3);
		imgLine4 = (ImageView) findViewById(R.id.img_line4);
		imgLine5 = (ImageView) findViewById(R.id.img_line5);
		imgLine6 = (ImageView) findViewById(R.id.img_line6);
		imgLine7 = (ImageView) findViewById(R.id.img_line7);
		imgLine8 = (ImageView) findViewById(R.id.img_line8);
		imgLine9 = (ImageView) findViewById(R.id.img_line9);
		imgLine10 = (ImageView) findViewById(R.id.img_line10);

		state1 = (TextView) findViewById(R.id.tv_process1);
		state2 = (TextView) findViewById(R.id.tv_process2);
		state3 = (TextView) findViewById(R.id.tv_process3);
		state4 = (TextView) findViewById(R.id.tv_process4);
		state5 = (TextView) findViewById(R.id.tv_process5);
		state6 = (TextView) findViewById(R.id.tv_process6);

		llProcess1 = findViewById(R.id.ll_p1);
		llProcess2 = findViewById(R.id.ll_p2);
		llProcess3 = findViewById(R.id.ll_p3);
		llProcess4 = findViewById(R.id.ll_p4);
		llProcess5 = findViewById(R.id.ll_p5);
		llProcess6 = findViewById(R.id.ll_p6);

		llProcessCnt1 = findViewById(R.id.ll_p1_cnt);
		llProcessCnt2 = findViewById(R.id.ll_p2_cnt);
		llProcessCnt3 = findViewById(R.id.ll_p3_cnt);
		llProcessCnt4 = findViewById(R.id.ll_p4_cnt);
		llProcessCnt5 = findViewById(R.id.ll_p5_cnt);
		llProcessCnt6 = findViewById(R.id.ll_p6_cnt);

		butAction1 = (Button) findViewById(R.id.btn_action1);
		butAction2 = (Button) findViewById(R.id.btn_action2);
		butAction3 = (Button) findViewById(R.id.btn_action3);
		butAction4 = (Button) findViewById(R.id.btn_action4);
		butAction5 = (Button) findViewById(R.id.btn_action5);
		butAction6 = (Button) findViewById(R.id.btn_action6);

		tvCntProcess1 = (TextView) findViewById(R.id.tv_cnt_process1);
		tvCntProcess2 = (TextView) findViewById(R.id.tv_cnt_process2);
		tvCntProcess3 = (TextView) findViewById(R.id.tv_cnt_process3);
		tvCntProcess4 = (TextView) findViewById(R.id.tv_cnt_process4);
		tvCntProcess5 = (TextView) findViewById(R.id.tv_cnt_process5);
		tvCntProcess7 = (TextView) findViewById(R.id.tv_cnt_process7);
		tvCntProcess8 = (TextView) findViewById(R.id.tv_cnt_process8);
		tvCntProcess9 = (TextView) findViewById(R.id.tv_cnt_process9);
		tvCntProcess10 = (TextView) findViewById(R.id.tv_cnt_process10);
		tvCntProcess11 = (TextView) findViewById(R.id.tv_cnt_process11);
		tvCntProcess12 = (TextView) findViewById(R.id.tv_cnt_process12);

		imgNotify1 = (ImageView) findViewById(R.id.img_notify1);
		imgNotify2 = (ImageView) findViewById(R.id.img_notify2);
		imgNotify3 = (ImageView) findViewById(R.id.img_notify3);
		imgNotify4 = (ImageView) findViewById(R.id.img_notify4);
		imgNotify5 = (ImageView) findViewById(R.id.img_notify5);
		imgNotify6 = (ImageView) findViewById(R.id.img_notify6);

		imgHelp = findViewById(R.id.rl_bookinfo);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Loads the borrow by id from CacheManager, showing the loading dialog until the answer comes.
	 */
	private void requestBorrowData() {
		onBorrowLoading();
		// The callback hides the dialog first, then either shows the borrow or closes the screen
		// when the query returns null.
		CacheManager.Instance().query(borrowId, 3, Borrow.class,
				new CacheManager.OnQueryListener<Borrow>() {

					@Override
					public void onQuery(Borrow t) {
						onBorrowLoadFinish();
						if (t != null) {
							borrow = t;
							updateBorrow();
						} else {
							// With no borrow there is nothing to fill the views with, so the
							// activity ends instead of showing an empty track.
							finish();
						}
					}
				});
	}

	/**
	 * Fills every view from the current borrow; it runs after the first load and after every
	 * matching change.
	 */
	private void updateBorrow() {
		// Must run first, because it chooses the button stored in action that the code below
		// labels and wires.
		updateStatus();
		gcname3.setText(borrow.getExchaddress());
		gcname2.setText(borrow.getUsername());
		gcname1.setText(borrow.getDiagusername());
		bookName.setText(borrow.getName());
		// A null text leaves the chosen button's label and listener as they were.
		String text = BorrowProcessManager.Instance().getButtonActionText(
				borrow, BorrowBookActivity.this.getApplicationContext());
		if (text != null) {
			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					BorrowProcessManager.Instance().borrowAction(borrow,
							BorrowBookActivity.this);
				}
			};
			// action is null for statuses where the viewer has nothing to do, so no button is
			// touched then.
			if (action != null) {
				action.setText(text);
				action.setOnClickListener(l);
			}
		}

		// Attached here rather than in setListener because the click reads borrow, which exists
		// only after a load; it is set again on every update.
		imgHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BorrowBookActivity.this,
						DetailActivity.class);
				// Ids are sent as strings by appending an empty string.
				intent.putExtra("bookid", borrow.getBookid() + "");
				intent.putExtra("flag", "10"); // 查看是哪条消息
				intent.putExtra("userid", Connection.INSTANCE.session.userID
						+ "");
				intent.putExtra("herid", borrow.getUserid() + "");
				startActivity(intent);
			}
		});

		ImageCacheUtils.Instance().displayBookImage(borrow.getBookpicurl(),
				bookImg);
	}

	/**
	 * Shows all six steps and their content rows, undoing the cancelled layout if the status moves
	 * away from 7.
	 */
	private void setProcessInNormal() {
		llProcess1.setVisibility(View.VISIBLE);
		llProcess2.setVisibility(View.VISIBLE);
		llProcess3.setVisibility(View.VISIBLE);
		llProcess4.setVisibility(View.VISIBLE);
		llProcess5.setVisibility(View.VISIBLE);
		llProcess6.setVisibility(View.VISIBLE);

		llProcessCnt1.setVisibility(View.VISIBLE);
		llProcessCnt2.setVisibility(View.VISIBLE);
		llProcessCnt3.setVisibility(View.VISIBLE);
		llProcessCnt4.setVisibility(View.VISIBLE);
		llProcessCnt5.setVisibility(View.VISIBLE);
		llProcessCnt6.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancelled layout: only the first two steps stay, and step 2's label is swapped for
	 * tip_process9.
	 */
	private void setProcessInCancel() {
		llProcess1.setVisibility(View.VISIBLE);
		llProcess2.setVisibility(View.VISIBLE);
		llProcess3.setVisibility(View.GONE);
		llProcess4.setVisibility(View.GONE);
		llProcess5.setVisibility(View.GONE);
		llProcess6.setVisibility(View.GONE);

		// Overwritten by the normal layout on a later update, since updateStatus sets state2 again
		// in its non-cancel branch.
		state2.setText(R.string.tip_process9);

		llProcessCnt1.setVisibility(View.VISIBLE);
		llProcessCnt2.setVisibility(View.VISIBLE);
		llProcessCnt3.setVisibility(View.GONE);
		llProcessCnt4.setVisibility(View.GONE);
		llProcessCnt5.setVisibility(View.GONE);
		llProcessCnt6.setVisibility(View.GONE);
	}

	/**
	 * This and the following set helpers together form updateStatus's baseline: no buttons, no
	 * notify icons, grey circles and lines, plain labels and no hints.
	 */
	private void setBtnActionInvisible() {
		butAction1.setVisibility(View.GONE);
		butAction2.setVisibility(View.GONE);
		butAction3.setVisibility(View.GONE);
		butAction4.setVisibility(View.GONE);
		butAction5.setVisibility(View.GONE);
		butAction6.setVisibility(View.GONE);
	}

	private void setLineVisible() {
		imgLine1.setVisibility(View.VISIBLE);
		imgLine2.setVisibility(View.VISIBLE);
		imgLine3.setVisibility(View.VISIBLE);
		imgLine4.setVisibility(View.VISIBLE);
		imgLine5.setVisibility(View.VISIBLE);
		imgLine6.setVisibility(View.VISIBLE);
		imgLine7.setVisibility(View.VISIBLE);
		imgLine8.setVisibility(View.VISIBLE);
		imgLine9.setVisibility(View.VISIBLE);
		imgLine10.setVisibility(View.VISIBLE);
	}

	private void setImageNotifyInVisible() {
		imgNotify1.setVisibility(View.GONE);
		imgNotify2.setVisibility(View.GONE);
		imgNotify3.setVisibility(View.GONE);
		imgNotify4.setVisibility(View.GONE);
		imgNotify5.setVisibility(View.GONE);
		imgNotify6.setVisibility(View.GONE);
	}

	private void setImageCricleGrey() {
		imgCircle1.setImageResource(R.drawable.grey_circle);
		imgCircle2.setImageResource(R.drawable.grey_circle);
		imgCircle3.setImageResource(R.drawable.grey_circle);
		imgCircle4.setImageResource(R.drawable.grey_circle);
		imgCircle5.setImageResource(R.drawable.grey_circle);
		imgCircle6.setImageResource(R.drawable.grey_circle);
	}

	private void setLineGrey() {
		imgLine1.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine2.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine3.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine4.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine5.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine6.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine7.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine8.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine9.setBackgroundColor(getResources().getColor(R.color.gray2));
		imgLine10.setBackgroundColor(getResources().getColor(R.color.gray2));

	}

	/**
	 * Despite its name, sets every step label to the black color resource, the unhighlighted look.
	 */
	private void setStateTextGrey() {
		state1.setTextColor(getResources().getColor(R.color.black));
		state2.setTextColor(getResources().getColor(R.color.black));
		state3.setTextColor(getResources().getColor(R.color.black));
		state4.setTextColor(getResources().getColor(R.color.black));
		state5.setTextColor(getResources().getColor(R.color.black));
		state6.setTextColor(getResources().getColor(R.color.black));
	}

	private void setCntProcessTextInVisible() {
		tvCntProcess1.setVisibility(View.GONE);
		tvCntProcess2.setVisibility(View.GONE);
		tvCntProcess3.setVisibility(View.GONE);
		tvCntProcess4.setVisibility(View.GONE);
		tvCntProcess5.setVisibility(View.GONE);
		tvCntProcess7.setVisibility(View.GONE);
		tvCntProcess8.setVisibility(View.GONE);
		tvCntProcess9.setVisibility(View.GONE);
		tvCntProcess10.setVisibility(View.GONE);
		tvCntProcess11.setVisibility(View.GONE);
		tvCntProcess12.setVisibility(View.GONE);
	}

	/**
	 * Clears all step styling, then lays out the track for the process status: statuses 1 to 6
	 * move along the six steps and 7 is the cancelled case; any other value keeps only the reset
	 * look.
	 */
	private void updateStatus() {
		setBtnActionInvisible();
		setImageNotifyInVisible();
		setImageCricleGrey();
		setLineGrey();
		setStateTextGrey();
		setCntProcessTextInVisible();
		setLineVisible();
		// Status 7 gets the two-step cancelled layout; all others get the full track with step 2
		// and 5 labels chosen by viewer.
		if (borrow.getProcessstatus() == 7) {
			setProcessInCancel();
		} else {
			setProcessInNormal();
			// The "_own" label texts are used when the signed-in user's id equals the borrow's
			// user id; the same check picks the hints and buttons in the switch below.
			if (UserManager.Instance().getUserId() == borrow.getUserid()) {
				state2.setText(R.string.tip_process2_own);
				state5.setText(R.string.tip_process6_own);

			} else {
				state2.setText(R.string.tip_process2);

				state5.setText(R.string.tip_process6);
			}
		}
		switch (borrow.getProcessstatus()) {
		// First step: a non-matching viewer acts on step 1 through butAction1, while a matching
		// viewer sees step 2 highlighted and acts through butAction2; both get the confirm tip
		// from BorrowProcessManager.
		case 1:
			if (UserManager.Instance().getUserId() != borrow.getUserid()) {
				tvCntProcess2.setVisibility(View.VISIBLE);
				imgNotify1.setVisibility(View.VISIBLE);
				butAction1.setVisibility(View.VISIBLE);
				action = butAction1;

				state1.setTextColor(getResources().getColor(R.color.red));
				tvCntProcess2
						.setText(BorrowProcessManager.Instance()
								.getTipTextInAskConfirm(
										borrow,
										BorrowBookActivity.this
												.getApplicationContext()));
			} else {

				imgCircle2.setImageResource(R.drawable.red_circle);
				state2.setTextColor(getResources().getColor(R.color.red));
				imgLine2.setBackgroundColor(getResources()
						.getColor(R.color.red));
				imgLine3.setBackgroundColor(getResources()
						.getColor(R.color.red));
				tvCntProcess4.setVisibility(View.VISIBLE);
				tvCntProcess4
						.setText(BorrowProcessManager.Instance()
								.getTipTextInAskConfirm(
										borrow,
										BorrowBookActivity.this
												.getApplicationContext()));
				imgNotify2.setVisibility(View.VISIBLE);
				butAction2.setVisibility(View.VISIBLE);
				action = butAction2;
			}
			imgCircle1.setImageResource(R.drawable.red_circle);
			imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
			break;
		// Exchange time set: both viewers see it under step 2; the non-matching viewer waits with
		// no action, and the matching viewer gets butAction3 only when the manager supplies a
		// button text.
		case 2:
			tvCntProcess3.setVisibility(View.VISIBLE);
			// The exchange time is handed to Date, which treats it as milliseconds since the
			// epoch.
			Date dateProcess2 = new Date(borrow.getExchtime());
			tvCntProcess3.setText(getString(R.string.switch_time_tip,
					format.format(dateProcess2)));
			if (UserManager.Instance().getUserId() != borrow.getUserid()) {
				imgNotify2.setVisibility(View.VISIBLE);
				tvCntProcess4.setVisibility(View.VISIBLE);
				tvCntProcess4.setText(R.string.tip_fetch_book);
				state2.setTextColor(getResources().getColor(R.color.red));
				action = null; // 等待借书
			} else {
				state3.setTextColor(getResources().getColor(R.color.red));
				if (BorrowProcessManager.Instance().getButtonActionText(borrow,
						BorrowBookActivity.this.getApplicationContext()) != null) {
					butAction3.setVisibility(View.VISIBLE);
					action = butAction3;
				}
				imgNotify3.setVisibility(View.VISIBLE);
				tvCntProcess5.setVisibility(View.VISIBLE);
				tvCntProcess5.setText(R.string.tip_take_book);
				imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
			}
			imgCircle1.setImageResource(R.drawable.red_circle);
			imgCircle2.setImageResource(R.drawable.red_circle);
			imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
			break;
		// Both viewers act through butAction3; only the hint text and the red label 3 differ.
		case 3: // 已拿书
			tvCntProcess3.setVisibility(View.VISIBLE);
			Date dateProcess3 = new Date(borrow.getExchtime());
			tvCntProcess3.setText(getString(R.string.switch_time_tip,
					format.format(dateProcess3)));
			if (UserManager.Instance().getUserId() != borrow.getUserid()) {
				tvCntProcess5.setVisibility(View.VISIBLE);
				imgNotify3.setVisibility(View.VISIBLE);
				tvCntProcess5.setText(R.string.br_tip_back_book);
				butAction3.setVisibility(View.VISIBLE);
				state3.setTextColor(getResources().getColor(R.color.red));
				action = butAction3;
			} else {
				tvCntProcess5.setVisibility(View.VISIBLE);
				imgNotify3.setVisibility(View.VISIBLE);
				tvCntProcess5.setText(R.string.br_tip_back_book_own);
				butAction3.setVisibility(View.VISIBLE);
				action = butAction3;
			}
			imgCircle1.setImageResource(R.drawable.red_circle);
			imgCircle2.setImageResource(R.drawable.red_circle);
			imgCircle3.setImageResource(R.drawable.red_circle);
			imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine5.setBackgroundColor(getResources().getColor(R.color.red));
			break;
		case 4: // 还书
			tvCntProcess3.setVisibility(View.VISIBLE);
			Date dateProcess4 = new Date(borrow.getExchtime());
			tvCntProcess3.setText(getString(R.string.switch_time_tip,
					format.format(dateProcess4)));
			if (UserManager.Instance().getUserId() != borrow.getUserid()) {
				tvCntProcess8.setVisibility(View.VISIBLE);
				imgNotify4.setVisibility(View.VISIBLE);
				tvCntProcess8.setText(R.string.tip_back_book_confirm_wait);
				state4.setTextColor(getResources().getColor(R.color.red));
				action = null;
			} else {
				tvCntProcess10.setVisibility(View.VISIBLE);
				imgNotify5.setVisibility(View.VISIBLE);
				tvCntProcess10.setText(R.string.tip_back_book_time_confirm);
				butAction5.setVisibility(View.VISIBLE);
				imgCircle5.setImageResource(R.drawable.red_circle);
				imgLine8.setBackgroundColor(getResources().getColor(R.color.red));
				imgLine9.setBackgroundColor(getResources().getColor(R.color.red));
				action = butAction5;

			}
			imgCircle1.setImageResource(R.drawable.red_circle);
			imgCircle2.setImageResource(R.drawable.red_circle);
			imgCircle3.setImageResource(R.drawable.red_circle);
			imgCircle4.setImageResource(R.drawable.red_circle);
			imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine5.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine6.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine7.setBackgroundColor(getResources().getColor(R.color.red));
			break;
		// Shows both the exchange and return times; the non-matching viewer waits at step 5 with
		// no action, while the matching viewer is shown step 6 with butAction6.
		case 5:
			tvCntProcess3.setVisibility(View.VISIBLE);
			Date dateProcess5 = new Date(borrow.getExchtime());
			tvCntProcess3.setText(getString(R.string.switch_time_tip,
					format.format(dateProcess5)));
			imgCircle1.setImageResource(R.drawable.red_circle);
			imgCircle2.setImageResource(R.drawable.red_circle);
			imgCircle3.setImageResource(R.drawable.red_circle);
			imgCircle4.setImageResource(R.drawable.red_circle);
			imgCircle5.setImageResource(R.drawable.red_circle);
			imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine5.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine6.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine7.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine8.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine9.setBackgroundColor(getResources().getColor(R.color.red));

			// Return time, formatted the same way as the exchange time, shown under step 5.
			Date datePrcess5 = new Date(borrow.getBacktime());
			tvCntProcess9.setText(getString(R.string.back_time_tip,
					format.format(datePrcess5)));
			tvCntProcess9.setVisibility(View.VISIBLE);

			if (UserManager.Instance().getUserId() != borrow.getUserid()) {
				state5.setTextColor(getResources().getColor(R.color.red));
				tvCntProcess10.setVisibility(View.VISIBLE);
				tvCntProcess10.setText(R.string.tip_borrow_back);
				imgNotify5.setVisibility(View.VISIBLE);
				action = null;

			} else {
				tvCntProcess12.setVisibility(View.VISIBLE);
				tvCntProcess12.setText(R.string.tip_fetch_book);
				imgNotify6.setVisibility(View.VISIBLE);
				if (BorrowProcessManager.Instance().getButtonActionText(borrow,
						BorrowBookActivity.this.getApplicationContext()) != null) {
					butAction6.setVisibility(View.VISIBLE);
					action = butAction3;
				}
				state6.setTextColor(getResources().getColor(R.color.red));
				imgLine10.setBackgroundColor(getResources()
						.getColor(R.color.red));
				action = butAction6;
			}
			break;
		// Final step: the whole track is red, both time hints show, no button is active, and only
		// the closing hint text depends on the viewer.
		case 6:
			Date dataProcess6 = new Date(borrow.getBacktime());
			tvCntProcess9.setText(getString(R.string.back_time_tip,
					format.format(dataProcess6)));
			tvCntProcess9.setVisibility(View.VISIBLE);
			tvCntProcess3.setVisibility(View.VISIBLE);

			Date dateProcess6 = new Date(borrow.getExchtime());
			tvCntProcess3.setText(getString(R.string.switch_time_tip,
					format.format(dateProcess6)));
			imgCircle1.setImageResource(R.drawable.red_circle);
			imgCircle2.setImageResource(R.drawable.red_circle);
			imgCircle3.setImageResource(R.drawable.red_circle);
			imgCircle4.setImageResource(R.drawable.red_circle);
			imgCircle5.setImageResource(R.drawable.red_circle);
			imgCircle6.setImageResource(R.drawable.red_circle);
			imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine5.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine6.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine7.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine8.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine9.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine10.setBackgroundColor(getResources().getColor(R.color.red));
			action = null;

			tvCntProcess12.setVisibility(View.VISIBLE);
			state6.setTextColor(getResources().getColor(R.color.red));
			if (UserManager.Instance().getUserId() != borrow.getUserid()) {
				tvCntProcess12.setText(R.string.br_tip_over_br);
			} else {
				tvCntProcess12.setText(R.string.br_tip_over);
			}
			imgNotify6.setVisibility(View.VISIBLE);
			break;
		case 7:
			imgCircle1.setImageResource(R.drawable.red_circle);
			imgCircle2.setImageResource(R.drawable.red_circle);
			state2.setTextColor(getResources().getColor(R.color.red));
			imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
			imgLine3.setVisibility(4);
			imgLine4.setVisibility(4);

			// Hint 4 under step 2 carries the cancelled-state text, with its notify icon.
			tvCntProcess4.setVisibility(View.VISIBLE);
			tvCntProcess4.setText(R.string.br_state_cr);
			imgNotify2.setVisibility(View.VISIBLE);
			action = null;
			break;
		default:
			break;
		}
	}

	/**
	 * Wires the contact button, which opens a chat with the other party of this borrow.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setListener() {
		contactBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BorrowBookActivity.this,
						MessageActivity.class);

				// If the borrow's IM user is the signed-in IM user, the chat partner is the
				// borrow's diag IM user; otherwise it is the borrow's IM user.
				if (borrow.getImuserid() == UserManager.Instance()
						.getImUserId()) {
					intent.putExtra("chatId", (long) borrow.getDiagimuserid());
				} else {
					intent.putExtra("chatId", borrow.getImuserid()); // 对方id
				}
				// Opens the chat as msgType 1; CLEAR_TOP brings back an existing MessageActivity
				// in the task and removes what sits above it, and this screen then finishes.
				intent.putExtra("msgType", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters both callbacks so the manager stops reaching this activity once it is
		// destroyed.
		BorrowProcessManager.Instance().removeChangneListener(this);
		BorrowProcessManager.Instance().setOnBorrowLoadListener(null);
		super.onDestroy();
	}

	@Override
	public void onBorrowChange(Borrow b) {
		if (b != null) {
			if (b.getBowid() == borrowId) {
				borrow = b;
				updateBorrow();
			}
		}
	}

	@Override
	public void onBorrowLoading() {
		if (dialog == null || !dialog.isShowing()) {
			dialog = LoadingDialog.showLoading(this);
		}
	}

	@Override
	public void onBorrowLoadFinish() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean isKeyBoardShow = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
