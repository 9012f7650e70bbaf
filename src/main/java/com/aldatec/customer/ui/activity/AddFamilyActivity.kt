/*
 * A page with only a title bar for adding a family member.
 */
package com.aldatec.customer.ui.activity

class AddFamilyActivity : SimplePageActivity("添加家人")
