/*
 * Runs the login screen. On creation it calls presenter.logout, shows the terms dialog if the user
 * has not agreed yet, wires up the inputs, fills a company spinner and builds a line of clickable
 * terms and privacy links. The login button checks the trimmed username and password locally, then
 * passes them with the spinner position to the presenter. The presenter answers through the view
 * methods: showCompanyList fills the spinner, requestForFireBaseAuthentication signs in with
 * Firebase and opens the home screen, and showUpdateDialog links to the store. Injection and
 * attachView must run before any presenter call.
 */
package no.evverio.teq.features.login

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.orhanobut.logger.Logger

import java.net.URL

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_login.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.CustomSpinnerAdapter
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.customViews.TermsAndConditionDialog
import no.evverio.teq.customViews.UpdateDialog
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.models.CompanyModel
import no.evverio.teq.models.SessionModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.getIsAgreed
import no.evverio.teq.utils.setUserSession

import org.jetbrains.anko.sdk25.coroutines.onClick

class LoginActivity : BaseActivity(), LoginMvpView, Old_ConfirmDialog.Old_ConfirmDialogCallBacks {


    /**
     * Set by activityComponent.inject in onCreate; reading this lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: LoginPresenter<LoginMvpView>

    /**
     * Kept so that onPause can dismiss the dialog; it stays null until showUpdateDialog runs.
     */
    private var updateDialog: UpdateDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset on each creation so the shared AppHelper flag does not claim the home screen is
        // showing.
        AppHelper.isHomeScreen =false
        // Injection must come before attachView and every presenter call below.
        activityComponent.inject(this)
        presenter.attachView(this)
        setContentView(R.layout.activity_login)

        presenter.logout()

        // The terms dialog appears only while getIsAgreed returns false.
        if (!getIsAgreed()) {
            TermsAndConditionDialog().show(supportFragmentManager.beginTransaction(), "dialog")
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        btn_login.onClick {
            // The branches are checked in order, so if both fields are blank only the username
            // toast shows and the username field takes focus.
            when {
                getUserName().isEmpty() -> {
                    showToast(resources.getString(R.string.enter_your_username))
                    et_login_username.requestFocus()
                }

                getPassword().isEmpty() -> {
                    showToast(resources.getString(R.string.enter_your_password))
                    et_login_password.requestFocus()
                }

                else -> presenter.requestForLogin(getUserName(), getPassword(), getSelectedCompany())

            }
        }
        iv_toggle_login_password.onClick {
            togglePassword()
        }
        tv_forget_password.onClick {
            showForgetPasswordDialog()
        }

        presenter.getCompanyList()

        // A single placeholder entry keeps the spinner from being empty until showCompanyList
        // replaces the adapter with the real names.
        var companyList = ArrayList<String>()
        companyList.add(getResourceText(R.string.your_bus_company));
        sp_select_company.setAdapter(CustomSpinnerAdapter(this, companyList))

        // While only the placeholder is present (count 1), each touch asks for the list again;
        // returning false lets the spinner still handle the touch and open.
        sp_select_company.setOnTouchListener { _, _ ->
            if (sp_select_company.adapter.count == 1)
                presenter.getCompanyList()
            false
        }
        // The forgot-password link is hidden right after its click listener is set.
        tv_forget_password.visibility = View.GONE;

      //      region set TNC
        val str = getString(R.string.condition_string)
        // The spans below are placed using indexOf of fixed English phrases, so the string
        // resource must contain both phrases exactly as written.
        val ss = SpannableString(getString(R.string.condition_string))


        val terms = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tnc_url)))
                startActivity(browserIntent)
            }


        }
        val privacy = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)))
                startActivity(browserIntent)
            }
        }

        // Each phrase gets three spans over the same range: click, underline and white colour. For
        // example, if "Terms and Conditions" starts at index 10, the range is 10 to 30 because the
        // phrase has 20 characters.
        ss.setSpan(terms, str.indexOf("Terms and Conditions"), (str.indexOf("Terms and Conditions")) + "Terms and Conditions".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(UnderlineSpan(), str.indexOf("Terms and Conditions"), (str.indexOf("Terms and Conditions")) + "Terms and Conditions".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(Color.WHITE), str.indexOf("Terms and Conditions"), (str.indexOf("Terms and Conditions")) + "Terms and Conditions".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(privacy, str.indexOf("Privacy Policy"), (str.indexOf("Privacy Policy")) + "Privacy Policy".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(UnderlineSpan(), str.indexOf("Privacy Policy"), (str.indexOf("Privacy Policy")) + "Privacy Policy".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(Color.WHITE), str.indexOf("Privacy Policy"), (str.indexOf("Privacy Policy")) + "Privacy Policy".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tv_login_condition.text = ss
        tv_login_condition.setTextColor(Color.WHITE)
        // Taps on the ClickableSpan ranges only reach their onClick methods when
        // LinkMovementMethod is set.
        tv_login_condition.movementMethod = LinkMovementMethod.getInstance()
//        endregion
    }

    override fun onResume() {
        super.onResume()
        // The version check runs on every resume, so it repeats after the user returns from the
        // store.
        presenter.checkVersion()
    }

    override fun onPause() {
        super.onPause()

        // Any exception from dismiss is printed and swallowed so that onPause still completes.
        try {
            updateDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setTestUser() {
        et_login_username.setText("testuser")
        et_login_password.setText("test_password")
    }

    private var isVersionChecked = false
    private var isPasswordVisible = false

    /**
     * The flag, the transformation method and the icon change together. The flag starts false, so
     * the first tap applies PasswordTransformationMethod and the ic_eye_off icon.
     */
    private fun togglePassword() {

        if (isPasswordVisible) {
            et_login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            iv_toggle_login_password.setImageResource(R.drawable.ic_eye)
            isPasswordVisible = false

        } else {
            et_login_password.transformationMethod = PasswordTransformationMethod.getInstance()
            iv_toggle_login_password.setImageResource(R.drawable.ic_eye_off)
            isPasswordVisible = true
        }

    }

    override fun openHomeScreenWithAllClear() {
        val intent = Intent(this, HomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on the home
        // screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(AppHelper.MENU_POSTION_KEY, 0)
        intent.putExtra(AppHelper.DISABLE_POP_UP_KEY, false)
        intent.putExtra(AppHelper.DISABLE_SERVICE_KEY, false)
        // The URI that launched this activity is passed on to HomeActivity.
        intent.data = getIntent().data
        startActivity(intent)
    }

    override fun requestForFireBaseAuthentication(sessionModel: SessionModel) {

        val auth = FirebaseAuth.getInstance()

        val username = sessionModel.databaseName + "_" + sessionModel.email
        val password = sessionModel.password


        // The completion listener is tied to this activity, so Firebase removes it when the
        // activity stops.
        auth.signInWithEmailAndPassword(username, password)
                .addOnCompleteListener(this, OnCompleteListener<AuthResult> { task ->
                    dismissLoadingDialog()

                    Logger.d("username :  " + username)
                    // The session is stored and the home screen opened only on success. A failure
                    // shows a toast here, and the failure listener below can also show an error
                    // message.
                    if (task.isSuccessful) {

                        Logger.d("Firebase login successfully")
                        setUserSession(sessionModel)
                        openHomeScreenWithAllClear()


                    } else {
                        Logger.e("Firebase login failed for " + task.exception?.message)
                        showToast(resources.getString(R.string.login_failed))
                    }
                })
                .addOnFailureListener { showErrorMessage(getResourceText(R.string.login_failed)) }
    }


    /**
     * The dialog cannot be cancelled; the email the user types comes back through
     * onPositiveButtonClicked.
     */
    override fun showForgetPasswordDialog() {

        Old_ConfirmDialog.Builder()
                .setTitle(resources.getString(R.string.recovery))
                .setMessage(resources.getString(R.string.email_address_to_reset_password))
                .setPositiveButtonText(resources.getString(R.string.send))
                .setNegativeButtonText(resources.getString(R.string.cancel))
                .setInputHint(resources.getString(R.string.enter_your_email))
                .setEnableUserInput(true)
                .setCancelAble(false)
                .setUserInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setListener(this@LoginActivity)
                .build()
                .show(supportFragmentManager, "confirm_dialog")
    }

    override fun onPositiveButtonClicked(userInput: String) {
        presenter.requestForForgetPassword(userInput)
    }

    override fun getUserName(): String {
        return et_login_username.text.toString().trim()
    }

    /**
     * The password is trimmed like the username, so leading and trailing spaces are never sent.
     */
    override fun getPassword(): String {
        return et_login_password.text.toString().trim()
    }

    override fun showCompanyList(companyNameList: List<String>, companyList: List<CompanyModel>) {

        sp_select_company.setAdapter(CustomSpinnerAdapter(this, companyNameList))



        if (intent.data != null) {
            // The host is removed from the URI string so that only the rest of it is searched for
            // each dbName. The loop stops at the first match; for example, a path containing "db2"
            // selects the first company whose dbName is found in it.
            val hostUrl = URL(intent.data!!.toString()).host

            // Preselect the company whose database name appears in the deep link path
            for (index in companyList.indices) {
                if (intent.data.toString().replace(hostUrl, "").contains(companyList[index].dbName)) {
                    sp_select_company.setSelection(index)
                    break
                }

            }
        }
    }

    /**
     * The raw spinner position is returned; before the list loads, that position points at the
     * placeholder entry.
     */
    override fun getSelectedCompany(): Int {
        return sp_select_company.selectedItemPosition
    }

    override fun showUpdateDialog(isMajor: Boolean) {
        // The dialog is stored in the field before it is shown so that onPause can dismiss it; it
        // cannot be cancelled, and its positive button opens the store URL.
        updateDialog = UpdateDialog.Builder()
                .setCancelAble(false)
                .setMessage(getString(R.string.update_message))
                .setTitle(getString(R.string.update))
                .setListener(object : UpdateDialog.UpdateDialogCallback {
                    override fun onPositiveButtonClicked(userInput: String) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(getString(R.string.play_store_url))
                        startActivity(intent)
                    }
                })
                .setPositiveButtonText(getString(R.string.update_now))
                .isConfirmationDialog(true)
                .build()

        updateDialog?.show(supportFragmentManager, "update")
    }
}
