package com.selmetix.book;

/**
 * 上传图片
 */
public class CoverPicOfBookRequest {
}
