/*
 * JSON-bound communication parameter entry that ties an object ID and host name to a profile,
 * protocol, port, meta-model ID and an untyped block of further settings. Keys are named
 * explicitly on both the fields and the setters, and unknown keys are ignored.
 */
package com.ralledor.col.framework.interaction.inf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommParameter {
	@JsonProperty("commParamId")
    private String commParamId;
	@JsonProperty("objectId")
    private String objectId;
	@JsonProperty("hostName")
    private String hostName;
	@JsonProperty("profileId")
	private String profileId;
	@JsonProperty("protocol")
    private String protocol;
	/**
	 * Primitive int, so a missing key leaves 0, which reads the same as an explicit port 0.
	 */
	@JsonProperty("port")
    private int port;
	@JsonProperty("metaModelId")
    private String metaModelId;
	/**
	 * Untyped, so Jackson keeps the nested JSON as maps, lists or scalars, and this class does not
	 * fix its layout. Readers must check the runtime type before casting.
	 */
	@JsonProperty("commParams")
    private Object commParams;


    public String getCommParamId() {
        return commParamId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getPort() {
        return port;
    }

    public String getMetaModelId() {
        return metaModelId;
    }

    public Object getCommParams() {
        return commParams;
    }

    
    /**
     * Setter annotations repeat the field keys, so keep both in step when a key changes.
     */
    @JsonProperty("commParamId")
    public void setCommParamId(String commParamId) {
        this.commParamId = commParamId;
    }
    @JsonProperty("objectId")
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
    @JsonProperty("hostName")
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    @JsonProperty("profileId")
    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
    @JsonProperty("protocol")
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
    @JsonProperty("port")
    public void setPort(int port) {
        this.port = port;
    }
    @JsonProperty("metaModelId")
    public void setMetaModelId(String metaModelId) {
        this.metaModelId = metaModelId;
    }
    @JsonProperty("commParams")
    public void setCommParams(Object commParams) {
        this.commParams = commParams;
    }
}
