/*
 * Pairs one topic with one content as a single entry; both fields start null until set, and the
 * getters return the held objects themselves, not copies.
 */
package com.jalravo.subscribe;

/** A subscriber's topic paired with its content. */
public class SubscribeTopicAndContentRecord {
	private ISubscribeTopic subscribeTopic;
	private ISubscribeContent subscribeContent;

	public ISubscribeTopic getSubscribeTopic() {
		return subscribeTopic;
	}

	public void setSubscribeTopic(ISubscribeTopic subscribeTopic) {
		this.subscribeTopic = subscribeTopic;
	}

	public ISubscribeContent getSubscribeContent() {
		return subscribeContent;
	}

	public void setSubscribeContent(ISubscribeContent subscribeContent) {
		this.subscribeContent = subscribeContent;
	}
}
