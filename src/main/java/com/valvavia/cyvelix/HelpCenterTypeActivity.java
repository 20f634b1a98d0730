package com.valvavia.cyvelix;

public class HelpCenterTypeActivity extends BaseActivity {
}
