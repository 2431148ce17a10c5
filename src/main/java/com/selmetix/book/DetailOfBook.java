package com.selmetix.book;

/**
 * 书籍的具体信息和评论
 */
public class DetailOfBook {
}
