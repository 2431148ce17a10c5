/*
 * Exercises IMRequestManager's request methods against a local StandInServer and checks both the
 * return code each reply carries and the state the server's directory holds afterwards. The app's
 * singleton connection is launched once by start; online logs the app in as a phone and waits for
 * its chat subscription. call turns any listener-taking request into a blocking read of the first
 * callback object, and peerCall sends a raw IM request on an ImPeer's own connection, for actions
 * the app's logged-in user can't take. The server lives for the whole class, so each test uses its
 * own phone numbers to keep its users and groups apart.
 */
package com.jalravo.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.WindnetManager;
import com.jalravo.im.base.MessageSubscribeManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.cache.GroupMessageTable.GroupMessage;
import com.jalravo.im.msgdata.ChatMsgData;
import com.jalravo.im.msgdata.GroupInfoData;
import com.jalravo.im.msgdata.HistoryMsgData;
import com.jalravo.im.msgdata.PhoneConMsgData;
import com.jalravo.im.msgdata.ReqAddFriendConfMsgData;
import com.jalravo.im.msgdata.ReqAddFriendSendMsgData;
import com.jalravo.im.msgdata.ReqAnonyUserInfoData;
import com.jalravo.im.msgdata.ReqGroupInfoMsgData;
import com.jalravo.im.msgdata.ReqHistoryMsgData;
import com.jalravo.im.msgdata.ReqMsgData;
import com.jalravo.im.msgdata.ReqUpdateMemberData;
import com.jalravo.im.msgdata.RespCreateGroupMsgData;
import com.jalravo.im.msgdata.SysMsgData;
import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.im.msgdata.UserPhotoInfo;
import com.jalravo.im.msgdata.UtilityData;
import com.jalravo.im.request.IMRequestManager;
import com.jalravo.im.request.ReqSubscribeMng;
import com.jalravo.im.response.ReponseAnonyUserObject;
import com.jalravo.im.response.Response;
import com.jalravo.im.response.ResponseGroupInfo;
import com.jalravo.im.response.ResponseHistoryMsg;
import com.jalravo.im.response.ResponseOfflineSysMsg;
import com.jalravo.im.response.ResponseUserInfo;
import com.jalravo.im.response.ResponseUserPhoto;
import com.jalravo.im.util.SerializeHelper;
import com.jalravo.listener.ISkyDataListenerEx;
import com.jalravo.loginmode.PhoneAuthenticodeRequest;
import com.jalravo.loginmode.PhoneAuthenticodeResponse;
import com.jalravo.message.PacketStream;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyRequestMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import database.DBManager;
import standin.ImDirectoryService;
import standin.StandInServer;

/** IMRequestManager's friend, contact, group, user, photo, history and system message requests. */
@RunWith(RobolectricTestRunner.class)
public class ImRequestsTest {
	/**
	 * Shared by every test; startServer fills it before any instance exists.
	 */
	static StandInServer server;
	/**
	 * Read-side view of the server's directory, used to check friends, recent contacts, group
	 * members and system message counts.
	 */
	static ImDirectoryService dir;
	/**
	 * Static because JUnit makes a new instance for each test; without it every test would init
	 * WindnetManager and launch another connection.
	 */
	static boolean started;
	/**
	 * The singleton, so every test sends through the one app connection set up in start; one
	 * caller object is reused by all requests.
	 */
	final IMRequestManager req = IMRequestManager.getInstance();
	final RFCCallerInfo caller = new RFCCallerInfo();

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
		dir = ImDirectoryService.of(server);
	}

	@Before
	public void start() throws Exception {
		// Runs before each test but works only the first time; it sits in a @Before rather than
		// @BeforeClass because it needs the Application that RuntimeEnvironment gives inside a
		// test.
		if (started) {
			return;
		}
		started = true;
		Application app = RuntimeEnvironment.getApplication();
		WindnetManager.Instance().init(app);
		WindnetManager.Instance().setIpAndPort("127.0.0.1", server.port());
		final CountDownLatch connected = new CountDownLatch(1);
		// The callback counts down whatever ok holds, so only the ten-second await is checked
		// here, not the connection's result.
		WindnetManager.Instance().launchConnection(app, ok -> connected.countDown());
		assertTrue(connected.await(10, TimeUnit.SECONDS));
	}

	/** Logs the app in as this phone (code, login, IM start) and waits for its chat subscription. */
	static int online(String phone) throws Exception {
		PhoneAuthenticodeRequest code = new PhoneAuthenticodeRequest();
		code.params.phoneNumber = phone;
		// Blocking request; its verifyCode is the code startLogin needs.
		PhoneAuthenticodeResponse sent = WindnetManager.Instance().sendRequest(1005, 602, code,
				PhoneAuthenticodeResponse.class);
		final CountDownLatch done = new CountDownLatch(1);
		// The listener's own user id is ignored; the id is read from UserManager once the latch
		// opens.
		WindnetManager.Instance().startLogin(phone, sent.results.verifyCode, userId -> done.countDown());
		assertTrue(done.await(20, TimeUnit.SECONDS));
		final int userId = UserManager.Instance().getImUserId();
		// A substring test on the subscriptions' text: a user id of 12 would also be satisfied by
		// a subscription containing 123.
		assertTrue(Await.until(10000, () -> server.connOf(userId) != null
				&& server.connOf(userId).subscriptions().toString().contains("" + userId)));
		return userId;
	}

	/** Runs one request with a listener and returns the first object the listener received. */
	@SuppressWarnings("unchecked")
	static <T> T call(Function<ISkyDataListenerEx, Integer> request) throws Exception {
		// An AtomicReference because the callback comes on another thread; set overwrites, so a
		// second callback arriving before getData would replace the first.
		final AtomicReference<SkyCallbackData> got = new AtomicReference<SkyCallbackData>();
		ISkyDataListenerEx listener = new ISkyDataListenerEx() {
			public void OnSkyCallback(SkyCallbackData data) {
				got.set(data);
			}

			// Errors are dropped, so a request that only fails makes the wait below time out after
			// eight seconds.
			public void OnSkyError(int errCode, int serialNum) {
			}
		};
		// A result of zero or less from the request method fails at once, before any wait.
		assertTrue(request.apply(listener) > 0);
		assertTrue(Await.until(8000, () -> got.get() != null));
		List<?> data = got.get().getData();
		// Null when the callback carried no data list or an empty one; the unchecked cast means a
		// wrong T shows up as a ClassCastException where the caller assigns it.
		return data == null || data.isEmpty() ? null : (T) data.get(0);
	}

	static int code(Object response) {
		// Casts without a check, so a callback object that isn't a Response throws here.
		return ((Response) response).getReturnCode();
	}

	/** A request of the other user, on its own connection; the reply's return code. */
	static int peerCall(ImPeer peer, int appClass, int cmdId, ReqMsgData data) throws Exception {
		PacketStream stream = new PacketStream();
		// Header type 0, where ImPeer uses 3 for sending text and 1 for the offline read.
		SerializeHelper.serializeIMHeader(stream, (short) 0);
		data.serialize(stream);
		byte[] body = stream.getByte();
		SkyMessage reply = peer.agent.sendMessage(
				new SkyRequestMessage((appClass << 20) + cmdId, cmdId, body.length, body, false), 6000);
		// A plain Response reads just the return code, whatever the request type.
		Response res = new Response();
		res.deserialize(reply.getSerializedData(), reply.getLength());
		return res.getReturnCode();
	}

	@Test
	public void friendRequestConfirmFindContactsAndRemove() throws Exception {
		// Both peers log in on their own connections, so they exist on the server before the app
		// sends requests about them.
		ImPeer b = new ImPeer(server, "13710000012");
		ImPeer c = new ImPeer(server, "13710000013");
		int a = online("13710000011");

		assertEquals(0, code(call(l -> req.reqAddFriendSender(new ReqAddFriendSendMsgData(a, b.userId, "hi"), caller, l))));
		// Only b can confirm a's request, and the app is logged in as a, so the confirmation goes
		// over b's connection.
		assertEquals(0, peerCall(b, 1108, 1509, new ReqAddFriendConfMsgData(b.userId, a, (byte) 1)));
		assertEquals(0, code(call(l -> req.reqFindFriend(a, new int[] { 38 }, caller, l))));
		// Friendship must be recorded on both sides.
		assertTrue(dir.friendsOf(a).contains(b.userId) && dir.friendsOf(b.userId).contains(a));

		ArrayList<Object> phones = new ArrayList<Object>();
		phones.add(new PhoneConMsgData("C", "13710000013"));
		// Adds c by phone number; the recent list that follows must hold b and then c in that
		// order.
		assertEquals(0, code(call(l -> req.reqAddContactConfirm(a, 1, phones, caller, l))));
		assertEquals(0, code(call(l -> req.reqRecentContactList(a, caller, l))));
		assertEquals(Arrays.asList(b.userId, c.userId), new ArrayList<Integer>(dir.recentOf(a)));

		assertEquals(0, code(call(l -> req.reqEditFriend(a, b.userId, caller, l))));
		// reqEditFriend is expected to drop the friendship on both sides.
		assertFalse(dir.friendsOf(a).contains(b.userId) || dir.friendsOf(b.userId).contains(a));
	}

	@Test
	public void groupLifeAndItsTextsReachOnlyMembers() throws Exception {
		ImPeer b = new ImPeer(server, "13710000022");
		ImPeer c = new ImPeer(server, "13710000023");
		int a = online("13710000021");

		// a creates the group with b as its only other member.
		RespCreateGroupMsgData made = call(l -> req.reqCreateGroup(a, new int[] { b.userId }, 0, "Readers", caller, l));
		assertEquals(0, made.mReturnCode);
		int g = made.mGroupId;
		// Lookup by id and by name must find the same group; only the first entry of each result
		// is read.
		ResponseGroupInfo byId = call(l -> req.reqFindGroup(a, g, caller, l));
		assertEquals("Readers", byId.getGroupInfoList()[0].d_groupName);
		ResponseGroupInfo byName = call(l -> req.reqFindGroup(a, "Readers", caller, l));
		assertEquals(g, byName.getGroupInfoList()[0].c_groupId);

		assertEquals(0, code(call(l -> req.reqModifyGroupName(a, g, "Night readers", 0, caller, l))));
		assertEquals(0, code(call(l -> req.reqModifyGroup(a, new ReqGroupInfoMsgData(a, g), 0, caller, l))));
		ReqUpdateMemberData change = new ReqUpdateMemberData();
		change.mGroupId = g;
		change.mAddMembers = new int[] { c.userId };
		change.mRemoveMembers = new int[] { b.userId };
		// One update adds c and removes b together, so the group ends with two members and c
		// second.
		assertEquals(0, code(call(l -> req.reqUpdateGroupMember(a, new ReqUpdateMemberData[] { change }, caller, l))));
		ResponseGroupInfo info = call(l -> req.reqGroupInfo(new ReqGroupInfoMsgData(a, g), caller, l));
		GroupInfoData group = info.getGroupInfoList()[0];
		assertEquals("Night readers", group.d_groupName);
		assertEquals(2, group.n_groupMembers.length);
		assertEquals(c.userId, group.n_groupMembers[1].aa_aImUserId);

		// Subscribes the app's connection to the group topic and waits until the server lists it,
		// so texts can reach the listener below.
		MessageSubscribeManager.Instance().subcribeGroupChat(g);
		assertTrue(Await.until(5000, () -> server.connOf(a).subscriptions().toString().contains("" + g)));
		final List<String> heard = new ArrayList<String>();
		MessageManager.Instance().registerGroupMessageRecvListener(g, (id, m) -> heard.add(m.getText().trim()));
		// a leaves, and the text c sends while a is out must never reach the listener even though
		// the subscription stays.
		assertEquals(0, code(call(l -> req.reqQuitGroup(a, g, c.userId, caller, l))));
		assertEquals(0, c.send(g, 2, "while A is out"));
		assertEquals(0, code(call(l -> req.reqJoinGroup(a, g, "back", caller, l))));
		assertEquals(0, c.send(g, 2, "welcome back"));
		assertTrue(Await.until(5000, () -> heard.contains("welcome back")));
		// Exact list equality proves the earlier text never arrived and that "welcome back" came
		// just once.
		assertEquals(Arrays.asList("welcome back"), heard);
		// a rejoining is placed after c in the member order.
		assertEquals(Arrays.asList(c.userId, a), new ArrayList<Integer>(dir.membersOf(g)));
	}

	@Test
	public void theLoginQuerySubscribesTheUsersGroupsAndKeepsItsFriendsAndGroups() throws Exception {
		ImPeer b = new ImPeer(server, "13710000062");
		int a = online("13710000061");
		assertEquals(0, code(call(l -> req.reqAddFriendSender(new ReqAddFriendSendMsgData(a, b.userId, "hi"), caller, l))));
		assertEquals(0, peerCall(b, 1108, 1509, new ReqAddFriendConfMsgData(b.userId, a, (byte) 1)));
		// The profile name is set before the second login so that login's query can fill
		// UserManager's user-info table with it.
		server.setProfile(b.userId, "Bella", null);
		int g = ((RespCreateGroupMsgData) call(l -> req.reqCreateGroup(a, new int[] { b.userId }, 0, "Club", caller, l))).mGroupId;

		// a new login: its query subscribes the group and fills the lists
		online("13710000061");
		final List<String> heard = new ArrayList<String>();
		MessageManager.Instance().registerGroupMessageRecvListener(g, (id, m) -> heard.add(m.getText().trim()));
		// The table can be null until the login query's reply has been handled.
		assertTrue(Await.until(8000, () -> UserManager.Instance().getmUserInfoTable() != null
				&& UserManager.Instance().getmUserInfoTable().containsKey(b.userId)));
		assertEquals("Bella", UserManager.Instance().getmUserInfoTable().get(b.userId).bl_name);
		// The first friend list must hold exactly b.
		assertArrayEquals(new int[] { b.userId }, UserManager.Instance().getFriendList()[0].getFriendIdList());
		assertEquals(g, UserManager.Instance().getmGroupList().get(0).getGroupId());
		assertTrue(Await.until(5000, () -> server.connOf(a).subscriptions().toString().contains("" + g)));
		assertEquals(0, b.send(g, 2, "club news"));
		assertTrue(Await.until(5000, () -> heard.contains("club news")));
	}

	@Test
	public void userInfoSignatureStatusAndPhotos() throws Exception {
		ImPeer b = new ImPeer(server, "13710000032");
		int a = online("13710000031");
		server.setProfile(b.userId, "Bruno", null);

		assertEquals(0, code(call(l -> req.reqUserStatus(a, (byte) 1, caller, l))));
		assertEquals(0, code(call(l -> req.reqUserSignature(a, "reading", caller, l))));
		// Must return the signature and status set by the two requests just before.
		ResponseUserInfo mine = call(l -> req.reqUserInfo(a, new byte[] { 2, 38, 39 }, caller, l));
		assertEquals("reading", mine.getUserInfoList().get(0).ab_signature);
		assertEquals(1, mine.getUserInfoList().get(0).bm_userStatus);
		ResponseUserInfo his = call(l -> req.reqUserInfo(
				new ReqAnonyUserInfoData(a, 0, new byte[] { 38 }, new int[] { b.userId }, (byte) 0, (byte) 0), caller, l));
		assertEquals("Bruno", his.getUserInfoList().get(0).bl_name);
		com.jalravo.im.msgdata.AnonyUserInfoResp anony = call(l -> req.reqAnonyUserInfo(a, 0, new byte[] { 38 },
				new int[] { b.userId }, (byte) 0, (byte) 0, caller, l));
		// The anonymous variant returns its users in a map keyed by user id.
		assertEquals("Bruno", anony.mUserInfoMap.get(b.userId).bl_name);
		ReponseAnonyUserObject list = call(l -> req.reqAnonyUserList(a, caller, l));
		assertTrue(list.getAnonyUserList().stream().anyMatch(u -> u.getUserId() == b.userId));
		assertEquals(0, code(call(l -> req.reqUserMailInfo(b.userId, caller, l))));
		UserInfoData card = new UserInfoData();
		card.aa_aImUserId = a;
		card.bl_name = "Anna";
		// Snapshot of b's queue: sending a's card to b must add exactly one queued message.
		int queued = server.queued(b.userId);
		assertEquals(0, code(call(l -> req.reqSendIMUserInfo(a, b.userId, 1, a, new ChatMsgData(), card, caller, l))));
		assertEquals(queued + 1, server.queued(b.userId));

		// A small solid-colour PNG, so the bytes stored and read back can be compared exactly.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] photo = png.toByteArray();
		// a's own id in both places, with the photo bytes carried as the last argument.
		assertEquals(0, code(call(l -> req.reqSetUserPhoto(new ReqAddFriendConfMsgData(a, a, (byte) 0, photo), caller, l))));
		ResponseUserPhoto back = call(l -> req.reqGetUserPhoto(a, caller, l));
		assertArrayEquals(photo, back.getHeaderPtrait());

		// Nothing is stored locally yet, so the local lookup and the async reqUserPhoto both
		// return null while the latter fetches and reports through its callback.
		assertNull(req.reqUserPhotoFromLocal(a));
		final AtomicReference<Bitmap> got = new AtomicReference<Bitmap>();
		assertNull(req.reqUserPhoto(a, RuntimeEnvironment.getApplication(), (id, bmp) -> got.set(bmp)));
		assertTrue(Await.until(8000, () -> got.get() != null));
		// The fetched photo must also be written to the userphoto table under a's id.
		UserPhotoInfo row = (UserPhotoInfo) DBManager.getInstance()
				.selectAllByTerm("userphoto", UserPhotoInfo.class, "a_imUserId", "" + a).get(0);
		assertArrayEquals(photo, row.getUserPhoto());
		// Counts the server's photo requests; once the photo is local, the three lookups must
		// answer without raising this count.
		int asked = server.requests(1108, 0x646);
		assertNotNull(req.reqUserPhotoFromLocal(a));
		assertNotNull(req.reqIMUserPhotoFromLocal(a));
		assertNotNull(req.reqUserPhoto(a, RuntimeEnvironment.getApplication(), (id, bmp) -> { }));
		assertEquals(asked, server.requests(1108, 0x646));
	}

	@Test
	public void pictureNotifyHistoryAndSystemMessages() throws Exception {
		ImPeer b = new ImPeer(server, "13710000042");
		int a = online("13710000041");
		int queued = server.queued(b.userId);

		// A picture and a notify message to b must each add one to b's queue.
		assertEquals(0, code(call(l -> req.reqSendPictureMsg(a, b.userId, 7L, 1, 0, 3, 3, "p.png", new byte[] { 1, 2, 3 }, caller, l))));
		assertEquals(0, code(call(l -> req.reqSendNotifMsg(a, b.userId, 1, 5, 0, "c", "n", new byte[] { 4 }, caller, l))));
		assertEquals(queued + 2, server.queued(b.userId));
		// b's answer makes three messages in the a–b history: a's two, then b's text.
		assertEquals(0, b.send(a, 1, "got them"));

		// A limit of 10 is above the three messages, so the query returns the whole conversation
		// with b's text third.
		HistoryMsgData first = call(l -> req.reqGetHistoryMsg(new ReqHistoryMsgData(a, b.userId, "", (short) 10), caller, l));
		ResponseHistoryMsg query = call(l -> req.reqQueryHistoryChatMsg(new ReqHistoryMsgData(a, b.userId, "", (short) 10), caller, l));
		List<HistoryMsgData> all = query.getMsgList();
		assertEquals(3, all.size());
		assertEquals(a, first.getSendId());
		assertEquals(b.userId, all.get(2).getSendId());
		assertEquals("got them", all.get(2).getMessageBody().getChatMsg().trim());

		// An early time, so every system message for a counts as after it.
		String since = "20000101 000000";
		// b's friend request goes out on b's own connection and reaches a as a system message.
		assertEquals(0, peerCall(b, 1108, 1507, new ReqAddFriendSendMsgData(b.userId, a, "be my friend")));
		ResponseOfflineSysMsg sys = call(l -> req.reqOfflineSysMsgRead(a, since, caller, l));
		SysMsgData request = sys.getSysMsgList().get(0);
		assertEquals(b.userId, request.mSenderId);
		assertEquals("be my friend", request.mMsgBody);
		// Confirming that message by id must leave a with no system messages.
		assertEquals(0, code(call(l -> req.reqMsgConfirm(a, request.mMsgId, caller, l))));
		assertEquals(0, dir.sysCount(a));
	}

	@Test
	public void aReportNoticeKeepsItsFieldsInOrder() {
		// Offset 0 with ten fields: the report string keeps the fields from "7" onward, joined by
		// '|', in their given order.
		UtilityData report = ReqSubscribeMng.getInstance().parseUtilInfoData(new UtilityData(),
				new String[] { "1.0", "", "v2", "123", "7", "a", "b", "c", "d", "e" }, 0);
		assertEquals("7|a|b|c|d|e", report.reportInfoModelStr);
	}

	@Test
	public void unknownUsersAndGroupsGetTheErrorTheirResponseCarries() throws Exception {
		// Only a logs in; no peers are needed.
		int a = online("13710000051");
		// An id the server has never assigned, so every lookup of it should fail.
		int nobody = 77777777;

		assertEquals(404, code(call(l -> req.reqAddFriendSender(new ReqAddFriendSendMsgData(a, nobody, "hi"), caller, l))));
		assertEquals(404, code(call(l -> req.reqJoinGroup(a, 123, "let me in", caller, l))));
		ResponseGroupInfo none = call(l -> req.reqGroupInfo(new ReqGroupInfoMsgData(a, 123), caller, l));
		// An unknown group gives a callback with no data object, so call returns null here rather
		// than an error code.
		assertNull(none);
		RespCreateGroupMsgData made = call(l -> req.reqCreateGroup(a, new int[] { nobody }, 0, "X", caller, l));
		// Creating a group with an unknown member fails with 404 in the create response.
		assertEquals(404, made.mReturnCode);
		assertEquals(404, code(call(l -> req.reqGetUserPhoto(nobody, caller, l))));
		ResponseUserInfo info = call(l -> req.reqUserInfo(nobody, new byte[] { 38 }, caller, l));
		assertEquals(404, info.getReturnCode());
		assertEquals(404, code(call(l -> req.reqMsgConfirm(a, 999999, caller, l))));
		assertEquals(404, code(call(l -> req.reqLoginQuery(nobody, 0, new byte[] { 38 }, (byte) -1, (byte) 0, caller, l))));
	}
}
