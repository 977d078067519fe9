/*
 * Holds two inactivity time limits, both in minutes, as public fields.
 */
package com.ixbevo.remoteeye.events;

public class ConfigurationParametersDto {

    public int inactivityMaxMinutes;
    public int inactivityFirstWarningMinutes;
}
