/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.feedad), which no registry
 * serves. Events are counted in memory; nothing is measured or sent.
 */
package com.iab.omid.library.feedad.adsession.media;

public enum InteractionType { CLICK, INVITATION_ACCEPTED }
