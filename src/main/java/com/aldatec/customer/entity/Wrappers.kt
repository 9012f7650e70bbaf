/*
 * Gives the shared reply wrappers several names. Each alias is the same type, so a TypeToken built
 * with one name parses replies read under another.
 */
package com.aldatec.customer.entity

import com.aldatec.customer.module.heath.CommonEntity
import com.aldatec.customer.module.heath.CommonListEntity

// The API wraps every answer the same way; the screens name the wrapper differently.
typealias CommonObjCallBack<T> = CommonEntity<T>
typealias ResponseEntity<T> = CommonEntity<T>
typealias DeviceBaseEntity<T> = CommonEntity<T>
typealias CommonListCallBack<T> = CommonListEntity<T>
typealias DeviceBaseListEntity<T> = CommonListEntity<T>
