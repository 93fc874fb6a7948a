/*
 * Gives an application-aware view model shortcuts that run suspend work in viewModelScope, which
 * is cancelled when the view model is cleared, and wrap remote calls in RemoteLiveData tied to
 * that scope.
 */
package com.mivatia.shared.ui.base.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mivatia.shared.util.RemoteLiveData
import kotlinx.coroutines.launch

open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application)
{
	val context: Application get() = getApplication()

	fun launch(function: suspend () -> Unit)
	{
		viewModelScope.launch(block = { function() })
	}

	fun <T> remoteData(remoteDataCall: suspend () -> T) = RemoteLiveData(viewModelScope, remoteDataCall)

	fun <T> remoteDataList(remoteDataCall: suspend () -> List<T>) = RemoteLiveData(viewModelScope, remoteDataCall)
}
