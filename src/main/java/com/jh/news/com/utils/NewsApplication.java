package com.jh.news.com.utils;

import com.jh.common.bean.ContextDTO;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;

/**
 * The news component's user: the signed-in user as the news service describes them.
 */
public class NewsApplication {

	private static User user;

	/** Keeps the user's details once the news service has given them. */
	public static synchronized void setUser(User user) {
		NewsApplication.user = user;
	}

	/** The signed-in user; only the id is known until setUser has given their details. */
	public static synchronized User getUser() {
		String userId = ContextDTO.getCurrentUserId();
		// The stored user is swapped for a bare one holding only the id when none is kept, nobody
		// is signed in or another user has signed in, so one user's name never carries over to the
		// next. The result is never null, though its id may be.
		if (user == null || userId == null || !userId.equals(user.getReturnUserDTO().getUserId())) {
			ReturnUserDTO dto = new ReturnUserDTO();
			dto.setUserId(userId);
			user = new User(dto);
		}
		return user;
	}
}
