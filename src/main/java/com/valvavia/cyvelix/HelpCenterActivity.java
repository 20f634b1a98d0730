package com.valvavia.cyvelix;

public class HelpCenterActivity extends BaseActivity {
}
