package com.ixbevo.remoteeye.events

/* QR&Barcode:
Event for notifying the voicecommand class that the QR&Barcode button has been clicked
 */
class ReadQRBarcodeEvent {

}
