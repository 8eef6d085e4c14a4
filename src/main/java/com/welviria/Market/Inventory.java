/*
 * Holds the purchases the inventory query verified, in the order added; getAllPurchases returns a
 * copy, so callers can't change the stored list.
 */
package com.welviria.Market;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the player owns, as the inventory query found them.
 */
public class Inventory
{
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase p) { mPurchases.add(p); }

	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchases); }
}
