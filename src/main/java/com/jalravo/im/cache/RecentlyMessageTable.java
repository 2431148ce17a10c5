package com.jalravo.im.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalravo.im.MessageManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.cache.GroupMessageTable.GroupMessage;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Recent conversations, one row per chat partner, group or the system account, with the latest
 * message and the unread counts per borrow (borrow 0 is the plain chat). Rows live in memory,
 * newest first, and in their own database "RECENTLY_DB" (opened with the context, since
 * MessageDatabase creates this table while it is itself being built).
 */
public class RecentlyMessageTable {

    public static final String TABLE_NAME = "RecentlyMessage";
    private static final String DATA_NAME = "RECENTLY_DB";

    private SQLiteDatabase db;
    private final ArrayList<RecentlyMessage> messages = new ArrayList<RecentlyMessage>();

    /**
     * Without a context nothing is stored and the list stays in memory only.
     */
    public RecentlyMessageTable(Context context) {
        if (context != null) {
            db = context.openOrCreateDatabase(DATA_NAME, Context.MODE_PRIVATE, null);
            db.execSQL("create table if not exists " + TABLE_NAME + " (" +
                    "chatId integer," +
                    "msgType integer," +
                    "fromId integer," +
                    "toId integer," +
                    "bookId integer," +
                    "content text," +
                    "type integer," +
                    "time integer," +
                    "tip text," +
                    "sysMsgType integer," +
                    "unRead text," +
                    "primary key (chatId, msgType))");
            loadMessage();
        }
    }

    public static class RecentlyMessage {
        private long chatId;
        private int msgType;
        private long fromId;
        private long toId;
        private long bookId;
        private String content;
        private int type;
        private long time;
        private String tip;
        private int sysMsgType;
        /**
         * Unread count per borrow id; 0 holds the messages without a borrow.
         */
        private HashMap<Long, Integer> unRead = new HashMap<Long, Integer>();

        public long getFromId() {
            return fromId;
        }

        public long getToId() {
            return toId;
        }

        public long getBookId() {
            return bookId;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        /**
         * MessageManager.MSG_SINGLE_CHAT or MSG_GROUP_CHAT.
         */
        public int getMsgType() {
            return msgType;
        }

        public long getTime() {
            return time;
        }

        public String getTip() {
            return tip;
        }

        public int getSysMsgType() {
            return sysMsgType;
        }

        public int getUnReadNum() {
            int sum = 0;
            for (Integer num : unRead.values()) {
                sum += num;
            }
            return sum;
        }

        public int getChatUnReadNum() {
            return getBorrowUnRead(0);
        }

        public int getBorrowUnRead(long borrowId) {
            Integer num = unRead.get(key(borrowId));
            return num == null ? 0 : num;
        }

        private void addUnRead(long borrowId) {
            unRead.put(key(borrowId), getBorrowUnRead(borrowId) + 1);
        }

        private static long key(long borrowId) {
            return borrowId > 0 ? borrowId : 0;
        }
    }

    public synchronized void loadMessage() {
        if (db == null) {
            return;
        }
        messages.clear();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "time desc");
        try {
            while (cursor.moveToNext()) {
                RecentlyMessage message = new RecentlyMessage();
                message.chatId = cursor.getLong(cursor.getColumnIndex("chatId"));
                message.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                message.fromId = cursor.getLong(cursor.getColumnIndex("fromId"));
                message.toId = cursor.getLong(cursor.getColumnIndex("toId"));
                message.bookId = cursor.getLong(cursor.getColumnIndex("bookId"));
                message.content = cursor.getString(cursor.getColumnIndex("content"));
                message.type = cursor.getInt(cursor.getColumnIndex("type"));
                message.time = cursor.getLong(cursor.getColumnIndex("time"));
                message.tip = cursor.getString(cursor.getColumnIndex("tip"));
                message.sysMsgType = cursor.getInt(cursor.getColumnIndex("sysMsgType"));
                String unRead = cursor.getString(cursor.getColumnIndex("unRead"));
                if (unRead != null && unRead.length() > 0) {
                    for (String item : unRead.split(",")) {
                        String[] pair = item.split(":");
                        message.unRead.put(Long.parseLong(pair[0]), Integer.parseInt(pair[1]));
                    }
                }
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The live list, newest first; MessageManager copies it before use.
     */
    public ArrayList<RecentlyMessage> getRecentlyMessage() {
        return messages;
    }

    /**
     * A single chat message becomes the latest of its partner's row. read is true for the user's
     * own sends; otherwise a message from the partner adds one unread to its borrow.
     */
    public synchronized void updateMessage(SingleMessage message, boolean read) {
        long me = UserManager.Instance().getImUserId();
        long chatId = message.getFromId() == me ? message.getToId() : message.getFromId();
        RecentlyMessage recent = obtain(chatId, MessageManager.MSG_SINGLE_CHAT);
        recent.fromId = message.getFromId();
        recent.toId = message.getToId();
        setLatest(recent, message.getBookId(), message.getText(), message.getType(), message.getTime());
        recent.tip = message.getTip();
        if (!read && message.getFromId() != me) {
            recent.addUnRead(message.getBookId());
        }
        save(recent);
    }

    /**
     * The group row is kept as (me, group) or (group, me), so that the chat id the screens derive
     * from it is the group id.
     */
    public synchronized void updateMessage(GroupMessage message) {
        long me = UserManager.Instance().getImUserId();
        RecentlyMessage recent = obtain(message.getGroupId(), MessageManager.MSG_GROUP_CHAT);
        boolean mine = message.getFromId() == me;
        recent.fromId = mine ? me : message.getGroupId();
        recent.toId = mine ? message.getGroupId() : me;
        setLatest(recent, message.getBookId(), message.getText(), message.getType(), message.getTime());
        if (!mine) {
            recent.addUnRead(message.getBookId());
        }
        save(recent);
    }

    /**
     * The system account's row: the message text (the system message JSON), its tip and type;
     * every system message counts as unread.
     */
    public synchronized void updateSystemMessage(SingleMessage message, String tip, int sysMsgType) {
        RecentlyMessage recent = obtain(message.getFromId(), MessageManager.MSG_SINGLE_CHAT);
        recent.fromId = message.getFromId();
        recent.toId = message.getToId();
        setLatest(recent, message.getBookId(), message.getText(), message.getType(), message.getTime());
        recent.tip = tip;
        recent.sysMsgType = sysMsgType;
        recent.addUnRead(message.getBookId());
        save(recent);
    }

    public synchronized void updateReadMessageByBorrowId(long chatId, long borrowId) {
        RecentlyMessage recent = find(chatId, MessageManager.MSG_SINGLE_CHAT);
        if (recent != null) {
            recent.unRead.remove(RecentlyMessage.key(borrowId));
            save(recent);
        }
    }

    public synchronized void updateReadMessageByChatId(long chatId) {
        // save() re-sorts the list, so the loop walks a copy.
        for (RecentlyMessage recent : new ArrayList<RecentlyMessage>(messages)) {
            if (recent.chatId == chatId) {
                recent.unRead.clear();
                save(recent);
            }
        }
    }

    /**
     * Adds one unread to that borrow in every row whose latest message or unread counts belong to
     * it.
     */
    public synchronized void updateAddUnReadTimeByBorrowId(long borrowId) {
        for (RecentlyMessage recent : messages) {
            if (recent.bookId == borrowId || recent.unRead.containsKey(RecentlyMessage.key(borrowId))) {
                recent.addUnRead(borrowId);
                save(recent);
            }
        }
    }

    public synchronized void removeMessageByBorrowId(long borrowId) {
        Iterator<RecentlyMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            RecentlyMessage recent = iterator.next();
            if (recent.bookId == borrowId) {
                iterator.remove();
                delete(recent);
            }
        }
    }

    /**
     * Removes the row between the two ids, whichever of them sent its latest message.
     */
    public synchronized void removeMessageByChatId(long fromId, long toId) {
        Iterator<RecentlyMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            RecentlyMessage recent = iterator.next();
            if ((recent.fromId == fromId && recent.toId == toId)
                    || (recent.fromId == toId && recent.toId == fromId)) {
                iterator.remove();
                delete(recent);
            }
        }
    }

    /**
     * The single chat row of that partner, or null.
     */
    public synchronized RecentlyMessage getRecentyMessage(long chatId) {
        return find(chatId, MessageManager.MSG_SINGLE_CHAT);
    }

    private RecentlyMessage find(long chatId, int msgType) {
        for (RecentlyMessage recent : messages) {
            if (recent.chatId == chatId && recent.msgType == msgType) {
                return recent;
            }
        }
        return null;
    }

    private RecentlyMessage obtain(long chatId, int msgType) {
        RecentlyMessage recent = find(chatId, msgType);
        if (recent == null) {
            recent = new RecentlyMessage();
            recent.chatId = chatId;
            recent.msgType = msgType;
            messages.add(recent);
        }
        return recent;
    }

    private void setLatest(RecentlyMessage recent, long bookId, String content, int type, long time) {
        recent.bookId = bookId;
        recent.content = content;
        recent.type = type;
        recent.time = time;
    }

    /**
     * Writes the row and keeps the list newest first.
     */
    private void save(RecentlyMessage recent) {
        Collections.sort(messages, new Comparator<RecentlyMessage>() {
            @Override
            public int compare(RecentlyMessage a, RecentlyMessage b) {
                return a.time < b.time ? 1 : (a.time == b.time ? 0 : -1);
            }
        });
        if (db == null) {
            return;
        }
        StringBuilder unRead = new StringBuilder();
        for (Map.Entry<Long, Integer> entry : recent.unRead.entrySet()) {
            if (unRead.length() > 0) {
                unRead.append(',');
            }
            unRead.append(entry.getKey()).append(':').append(entry.getValue());
        }
        ContentValues values = new ContentValues();
        values.put("chatId", recent.chatId);
        values.put("msgType", recent.msgType);
        values.put("fromId", recent.fromId);
        values.put("toId", recent.toId);
        values.put("bookId", recent.bookId);
        values.put("content", recent.content);
        values.put("type", recent.type);
        values.put("time", recent.time);
        values.put("tip", recent.tip);
        values.put("sysMsgType", recent.sysMsgType);
        values.put("unRead", unRead.toString());
        db.replace(TABLE_NAME, null, values);
    }

    private void delete(RecentlyMessage recent) {
        if (db != null) {
            db.delete(TABLE_NAME, "chatId = ? and msgType = ?",
                    new String[]{String.valueOf(recent.chatId), String.valueOf(recent.msgType)});
        }
    }
}
