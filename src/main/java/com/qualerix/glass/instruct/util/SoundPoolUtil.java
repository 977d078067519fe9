/*
 * Plays one short prompt sound through a single-stream SoundPool loaded from a raw resource in the
 * constructor. loaded is set by the asynchronous load callback, and until then startPlay does
 * nothing. playing makes startPlay and stopPlay alternate; clearPlayState resets that flag without
 * stopping the stream. onDestroy releases the pool and drops the audio manager.
 */
package com.qualerix.glass.instruct.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.qualerix.glass.instruc.R;

public class SoundPoolUtil {

    private static final String TAG = SoundPoolUtil.class.getSimpleName();
    private boolean playing = false; // 是否播放调用
    private boolean loaded = false; // 是否已经加载好了
    private SoundPool soundPool;
    private AudioManager audioManager;
    private int openSoundId;
    private int openStreamId;
    public SoundPoolUtil(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set on any completion, whatever status reports.
                loaded = true;
            }
        });

        // The descriptor is closed by try-with-resources; if loading throws, openSoundId stays 0.
        try (AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(R.raw.audio_instruct);){
            openSoundId = soundPool.load(assetFileDescriptor, 1);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("SoundPoolUtil", "audio_instruct.wav load error : " + e.getMessage());
        }
    }


    /**
     *  播放提示音
     */
    public void startPlay() {
        if(!loaded) return;
        if(playing) return;
        Log.d(TAG, "startPlay() call start 1.0");
        // Loop count 0 plays once at rate 1; playing stays true after the sound ends, so stopPlay
        // or clearPlayState must run before it can play again.
        openStreamId  = soundPool.play(openSoundId, 1.0f, 1.0f, 1, 0, 1f);
        playing = true;
        Log.d(TAG, "startPlay() call end ");
    }


    /**
     * 停止播放提示音
     */
    public void stopPlay() {
        if(!playing) return;
        Log.d(TAG, "stopPlay() call start ");
        // Uses the stream id from the latest startPlay.
        soundPool.stop(openStreamId);
        playing = false;
        Log.d(TAG, "stopPlay() call end ");
    }

    public void clearPlayState(){
        playing = false;
    }


    /**
     * 释放 SoundPool
     */
    public void release() {
        // The null check makes repeated release or onDestroy calls do nothing after the first.
        if (soundPool != null) {
            soundPool.unload(openSoundId);
            soundPool.release();
            soundPool = null;
        }
    }
    public void onDestroy() {
        release();
        audioManager = null;
    }

}
