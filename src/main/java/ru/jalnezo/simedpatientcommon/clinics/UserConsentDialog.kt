/*
 * Builds a consent dialog from an inflated layout with a WebView showing a page given by URL, OK
 * and Cancel buttons that forward clicks to a caller-set listener, and three text views shown or
 * hidden together. The URL and the visibility flag may be set before or after onCreateDialog: each
 * setter stores its value and applies it at once if the views exist, and onCreateDialog applies
 * the stored values after finding the views. A nested WebViewClient checks untrusted server
 * certificates against a given TrustManagerFactory and reports when navigation reaches a success
 * redirect.
 */
package ru.jalnezo.simedpatientcommon.clinics

import android.app.Dialog
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.SLogger

class UserConsentDialog: DialogFragment() {

    private var mWebView: WebView? = null
    private var mTvOriginalInClinic: TextView? = null
    private var mTvSberPoliticMessage: TextView? = null
    private var mTvSberPoliticLink: TextView? = null

    private var mBtnOk: Button? = null
    private var mBtnCancel: Button? = null

    private var url: String? = null
    /**
     * Before onCreateDialog mWebView is null, so the URL is only stored and loaded there; later
     * calls load it at once. A null or empty URL is stored but never loaded.
     */
    fun setUrl(_url:String?){
        url = _url
        if (mWebView != null && !TextUtils.isEmpty(url))
            mWebView?.loadUrl(url)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        val root = inflater.inflate(R.layout.dialog_user_consent, null)
        builder.setView(root)

        mWebView = root.findViewById(R.id.wv_browser)

        mWebView?.settings?.allowFileAccess = true
        mWebView?.settings?.allowFileAccessFromFileURLs = true
        mWebView?.settings?.allowContentAccess = true


        mTvOriginalInClinic = root.findViewById(R.id.tv_original_in_clinic)
        mTvSberPoliticMessage = root.findViewById(R.id.tv_sberPolitic_message)
        mTvSberPoliticLink = root.findViewById(R.id.tv_sberPolitic_link)

        mBtnOk = root.findViewById(R.id.btn_ok)
        mBtnOk?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // Clicks only reach the listener and the dialog stays open, so the listener must
                // call closeDialog if the dialog should close.
                mListener?.onYesButtonClick()
            }
        })

        mBtnCancel = root.findViewById(R.id.btn_cancel)

        mBtnCancel?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                mListener?.onNoButtonClick()
            }
        })

        if (!TextUtils.isEmpty(url))
          mWebView?.loadUrl(url)

        // Applies a visibility flag set before the views existed; without this call such a flag
        // would have no effect.
        setControlState()


        return builder.create()
    }

    interface OnYesNoButtonClicListener{
        fun onYesButtonClick()
        fun onNoButtonClick()
    }

    private var mListener: OnYesNoButtonClicListener? = null
    fun setOnYesNoBtnClickListener(listener: OnYesNoButtonClicListener?){
        mListener = listener
    }

     fun closeDialog(){
        dismiss()
    }

    private var mTvOriginalInClinicIsVisible: Boolean = false
    /**
     * Shows or hides all three text views together; before onCreateDialog their fields are null
     * and the safe calls do nothing.
     */
    private fun setControlState(){
        if (mTvOriginalInClinicIsVisible){
            mTvOriginalInClinic?.visibility = View.VISIBLE
            mTvSberPoliticMessage?.visibility = View.VISIBLE
            mTvSberPoliticLink?.visibility = View.VISIBLE
        }
        else{
            mTvOriginalInClinic?.visibility = View.GONE
            mTvSberPoliticMessage?.visibility = View.GONE
            mTvSberPoliticLink?.visibility = View.GONE
        }


    }

    fun setOriginalDocumentInClinicTextVisibility(isVisible: Boolean){
        mTvOriginalInClinicIsVisible = isVisible
        setControlState()
    }

    /**
     * Lets a page load past an SSL error only if one of the factory's X509 trust managers accepts
     * the server certificate, and calls the closing listener when navigation hits the success
     * redirect.
     */
    class MyWebViewClient(
        private var tmf: TrustManagerFactory
    )
        : WebViewClient() {
        companion object {
            private val TAG = "MyWebViewClient"
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, e: SslError) {
            Log.d(TAG, "onReceivedSslError")
            // Only an SSL_UNTRUSTED error gets a certificate to check; any other primary error
            // leaves it null, so the load is cancelled.
            val certificate = if (e.primaryError == SslError.SSL_UNTRUSTED) {
                e.certificate
            } else {
                null
            }
            var passVerify = false
            if (certificate != null) {
                val subjectdn = certificate.issuedTo
                Log.d("WEB_VIEW_EXAMPLE", "subjectDN: " + subjectdn!!.dName)
                try {
                    // Проверяем сертификат через переданные доверенные хранилища
                    val field = certificate.javaClass.getDeclaredField("mX509Certificate")
                    field.isAccessible = true
                    val x509Cert = field.get(certificate)
                    val x509Certs = arrayOf(x509Cert as X509Certificate)
                    // The first X509 trust manager that accepts this one-certificate chain sets
                    // passVerify and ends the loop; each rejection is logged and the next manager
                    // tried.
                    for (trustManager in tmf.trustManagers) {
                        if (trustManager is X509TrustManager) {
                            val x509TrustManager = trustManager as X509TrustManager
                            try {
                                x509TrustManager.checkServerTrusted(x509Certs, "generic")
                                passVerify = true
                                break
                            } catch (err: Exception) {
                                Log.e(TAG, "verify trustManager failed", err)
                            }

                        }
                    }
                    Log.d(TAG, "passVerify: $passVerify")
                } catch (e: Exception) {
                    Log.e(TAG, "verify cert fail", e)
                }

            }

            if (passVerify) {
                handler.proceed()
            } else {
                handler.cancel()
            }
        }

        private var mClosingListener: IWebViewClosingHandler? = null
        interface IWebViewClosingHandler{
            fun close()
        }
        fun setClosingListener(listener: IWebViewClosingHandler?){
            mClosingListener = listener
        }

        /**
         * Each URL is loaded into the same view and true is returned, so navigation stays in this
         * WebView; a URL containing "sberredirect/success" in any letter case also triggers the
         * closing listener.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            view!!.loadUrl(url)
            SLogger.w("WebView", url.toString())
            if(url.toString().lowercase().contains("sberredirect/success")){
                mClosingListener?.close()
            }
            return true
        }

    }

}
