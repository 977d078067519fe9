// Stand-in for the Qualerix voice instruction SDK (not served): called when a phrase is recognised.
package com.qualerix.glass.instruct.entity;

import android.app.Activity;

public interface IInstructReceiver {
    void onInstructReceive(Activity activity, String instruct, InstructEntity entity);
}
