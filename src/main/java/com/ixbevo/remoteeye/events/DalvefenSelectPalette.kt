/*
 * Holds one read-only Int, palette, and has no behaviour.
 */
package com.ixbevo.remoteeye.events

class DalvefenSelectPalette(val palette: Int){
}
