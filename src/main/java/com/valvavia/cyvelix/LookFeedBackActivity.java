package com.valvavia.cyvelix;

public class LookFeedBackActivity extends BaseActivity {
}
