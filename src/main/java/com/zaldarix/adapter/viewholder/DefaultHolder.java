package com.zaldarix.adapter.viewholder;

/**
 * 没有布局的消息类型所用的空行
 */
public class DefaultHolder {
}
