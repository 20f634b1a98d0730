package com.valvavia.cyvelix;

public class HelpCenterTypeDetailsActivity extends BaseActivity {
}
