package com.jalravo.loginmode;

/** What every JSON reply carries: its status and error code (0 is success). */
public class Response {
    public int status;
    public int errCode;
}
