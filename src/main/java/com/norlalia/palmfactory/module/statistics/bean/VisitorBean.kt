/*
 * Holds one visitor record; with all defaults, VisitorBean() gives empty strings and zero time.
 */
package com.norlalia.palmfactory.module.statistics.bean

data class VisitorBean(
    var createtime: String = "",
    var id: String = "",
    var time: Int = 0,
    var theme: String = "",
    var vheadportrait: String = "",
    var vname: String = "",
    var username: String = ""

)
