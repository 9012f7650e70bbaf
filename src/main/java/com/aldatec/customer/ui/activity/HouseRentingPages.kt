/*
 * Three pages with only a title bar: renting out, selling, and resident certification.
 */
package com.aldatec.customer.ui.activity

class ItoRentActivity : SimplePageActivity("我要出租")

class ItoSellerActivity : SimplePageActivity("我要出售")

class ResidentCertificationActivity : SimplePageActivity("住户认证")
