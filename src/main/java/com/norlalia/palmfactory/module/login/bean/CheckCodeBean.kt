/*
 * Holds a single flag string, empty by default, so it can be built with no arguments.
 */
package com.norlalia.palmfactory.module.login.bean

data class CheckCodeBean(var flag: String = "")
