package com.ixbevo.remoteeye.video;

/**
 * OpenTok session data from server
 */
public class GetCallDto {

    public int deviceId;
    public int expertId;

    public String apiKey;
    public String sessionId;
    public String token;
    /**
     * Set video resolution for expert
     * 1 HD
     * 2 Medium
     * 3 Low
     * 4 FullHD
    */
    public Integer callResolution;
    public String iceConfig;
    public boolean isThermal;
    /**
     * Enable turbo mode
     */
    public boolean isTurbo;
    /**
     * Set call mode
     * 0 Full
     * 1 Basic
    */
    public Integer callMode;
    public boolean publishVideo;
    /**
     * Enable dynamic face masking
     */
    public boolean isFaceMaskingActive;
}
