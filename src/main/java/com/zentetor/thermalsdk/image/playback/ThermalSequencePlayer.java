package com.zentetor.thermalsdk.image.playback;

import com.zentetor.thermalsdk.image.ThermalImage;
import com.zentetor.thermalsdk.image.ThermalImageFile;

/**
 * The class that can play thermal image sequences.
 */
class ThermalSequencePlayer {
    private final PlayerStatus mPlayerStatus = PlayerStatus.STOPPED;
    private final ThermalImageFile mThermalImageFile;
    private boolean mLoop;
    private double mFrameRate;

    /**
     * @param thermalImageFile to be played with this player.
     * @see ThermalImageFile
     */
    public ThermalSequencePlayer(ThermalImageFile thermalImageFile) {
        mThermalImageFile = thermalImageFile;
    }

    /**
     * Plays the sequence.
     *
     * @param callback the player callback.
     * @see ThermalSequencePlayerCallback
     */
    public void play(ThermalSequencePlayerCallback callback) {
        setStatus(PlayerStatus.PLAYING);
    }

    /**
     * Pauses the sequence play.
     */
    public void pause() {
        setStatus(PlayerStatus.PAUSED);
    }

    /**
     * Set the frame rate.
     *
     * @param frameRate the frame rate
     */
    public void setFrameRate(double frameRate) {
        // Stored as given with no range check. Zero or negative rates are accepted here.
        mFrameRate = frameRate;
    }


    /**
     * Get the set frame rate.
     *
     * @return the frame rate
     */
    public double getFrameRate() {
        return mFrameRate;
    }

    /**
     * Gets the current {@link ThermalImage ThermalImage} thats been loaded into this player.
     * @return the file
     * @see ThermalImage
     */
    public ThermalImage getThermalImage() {
        // The ThermalImageFile is returned through its ThermalImage supertype.
        return mThermalImageFile;
    }

    public boolean isLoop() {
        return mLoop;
    }

    /**
     * Only stores the flag. Nothing in this class reads it except isLoop.
     */
    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    /**
     * @return the Player status.
     * @see PlayerStatus
     */
    public PlayerStatus getStatus() {
        return mPlayerStatus;
    }

    /**
     * Get the duration of the video.
     *
     * @return duration
     */
    public long getDuration() {
        return 0;
    }

    /**
     * Get the total number of frames in the video.
     *
     * @return number of frames.
     */
    public int getNumberOfFrames() {
        return 0;
    }

    /**
     * Sets the player status.
     *
     * @param status {@link PlayerStatus}
     */
    private void setStatus(PlayerStatus status) {

    }

    /**
     * Disposes the player.
     */
    public void dispose() {

    }

    public void end() {

    }

    public void first() {
    }

    /**
     * Get SelectedIndex.
     *
     * @return index
     */
    public int getSelectedIndex() {

        return 0;
    }

    public boolean next() {
        return false;
    }

    public boolean previous() {

        return false;
    }

    /**
     * Sets Selected Index.
     *
     * @param index the index to select
     */
    public void setSelectedIndex(int index) {

    }

    /**
     * Stops the sequence play.
     */
    public void stop() {
    }

}
