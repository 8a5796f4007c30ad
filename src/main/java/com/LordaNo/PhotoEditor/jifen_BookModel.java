package com.LordaNo.PhotoEditor;

/**
 * Plain holder for one book entry. Fields are public and never checked.
 */
public class jifen_BookModel {
	public String book_id;// 书id
	public String book_name;// 书名
	public String author;// 作者
	public String sort_id;// 类型id
	public String leading_role;// 男女频
	public String out_book_pic;// 封面
	public String update_time;// 更新时间
	public String introduction;// 简介
	public String book_state_s;// 完结\更新中
	public String out_book_url;// book url
	public String last_update_section_url;// 最新章节url
	public String last_update_section_title;// 最新章节
	public int favo_flag;// 是否收藏
}
