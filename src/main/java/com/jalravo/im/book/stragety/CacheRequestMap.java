/*
 * Maps a Class to the NetRequet used for it, returned as a raw type.
 */
package com.jalravo.im.book.stragety;

import com.jalravo.im.book.NetRequet;

public interface CacheRequestMap {
    NetRequet getRequest(Class<?> clazz);
}
