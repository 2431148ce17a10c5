/*
 * Moves a reply through Android Parcels as three nested levels. The outer reply holds errCode,
 * msg, a Result and status. Result holds an array of CtxContent, and each CtxContent holds one
 * picture address string. Each level's writeToParcel and Parcel constructor walk the same fields
 * in the same order, with Result sent via writeValue and the array via the typed-array calls.
 */
package com.selmetix.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of PagesRequest: the pages of a text.
 */
public class Pages implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public Pages() {
    }

    protected Pages(Parcel in) {
        // Reads int, string, tagged Result, int as writeToParcel writes them; results is null if a
        // null Result was written.
        errCode = in.readInt();
        msg = in.readString();
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<Pages> CREATOR = new Creator<Pages>() {
        @Override
        public Pages createFromParcel(Parcel in) {
            return new Pages(in);
        }

        @Override
        public Pages[] newArray(int size) {
            return new Pages[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errCode);
        dest.writeString(msg);
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of Pages.
     */
    public static class Result implements Parcelable {

        //每一页
        public CtxContent[] ctxcontents;

        public Result() {
        }

        protected Result(Parcel in) {
            // Reads the length first; -1 from a null array gives null. Otherwise each entry is
            // built with CtxContent.CREATOR, and a slot written as null comes back null, so both
            // the array and its entries need checks.
            ctxcontents = in.createTypedArray(CtxContent.CREATOR);
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // For three pages, this writes length 3 and then, per entry, a presence marker
            // followed by that page's string; a null array is written as -1.
            dest.writeTypedArray(ctxcontents, flags);
        }

        /**
         * One page of the text.
         */
        public static class CtxContent implements Parcelable {

            //页面图片地址
            public String contentpic;

            public CtxContent() {
            }

            protected CtxContent(Parcel in) {
                // Single string matching writeString below; null round-trips as null.
                contentpic = in.readString();
            }

            public static final Creator<CtxContent> CREATOR = new Creator<CtxContent>() {
                @Override
                public CtxContent createFromParcel(Parcel in) {
                    return new CtxContent(in);
                }

                @Override
                public CtxContent[] newArray(int size) {
                    return new CtxContent[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(contentpic);
            }
        }
    }
}
