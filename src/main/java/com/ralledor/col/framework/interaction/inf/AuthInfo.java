/*
 * Holds a transport protocol and login credentials, bound from JSON with unknown keys ignored.
 */
package com.ralledor.col.framework.interaction.inf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
* 鉴权信息
*/
@JsonIgnoreProperties(ignoreUnknown = true)	
public class AuthInfo {
	 /*传输协议*/
	private String transProtocol;
	private String userName;
	private String password;

    /**
     * Prints only the protocol, so the user name and password stay out of any output built from
     * toString.
     */
    @Override
    public String toString() {
        return "[AuthInfo " +
                " transProtocol=" + transProtocol +
                "]";
    }
	
	public String getTransProtocol() {
		return transProtocol;
	}
	public String getUserName() {
		return userName;
	}
	public String getPassword() {
		return password;
	}
	public void setTransProtocol(String transProtocol) {
		this.transProtocol = transProtocol;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
