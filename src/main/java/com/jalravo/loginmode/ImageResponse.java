package com.jalravo.loginmode;

/** Reply to an image upload. */
public class ImageResponse extends Response {
}
