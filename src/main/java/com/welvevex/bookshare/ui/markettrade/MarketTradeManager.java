/*
 * Declares an empty class that holds no state or behaviour.
 */
package com.welvevex.bookshare.ui.markettrade;

public class MarketTradeManager {
}
