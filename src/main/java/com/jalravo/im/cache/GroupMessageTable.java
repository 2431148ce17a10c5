/*
 * Persists group messages in a SQLite table and reads them back as GroupMessage objects, using the
 * shared MessageDatabase helper on every call. addNewMessage writes a message and lets SQLite
 * assign msgId. updateTimeAndStatus later rewrites the time, status and tag of that row by msgId.
 * The two query methods and sumUserId select the same rows: those whose fromId or groupId equals
 * the given id. Both queries hand their cursor to parseAndCloseCursor, which builds the list and
 * closes the cursor.
 */
package com.jalravo.im.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageTable {

    public static final String TABLE_NAME = "GroupMessage";

    private MessageDatabase database;

    public GroupMessageTable(MessageDatabase database) {
        this.database = database;
    }

    /**
     * One row in memory; the text field maps to the content column, and msgId is filled only when
     * rows are read back.
     */
    public static class GroupMessage {

        private long msgId;

        private long fromId;

        private long groupId;

        private long time;

        private int type;

        private int status; // 0未读\1已读\2未发送\3发送失败

        private String text;

        private long bookId;

        private String msgTag; //图片、语音、视频、文件的名称

        private String data1; //作为扩展字段，存放音频文件的时长、文件的类型（图片、视频、音频、other）

        private int existFileInCloud;

        public String getData1() {
            return data1;
        }

        public void setData1(String data1) {
            this.data1 = data1;
        }

        public long getBookId() {
            return bookId;
        }

        public void setBookId(long bookId) {
            this.bookId = bookId;
        }

        public String getMsgTag() {
            return msgTag;
        }

        public void setMsgTag(String msgTag) {
            this.msgTag = msgTag;
        }

        public long getMsgId() {
            return msgId;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }

        public long getFromId() {
            return fromId;
        }

        public void setFromId(long fromId) {
            this.fromId = fromId;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getExistFileInCloud() {
            return existFileInCloud;
        }

        public void setExistFileInCloud(int existFileInCloud) {
            this.existFileInCloud = existFileInCloud;
        }
    }

    /**
     * Called from MessageDatabase.onCreate; msgId is integer primary key autoincrement, so SQLite
     * assigns rising ids and does not reuse one after deletion.
     */
    public void createTable(SQLiteDatabase db) {
        String str0 = "create table " + TABLE_NAME + " (" +
                "msgId " + " integer primary key autoincrement," +
                "fromId" + " integer," +
                "groupId" + " integer," +
                "time" + " integer," +
                "type" + " integer," +
                "status integer," +
                "content text," +
                "bookId" + " integer," +
                "msgTag" + " text," +
                "data1" + " text" +
                ")";

        db.execSQL(str0);
    }

    /**
     * Has no body, so no column changes are applied to this table across versions.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * msgId is left out so SQLite assigns it; the return value is the new rowid, which equals
     * msgId, or -1 when the insert fails.
     */
    public long addNewMessage(GroupMessage message) {

        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fromId", Long.valueOf(message.getFromId()));
        values.put("groupId", Long.valueOf(message.getGroupId()));
        values.put("time", Long.valueOf(message.getTime()));
        values.put("type", Integer.valueOf(message.getType()));
        values.put("status", Integer.valueOf(message.getStatus()));
        values.put("content", message.getText());
        values.put("bookId", Long.valueOf(message.getBookId()));
        values.put("msgTag", message.getMsgTag());
        values.put("data1",  message.getData1());

        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * All three columns are overwritten, so a null msgTag clears the stored tag; a msgId with no
     * row updates nothing and raises no error.
     */
    public void updateTimeAndStatus(long time,int status,long msgId,String msgTag){
        ContentValues values = new ContentValues();
        values.put("time",time);
        values.put("status",status);
        values.put("msgTag",msgTag);
        SQLiteDatabase db = database.getWritableDatabase();
        String[] args = {String.valueOf(msgId)};
        db.update(TABLE_NAME,values," msgId = ? ",args);

    }
    /**
     * Looks up each column index once by name, then copies every row into a new GroupMessage in
     * cursor order. An empty cursor yields an empty list. The finally block closes the cursor on
     * both paths, so callers must not use it afterwards.
     */
    private List<GroupMessage> parseAndCloseCursor(Cursor cursor){
        try{
            if (cursor.getCount() > 0) {
                int msgId = cursor.getColumnIndex("msgId");
                int fromId = cursor.getColumnIndex("fromId");
                int groupId = cursor.getColumnIndex("groupId");
                int time = cursor.getColumnIndex("time");
                int type = cursor.getColumnIndex("type");
                int status = cursor.getColumnIndex("status");
                int content = cursor.getColumnIndex("content");
                int bookId = cursor.getColumnIndex("bookId");
                int msgTag = cursor.getColumnIndex("msgTag");
                int data1 = cursor.getColumnIndex("data1");
                List<GroupMessage> messageList = new ArrayList<GroupMessage>(cursor.getCount());
                while (cursor.moveToNext()) {
                    GroupMessage message = new GroupMessage();
                    message.msgId = cursor.getLong(msgId);
                    message.fromId = cursor.getLong(fromId);
                    message.groupId = cursor.getLong(groupId);
                    message.time = cursor.getLong(time);
                    message.type = cursor.getInt(type);
                    message.status = cursor.getInt(status);
                    message.text = cursor.getString(content);
                    message.bookId = cursor.getLong(bookId);
                    message.msgTag = cursor.getString(msgTag);
                    message.data1 = cursor.getString(data1);
                    messageList.add(message);
                }
                return messageList;
            }
            return new ArrayList<GroupMessage>(0);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Null columns select every column, and userId is bound twice to match either fromId or
     * groupId; with no order by, rows come in whatever order SQLite returns.
     */
    public List<GroupMessage> query(long userId) {

        SQLiteDatabase db = database.getWritableDatabase();
        String[] columns = null;
        String selection = "fromId = ? or groupId = ? ";
        String[] selectionArgs = new String[]{String.valueOf(userId),String.valueOf(userId)};
        String orderBy = null;
        String groupBy = null;
        String having = null;
        Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs,
                groupBy, having, orderBy);

        return parseAndCloseCursor(cursor);
    }

    public List<GroupMessage> query(long userId, int offset, int size) {
        SQLiteDatabase db = database.getWritableDatabase();
        // Limit binds size and offset binds offset, in that order: offset 20 with size 10 skips 20
        // matching rows and returns at most the next 10, again with no order by.
        String sql = "select * from " + TABLE_NAME + " where fromId = ? or groupId = ? " + "Limit  ? offset  ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(userId), String.valueOf(size), String.valueOf(offset)});
        return parseAndCloseCursor(cursor);
    }

    /**
     * Counts the rows that the query methods select for the same id; returns 0 when the cursor is
     * null or yields no row.
     */
    public int sumUserId(long userId) {
        SQLiteDatabase db = database.getWritableDatabase();
        String sql = "select count(*) from " + TABLE_NAME + " where fromId = ? or groupId = ?";
        int count = 0;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId),String.valueOf(userId)});
        if (cursor != null) {
            // count(*) always yields one row, so moveToNext succeeds and column 0 holds the total.
            if (cursor.getColumnCount() > 0 && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
