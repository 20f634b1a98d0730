package com.valvavia.cyvelix;

public class ZaldaRixActivity extends BaseActivity {
}
