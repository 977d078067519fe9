/*
 * Carries the connected experts, which Chubbintegration copies as its call candidates.
 */
package com.ixbevo.remoteeye.integrations.chubb

import com.ixbevo.remoteeye.ui.linkedexperts.LinkedExpert

class LinkedExpertsConnectedListCreatedEvent(var connectedExperts: List<LinkedExpert>)
