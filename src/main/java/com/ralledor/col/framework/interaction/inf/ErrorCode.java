/*
 * Numeric result codes for collection work. 0 means success and each other code names a failure,
 * such as device communication, reply parsing or saving.
 */
package com.ralledor.col.framework.interaction.inf;

public class ErrorCode {
	public static final int SUCCESS=0;
	public static final int COLLECT_DATA_FAIL=4000012;
	public static final int DEV_COMM_FAIL=4000013;
	public static final int PARSE_REPLY_FAIL=4000014;
	public static final int SAVE_REPLY_FAIL=4000015;
	public static final int STOCK_TASK_NOTICE_FAIL=4000016;
	public static final int PREPARSE_FAILED=4100013;
	public static final int COMMPARAM_NOT_EXIST=4000009;
	public static final int SSHKEY_VALID_FAILED = 5000112;
	
}
