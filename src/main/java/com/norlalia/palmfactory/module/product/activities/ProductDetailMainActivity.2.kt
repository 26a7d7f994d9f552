package com.norlalia.palmfactory.module.product.activities

/**
 * Value 1; must stay distinct from any other request code whose result the same screen handles.
 */
const val REQ_CODE_ADD_FOLDER = 0x001
