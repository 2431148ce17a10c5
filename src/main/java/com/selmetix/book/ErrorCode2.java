package com.selmetix.book;

/**
 * 通用的的错误码
 */
public class ErrorCode2 {
}
