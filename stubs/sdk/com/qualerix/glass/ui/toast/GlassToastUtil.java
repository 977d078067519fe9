// Stand-in for the Qualerix glasses' UI kit (not served): short notices on the glasses' display.
package com.qualerix.glass.ui.toast;

import android.content.Context;
import android.widget.Toast;

public class GlassToastUtil {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showInstructToast(Context context, String instruct) {
        Toast.makeText(context, instruct, Toast.LENGTH_SHORT).show();
    }
}
