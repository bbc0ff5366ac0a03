/*
 * Credential record like AuthInfo with an orgnization and a port added, bound from JSON with
 * unknown keys ignored.
 */
package com.ralledor.col.framework.interaction.inf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
* 鉴权信息
*/
@JsonIgnoreProperties(ignoreUnknown = true)	
public class AuthInfoModel {
	 /*传输协议*/
	private String transProtocol;
	private String userName;
	private String password;
	private String orgnization;
	/**
	 * The port is kept as a string, so range or number checks are left to whoever reads it.
	 */
	private String port;
    /**
     * Shows only the protocol and orgnization, leaving out the user name, password and port, and
     * the label still reads "AuthInfo".
     */
    @Override
    public String toString() {
        return "[AuthInfo " +
                " transProtocol=" + transProtocol +
                ",orgnization=" + orgnization +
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
	
	public String getOrgnization() {
		return orgnization;
	}
	public String getPort() {
		return port;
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
	public void setOrgnization(String orgnization) {
		this.orgnization = orgnization;
	}
	public void setPort(String port) {
		this.port = port;
	}
}
