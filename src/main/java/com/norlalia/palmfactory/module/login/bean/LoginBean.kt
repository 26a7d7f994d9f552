/*
 * Immutable pair of the phone number and password, compared by value.
 */
package com.norlalia.palmfactory.module.login.bean

data class LoginBean(
        val phone: String,//手机号
        val password: String//密码
)
