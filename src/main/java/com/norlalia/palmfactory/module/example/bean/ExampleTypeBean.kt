/*
 * Plain data holder pairing an id and type name with a sort value.
 */
package com.norlalia.palmfactory.module.example.bean

data class ExampleTypeBean(var id: String = "", var sort: Int = 0, var typename: String = "")
