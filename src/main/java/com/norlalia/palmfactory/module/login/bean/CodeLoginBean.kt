/*
 * Immutable pair of a phone number and a code; both values must be given.
 */
package com.norlalia.palmfactory.module.login.bean

data class CodeLoginBean(val phone: String, val code: String)
