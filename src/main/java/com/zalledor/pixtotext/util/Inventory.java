package com.zalledor.pixtotext.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the store says the user owns, by SKU, as the last inventory query found them
 * (only those whose signature holds).
 */
public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
}
