/*
 * Stand-in for AppConsent's consent states (com.sfbx.appconsentv3), which no registry serves.
 */
package com.sfbx.appconsentv3.ui.model

enum class ACConsentStatus { PENDING, ALLOWED, DISALLOWED }
