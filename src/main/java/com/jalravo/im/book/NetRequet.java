/*
 * Generic contract for a query by numeric id, answered through a callback.
 */
package com.jalravo.im.book;

/*
* 通过此接口 发起 查询
* */
public interface NetRequet<T> {

	void request(OnResponseListener<T> onResponseListener, long id);

	interface OnResponseListener<T>
	{
		void onResponse(T result);
	}
}
