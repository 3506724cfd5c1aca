/*
 * A plain holder for one chat line's display data, with public fields and no behavior.
 */
package com.lanvovia.administrator.cityface.message;

import java.util.Date;

public class ChatMessage {
		public String headImgUrl;

		public Date date;
		public String chatMsg;
		public boolean userType;// true=user;false=me
		public String nickName;
		public String userID;
	}
