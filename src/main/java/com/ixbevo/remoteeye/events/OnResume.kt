package com.ixbevo.remoteeye.events

import android.app.Activity

/**
 * Posted when the main activity resumes; carries that activity.
 */
class OnResume(val activity: Activity)
