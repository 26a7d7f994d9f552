/*
 * Mutable data class for one banner entry; each field defaults to an empty string or zero.
 */
package com.norlalia.palmfactory.module.home.bean

data class BannerBean (
        var bannertxt: String = "",
        var skiptype: Int = 0,
        var bannersort: Int = 0,
        var skipid: String = "",
        var bannerurl: String = "",
        var bannerid: String = "",
        var bannerimg: String = "",
        var linktype: Int = 0
)
