/*
 * Keeps a fixed table from each request class to the server command that carries it and the class
 * of its reply, and wraps the setup of the socket client. The enum's single instance fills the
 * table in its constructor through add, and commandOf answers lookups by the request object's
 * exact runtime class. init passes the host and port to the messaging client and start opens its
 * connection. LOG writes any object as its simple class name followed by its Gson JSON.
 */
package com.selmetix.customizedata;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.jalravo.WindnetManager;
import com.selmetix.act.ActDetail;
import com.selmetix.act.ActDetailRequest;
import com.selmetix.act.ActRequest;
import com.selmetix.act.ChildInfo;
import com.selmetix.act.ChildInfoRequest;
import com.selmetix.act.NextAct;
import com.selmetix.act.Tasks;
import com.selmetix.act.TasksRequest;
import com.selmetix.act.Topic;
import com.selmetix.act.TopicRequest;
import com.selmetix.addr.ChangePOIAddr;
import com.selmetix.addr.ChangePOIAddrRequest;
import com.selmetix.addr.ErrorCode3;
import com.selmetix.addr.ListOfPOIAddr;
import com.selmetix.addr.ListOfPOIAddrRequest;
import com.selmetix.addr.QueryPOIAddrRequest;
import com.selmetix.addr.RegShippingAddrRequest;
import com.selmetix.addr.SaveAddrRequest;
import com.selmetix.addr.SearchAddr;
import com.selmetix.addr.SearchAddrRequest;
import com.selmetix.addr.Suggest;
import com.selmetix.addr.SuggestRequest;
import com.selmetix.book.CountOfBook;
import com.selmetix.book.CountOfBookRequest;
import com.selmetix.book.ListOfBookRequest;
import com.selmetix.book.ListOfBooks;
import com.selmetix.book.Pages;
import com.selmetix.book.PagesRequest;
import com.selmetix.book.PublishBook;
import com.selmetix.book.PublishBookRequest;
import com.selmetix.comment.BookCommentRequest;
import com.selmetix.comment.CommentRequest;
import com.selmetix.library.FamilyBook;
import com.selmetix.library.FamilyBookRequest;
import com.selmetix.library.LibraryAct;
import com.selmetix.library.LibraryActRequest;
import com.selmetix.library.LibraryAddr;
import com.selmetix.library.LibraryAddrRequest;
import com.selmetix.log.LogError;
import com.selmetix.log.LogFatal;
import com.selmetix.login.ChangeAvatar;
import com.selmetix.login.ChangeAvatarRequest;
import com.selmetix.login.ChangeNickRequest;
import com.selmetix.login.ErrorCode1;
import com.selmetix.login.LoginData;
import com.selmetix.login.LoginRequest;
import com.selmetix.login.PhoneAuthenticode;
import com.selmetix.login.PhoneAuthenticodeRequest;
import com.selmetix.match.Match;
import com.selmetix.match.MatchRequest;
import com.selmetix.second.DeleteImgRequest;
import com.selmetix.second.PutOnShelves;
import com.selmetix.second.PutOnShelvesRequest;
import com.selmetix.second.SecHandClass;
import com.selmetix.second.SecHandClassRequest;
import com.selmetix.second.SecHandInfo;
import com.selmetix.second.SecHandInfoRequest;
import com.selmetix.second.UploadImg;
import com.selmetix.second.UploadImgRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the data layer and knows, for each request class, the server command that carries it
 * (app class, command id) and the class of its reply. Requests go over the messaging client's
 * socket as JSON (WindnetManager). The code login, code request and log commands are the ones the
 * code names; the others are this table's own numbers in app class 1006.
 */
public enum Launcher {
	INSTANCE;

	private static final String TAG = "Launcher";

	/** A request's command and reply class. */
	public static final class Command {
		/**
		 * A Command cannot change once built: appClass and cmdId select the server operation, and
		 * replyClass names the type its reply is parsed into.
		 */
		public final int appClass;
		public final int cmdId;
		public final Class<?> replyClass;

		Command(int appClass, int cmdId, Class<?> replyClass) {
			this.appClass = appClass;
			this.cmdId = cmdId;
			this.replyClass = replyClass;
		}
	}

	/**
	 * The table is filled only in the constructor; nothing here writes to it afterwards.
	 */
	private final Map<Class<?>, Command> commands = new HashMap<Class<?>, Command>();

	/**
	 * An enum constructor runs once, when INSTANCE is first initialised, so the table is complete
	 * before any caller can reach commandOf. Each row maps a distinct request class. Because add
	 * uses put, a second row for the same class would replace the first. The phone code and login
	 * rows use app class 1005; every other row uses 1006.
	 */
	Launcher() {
		add(PhoneAuthenticodeRequest.class, 1005, 602, PhoneAuthenticode.class);
		add(LoginRequest.class, 1005, 604, LoginData.class);
		add(LogFatal.class, 1006, 1601, ErrorCode1.class);
		add(LogError.class, 1006, 1602, ErrorCode1.class);
		add(ChangeNickRequest.class, 1006, 1701, ErrorCode1.class);
		add(ChangeAvatarRequest.class, 1006, 1702, ChangeAvatar.class);
		add(ActRequest.class, 1006, 1711, NextAct.class);
		add(ActDetailRequest.class, 1006, 1712, ActDetail.class);
		add(ChildInfoRequest.class, 1006, 1713, ChildInfo.class);
		add(TasksRequest.class, 1006, 1714, Tasks.class);
		add(TopicRequest.class, 1006, 1715, Topic.class);
		add(ChangePOIAddrRequest.class, 1006, 1721, ChangePOIAddr.class);
		add(ListOfPOIAddrRequest.class, 1006, 1722, ListOfPOIAddr.class);
		add(QueryPOIAddrRequest.class, 1006, 1723, ListOfPOIAddr.class);
		add(RegShippingAddrRequest.class, 1006, 1724, ErrorCode3.class);
		add(SaveAddrRequest.class, 1006, 1725, ErrorCode1.class);
		add(SearchAddrRequest.class, 1006, 1726, SearchAddr.class);
		add(SuggestRequest.class, 1006, 1727, Suggest.class);
		add(ListOfBookRequest.class, 1006, 1731, ListOfBooks.class);
		add(PagesRequest.class, 1006, 1732, Pages.class);
		add(PublishBookRequest.class, 1006, 1733, PublishBook.class);
		add(CountOfBookRequest.class, 1006, 1734, CountOfBook.class);
		add(BookCommentRequest.class, 1006, 1741, ErrorCode1.class);
		add(CommentRequest.class, 1006, 1742, ErrorCode1.class);
		add(FamilyBookRequest.class, 1006, 1751, FamilyBook.class);
		add(LibraryActRequest.class, 1006, 1752, LibraryAct.class);
		add(LibraryAddrRequest.class, 1006, 1753, LibraryAddr.class);
		add(MatchRequest.class, 1006, 1761, Match.class);
		add(SecHandClassRequest.class, 1006, 1771, SecHandClass.class);
		add(SecHandInfoRequest.class, 1006, 1772, SecHandInfo.class);
		add(UploadImgRequest.class, 1006, 1773, UploadImg.class);
		add(DeleteImgRequest.class, 1006, 1774, ErrorCode1.class);
		add(PutOnShelvesRequest.class, 1006, 1775, PutOnShelves.class);
	}

	/**
	 * put overwrites any earlier entry, so the last registration for a class wins.
	 */
	private void add(Class<?> request, int appClass, int cmdId, Class<?> reply) {
		commands.put(request, new Command(appClass, cmdId, reply));
	}

	/** The command that carries this request, or null for a class the table does not know. */
	public Command commandOf(Object request) {
		// The lookup uses getClass(), so a subclass of a listed request finds nothing and yields
		// null. For example, a PagesRequest gives Command(1006, 1732, Pages.class), while a null
		// request or an unlisted class gives null.
		return request == null ? null : commands.get(request.getClass());
	}

	/** Points the connection the requests go over at host and port. */
	public void init(String host, int port) {
		// Delegates to the messaging client's shared instance; nothing here checks host or port.
		WindnetManager.Instance().setIpAndPort(host, port);
	}

	/** Opens the connection that the requests go over. */
	public void start(Context context) {
		// The context is handed straight to the messaging client, and the second argument is
		// always null here.
		WindnetManager.Instance().launchConnection(context, null);
	}

	/**
	 * Logs at debug level. A null argument logs the literal "null". Otherwise a PagesRequest, for
	 * example, logs as "PagesRequest" followed by its JSON, with its params nested as a JSON
	 * object. A new Gson is built on every call.
	 */
	public void LOG(Object data) {
		Log.d(TAG, data == null ? "null" : data.getClass().getSimpleName() + " " + new Gson().toJson(data));
	}
}
