/*
 * Shows the signed-in user's avatar, name and book counts, and opens the screens behind each entry
 * on the tab. On every resume the name and counts are drawn from preferences, and the counts are
 * also asked of the server when a user is logged in and online. Each reply handler stores what it
 * gets in preferences before redrawing, so preferences stay the one source the views read. A new
 * avatar goes from the photo popup through onActivityResult to a crop, then to JPEG bytes for
 * avator(); onAvator stores the returned URL. startLoad() in isLibraryAct and avator is closed by
 * loadSuccess() in the matching on* handler.
 */
package com.welvevex.bookshare.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.User;
import com.selmetix.book.CountOfBook;
import com.selmetix.book.CountOfBookRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.library.LibraryAct;
import com.selmetix.library.LibraryActRequest;
import com.selmetix.login.ChangeAvatar;
import com.selmetix.login.ChangeAvatarRequest;
import com.selmetix.ui.CommunicationData;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.Constants;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.ui.base.BaseFragmentActivity;
import com.welvevex.bookshare.ui.base.PhotoBaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.library.JAPLibraryActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;

import java.io.ByteArrayOutputStream;

/**
 * The person tab: the user's avatar and name, how many books they hold, borrowed and like, and
 * the ways to settings, tasks, publishing and their library. JAPPersonFragment sends the requests
 * built here (getCountOfBook, isLibraryAct, avator) and hands the replies to the on* methods.
 * Photos for the avatar are taken through the host, which forwards its results to this fragment.
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener {

	public static String FRAGMENT_TAG = PersonFragment.class.getSimpleName();

	/**
	 * The camera writes to this path and crop() reads from the same path, so the popup and
	 * onActivityResult must keep the same name.
	 */
	private static final String MY_HEAD_IMAGE = "my_head_image.jpg";
	/**
	 * These three codes must differ, because onActivityResult tells camera, album and crop results
	 * apart only by them.
	 */
	private static final int REQUEST_CAMERA = 201;
	private static final int REQUEST_ALBUM = 202;
	private static final int REQUEST_CROP = 203;

	private ImageView head;
	private TextView nickname;
	private TextView holdNum;
	private TextView borrowNum;
	private TextView likeNum;
	private PopupWindow photoPop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_person, container, false);
		head = (ImageView) v.findViewById(R.id.head);
		nickname = (TextView) v.findViewById(R.id.nickname);
		holdNum = (TextView) v.findViewById(R.id.hold_num);
		borrowNum = (TextView) v.findViewById(R.id.borrow_num);
		likeNum = (TextView) v.findViewById(R.id.like_num);
		// Every id here gets this fragment as listener, and each needs a matching branch in
		// onClick; findViewById returns null for an id the layout lacks, and setOnClickListener
		// then throws.
		int[] clickable = { R.id.settings, R.id.head, R.id.nickname, R.id.hold_linear,
				R.id.borrow_linear, R.id.like_linear, R.id.publish, R.id.wealth, R.id.my_book };
		for (int id : clickable) {
			v.findViewById(id).setOnClickListener(this);
		}
		// The camera/album choice of the avatar, the same popup the photo screens use.
		photoPop = PhotoBaseActivity.photoPopup(getActivity(), SDCardUtils.getImagesDir(getActivity(), MY_HEAD_IMAGE),
				REQUEST_CAMERA, REQUEST_ALBUM);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
		// Cached counts are drawn first, so the tab shows numbers before any reply arrives.
		showCounts();
		if (userID() != 0 && NetUtils.isConnected(getActivity())) {
			getCountOfBook();
		}
	}

	/**
	 * A user id of 0 means nobody is logged in; every guest check in this class compares with 0.
	 */
	private long userID() {
		return UserManager.Instance().getUserId();
	}

	private void showUser() {
		String faceURL = ((String) SPUtils.get(getActivity(), Constants.FACE_URL, "")).trim();
		String nickName = ((String) SPUtils.get(getActivity(), Constants.NICK_NAME, "")).trim();
		String mobile = (String) SPUtils.get(getActivity(), Constants.USER_PHOME, "");
		if (userID() == 0) {
			head.setImageResource(R.drawable.ic_me_userhead_default);
			nickname.setText(R.string.click_to_login);
		} else {
			ImageCacheUtils.Instance().displayImageUser(faceURL, head);
			if (nickName.length() > 0) {
				nickname.setText(nickName);
			} else if (mobile.length() >= 6) {
				// 13812345678 shows as 138*****678.
				nickname.setText(mobile.substring(0, 3) + "*****" + mobile.substring(mobile.length() - 3));
			} else {
				nickname.setText(mobile);
			}
		}
	}

	/** The counts last received, kept in preferences (LibraryActivity reads hold_num); 0 for a guest. */
	private void showCounts() {
		boolean guest = userID() == 0;
		holdNum.setText(String.valueOf(guest ? 0 : (Integer) SPUtils.get(getActivity(), Constants.HOLD_NUM, 0)));
		borrowNum.setText(String.valueOf(guest ? 0 : (Integer) SPUtils.get(getActivity(), Constants.BORROW_NUM, 0)));
		likeNum.setText(String.valueOf(guest ? 0 : (Integer) SPUtils.get(getActivity(), Constants.LIKE_NUM, 0)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The task screen is handled before the login check, so a guest can open it too.
		if (id == R.id.wealth) {
			Intent task = new Intent(getActivity(), TaskActivity.class);
			task.putExtra("from", 2);
			startActivity(task);
			return;
		}
		// Every other entry belongs to a logged-in user.
		if (userID() == 0) {
			Intent login = new Intent(getActivity(), LoginActivity.class);
			login.putExtra("from", 2);
			startActivity(login);
			return;
		}
		switch (id) {
		case R.id.settings:
			Intent settings = new Intent(getActivity(), JAPSettingsActivity.class);
			// These extras are passed untrimmed, while showUser trims the same values.
			settings.putExtra("faceURL", (String) SPUtils.get(getActivity(), Constants.FACE_URL, ""));
			settings.putExtra("nickName", (String) SPUtils.get(getActivity(), Constants.NICK_NAME, ""));
			startActivity(settings);
			break;
		case R.id.head:
			// The chosen source comes back in onActivityResult as REQUEST_CAMERA or REQUEST_ALBUM.
			photoPop.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.hold_linear:
			// The list type is a string: "0" for held, "1" for borrowed, "2" for liked, and "3"
			// for an open library, as used in onLibraryAct.
			startBookList("0");
			break;
		case R.id.borrow_linear:
			startBookList("1");
			break;
		case R.id.like_linear:
			startBookList("2");
			break;
		case R.id.publish:
			Intent publish = new Intent(getActivity(), PublishActivity.class);
			publish.putExtra("from", 2);
			startActivity(publish);
			break;
		case R.id.my_book:
			// The network is checked before isLibraryAct, which starts the loading indicator.
			if (NetUtils.isConnected(getActivity())) {
				isLibraryAct();
			} else {
				ToastUtils.showShort(getActivity(), R.string.please_check_network);
			}
			break;
		default:
			break;
		}
	}

	private void startBookList(String type) {
		Intent intent = new Intent(getActivity(), BookListActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/** How many books the user holds, has borrowed and likes. */
	public CommunicationData getCountOfBook() {
		CountOfBookRequest request = new CountOfBookRequest();
		request.appType = 3;
		request.params.userid = userID();
		return new CommunicationData(request);
	}

	/** Failures keep the counts shown before; the tab is opened often, so no toast. */
	public void onGetCountOfBook(CommunicationData cd) {
		// The payload is read only when cd.error is 0, so the logged code can be 0 when the server
		// answered with an error or no results.
		CountOfBook count = cd.error == 0 ? (CountOfBook) cd.get() : null;
		if (count == null || count.errCode != 0 || count.results == null) {
			LogUtils.e(TAG, "getCountOfBook failed: " + cd.error);
			return;
		}
		Launcher.INSTANCE.LOG(count);
		// The counts are stored first because showCounts reads them back from preferences rather
		// than from the reply.
		SPUtils.put(getActivity(), Constants.HOLD_NUM, count.results.holdnum);
		SPUtils.put(getActivity(), Constants.BORROW_NUM, count.results.borrownum);
		SPUtils.put(getActivity(), Constants.LIKE_NUM, count.results.likenum);
		showCounts();
	}

	/** Whether the user's library is open; the reply decides where the library entry leads. */
	public CommunicationData isLibraryAct() {
		startLoad();
		LibraryActRequest request = new LibraryActRequest();
		request.appType = 3;
		request.params.userid = userID();
		return new CommunicationData(request);
	}

	/** An open library shows its books; otherwise the library screen offers to open one. */
	public void onLibraryAct(CommunicationData cd) {
		// The indicator is closed before anything else, so every path, failures included, ends the
		// load begun in isLibraryAct.
		loadSuccess();
		LibraryAct act = cd.error == 0 ? (LibraryAct) cd.get() : null;
		if (act == null || act.errCode != 0 || act.results == null) {
			toastError(cd.error);
			return;
		}
		Launcher.INSTANCE.LOG(act);
		// Only an isrunning of 1 counts as open; any other value leads to JAPLibraryActivity.
		if (act.results.isrunning == 1) {
			startBookList("3");
		} else {
			startActivity(new Intent(getActivity(), JAPLibraryActivity.class));
		}
	}

	public CommunicationData avator(byte[] img) {
		startLoad();
		ChangeAvatarRequest request = new ChangeAvatarRequest();
		request.userId = userID();
		// The length is sent with the bytes taken from the array itself.
		request.imgLen = img.length;
		request.imgcontent = img;
		return new CommunicationData(request);
	}

	public void onAvator(CommunicationData cd) {
		loadSuccess();
		ChangeAvatar ca = cd.error == 0 ? (ChangeAvatar) cd.get() : null;
		// A missing reply gets the network-error toast, while a reply the server refused gets
		// save_failed below.
		if (ca == null) {
			toastError(cd.error);
			return;
		}
		Launcher.INSTANCE.LOG(ca);
		if (ca.errCode == 0 && ca.results != null) {
			// The stored URL is what showUser shows on the next resume; the image is also set now
			// so the change appears at once.
			String faceURL = ca.results.picURL.trim();
			SPUtils.put(getActivity(), Constants.FACE_URL, faceURL);
			ImageCacheUtils.Instance().displayImageUser(faceURL, head);
			CacheManager.Instance().forceUpdate(UserManager.Instance().getImUserId(), 2, User.class, null);
		} else {
			ToastUtils.showShort(getActivity(), R.string.save_failed);
		}
	}

	private void toastError(int error) {
		// Timeouts and failures get their own toasts; any other code, 0 included when a reply was
		// empty or refused, shows no_data.
		if (error == CommunicationData.ERROR_TIMEOUT) {
			ToastUtils.showShort(getActivity(), R.string.tip_network_overtime);
		} else if (error == CommunicationData.ERROR_FAILED) {
			ToastUtils.showShort(getActivity(), R.string.tip_server_error);
		} else {
			ToastUtils.showShort(getActivity(), R.string.no_data);
		}
	}

	private void startLoad() {
		// The cast is guarded: a host of another type, or a detached fragment whose getActivity()
		// is null, shows no indicator.
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).startLoad();
		}
	}

	private void loadSuccess() {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).loadSuccess();
		}
	}

	/** The system crop of the avatar, 200x200. */
	private void crop(Uri uri) {
		// The crop returns a 200 by 200 image, delivered back with REQUEST_CROP.
		PhotoBaseActivity.crop(getActivity(), uri, 200, 200, REQUEST_CROP);
	}

	/** The host (MainActivity) forwards every result to the current fragment. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed step leaves the avatar as it was.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			// The camera returns no data, so the photo is read from the file the popup gave it.
			crop(Uri.fromFile(SDCardUtils.getImagesDir(getActivity(), MY_HEAD_IMAGE)));
			break;
		case REQUEST_ALBUM:
			// An album pick gives its image as the intent's data URI, which is checked before the
			// crop.
			if (data != null && data.getData() != null) {
				crop(data.getData());
			}
			break;
		case REQUEST_CROP:
			// The crop hands back the bitmap itself in the "data" extra.
			Bitmap photo = data == null || data.getExtras() == null ? null
					: (Bitmap) data.getExtras().getParcelable("data");
			if (photo == null) {
				return;
			}
			if (NetUtils.isConnected(getActivity())) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The image is encoded as JPEG at quality 100, and these bytes are the whole
				// upload.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				avator(out.toByteArray());
			} else {
				ToastUtils.showShort(getActivity(), R.string.please_check_network);
			}
			break;
		default:
			break;
		}
	}
}
