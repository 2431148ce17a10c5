/*
 * Implements NetRequet for Book, with request taking a listener and data id.
 */
package com.jalravo.im.book.data;

import com.jalravo.im.book.NetRequet;

public class BookRequest implements NetRequet<Book> {
    @Override
    public void request(OnResponseListener<Book> listener, long dataId) {
    }
}
