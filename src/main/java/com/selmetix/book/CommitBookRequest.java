/*
 * Declares an empty class with no fields, methods or parcel support.
 */
package com.selmetix.book;

public class CommitBookRequest {
}
