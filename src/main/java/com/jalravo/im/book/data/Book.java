package com.jalravo.im.book.data;

/**
 * A book's description as the book requests return it (Gson fills the fields by name).
 */
public class Book
{
    public String name;
    public String author;
    public String bookpicurl;
}
