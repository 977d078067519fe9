/*
 * Counts clicks on the given view, reports each one to InactivityTimer, and shows a short toast on
 * every 120th tap.
 */
package com.ixbevo.remoteeye;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixbevo.remoteeye.timers.InactivityTimer;

public class EasterEgg {

    private int counter;

    private final int NUMBER_TAPS = 120;

    public EasterEgg(View view, final Context context) {

        counter = 0;

        view.setOnClickListener( v -> {
            counter++;
            InactivityTimer.INSTANCE.userInteractionRegistered();

            // Resetting to zero lets the toast fire again after another 120 taps.
            if (counter == NUMBER_TAPS) {
                Toast.makeText(context, "That was a great, great day!", Toast.LENGTH_SHORT).show();
                counter = 0;
            }
        });
    }
}
