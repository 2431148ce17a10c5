/*
 * Declares a public class that has no fields, constructors or methods yet.
 */
package com.jalravo.im.book.stragety;

public class CacheStrategyManager {
}
