/*
 * Holds one share record's mutable fields, each defaulting to empty or zero.
 */
package com.norlalia.palmfactory.module.statistics.bean

data class MyShareBean(
    var createtime: String = "",
    var id: String = "",
    var viewnum: Int = 0,
    var theme: String = "",
    var downloadnum: Int = 0,
    var type: Int = 0

)
