package com.mivatia.clutch.rewrite.data.models
