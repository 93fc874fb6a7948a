package com.mivatia.registration.ui.registration

import com.mivatia.registration.R
import com.mivatia.shared.ui.base.BaseActivity

/**
 * Hosts the registration wizard: its layout holds the NavHostFragment on registration_nav_graph.
 * It is started by launchRegistration with [RegistrationActivityArgs] in the extras, and by
 * LandingActivity for deep links that registration_nav_graph handles.
 */
class RegistrationActivity : BaseActivity(R.layout.activity_registration)
