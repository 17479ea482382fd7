package com.norlevik.adapter;

import android.content.Context;

import com.norlevik.data.ProductTypeGroup;

import java.util.ArrayList;

/**
 * Expandable list of one shop's product categories (groups) and sub-categories (children), shown as
 * ProductTypeAdapter shows them.
 */
public class ShopDetail_ProductTypeAdapter extends ProductTypeAdapter {

	public ShopDetail_ProductTypeAdapter(Context context, ArrayList<ProductTypeGroup> typeGroupList) {
		// Adds nothing: rows, ids and selectability all come from ProductTypeAdapter.
		super(context, typeGroupList);
	}
}
