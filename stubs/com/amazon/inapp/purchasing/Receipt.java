package com.amazon.inapp.purchasing;

/** Part of the stand-in for Amazon's in-app purchasing SDK: one purchased item. */
public class Receipt {
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	private final String sku;
	private final ItemType itemType;

	Receipt(String sku, ItemType itemType) {
		this.sku = sku;
		this.itemType = itemType;
	}

	public String getSku() {
		return sku;
	}

	public ItemType getItemType() {
		return itemType;
	}
}
