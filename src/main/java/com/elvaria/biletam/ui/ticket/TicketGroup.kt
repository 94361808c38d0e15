/*
 * Names the three groups a ticket can belong to.
 */
package com.elvaria.biletam.ui.ticket

/**
 * Ticket groups
 */
enum class TicketGroup {
    EVENT,
    PROMO,
    PASS
}
