/*
 * Shapes an animation's time fraction into one breath. After scaling by segments, the fraction
 * runs from 0 to 6: values below 2 rise from 0 to 1, values from 2 to below 6 fall back to 0, and
 * an input of 1.0 or any input outside that range gives 0.
 */
package com.qualerix.glass.instruct.anima;

import android.animation.TimeInterpolator;

/**
 * Sine rise over the first third of the cycle, squared sine fall over the rest.
 */
public class BraetheInterpolator implements TimeInterpolator {

    private float ratio = 1F / 3F;
    private int segments = 6;
    private int count = 1;
    private float PI = 3.1416F;

    public BraetheInterpolator(){

    }

    @Override
    public float getInterpolation(float input) {
        float value = 0F;
        input = input * segments;
        if(input >= ((count - 1) * segments) && input < ((count - (1F - ratio)) * segments)){
            float th = (PI / (ratio * segments));
            value = (float)(0.5 + (Math.sin(th * (input - (ratio * segments) / 2F - (count - 1) * segments)) * 0.5));
        }else if (input >= ((count - (1F - ratio)) * segments) && input < (count * segments)){
            float th = (PI / ((1F - ratio) * segments));
            // Example: an input of 4/6 scales to 4, the sine argument is (PI/4)(4-8) = -PI, the
            // sine is 0, and 0.5 squared gives 0.25.
            value = (float)Math.pow((0.5 + (Math.sin(th * (input - (3F - ratio) * segments / 2F - (count - 1) * segments)) * 0.5)), 2);
        }
        return value;
    }
}
