package com.qq.e.comm.constants;

/**
 * Plain stand-in of the ad SDK's load parameters: it holds what it is given.
 */
public class LoadAdParams {
    private LoginType loginType;
    private String loginOpenid;
    private String loginAppId;
    private int experimentType;
    private String[] experimentId;

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getLoginOpenid() {
        return loginOpenid;
    }

    public void setLoginOpenid(String loginOpenid) {
        this.loginOpenid = loginOpenid;
    }

    public String getLoginAppId() {
        return loginAppId;
    }

    public void setLoginAppId(String loginAppId) {
        this.loginAppId = loginAppId;
    }

    public int getExperimentType() {
        return experimentType;
    }

    public void setExperimentType(int experimentType) {
        this.experimentType = experimentType;
    }

    public String[] getExperimentId() {
        return experimentId;
    }

    public void setExperimentId(String[] experimentId) {
        this.experimentId = experimentId;
    }
}
