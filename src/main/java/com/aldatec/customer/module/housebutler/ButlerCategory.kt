package com.aldatec.customer.module.housebutler

/**
 * One butler service category of a site: its id and the name shown in the grid.
 */
data class ButlerCategory(val id: Long, val name: String?)
