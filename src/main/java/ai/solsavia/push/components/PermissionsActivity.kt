/*
 * Asks the user for one Android runtime permission inside a short-lived activity and reports the
 * answer to a callback registered for a permission type. A caller registers a PermissionCallback
 * with registerAsCallback, then calls startPrompt, which stores the settings fallback flag and
 * launches this activity with the type, permission string and callback class name as extras. The
 * activity reads those extras, requests the permission, finishes itself when the result arrives,
 * and after a short delay calls onGranted or onDenied. The companion flags are shared by every
 * instance, and waiting blocks overlapping prompts until a result comes back.
 */
package ai.solsavia.push.components

import ai.solsavia.analyse.IgnoreTrackAppViewScreenAndAppClick
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.sdk.code.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep
import androidx.core.app.ActivityCompat

import java.util.concurrent.ConcurrentHashMap

@IgnoreTrackAppViewScreenAndAppClick
@Keep
class PermissionsActivity : Activity() {

    /**
     * Key into callbackMap taken from the extras; the delayed result lookup reads it after finish
     * has already been called.
     */
    private var permissionRequestType: String? = null
    /**
     * Kept so that shouldShowSettings can check the rationale state again after the answer.
     */
    private var androidPermissionString: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent?.extras
        // A new instance and a reused one (through onNewIntent) both go through
        // handleBundleParams, so each delivered intent starts a request unless one is already
        // pending.
        handleBundleParams(extras)
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleBundleParams(intent?.extras)
    }

    private fun handleBundleParams(bundle: Bundle?) {
        // With no extras there is nothing to request, so the activity closes at once with the fade
        // transition.
        if (bundle == null) {
            this.finish()
            this.overridePendingTransition(R.anim.em_push_fade_in, R.anim.em_push_fade_out)
            return
        }
        // Class.forName loads and initialises the named class before the request; a class that
        // cannot be found is only logged and the prompt goes on.
        registerCallbackHandlers(bundle)

        permissionRequestType = bundle.getString(INTENT_EXTRA_PERMISSION_TYPE)
        androidPermissionString = bundle.getString(INTENT_EXTRA_ANDROID_PERMISSION_STRING)

        requestPermission(androidPermissionString)
    }

    private fun registerCallbackHandlers(bundle: Bundle) {
        val callbackClassName = bundle.getString(INTENT_EXTRA_CALLBACK_CLASS)
        if (callbackClassName != null) {
            try {
                Class.forName(callbackClassName)
            } catch (t: Throwable) {
                logW("Could not find callback class for PermissionActivity: $callbackClassName")
            }
        }
    }

    private fun requestPermission(permission: String?) {
        // waiting lives in the companion, so a pending request from any instance makes this call a
        // no-op.
        if (waiting) {
            return
        }

        // With a null or empty permission no request is made, waiting stays false and the activity
        // closes.
        if (permission.isNullOrEmpty()) {
            finish()
            return
        }

        // Set before requesting so that startPrompt and further intents are ignored until
        // onRequestPermissionsResult clears it.
        waiting = true
        val withAskPrompt = if (permission.isNullOrEmpty()) {
            false
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        }
        // Records the rationale state before asking: no rationale here sets neverAskAgainClicked
        // to true, which shouldShowSettings later combines with the state after the answer.
        neverAskAgainClicked = !withAskPrompt
        requestPermissions(arrayOf(permission), PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Cleared for any request code, so a new prompt can start even when the result carries
        // another code.
        waiting = false

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The callback runs on the main looper 500 ms later, while finish below runs right
            // away; the lambda captures grantResults and reads the instance fields when it runs.
            Handler(Looper.getMainLooper()).postDelayed({
                // Only the first entry counts because one permission is requested; an empty array,
                // which Android delivers when the request is interrupted, counts as denied.
                val callbackGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                val resultCallBack = callbackMap[permissionRequestType]
                if (resultCallBack == null) {
                    logW("$TAG + Missing handler for permissionRequestType: $permissionRequestType")
                    return@postDelayed
                }

                if (callbackGranted) {
                    resultCallBack.onGranted()
                } else {
                    // onDenied receives the result of shouldShowSettings rather than a raw
                    // never-ask-again flag.
                    resultCallBack.onDenied(shouldShowSettings())
                }
            }, DELAY_TIME_CALLBACK_CALL)
        }
        // The activity finishes for every request code, not only PERMISSION_REQUEST_CODE.
        this.finish()
        overridePendingTransition(R.anim.em_push_fade_in, R.anim.em_push_fade_out)
    }

    private fun shouldShowSettings(): Boolean {
        // Example: with fallbackToSettings true and no rationale either before or after the
        // request, this returns true; if a rationale was due before the request,
        // neverAskAgainClicked is false and the result is false.
        if (!fallbackToSettings) {
            return false
        }
        return if (neverAskAgainClicked) {
            val withAskPrompt = if (androidPermissionString.isNullOrEmpty()) {
                false
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(this, androidPermissionString!!)
            }
            !withAskPrompt
        } else {
            false
        }
    }

    @Keep
    companion object {
        val TAG: String = PermissionsActivity::class.java.simpleName

        private const val PERMISSION_REQUEST_CODE = 2
        private const val REQUEST_SETTINGS = 3
        private const val DELAY_TIME_CALLBACK_CALL: Long = 500

        /**
         * Overwritten by each startPrompt call and read by shouldShowSettings for the current
         * prompt.
         */
        private var fallbackToSettings = false
        private var waiting = false
        private var neverAskAgainClicked = false
        private const val INTENT_EXTRA_PERMISSION_TYPE = "INTENT_EXTRA_PERMISSION_TYPE"
        private const val INTENT_EXTRA_ANDROID_PERMISSION_STRING = "INTENT_EXTRA_ANDROID_PERMISSION_STRING"
        private const val INTENT_EXTRA_CALLBACK_CLASS = "INTENT_EXTRA_CALLBACK_CLASS"

        /**
         * Callbacks keyed by permission type; registering a type again replaces the earlier
         * callback, which then stays until unregisterAsCallback.
         */
        private val callbackMap = ConcurrentHashMap<String, PermissionCallback>()

        fun registerAsCallback(permissionType: String, callback: PermissionCallback) {
            callbackMap[permissionType] = callback
        }

        fun unregisterAsCallback(permissionType: String) {
            callbackMap.remove(permissionType)
        }

        fun startPrompt(fallbackToSettings: Boolean, permissionType: String?, androidPermissionString: String?, callbackClass: Class<*>) {
            // Returns silently while a request is pending, so this call produces no callback at
            // all.
            if (waiting) {
                return
            }

            this.fallbackToSettings = fallbackToSettings
            try {
                var activity = ContextUtils.getActivity()
                // Without a current activity the intent starts from the application context, which
                // needs FLAG_ACTIVITY_NEW_TASK; setFlags sets REORDER_TO_FRONT first, and addFlags
                // then keeps it.
                if (activity == null) {
                    val application: Context? = ContextUtils.getApplication()
                    val intent = Intent(application, PermissionsActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    intent
                        .putExtra(INTENT_EXTRA_PERMISSION_TYPE, permissionType)
                        .putExtra(INTENT_EXTRA_ANDROID_PERMISSION_STRING, androidPermissionString)
                        .putExtra(INTENT_EXTRA_CALLBACK_CLASS, callbackClass.name)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    application!!.startActivity(intent)
                } else {
                    val intent = Intent(activity, PermissionsActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    intent
                        .putExtra(INTENT_EXTRA_PERMISSION_TYPE, permissionType)
                        .putExtra(INTENT_EXTRA_ANDROID_PERMISSION_STRING, androidPermissionString)
                        .putExtra(INTENT_EXTRA_CALLBACK_CLASS, callbackClass.name)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.em_push_fade_in, R.anim.em_push_fade_out)
                }
            } catch (e: Throwable) {
                // A failure to start is only printed, so no callback follows for this prompt.
                e.printStackTrace()
            }
        }
    }

    /**
     * onGranted fires when the first grant result is PERMISSION_GRANTED; otherwise onDenied
     * receives the hint computed by shouldShowSettings.
     */
    interface PermissionCallback {
        fun onGranted()
        fun onDenied(neverAskAgain: Boolean)
    }
}
