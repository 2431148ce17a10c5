/*
 * Holds one borrow record, the model CacheManager pairs with BorrowRequest. It carries book
 * details (id, name, author, picture, money), two sets of user fields (plain and diag-prefixed
 * ids, names and face URLs), two phone numbers, a process status, and the exchange and return
 * times and addresses. It is a plain bean whose fields are reached only through their getters and
 * setters.
 */
package com.jalravo.im.book.data;

public class Borrow
{
   /**
    * Held as long, while the related diaguserid and diagimuserid are int, so values outside the
    * int range fit only here and in imuserid.
    */
   private long userid;
   private String faceurl;
   private String username;
   private String name;
   private String author;
   private String bookpicurl;
   private int diagimuserid;
   private String diagusername;
   private String diagfaceurl;
   private int diaguserid;
   private int processstatus;
   private long bookid;
   private long bowid;//借书请求id
   private String ownUserPhone;
   private String borrowUserPhone;
   private long exchtime;
   private long imuserid;
   private long borrowtime;
   private String exchaddress;
   /**
    * Whole-number amount; no fractional part can be stored.
    */
   private int bookmoney;
   private long backtime;
   private String backaddress;

   public String getOwnUserPhone()
   {
      return ownUserPhone;
   }

   public void setOwnUserPhone(String ownUserPhone)
   {
      this.ownUserPhone = ownUserPhone;
   }

   public String getBorrowUserPhone()
   {
      return borrowUserPhone;
   }

   public void setBorrowUserPhone(String borrowUserPhone)
   {
      this.borrowUserPhone = borrowUserPhone;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getAuthor()
   {
      return author;
   }

   public void setAuthor(String author)
   {
      this.author = author;
   }

   public long getBookid()
   {
      return bookid;
   }

   public void setBookid(long bookid)
   {
      this.bookid = bookid;
   }

   public long getUserid()
   {
      return userid;
   }

   public void setUserid(long userid)
   {
      this.userid = userid;
   }

   public long getImuserid()
   {
      return imuserid;
   }

   public void setImuserid(long imuserid)
   {
      this.imuserid = imuserid;
   }

   public String getUsername()
   {
      return username;
   }

   public void setUsername(String username)
   {
      this.username = username;
   }

   public String getFaceurl()
   {
      return faceurl;
   }

   public void setFaceurl(String faceurl)
   {
      this.faceurl = faceurl;
   }

   public int getDiagimuserid()
   {
      return diagimuserid;
   }

   /**
    * Takes an Integer that is unboxed into the int field, so callers must not pass null, which
    * would throw NullPointerException.
    */
   public void setDiagimuserid(Integer diagimuserid)
   {
      this.diagimuserid = diagimuserid;
   }

   public String getDiagusername()
   {
      return diagusername;
   }

   public void setDiagusername(String diagusername)
   {
      this.diagusername = diagusername;
   }

   public String getDiagfaceurl()
   {
      return diagfaceurl;
   }

   public void setDiagfaceurl(String diagfaceurl)
   {
      this.diagfaceurl = diagfaceurl;
   }

   public int getProcessstatus()
   {
      return processstatus;
   }

   public void setProcessstatus(int processstatus)
   {
      this.processstatus = processstatus;
   }

   public String getExchaddress()
   {
      return exchaddress;
   }

   public void setExchaddress(String exchaddress)
   {
      this.exchaddress = exchaddress;
   }

   public long getExchtime()
   {
      return exchtime;
   }

   public void setExchtime(long exchtime)
   {
      this.exchtime = exchtime;
   }

   public long getBacktime()
   {
      return backtime;
   }

   public void setBacktime(long backtime)
   {
      this.backtime = backtime;
   }

   public String getBackaddress()
   {
      return backaddress;
   }

   public void setBackaddress(String backaddress)
   {
      this.backaddress = backaddress;
   }

   public long getBowid()
   {
      return bowid;
   }

   /**
    * BorrowRequest calls this with the id it asked for, so a record it delivers carries that id
    * whatever the response contained.
    */
   public void setBowid(long bowid)
   {
      this.bowid = bowid;
   }

   public int getDiaguserid()
   {
      return diaguserid;
   }

   public void setDiaguserid(int diaguserid)
   {
      this.diaguserid = diaguserid;
   }

   public int getBookmoney()
   {
      // Returned as stored; this class applies no range check to the amount.
      return bookmoney;
   }

   public void setBookmoney(int bookmoney)
   {
      this.bookmoney = bookmoney;
   }

   public long getBorrowtime()
   {
      return borrowtime;
   }

   public void setBorrowtime(long borrowtime)
   {
      this.borrowtime = borrowtime;
   }

   public String getBookpicurl()
   {
      return bookpicurl;
   }

   public void setBookpicurl(String bookpicurl)
   {
      this.bookpicurl = bookpicurl;
   }

}
