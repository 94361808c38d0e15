package com.elvaria.biletam.ui.subscription

/**
 * Subscription status; the ordinal is the switch state (0 off, 1 on)
 */
enum class SubscriptionStatus(val value: String) {
    OFF("Выключена"),
    ON("Включена")
}
