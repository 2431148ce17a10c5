package com.jalravo.subscribe;

/** A set of topic and content pairs that share one subscribe level. */
public interface ISubscriber {
	void cancelAllSubscribe();

	void cancelSubscribe(int index);

	int getCount();

	byte getSubscribeClass();

	ISubscribeContent getSubscribeContent(int index);

	ISubscribeTopic getSubscribeTopic(int index);

	int newTopicAndContent();

	void subscribe(int index);

	void unSubscribe(int index);
}
