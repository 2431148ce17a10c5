package com.jalravo.message;

/** Proxy settings handed to the connector, which only stores them. */
public class ProxyInfo {
}
