/*
 * Carries a single immutable enabled flag taken from the constructor.
 */
package com.ixbevo.remoteeye.events

class LaserPermissionEvent (enable : Boolean){
    val enabled = enable
}
