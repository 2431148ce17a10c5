package com.jalravo.subscribe;

/** One pushed indicator id with its values; the same shape as a topic record. */
public class PublishIndicatorRecord extends SubscribeTopicRecord {
}
