/*
 * Copies session credentials and options from a GetCallDto into an event, converting the DTO's
 * integer mode and resolution codes into CallMode and CallResolution values and tagging it with
 * how the call arrived. Boolean options are held boxed but returned as primitives by their
 * getters. Equality and hashing cover token, session id, api key, call mode and resolution only;
 * ids, ICE config and option flags are ignored.
 */
package com.ixbevo.remoteeye.events.call;

import com.ixbevo.remoteeye.video.CallMode;
import com.ixbevo.remoteeye.video.CallResolution;
import com.ixbevo.remoteeye.video.GetCallDto;

import java.util.Objects;

public class CallEvent {

    private String token;
    private String sessionId;
    private String apiKey;
    private CallResolution callResolution;
    private String iceConfig;
    private CallMode callMode;
    private int expertId;
    private int deviceId;
    private Boolean isThermal;
    private Boolean isTurbo;
    private Boolean publishVideo;
    private Boolean faceMaskingActive;
    private CallEventType eventType;

    public CallEvent(GetCallDto callDto, CallEventType eventType){

        this.token = callDto.token;
        this.sessionId = callDto.sessionId;
        this.apiKey = callDto.apiKey;
        this.expertId = callDto.expertId;
        this.deviceId = callDto.deviceId;
        this.isThermal = callDto.isThermal;
        this.isTurbo = callDto.isTurbo;
        this.publishVideo = callDto.publishVideo;

        // Mode and resolution are decoded from codes here; the other fields are copied as they
        // are.
        setupCallMode(callDto.callMode);
        setupResolution(callDto.callResolution);
        this.iceConfig = callDto.iceConfig;
        this.faceMaskingActive = callDto.isFaceMaskingActive;
        this.eventType = eventType;
    }


    /**
     * Maps code 1 to HD, 2 to MEDIUM, 3 to LOW and 4 to FHD; any other code leaves callResolution
     * null, which getCallResolution then returns and equals compares like any other value.
     */
    private void setupResolution(int res){
        if(res == 1){
            callResolution = CallResolution.HD;
        } else if (res == 2) {
            callResolution = CallResolution.MEDIUM;
        } else if (res == 3) {
            callResolution = CallResolution.LOW;
        } else if(res == 4){
            callResolution = CallResolution.FHD;
        }
    }

    /**
     * Only code 0 gives FULL; any other value, negatives included, gives BASIC, so 2 yields BASIC.
     */
    private void setupCallMode(int mode){
        if(mode != 0){
            callMode = CallMode.BASIC;
        } else {
            callMode = CallMode.FULL;
        }
    }

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public CallResolution getCallResolution() {
        return callResolution;
    }

    public String getIceConfig() {
        return iceConfig;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public int getExpertId() {
        return expertId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * This getter and isTurbo, getPublishVideo and faceMaskingActive unbox Boolean fields, so the
     * DTO value must be non-null or the call throws NullPointerException.
     */
    public boolean isThermal() {
        return isThermal;
    }

    public boolean isTurbo() {
        return isTurbo;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public CallEventType getEventType() {
        return eventType;
    }

    public boolean faceMaskingActive() {
        return faceMaskingActive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallEvent callEvent = (CallEvent) o;

        // Objects.equals lets null strings match null; the enum fields are compared by identity.
        if (!Objects.equals(token, callEvent.token)) return false;
        if (!Objects.equals(sessionId, callEvent.sessionId)) return false;
        if (!Objects.equals(apiKey, callEvent.apiKey)) return false;
        return callMode == callEvent.callMode && callResolution == callEvent.callResolution;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields equals compares with the usual multiplier of 31, counting
        // null as 0, so equal events hash alike.
        int result = token != null ? token.hashCode() : 0;
        result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
        result = 31 * result + (apiKey != null ? apiKey.hashCode() : 0);
        result = 31 * result + (callMode != null ? callMode.hashCode() : 0);
        result = 31 * result + (callResolution != null ? callResolution.hashCode() : 0);
        return result;
    }
}
