package com.amazon.inapp.purchasing;

/** Part of the stand-in for Amazon's in-app purchasing SDK: the stand-in sends no item data. */
public class ItemDataResponse {
}
