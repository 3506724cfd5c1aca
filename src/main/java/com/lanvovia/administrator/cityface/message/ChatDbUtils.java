/*
 * Keeps one static xUtils DbUtils handle on the "xUtils-chat" database and uses it to save Chat
 * rows and read back one conversation. creatDao must run before insertChat or getChatByuserid,
 * because both use the static handle it assigns.
 */
package com.lanvovia.administrator.cityface.message;

import android.content.Context;

import com.lanvovia.administrator.cityface.message.bean.Chat;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ChatDbUtils {

	private static DbUtils db;

	public static void creatDao(Context context) {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbName("xUtils-chat");
		config.setDbVersion(1);
		db = DbUtils.create(config);
	}
	public static void insertChat(Chat mChat){
		try {
			db.save(mChat);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public static List<Chat> getChatByuserid(String my_id,String user_id){
		List<Chat> list=null;
		try {
			// Rows must match both ids and come back sorted by creat_time. If the query throws,
			// the method returns null rather than an empty list.
			list = db.findAll(Selector.from(Chat.class).where("my_id","=",my_id).and("user_id","=", user_id).orderBy("creat_time"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
}
