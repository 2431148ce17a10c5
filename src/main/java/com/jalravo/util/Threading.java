package com.jalravo.util;

/** A plain object that the transport threads wait on and signal through AssistFunc. */
public class Threading {
}
