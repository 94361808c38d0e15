package com.elvaria.biletam.ui.ticket

/**
 * Ticket types; a ticket's typeId is the ordinal, so the order must not change
 */
enum class TicketTypes(val value: String) {
    PAPER("Бумажный"),
    DIGITAL("Электронный")
}
