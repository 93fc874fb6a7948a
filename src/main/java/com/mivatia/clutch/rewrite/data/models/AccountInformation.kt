package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.ui.misc.injection.DriversInsurance
import java.io.Serializable

/**
 * POJO class containing information on the account.
 *
 * @property accountId The ID of the account
 * @property primaryDriver The primary driver for the account.
 * @property productPlan The account's product plan.
 * @property agreements An optional list of member agreements
 * @property updatedDocuments Optional list of updated documents
 * @property secondaryDrivers A list of secondary drivers on the account.
 * @property insuranceDocument Optional insurance document for this account
 * @property canUpdatePersonalInsurance Whether the user can update their insurance document
 */
data class AccountInformation(
    val accountId: String,
    val primaryDriver: PrimaryDriver?,
    val secondaryDrivers: List<SecondaryDriver>?,
    val productPlan: ProductPlan?,
    val agreements: List<MemberAgreement>?,
    val updatedDocuments: List<DocumentAgreement>?,
    val canUpdatePersonalInsurance: Boolean,
    val insuranceDocument: DriversInsurance?
) : Serializable
