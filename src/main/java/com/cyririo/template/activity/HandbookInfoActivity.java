/*
 * Shared static fields carrying one entry's name, game id and page address between pages.
 */
package com.cyririo.template.activity;

/**
 * 图鉴条目：评论和纠错页面读取这里的静态变量，由网页右上角菜单（WebShareOnClickListener）设置
 */
public class HandbookInfoActivity {
    // 条目名称、游戏id、条目页面地址
    public static String pets_name;
    public static String comment_game;
    public static String pets_url;
}
