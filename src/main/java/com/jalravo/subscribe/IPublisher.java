package com.jalravo.subscribe;

/** A publishing side; the agent hands out none. */
public interface IPublisher {
}
