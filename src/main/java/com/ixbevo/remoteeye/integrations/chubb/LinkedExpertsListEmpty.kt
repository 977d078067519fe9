/*
 * Signals, with no data, that no connected expert is left to call.
 */
package com.ixbevo.remoteeye.integrations.chubb

class LinkedExpertsListEmpty
