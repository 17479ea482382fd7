/*
 * Shows a shop's introduction as a web page through NewsDetailActivity, with its own layout and
 * the "sid" extra in the URL.
 */
package com.norlevik.activity;

import com.norlevik.m.ltp.R;
import com.norlevik.util.Constant;

/**
 * 商铺简介网页展示界面，商铺id由"sid"传入，展示方式同资讯详情
 */
public class ShopIntroduceFragment extends NewsDetailActivity {
  @Override
  int layout() {
	  return R.layout.activity_shop_introduce;
  }
  @Override
  String pageUrl() {
	  return Constant.shop_introduce_url + getIntent().getIntExtra("sid", -1);
  }
}
