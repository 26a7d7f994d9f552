/*
 * Holds one product category and its child categories, and each child carries the same fields as
 * its parent.
 */
package com.norlalia.palmfactory.module.product.bean

class ProductTypeBean {
    var sort: Int = 0
    var id: String = ""
    var publishtime: String = ""
    var typename: String = ""
    var parentid: String = ""
    var typelogo: String = ""
    var childList: List<ChildListBean> = ArrayList<ChildListBean>()

    class ChildListBean {

        var sort: Int = 0
        var id: String = ""
        // Unlike the parent's String publishtime, each child holds it as a Long.
        var publishtime: Long = 0
        var typename: String = ""
        var parentid: String = ""
        var typelogo: String = ""
    }
}
