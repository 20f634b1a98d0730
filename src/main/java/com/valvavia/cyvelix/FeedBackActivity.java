package com.valvavia.cyvelix;

public class FeedBackActivity extends BaseActivity {
}
