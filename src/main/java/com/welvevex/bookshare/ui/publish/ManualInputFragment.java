package com.welvevex.bookshare.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseFragment;

/**
 * 手动输入: a book the catalogue lacks is entered by hand. The ISBN typed here (it may stay empty)
 * goes to the manual entry screen, with the publish screen's from and actID.
 */
public class ManualInputFragment extends BaseFragment implements View.OnClickListener {

	public static String FRAGMENT_TAG = ManualInputFragment.class.getSimpleName();

	private EditText isbnView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_manual_input, container, false);
		isbnView = (EditText) v.findViewById(R.id.input);
		v.findViewById(R.id.next_btn).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), JAPManualActivity.class);
		intent.putExtra("ISBN", isbnView.getText().toString().trim());
		if (getActivity() instanceof PublishActivity) {
			intent.putExtra("from", ((PublishActivity) getActivity()).getFrom());
			intent.putExtra("actID", ((PublishActivity) getActivity()).getActID());
		}
		startActivity(intent);
	}
}
