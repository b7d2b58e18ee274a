/*
 * Reports either the found DTO with its creator and whether it came from local storage, or
 * failure.
 */
package com.jh.common.org;

public interface GetOrgAndCreatorCallBack {
	void success(AppIdOwnerIdTypeDTO dto, String creator, boolean fromLocal);

	void fail();
}
