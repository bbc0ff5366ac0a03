/*
 * Result codes for the outward interface. 0 means success and each failure has its own code from
 * 4100001 to 4100005.
 */
package com.ralledor.col.framework.interaction.inf;

public class ExternalErrCode {

	public static final int SUCCESS = 0;
	public static final int ACCESS_OBJECT_UNRECEIVE = 4100001;
	public static final int COMMPARAM_IS_ERROR = 4100002;
	public static final int DATA_SAVE_BUFFER_FAIL = 4100003;
	public static final int TOO_MANY_USERS = 4100005;
	public static final int COL_VERSION_MISMATCHING = 4100004;
	
}
