/*
 * Share record with MyShareBean's fields plus username and headportrait; all default to empty or
 * zero.
 */
package com.norlalia.palmfactory.module.statistics.bean

data class TeamShareBean(
    var createtime: String = "",
    var id: String = "",
    var username: String = "",
    var viewnum: Int = 0,
    var headportrait: String = "",
    var theme: String = "",
    var downloadnum: Int = 0,
    var type: Int = 0

)
