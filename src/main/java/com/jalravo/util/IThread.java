package com.jalravo.util;

/** Marks the transport's worker threads. */
public interface IThread {
}
