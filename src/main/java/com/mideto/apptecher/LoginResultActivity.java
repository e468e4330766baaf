package com.mideto.apptecher;

/**
 * 识别成功的结果页：与 LoginfalseResultActivity 同一页面，布局自带的成功提示在校验通过时保留
 */
public class LoginResultActivity extends LoginfalseResultActivity {
}
