/*
 * Names the expert being called so that Chubbintegration can drop that id from its candidates.
 */
package com.ixbevo.remoteeye.integrations.chubb

class LinkedExpertsCallEvent(var idExpert: Int)
