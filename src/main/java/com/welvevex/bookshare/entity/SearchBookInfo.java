/*
 * Carries one looked-up book through a Parcel. err and isbn are public fields, and the rest are
 * private with plain getters and setters. writeToParcel and the protected constructor walk the
 * seven fields in the same order, so any added field must go into both at the same position.
 */
package com.welvevex.bookshare.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book found by ISBN or search, handed to the publish screens (as an Intent extra): its id,
 * title, price, cover picture name and summary; err is the lookup's error code.
 */
public class SearchBookInfo implements Parcelable {
	public int err;
	public String isbn;
	private int id;
	private String title;
	private float price;
	private String bitmap;
	private String summary;

	public SearchBookInfo() {
	}

	/**
	 * Order: int err, string isbn, int id, string title, float price, string bitmap, string
	 * summary. Any string may be null.
	 */
	protected SearchBookInfo(Parcel in) {
		err = in.readInt();
		isbn = in.readString();
		id = in.readInt();
		title = in.readString();
		// price is a float, so it keeps about seven significant digits. For example, 12345.67f
		// reads back as 12345.67, but larger values lose cents.
		price = in.readFloat();
		bitmap = in.readString();
		summary = in.readString();
	}

	public static final Creator<SearchBookInfo> CREATOR = new Creator<SearchBookInfo>() {
		@Override
		public SearchBookInfo createFromParcel(Parcel in) {
			return new SearchBookInfo(in);
		}

		@Override
		public SearchBookInfo[] newArray(int size) {
			return new SearchBookInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(err);
		dest.writeString(isbn);
		dest.writeInt(id);
		dest.writeString(title);
		// Must remain writeFloat to match readFloat. Writing a double here would misalign every
		// later field.
		dest.writeFloat(price);
		dest.writeString(bitmap);
		dest.writeString(summary);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getBitmap() {
		return bitmap;
	}

	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
