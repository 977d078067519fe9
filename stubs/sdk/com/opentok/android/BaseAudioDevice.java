// Stand-in for the video platform's audio device base; the app's own device extends it.
package com.opentok.android;

public abstract class BaseAudioDevice {
}
