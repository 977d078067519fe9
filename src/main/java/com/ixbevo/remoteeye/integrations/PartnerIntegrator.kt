/*
 * Creates the partner integrations at startup and holds them in one singleton, choosing each one
 * either by a DeviceInformation device check or by the company_name string resource. otgCamera and
 * arianaespace are created on every call to initialize, and each of the others only when its
 * condition matches. destroy tears down otgCamera only, and initHubMessages passes a hub
 * connection to psv when it exists.
 */
package com.ixbevo.remoteeye.integrations

import android.app.Activity
import android.content.Context

import com.microsoft.signalr.HubConnection
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.integrations.almer.Almer
import com.ixbevo.remoteeye.integrations.arianespace.ArianespaceIntegration
import com.ixbevo.remoteeye.integrations.chubb.Chubbintegration
import com.ixbevo.remoteeye.integrations.otgCameras.OtgCamera
import com.ixbevo.remoteeye.integrations.psvglass.Psv
import com.ixbevo.remoteeye.integrations.qualerix.Qualerix
import com.ixbevo.remoteeye.integrations.uteco.Uteco
import com.ixbevo.remoteeye.integrations.dalvefen.Dalvefen

import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates

object PartnerIntegrator {

    //TODO - define partner entities
    var otgCamera: OtgCamera by Delegates.notNull()
    /**
     * Delegates.notNull throws IllegalStateException when read before assignment, so reading
     * occhioremoto or almer on a build where their condition failed throws.
     */
    var arianaespace: ArianespaceIntegration by Delegates.notNull()
    var occhioremoto: OcchioRemoto by Delegates.notNull()
    var almer: Almer by Delegates.notNull()

    /**
     * These stay null unless their condition matched in initialize, so callers must use safe
     * calls.
     */
    var moziware : Moziware? = null
    var qualerix : Qualerix? = null
    var chubbIntegration : Chubbintegration? = null
    var dalvefen: Dalvefen? = null
    var psv: Psv? = null
    var uteco: Uteco? = null

    /**
     * Must run before destroy or before any read of otgCamera or arianaespace.
     */
    fun initialize(context: Context, mainActivity : MainActivity) {

        otgCamera = OtgCamera(context, mainActivity)

        arianaespace = ArianespaceIntegration(context.getString(R.string.company_name))

        if (DeviceInformation.isMoziware()) {
            moziware =
                Moziware(context, mainActivity as Activity)
        }
        if (DeviceInformation.isQualerix()) {
            qualerix =
                Qualerix(mainActivity as Activity)
        }
        // Exact, case-sensitive comparison with the company_name resource.
        if (context.getString(R.string.company_name) == "chubb") {
            chubbIntegration = Chubbintegration()
        }
        if (DeviceInformation.isDalvefen()) {
            dalvefen =
                Dalvefen(mainActivity)
        }
        if (context.getString(R.string.company_name) == "psvglass") {
            psv = Psv(context)
        }
        if (context.getString(R.string.company_name) == "occhioremoto") {
            occhioremoto = OcchioRemoto()
        }
        if (DeviceInformation.isAlmer()) {
            almer = Almer()
        }
        if (context.getString(R.string.company_name) == "uteco") {
            uteco = Uteco()
        }
    }

    /**
     * Throws if initialize has not run, because otgCamera is still unassigned.
     */
    fun destroy() {
        otgCamera.destroy()
    }

    @JvmStatic
    fun initHubMessages(connection: HubConnection){
        psv?.initHubMessages(connection)
    }
}
