/*
 * Owned purchases keyed by SKU. A second purchase with the same SKU replaces the first, and
 * getPurchase returns null for an unknown SKU.
 */
package com.fenteria.fenteria.googlepayutils;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询库存得到的已拥有商品，按 SKU 存放。
 */
public class Inventory
{
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku)
    {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p)
    {
        // Package-private, so only code in this package can fill the inventory.
        mPurchaseMap.put(p.getSku(), p);
    }
}
