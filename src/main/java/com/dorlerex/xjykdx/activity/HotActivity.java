package com.dorlerex.xjykdx.activity;

/**
 * Description:热门页面
 **/
public class HotActivity extends BaseActivity{
}
