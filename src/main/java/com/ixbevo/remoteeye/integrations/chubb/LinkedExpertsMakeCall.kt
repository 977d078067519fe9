/*
 * Asks for a call to the expert with this id and is posted by Chubbintegration.
 */
package com.ixbevo.remoteeye.integrations.chubb

class LinkedExpertsMakeCall(var idExpert: Int)
