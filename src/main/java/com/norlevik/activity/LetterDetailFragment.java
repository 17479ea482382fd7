/*
 * Shows a station letter as a web page through NewsDetailActivity, with its own layout and URL.
 */
package com.norlevik.activity;

import com.norlevik.m.ltp.R;
import com.norlevik.util.Constant;

/**
 * 站内信详情网页展示界面，站内信id由"id"传入，展示方式同资讯详情
 */
public class LetterDetailFragment extends NewsDetailActivity {
  @Override
  int layout() {
	  return R.layout.activity_letter_detail;
  }
  @Override
  String pageUrl() {
	  return Constant.letter_detail_url + getIntent().getIntExtra("id", -1);
  }
}
