package com.welvevex.bookshare.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.Constants;
import com.welvevex.bookshare.entity.SearchBookInfo;
import com.welvevex.bookshare.tool.JAPScanTool;
import com.welvevex.bookshare.tool.ScanTool;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.ui.base.BaseFragmentActivity;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;

/**
 * 扫码输入: publishes a book by its ISBN through JAPScanTool. The book is looked up and published
 * for the user; while IS_LIBRARY_PUBLISH is set (the family library screens open the publish
 * screen that way) it goes straight into the family library instead. An ISBN the server does not
 * know opens the manual entry with it.
 */
public class ScanInputFragment extends BaseFragment implements View.OnClickListener,
		ScanTool.isbnCallBack {

	public static String FRAGMENT_TAG = ScanInputFragment.class.getSimpleName();

	/** Set by the screens that publish into the family library; PublishActivity clears it on back. */
	public static boolean IS_LIBRARY_PUBLISH = false;

	private EditText isbnView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_scan_input, container, false);
		isbnView = (EditText) v.findViewById(R.id.input);
		isbnView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submit();
					return true;
				}
				return false;
			}
		});
		v.findViewById(R.id.confirm).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		submit();
	}

	private void submit() {
		String isbn = isbnView.getText().toString().trim();
		KeyBoardUtils.closeKeybord(isbnView, getActivity());
		// ISBN-10 may end in X; ISBN-13 is all digits.
		if (!isbn.matches("\\d{13}|\\d{9}[\\dXx]")) {
			ToastUtils.showShort(getActivity(), R.string.scan_failed);
			return;
		}
		if (!NetUtils.isConnected(getActivity())) {
			ToastUtils.showShort(getActivity(), R.string.please_check_network);
			return;
		}
		startLoad();
		ScanTool.setISBNCallBack(this);
		ScanTool tool = new JAPScanTool();
		tool.init(getActivity());
		if (IS_LIBRARY_PUBLISH) {
			tool.directPublish(isbn);
		} else {
			tool.listbook(isbn);
		}
	}

	/** The book was published (or put into the family library); err is the server's code. */
	@Override
	public void returnISBNResult(SearchBookInfo sbi) {
		loadSuccess();
		if (getActivity() == null) {
			return;
		}
		if (sbi.err == 0 || sbi.err == 301) {
			ToastUtils.showLong(getActivity(), sbi.err == 0 ? R.string.publish_success : R.string.publish_again);
			if (!IS_LIBRARY_PUBLISH) {
				SPUtils.put(getActivity(), Constants.HAVE_PUBLISHED, true);
			}
			isbnView.setText("");
		} else {
			ToastUtils.showShort(getActivity(), R.string.publish_failed);
		}
	}

	/** No book has this ISBN yet: the user enters it by hand. */
	@Override
	public void returnISBNResult(String isbn) {
		loadSuccess();
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), JAPManualActivity.class);
		intent.putExtra("ISBN", isbn);
		if (getActivity() instanceof PublishActivity) {
			intent.putExtra("from", ((PublishActivity) getActivity()).getFrom());
			intent.putExtra("actID", ((PublishActivity) getActivity()).getActID());
		}
		startActivity(intent);
	}

	@Override
	public void returnISBNResult() {
		loadSuccess();
		if (getActivity() != null) {
			ToastUtils.showShort(getActivity(), R.string.search_failed);
		}
	}

	/** ScanTool has shown the timeout toast already. */
	@Override
	public void returnISBNResultTimeOut() {
		loadSuccess();
	}

	private void startLoad() {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).startLoad();
		}
	}

	private void loadSuccess() {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).loadSuccess();
		}
	}

	@Override
	public void onDestroyView() {
		ScanTool.setISBNCallBack(null);
		super.onDestroyView();
	}
}
