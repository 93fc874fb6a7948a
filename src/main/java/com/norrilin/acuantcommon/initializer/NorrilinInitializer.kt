package com.norrilin.acuantcommon.initializer

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Guards the whole init flow with one static flag; a call made while one is running does nothing
 * and returns null.
 */
class NorrilinInitializer {
    companion object {
        private var initializing = false

        /**
         * Initializes all selected Norrilin packages, retrieving a new Bearer Token with the Norrilin Access Security Service (ACAS) API call.
         * Credentials are read from the config file at [configPath] unless they have already been set via [com.norrilin.acuantcommon.model.Credential.initialize].
         * If any of the packages passed in [initialize] fail to initialize, then initialization for all packages will fail and the callback [INorrilinPackageCallback.onInitializeFailed] will be triggered.
         * @param configPath Path of config file stored in assets folder, or null if credentials have been set programmatically
         * @param context Used to get config
         * @param packages INorrilinPacakges to initialize
         * @param callback Callback for initialize success and failure
         */
        @Throws(NorrilinException::class)
        @JvmStatic
        fun initialize(configPath: String?,
                       context: Context,
                       packages: List<INorrilinPackage>?,
                       callback: INorrilinPackageCallback?): AsyncTask<*, *, *>? {

            return initializeFromConfig(configPath, context, packages, callback)
        }

        /**
         * Initializes all selected Norrilin packages either programmatically with
         * the Norrilin Access Security Service (ACAS) API call [AcasInitializationWS] or from a config file.
         * If any of the packages passed in [initialize] fail to initialize, then initialization
         * for all packages will fail and the callback [INorrilinPackageCallback.onInitializeFailed]
         * will be triggered.
         * @param configPath Path of config file stored in assets folder. If not set, then the SDK
         * will assume that credentials have been set programmatically and skip parsing a config.
         * @param context Used to get config
         * @param packages INorrilinPackages to initialize
         * @param callback Callback for initialize success and failure
         * @param token If null (recommended), a new Bearer Token will be retrieved with the ACAS
         * API call. If set, initialization will be performed with the specified Bearer Token instead
         */
        @Deprecated("It is now recommended to set credentials programmatically and perform initialization using [initialize]")
        @Throws(NorrilinException::class)
        @JvmStatic
        fun initializeFromConfig(configPath: String? = null,
                       context: Context,
                       packages: List<INorrilinPackage>? = null,
                       callback: INorrilinPackageCallback? = null,
                       token: String? = null): AsyncTask<*, *, *>? {
            try {
                // While a run is in progress, no callback fires for this call and null is
                // returned.
                if(!initializing) {
                    initializing = true
                    //Check if credential is already set, and skip parsing config
                    if (Credential.getInstance() == null && configPath != null) {
                        val inputStream = context.assets.open(configPath)
                        parseConfig(inputStream, token)
                        inputStream.close()
                    } else if (token != null && Credential.getInstance() != null) {
                        Credential.setBearerToken(token)
                    }
                    if (Credential.getInstance().endpointsValid) {
                        val acasInitializationWS = AcasInitializationWS(Credential.getInstance(), object : AcasListener {
                            override fun onAcasResult(secureAuthorizations: SecureAuthorizations, status: Int) {
                                // Only HTTP 200 counts as success; every other status is reported
                                // to the callback as error -1.
                                if (status == 200) {
                                    //Upon successful ACAS call, continue initializing packages.
                                    if (packages != null) {
                                        var packageResponses = 0
                                        val errorsList = arrayListOf<Error>()

                                        // Stored before any package starts, so each package reads
                                        // the new authorizations from the credential it receives.
                                        Credential.getInstance().secureAuthorizations = secureAuthorizations
                                        for (pack in packages) {
                                            pack.initialize(Credential.getInstance(), context, object: INorrilinPackageCallback{
                                                override fun onInitializeSuccess() {
                                                    synchronized(errorsList) {
                                                        packageResponses++
                                                        if (packageResponses == packages.size) {
                                                            if (errorsList.isNotEmpty()) {
                                                                initializing = false
                                                                callback?.onInitializeFailed(errorsList)
                                                            } else {
                                                                initializing = false
                                                                callback?.onInitializeSuccess()
                                                            }
                                                        }
                                                    }
                                                }

                                                override fun onInitializeFailed(error: List<Error>) {
                                                    synchronized(errorsList) {
                                                        packageResponses++
                                                        errorsList.addAll(error)
                                                        if (packageResponses == packages.size) {
                                                            initializing = false
                                                            callback?.onInitializeFailed(errorsList)
                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    }
                                } else {
                                    //Handle error
                                    initializing = false
                                    callback?.onInitializeFailed(listOf(Error(-1, "Invalid credentials")))
                                }
                            }
                        })
                        // From API 11 the plain execute() runs tasks one after another on a shared
                        // serial executor; the thread pool lets this request run without waiting
                        // behind other tasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            acasInitializationWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        } else {
                            acasInitializationWS.execute()
                        }

                        // The task is returned only when the ACAS request was started.
                        return acasInitializationWS
                    } else {
                        //Handle endpoints invalid
                        initializing = false
                        callback?.onInitializeFailed(listOf(Error(-3, "Invalid/unapproved endpoint")))
                    }
                }
            }
            catch (e: IOException) {
                // Each catch clears the flag so a later call can start again.
                initializing = false
                // Covers a config path missing from assets, since assets.open throws IOException.
                throw NorrilinException("Could not retrieve config")
            }
            catch (e: XmlPullParserException) {
                initializing = false
                throw NorrilinException("Could not parse config")
            }
            catch (e: Exception) {
                initializing = false
                e.printStackTrace()
                throw NorrilinException("Could not initialize")
            }

            // Reached when a run was already in progress or the endpoints were invalid.
            return null
        }

        /**
         * Tags missing from the XML leave their value null, and that null is passed to the
         * credential.
         */
        @Throws(IOException::class, XmlPullParserException::class)
        @JvmStatic
        @JvmOverloads
        fun parseConfig(inputStream: InputStream, token: String? = null) {
            val xmlParserFactory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
            val parser: XmlPullParser = xmlParserFactory.newPullParser()
            var username: String? = null
            var password: String? = null
            var subscription: String? = null
            var frm: String? = null
            var assureID: String? = null
            var medicalURL: String? = null
            var passiveLiveness: String? = null
            var acasURL: String? = null
            var ozoneURL: String? = null

            //Parse out credential username, credential password, subscription ID and endpoints
            parser.setInput(inputStream, null)
            // The parser starts at START_DOCUMENT, so the loop reads every event up to
            // END_DOCUMENT.
            var event = parser.eventType
            var lastTag = ""

            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> lastTag = parser.name!!
                    // Clearing the tag here means whitespace between elements does not overwrite a
                    // value that was already read.
                    XmlPullParser.END_TAG -> lastTag = ""
                    XmlPullParser.TEXT -> {
                        when (lastTag) {
                            "norrilin_username" -> username = parser.text
                            "norrilin_password" -> password = parser.text
                            "norrilin_subscription" -> subscription = parser.text
                            "frm_endpoint" -> frm = parser.text
                            "assureid_endpoint" -> assureID = parser.text
                            "med_endpoint" -> medicalURL = parser.text
                            "passive_liveness_endpoint" -> passiveLiveness = parser.text
                            "acas_endpoint" -> acasURL = parser.text
                            "ozone_endpoint" -> ozoneURL = parser.text
                        }
                    }
                }

                event = parser.next()
            }

            //Initialize the credential
            if (token == null) {
                Credential.initialize(username, password, subscription, frm, assureID, medicalURL, passiveLiveness, acasURL, ozoneURL)
            } else {
                Credential.initializeFromToken(token, subscription, frm, assureID, medicalURL, passiveLiveness, acasURL, ozoneURL)
            }
        }
    }
}
