/*
 * Offers the same coroutine shortcuts on a plain ViewModel, all running in viewModelScope.
 */
package com.mivatia.shared.ui.base.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivatia.shared.util.RemoteLiveData
import kotlinx.coroutines.launch

@Suppress("DeprecatedCallableAddReplaceWith", "MemberVisibilityCanBePrivate", "unused")
open class BaseViewModel : ViewModel()
{
	fun launch(function: suspend () -> Unit)
	{
		viewModelScope.launch(block = { function() })
	}

	fun <T> remoteData(remoteDataCall: suspend () -> T) = RemoteLiveData(viewModelScope, remoteDataCall)

	/**
	 * Only narrows the call's type to a List and builds the same RemoteLiveData as remoteData.
	 */
	fun <T> remoteDataList(remoteDataCall: suspend () -> List<T>) = RemoteLiveData(viewModelScope, remoteDataCall)
}
