/*
 * Hosts the login screens: a chooser, email sign-in, email sign-up, an OAuth web page and an email
 * prompt for OAuth users, each a nested fragment shown in one container. The activity creates an
 * AuthController and exposes it through two callback interfaces. Each fragment takes it in
 * onAttach as a weak reference, calls it from click handlers and subscribes the bound observables
 * it returns, toggling progress and errors on its own views. When the account manager starts the
 * activity, it keeps the authenticator response and answers it in finish, either with the stored
 * result bundle or with a cancellation.
 */
package com.symezo.android.ui.activities;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.adapters.ContactsEmailsAutoCompleteAdapter;
import com.symezo.android.ui.controllers.AuthController;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.models.OAuthUser;
import com.symezo.android.ui.views.AuthAutoCompleteTextView;
import com.symezo.android.ui.views.AuthEditText;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.ValidationUtils;
import com.symezo.android.utils.Views;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Activity, which makes authorization or registration
 */
@SuppressWarnings("UnusedDeclaration")
public class AuthActivity extends BaseActivity {

    /**
     * Set only when the launching intent carries an account-manager response. finish sends it
     * exactly one reply and then drops it.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    /**
     * Result that finish hands back to the account manager. It stays null until
     * setAccountAuthenticatorResult is called, and while it is null finish reports a cancellation.
     */
    private Bundle mResultBundle = null;
    /**
     * One controller serves as both AuthTypeCallbacks and OAuthCallbacks and also receives every
     * activity result.
     */
    private AuthController mController;

    /**
     * Reads the authenticator response, creates the controller that the fragments later fetch,
     * sets a plain container layout with the primary colour as background, and adds the chooser
     * fragment only on a fresh start.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {

        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            // Tells the account manager that the request is still being handled while the user
            // works through the screens.
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        mController = new AuthController(this);

        setContentView(R.layout.activity_container);
        View v = ButterKnife.findById(this, R.id.container);
        v.setBackgroundColor(AppManager.getColor(R.color.primary));

        // After re-creation the fragment manager restores the earlier fragments itself, so adding
        // the chooser again would put a second copy in the container.
        if (savedInstanceState == null) {
            addFragment(SelectAuthTypeFragment.newInstance(), R.id.container, false);
        }
    }

    /**
     * Shows the unauthorized dialog when the launch extras contain the invalid-token key, and
     * ignores the dialog's result. The extras are left in place, so the same check runs again on
     * each later resume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("com.symezo.android.INVALID_TOKEN")) {
                ConfirmDialog.confirm(this, getString(R.string.err_unauthorized_title), getString(R.string.err_unauthorized)).subscribe(MyObservers.empty());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the controller together with a fresh AuthResultObserver, which
        // ignores what it receives.
        mController.onActivityResult(requestCode, resultCode, data, new AuthResultObserver());
    }

    /**
     * Returning false turns off the base activity's account check for this screen, and
     * isNeedToStartSync below does the same for sync.
     */
    @Override
    protected boolean isNeedToCheckAccount() {
        return false;
    }

    @Override
    protected boolean isNeedToStartSync() {
        return false;
    }

    /**
     * Stores the bundle that finish passes to the authenticator response, and a later call
     * replaces an earlier one.
     */
    @SuppressWarnings("deprecation")
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    /**
     * Both branches run before super.finish, so the account manager gets an answer even when the
     * user leaves without logging in.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Nulling the response after replying means that a repeated finish call sends no
            // second reply.
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    /**
     * Both getters return the same controller, each typed as the interface a given fragment needs.
     */
    public AuthTypeCallbacks getRegCallbacks() {
        return mController;
    }

    public OAuthCallbacks getAuthCallbacks() {
        return mController;
    }

    /**
     * Static so the nested static fragment classes can call them. They only delegate to
     * ValidationUtils.
     */
    private static boolean isValidPassword(CharSequence password) {
        return ValidationUtils.isValidPassword(password);
    }

    private static boolean isValidEmail(CharSequence email) {
        return ValidationUtils.isValidEmail(email);
    }

    /**
     * Used by every fragment to mark a field, both for validation messages and for failed
     * requests.
     */
    protected static void setError(TextView tv, String error) {
        tv.setError(error);
    }

    /**
     * Callbacks for sign in, sign up and OAuth actions
     */
    public interface AuthTypeCallbacks {

        void onSignUp();

        void onSignIn();

        void onResetPassword(String login);

        /**
         * typeIndex picks the provider: the chooser passes 1 for the Twitter button and 0 for the
         * Facebook button.
         */
        void oAuthFlow(int typeIndex);

        void oAuth2Google();

        /**
         * The fragments bind these observables, show progress until they end and re-enable the
         * form on error.
         */
        Observable<Intent> signUp(String login, String password);

        Observable<Intent> signIn(String login, String password);

    }

    /**
     * Oauth callback for result
     */
    public interface OAuthCallbacks {

        /**
         * The web fragment treats any URL containing this string as the end of the provider flow
         * and reads the token from the query parameter named by getQueryParam.
         */
        String getCallbackUrl();

        String getQueryParam();

        /**
         * Emits the provider URL that WebViewFragment loads right after it attaches.
         */
        Observable<String> getAuthUrl();

        Observable<Intent> verify(String token);

        /**
         * Called by EmailFragment with the stored OAuth user and the trimmed address entered.
         */
        Observable<Intent> setEmail(OAuthUser user, String email);

    }

    /**
     * Sign in with email and password
     */
    public static class SignInFragment extends BaseFragment {

        /**
         * Public fields are filled by the view injector in onCreateView and nulled again by its
         * reset.
         */
        public AuthAutoCompleteTextView emailView;
        public AuthEditText passwordView;
        public TextView signView;
        public View resetPassword;
        public View progressView;
        public ImageView emailIconView;
        public ImageView passwordIconView;
        public TextView emailErrorView;
        public TextView passwordErrorView;

        /**
         * Starts as an empty reference, so clicks before onAttach find no callbacks and do
         * nothing. Because the reference is weak, the fragment does not keep the controller alive.
         */
        private WeakReference<AuthTypeCallbacks> mCallbacks = new WeakReference<>(null);
        /**
         * Subscriber for sign-in results, whose callbacks all do nothing.
         */
        private Observer mObserver = new AuthResultObserver();

        public SignInFragment() {
        }

        public static SignInFragment newInstance() {
            return new SignInFragment();
        }

        /**
         * Inflates with the activity's inflater rather than the one passed in, then injects the
         * views and gives the email field a contacts-based suggestion adapter. Both buttons share
         * one listener that switches on the view id.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sign_in, container, false);
            ButterKnife.inject(this, rootView);

            // configure email adapter
            emailView.setAdapter(new ContactsEmailsAutoCompleteAdapter(getActivity()));

            View.OnClickListener listener = makeOnClickListener();
            signView.setOnClickListener(listener);
            resetPassword.setOnClickListener(listener);

            return rootView;
        }

        /**
         * Shows the up arrow, links the error labels, opens the keyboard once the email field has
         * been processed and raises the toolbar.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }

            // bind error views
            emailView.setErrorView(emailErrorView);

            // Posted to the email view's queue, so the keyboard toggle runs after view creation
            // finishes rather than during it.
            emailView.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.toggle(emailView.getContext());
                }
            });

            passwordView.setTypeface(Typeface.DEFAULT);
            passwordView.setErrorView(passwordErrorView);

            // toolbar elevation
            ViewCompat.setElevation(toolbarView, getResources().getDimension(R.dimen.toolbar_elevation));
        }

        /**
         * Hides the keyboard while emailView is still bound, before the base class tears the view
         * down.
         */
        @Override
        public void onDestroyView() {
            KeyboardUtil.hide(emailView);
            super.onDestroyView();
        }

        public View.OnClickListener makeOnClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing if the fragment was never attached to an AuthActivity or
                    // if the controller has been collected.
                    AuthTypeCallbacks callbacks = mCallbacks.get();
                    if (callbacks != null) {
                        switch (v.getId()) {
                            case R.id.sign:// sign in click
                                // Sign-in proceeds only when both fields pass validation.
                                // Otherwise validateEmailAndPassword has already marked the
                                // failing fields.
                                if (validateEmailAndPassword()) {
                                    String email = emailView.getText().toString().trim();
                                    // Both values are trimmed, so leading or trailing spaces in
                                    // the password are dropped before sending.
                                    String password = passwordView.getText().toString().trim();
                                    showProgress("");
                                    // On error the form is unlocked and the same message goes on
                                    // both fields, but only while the fragment is still added,
                                    // because getString and the views need a live fragment.
                                    bind(callbacks.signIn(email, password).doOnError(new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            if (isAdded()) {
                                                hideProgress();
                                                // invalid email or password
                                                AuthActivity.setError(emailView, getString(R.string.err_email_or_password));
                                                AuthActivity.setError(passwordView, getString(R.string.err_email_or_password));
                                            }
                                        }
                                    })).subscribe(mObserver);
                                }
                                break;
                            case R.id.reset_password:// reset password click
                                // The raw text is validated and passed on without trimming.
                                String email = emailView.getText().toString();
                                if (!isValidEmail(email)) {
                                    AuthActivity.setError(emailView, getString(R.string.err_invalid_email));
                                } else {
                                    callbacks.onResetPassword(email);
                                }
                                break;
                        }
                    }
                }
            };
        }

        /**
         * Locks every input and the reset link and blanks the button label while the progress view
         * is shown.
         */
        @Override
        public void showProgress(String message) {
            signView.setEnabled(false);
            resetPassword.setEnabled(false);
            emailView.setEnabled(false);
            passwordView.setEnabled(false);
            signView.setText("");
            Views.show(progressView);
        }

        /**
         * Undoes showProgress and puts the fixed sign_in string back on the button.
         */
        @Override
        public void hideProgress() {
            signView.setEnabled(true);
            resetPassword.setEnabled(true);
            emailView.setEnabled(true);
            passwordView.setEnabled(true);
            signView.setText(R.string.sign_in);
            Views.gone(progressView);
        }

        /**
         * Checks both trimmed fields and marks every failing one instead of stopping at the first,
         * so an empty form shows two errors at once.
         */
        private boolean validateEmailAndPassword() {
            String email = emailView.getText().toString().trim();
            String password = passwordView.getText().toString().trim();

            boolean valid = true;
            if (!AuthActivity.isValidEmail(email)) {
                valid = false;
                AuthActivity.setError(emailView, getString(R.string.err_invalid_email));
            }
            if (!AuthActivity.isValidPassword(password)) {
                AuthActivity.setError(passwordView, getString(R.string.err_invalid_password));
                valid = false;
            }
            return valid;
        }

        /**
         * Takes the callbacks only from an AuthActivity. Any other host leaves the empty
         * reference, and clicks are then ignored.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (activity instanceof AuthActivity) {
                mCallbacks = new WeakReference<>(((AuthActivity) activity).getRegCallbacks());
            }
        }

    }

    /**
     * Sign up with email and password
     */
    public static class SignUpFragment extends BaseFragment {

        public AuthAutoCompleteTextView emailView;
        public AuthEditText passwordView;
        public TextView signView;
        public View progressView;
        public ImageView emailIconView;
        public ImageView passwordIconView;

        public TextView emailErrorView;
        public TextView passwordErrorView;

        /**
         * Empty until onAttach, and weak so that it does not hold the controller.
         */
        private WeakReference<AuthTypeCallbacks> mCallbacks = new WeakReference<>(null);
        private Observer mObserver = new AuthResultObserver();
        /**
         * Button label read from the layout in onCreateView. hideProgress restores it after
         * showProgress blanks it.
         */
        private CharSequence mSignLabel;

        public static SignUpFragment newInstance() {
            return new SignUpFragment();
        }

        public SignUpFragment() {
        }

        /**
         * Same setup as sign-in, except that only the sign button gets the listener and its
         * starting text is saved.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sign_up, container, false);
            ButterKnife.inject(this, rootView);

            // configure email adapter
            emailView.setAdapter(new ContactsEmailsAutoCompleteAdapter(getActivity()));

            View.OnClickListener listener = makeOnCLickListener();
            signView.setOnClickListener(listener);
            mSignLabel = signView.getText();

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }

            // Posted so that the keyboard toggle runs after the current view creation finishes.
            emailView.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.toggle(emailView.getContext());
                }
            });

            // bind error view
            emailView.setErrorView(emailErrorView);
            passwordView.setErrorView(passwordErrorView);

            passwordView.setTypeface(Typeface.DEFAULT);

            // toolbar elevation
            ViewCompat.setElevation(toolbarView, getResources().getDimension(R.dimen.toolbar_elevation));
        }

        /**
         * Hides the keyboard while emailView is still bound.
         */
        @Override
        public void onDestroyView() {
            KeyboardUtil.hide(emailView);
            super.onDestroyView();
        }

        /**
         * Only the sign id is handled here. Sign-up hides the keyboard before it shows progress.
         */
        public View.OnClickListener makeOnCLickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthTypeCallbacks callbacks = mCallbacks.get();
                    if (callbacks != null) {
                        switch (v.getId()) {
                            case R.id.sign:// sign up click
                                if (validateEmailAndPassword()) {
                                    KeyboardUtil.hide(getActivity());
                                    String email = emailView.getText().toString().trim();
                                    String password = passwordView.getText().toString().trim();
                                    showProgress("");

                                    // On failure the throwable's own message is shown on the email
                                    // field, so the text depends on what the controller's
                                    // observable reports.
                                    bind(callbacks.signUp(email, password).doOnError(new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            if (isAdded()) {
                                                hideProgress();
                                                AuthActivity.setError(emailView, throwable.getMessage());
                                            }
                                        }
                                    })).subscribe(mObserver);
                                }

                                break;
                        }
                    }
                }
            };
        }

        /**
         * Locks the inputs and blanks the button while the progress view is visible.
         */
        @Override
        public void showProgress(String message) {
            signView.setEnabled(false);
            emailView.setEnabled(false);
            passwordView.setEnabled(false);
            signView.setText("");
            Views.show(progressView);
        }

        /**
         * Restores the saved label instead of a fixed string, so the button keeps whatever text
         * the layout gave it.
         */
        @Override
        public void hideProgress() {
            signView.setEnabled(true);
            emailView.setEnabled(true);
            passwordView.setEnabled(true);
            signView.setText(mSignLabel);
            Views.gone(progressView);
        }

        /**
         * Same rules as sign-in: both fields are checked on trimmed text and every failure is
         * marked.
         */
        private boolean validateEmailAndPassword() {
            String email = emailView.getText().toString().trim();
            String password = passwordView.getText().toString().trim();

            boolean valid = true;
            if (!AuthActivity.isValidEmail(email)) {
                valid = false;
                AuthActivity.setError(emailView, getString(R.string.err_invalid_email));
            }
            if (!AuthActivity.isValidPassword(password)) {
                AuthActivity.setError(passwordView, getString(R.string.err_invalid_password));
                valid = false;
            }
            return valid;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Only an AuthActivity host supplies callbacks, and otherwise clicks are ignored.
            if (activity instanceof AuthActivity) {
                mCallbacks = new WeakReference<>(((AuthActivity) activity).getRegCallbacks());
            }
        }
    }

    /**
     * Choice between sign in, sign up and OAuth providers
     */
    public static class SelectAuthTypeFragment extends BaseFragment {

        public View twitterView;
        public View facebookView;
        public View googlePlusView;
        public View signInSelectView;
        public View signUpSelectView;

        /**
         * Stays empty until onAttach finds an AuthActivity, so clicks before that do nothing.
         */
        private WeakReference<AuthTypeCallbacks> mCallbacks = new WeakReference<>(null);

        public SelectAuthTypeFragment() {
        }

        public static SelectAuthTypeFragment newInstance() {
            return new SelectAuthTypeFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_auth_type, container, false);
            ButterKnife.inject(this, rootView);

            // One listener serves all five buttons and tells them apart by view id.
            View.OnClickListener listener = makeOnCLickListener();

            twitterView.setOnClickListener(listener);
            facebookView.setOnClickListener(listener);
            googlePlusView.setOnClickListener(listener);
            signInSelectView.setOnClickListener(listener);
            signUpSelectView.setOnClickListener(listener);

            return rootView;
        }

        /**
         * Hides the keyboard each time the chooser comes back to the front, for example after
         * backing out of a form that opened it.
         */
        @Override
        public void onResume() {
            super.onResume();
            KeyboardUtil.hide(signInSelectView);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (activity instanceof AuthActivity) {
                mCallbacks = new WeakReference<>(((AuthActivity) activity).getRegCallbacks());
            }
        }

        public View.OnClickListener makeOnCLickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthTypeCallbacks callbacks = mCallbacks.get();
                    if (callbacks != null) {
                        // Two providers use the generic OAuth flow with an index, Google has its
                        // own call, and the two text choices ask the controller for the sign-in or
                        // sign-up screen.
                        switch (v.getId()) {
                            case R.id.auth_twitter:
                                callbacks.oAuthFlow(1);
                                break;
                            case R.id.auth_facebook:
                                callbacks.oAuthFlow(0);
                                break;
                            case R.id.auth_google_plus:
                                callbacks.oAuth2Google();
                                break;
                            case R.id.sign_in_select:
                                callbacks.onSignIn();
                                break;
                            case R.id.sign_up_select:
                                callbacks.onSignUp();
                                break;
                        }
                    }
                }
            };
        }
    }

    /**
     * user asked to enter email
     */
    public static class EmailFragment extends BaseFragment {

        public ImageView emailIconView;
        public AuthAutoCompleteTextView emailView;
        public TextView emailErrorView;
        public View okView;

        /**
         * Set only in onAttach when the host is an AuthActivity, and cleared after setEmail
         * completes.
         */
        private WeakReference<OAuthCallbacks> mCallbacks;
        /**
         * The OAuth user is passed in as JSON in the arguments and rebuilt in onCreate.
         */
        private OAuthUser mUser;

        public EmailFragment() {
        }

        /**
         * Stores the user as JSON under a fixed key in the arguments, which the fragment manager
         * keeps when it re-creates the fragment.
         */
        public static EmailFragment newInstance(OAuthUser user) {
            EmailFragment fragment = new EmailFragment();
            fragment.getArguments().putString("EmailFragment.USER_EXTRA", user.toJson());
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads back the JSON written by newInstance, including when the fragment is
            // re-created.
            mUser = OAuthUser.fromJson(getArguments().getString("EmailFragment.USER_EXTRA"));
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (activity instanceof AuthActivity) {
                mCallbacks = new WeakReference<>(((AuthActivity) activity).getAuthCallbacks());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_enter_email, container, false);
            ButterKnife.inject(this, rootView);

            emailView.setErrorView(emailErrorView);
            // Enables ok only while the current text is a valid email, checked after each edit.
            // This check uses the untrimmed text, while the click handler trims it.
            emailView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    okView.setEnabled(AuthActivity.isValidEmail(s));
                }
            });
            // Done, Go and Next on the keyboard act like a tap on ok. performClick calls the
            // listener directly, and the listener checks the address again before sending.
            emailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_GO ||
                            actionId == EditorInfo.IME_ACTION_NEXT) {
                        okView.performClick();
                        return true;
                    }
                    return false;
                }
            });

            emailView.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.toggle(emailView.getContext());
                }
            });

            okView.setOnClickListener(makeClickListener());
            // Starts disabled until the text watcher sees a valid address.
            okView.setEnabled(false);

            // toolbar elevation
            ViewCompat.setElevation(toolbarView, getResources().getDimension(R.dimen.toolbar_elevation));
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }

        @Override
        public void onDestroyView() {
            KeyboardUtil.hide(emailView);
            super.onDestroyView();
        }

        /**
         * Sends the trimmed email together with the stored user. ok is disabled to block repeat
         * taps until the observer re-enables it, and bindWithProgress receives the sign_in string
         * as its progress message.
         */
        private View.OnClickListener makeClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OAuthCallbacks callbacks = mCallbacks.get();
                    if (callbacks != null) {
                        switch (v.getId()) {
                            case R.id.ok:
                                String email = emailView.getText().toString().trim();
                                if (AuthActivity.isValidEmail(email)) {
                                    okView.setEnabled(false);
                                    bindWithProgress(callbacks.setEmail(mUser, email), getString(R.string.sign_in)).
                                            subscribe(makeSetEmailObserver());
                                }
                                break;
                        }
                    }
                }
            };
        }

        /**
         * On completion ok is re-enabled and the callbacks reference is cleared, so later taps
         * find no controller and do nothing. On error the field is emptied and ok re-enabled.
         * onNext ignores the intent.
         */
        private Observer<Intent> makeSetEmailObserver() {
            return new Observer<Intent>() {
                @Override
                public void onCompleted() {
                    okView.setEnabled(true);
                    mCallbacks.clear();
                }

                @Override
                public void onError(Throwable e) {
                    okView.setEnabled(true);
                    emailView.setText("");
                }

                @Override
                public void onNext(Intent intent) {
                }
            };
        }

    }

    /**
     * user asked to load webPage
     */
    public static class WebViewFragment extends BaseFragment {

        public WebView webView;
        public ProgressBar progressView;

        /**
         * Set in onAttach when the host is an AuthActivity.
         */
        private WeakReference<OAuthCallbacks> mCallbacks;
        /**
         * Subscriber for the verify result, whose callbacks all do nothing.
         */
        private Observer mObserver = new AuthResultObserver();
        /**
         * Kept in a field so the same listener instance can be removed in onDestroyView.
         */
        private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = makeOnGlobalLayoutListener();

        public static WebViewFragment newInstance() {
            return new WebViewFragment();
        }

        /**
         * Clears every WebView cookie first, with the call that matches the API level, so the
         * provider page starts without a stored session. It then asks the controller for the auth
         * URL and loads it into webView when the URL arrives.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookie();
            } else {
                CookieManager.getInstance().removeAllCookies(null);
            }

            if (activity instanceof AuthActivity) {
                mCallbacks = new WeakReference<>(((AuthActivity) activity).getAuthCallbacks());
                OAuthCallbacks callbacks = mCallbacks.get();
                if (callbacks != null) {
                    bind(callbacks.getAuthUrl()).doOnNext(new Action1<String>() {
                        @Override
                        public void call(String url) {
                            webView.loadUrl(url);
                        }
                    }).subscribe(MyObservers.empty());
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Injects the views, installs the client that intercepts navigation, turns on
            // JavaScript when settings are available and overlays the scroll bars on the content.
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web_auth, container, false);
            ButterKnife.inject(this, rootView);

            webView.setWebViewClient(makeWebViewClient());
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
            }
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }
            // scroll the web view when the soft keyboard opens
            final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            // Registered on the activity's content view rather than the fragment's own view, so it
            // stays attached until onDestroyView removes it.
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        /**
         * Removes the layout listener with removeOnGlobalLayoutListener from Jelly Bean on, and
         * with the older removeGlobalOnLayoutListener before that.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onDestroyView() {
            final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            } else {
                activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
            }

            super.onDestroyView();
        }

        private WebViewClient makeWebViewClient() {
            return new WebViewClient() {
                // Returns true in every case, so the WebView never navigates on its own. A
                // callback URL becomes a verify call, and any other URL is loaded into the same
                // view with the spinner shown. If the callbacks are gone, the navigation is
                // dropped.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    OAuthCallbacks callbacks = mCallbacks.get();
                    if (callbacks != null) {
                        if (url.contains(callbacks.getCallbackUrl())) {// verify auth token
                            // Hides the page and shows the spinner while the token is being
                            // verified.
                            Views.gone(webView);
                            Views.show(progressView);
                            Uri uri = Uri.parse(url);
                            // For a URL ending in ?p=abc, where p is the name returned by
                            // getQueryParam, token is abc. If the parameter is absent, token is
                            // null.
                            String token = uri.getQueryParameter(callbacks.getQueryParam());
                            bind(callbacks.verify(token)).subscribe(mObserver);
                        } else {// keep navigation inside the web view
                            Views.show(progressView);
                            view.loadUrl(url);
                        }
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Logs each finished URL. The spinner is hidden only while the fragment is
                    // added and the view is still bound.
                    Timber.i("%s",url);
                    if (isAdded() && progressView != null) {
                        Views.gone(progressView);
                    }
                }
            };
        }

        private ViewTreeObserver.OnGlobalLayoutListener makeOnGlobalLayoutListener() {
            return new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Returns early when the fragment is detached or the activity has no window or
                    // decor view.
                    if (getActivity() == null || getActivity().getWindow() == null ||
                            getActivity().getWindow().getDecorView() == null) {
                        return;
                    }
                    final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                    // Compares the root view's height with the content view's height. For example,
                    // 1920 minus 1100 gives 820 pixels, which is above 100, so webView is scrolled
                    // to y=100. Equal heights give 0, and nothing happens.
                    final int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                    if (heightDiff > 100) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.scrollTo(0, 100);
                            }
                        });
                    }
                }
            };
        }
    }

    /**
     * Observer of intents whose three callbacks do nothing, so subscribing it starts a request and
     * ignores its intent, its completion and its error.
     */
    private static class AuthResultObserver implements Observer<Intent> {

        public AuthResultObserver() {
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Intent intent) {

        }
    }

}
