/*
 * Plain holder for two inactivity thresholds in minutes: first warning and maximum.
 */
package com.ixbevo.remoteeye;

public class ConfigurationParametersDto {

    public int inactivityFirstWarningMinutes;
    public int inactivityMaxMinutes;
}
