/*
 * Handles every way into an account on the sign-in screen, and each path ends in the private
 * signIn. E-mail sign-up and sign-in go to signIn directly, and Google sign-in reaches it through
 * onActivityResult after a token is fetched. Facebook and Twitter use the one stateful part,
 * mOAuthFlow. oAuthFlow sets it, getAuthUrl builds the provider page from it, and verify exchanges
 * the callback's verifier and then calls setEmail, directly or after EmailFragment asks for an
 * address. signIn checks the server's user, stores the account and finishes the activity. Failures
 * reach the user as a toast built by makeErrorText.
 */
package com.symezo.android.ui.controllers;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.exceptions.ApiException;
import com.symezo.android.api.models.BaseModel;
import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.api.models.UserModel;
import com.symezo.android.commons.Constants;
import com.symezo.android.managers.AnalyticsManager;
import com.symezo.android.managers.ErrorManager;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.dialogs.ResetPasswordDialog;
import com.symezo.android.ui.models.OAuth2Flow;
import com.symezo.android.ui.models.OAuthUser;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.utils.Strings;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.FacebookApi;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Drives AuthActivity: switches its fragments, signs up and in with e-mail and password, runs the
 * OAuth flows (Facebook and Twitter in the web view, Google through Google sign-in) and resets the
 * password. A successful sign-in stores the account and finishes the activity with the account
 * intent, which answers the AccountManager request.
 */
public class AuthController extends BaseController
        implements AuthActivity.AuthTypeCallbacks, AuthActivity.OAuthCallbacks {

    public static final String TAG = AuthController.class.getSimpleName();

    /**
     * Matched in onActivityResult to pick out the Google sign-in result from any other activity
     * result.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 1201;

    /**
     * Set by oAuthFlow before the web view fragment asks for the authorization URL.
     */
    private OAuth2Flow mOAuthFlow;

    public AuthController(AuthActivity activity) {
        super(activity);
    }

    /**
     * The auth screen reacts to no broadcasts, so the received intent is ignored.
     */
    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // do nothing
    }

    @Override
    public void resetController() {
        // After a reset, getAuthUrl and verify return an empty observable and the callback URL
        // falls back to makeCallbackUrl, until oAuthFlow runs again.
        mOAuthFlow = null;
    }

    //region AuthTypeCallbacks

    @Override
    public void onSignUp() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            activity.replaceFragment(AuthActivity.SignUpFragment.newInstance(), R.id.container, true);
        }
    }

    @Override
    public void onSignIn() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            activity.replaceFragment(AuthActivity.SignInFragment.newInstance(), R.id.container, true);
        }
    }

    /**
     * Asks the server to mail a reset link. Success shows the reset dialog, failure the server's
     * message.
     */
    @Override
    public void onResetPassword(String login) {
        final BaseActivity activity = getActivity();
        // With no activity there is nowhere to show progress or the dialog, so no request is sent
        // at all.
        if (activity == null) {
            return;
        }
        activity.bindWithProgress(AppManager.getInstance().getApi().resetUserPassword(login.trim())
                .observeOn(AndroidSchedulers.mainThread()), getString(R.string.progress_loading))
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        new ResetPasswordDialog().show(activity.getSupportFragmentManager(), ResetPasswordDialog.TAG);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "Reset password failed");
                        // Progress is hidden explicitly on error before the toast; makeErrorText
                        // prefers the server's error text.
                        activity.hideProgress();
                        toast(makeErrorText(e));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    /**
     * 0 is Facebook and 1 is Twitter. The web view fragment then loads the provider's page.
     */
    @Override
    public void oAuthFlow(int typeIndex) {
        BaseActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Only index 1 selects Twitter; 0, and any other value such as 2 or -1, selects Facebook.
        // The flow must be set before the web view fragment starts asking for its URL.
        mOAuthFlow = makeOAuthFlow(typeIndex == 1 ? Constants.Provider.TWITTER : Constants.Provider.FACEBOOK);
        activity.replaceFragment(AuthActivity.WebViewFragment.newInstance(), R.id.container, true);
    }

    @Override
    public void oAuth2Google() {
        BaseActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Requesting the e-mail makes account.getEmail() available in onActivityResult, where it
        // is sent with the token.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The result comes back with REQUEST_GOOGLE_SIGN_IN and is handled by onActivityResult
        // here once the activity passes it on.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(),
                REQUEST_GOOGLE_SIGN_IN);
    }

    @Override
    public Observable<Intent> signUp(String login, String password) {
        // The true flag makes the analytics record a sign-up instead of a login, for both success
        // and failure.
        return signIn(AppManager.getInstance().getApi().registerNewUser(login, password),
                AnalyticsManager.Values.Social.SYMEZO, true);
    }

    @Override
    public Observable<Intent> signIn(String login, String password) {
        return signIn(AppManager.getInstance().getApi().signUserIn(login, password),
                AnalyticsManager.Values.Social.SYMEZO, false);
    }

    //endregion

    //region OAuthCallbacks

    @Override
    public String getCallbackUrl() {
        // The web view matches redirects against this URL, so it must be the same one the provider
        // was given in makeOAuthFlow.
        return mOAuthFlow != null ? mOAuthFlow.getCallbackUrl() : makeCallbackUrl();
    }

    @Override
    public String getQueryParam() {
        // Null means no flow is active, so the web view has no parameter to read from the
        // callback.
        return mOAuthFlow != null ? mOAuthFlow.getQueryParam() : null;
    }

    /**
     * Twitter needs a request token first, which is a network call, so the URL is made on an io
     * thread and delivered on the main thread.
     */
    @Override
    public Observable<String> getAuthUrl() {
        // The flow is captured now, so a resetController or new oAuthFlow during the io work does
        // not change this subscription.
        final OAuth2Flow flow = mOAuthFlow;
        if (flow == null) {
            // Empty completes without a URL, so the web view gets nothing to load.
            return Observable.empty();
        }
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // Making the request token may be a blocking network call for Twitter, which
                    // is why this runs on Schedulers.io.
                    Token requestToken = flow.makeRequestToken();
                    subscriber.onNext(flow.getService().getAuthorizationUrl(requestToken));
                    subscriber.onCompleted();
                } catch (RuntimeException e) {
                    // Scribe signals its failures with runtime exceptions, so catching
                    // RuntimeException routes them to onError instead of crashing the io thread.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "OAuth url failed");
                        // The toast runs on the main thread because doOnError comes after
                        // observeOn; the error still reaches the subscriber.
                        toast(getString(R.string.something_went_wrong));
                    }
                });
    }

    /**
     * Trades the verifier for the provider's access token and reads the provider's user. Without
     * an e-mail from the provider, EmailFragment asks for one; otherwise the user is signed in.
     */
    @Override
    public Observable<Intent> verify(final String token) {
        final OAuth2Flow flow = mOAuthFlow;
        if (flow == null) {
            return Observable.empty();
        }
        return Observable.create(new Observable.OnSubscribe<OAuthUser>() {
            @Override
            public void call(Subscriber<? super OAuthUser> subscriber) {
                try {
                    OAuthService service = flow.getService();
                    // The callback's verifier (Twitter's oauth_verifier or Facebook's code) is
                    // traded for an access token, using the request token that the same flow
                    // object holds.
                    Token accessToken = service.getAccessToken(flow.getRequestToken(), new Verifier(token));

                    OAuthRequest request = new OAuthRequest(Verb.GET, flow.getOAuthUrl());
                    service.signRequest(accessToken, request);
                    // A blocking HTTP call, made safe by subscribeOn(Schedulers.io) below.
                    Response response = request.send();

                    OAuthUser user = OAuthUser.fromJson(response.getBody());
                    if (user == null) {
                        // An unreadable or empty body still yields a user with no e-mail, so the
                        // flow goes on to EmailFragment instead of failing.
                        user = new OAuthUser();
                    }
                    // The provider's token and secret are what the server later checks in
                    // setEmail; the secret only matters for OAuth 1.
                    user.setToken(accessToken.getToken());
                    user.setSecret(accessToken.getSecret());
                    user.setProvider(flow.getProvider());
                    subscriber.onNext(user);
                    subscriber.onCompleted();
                } catch (RuntimeException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<OAuthUser, Observable<Intent>>() {
                    @Override
                    public Observable<Intent> call(OAuthUser user) {
                        // Runs on the main thread because of the observeOn above, so replacing the
                        // fragment here is allowed.
                        if (TextUtils.isEmpty(user.getEmail())) {
                            BaseActivity activity = getActivity();
                            if (activity != null) {
                                activity.replaceFragment(AuthActivity.EmailFragment.newInstance(user),
                                        R.id.container, true);
                            }
                            // Returning empty means the caller sees completion without an intent;
                            // sign-in resumes when EmailFragment calls setEmail.
                            return Observable.empty();
                        }
                        return setEmail(user, user.getEmail());
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // This catches failures of the token exchange and of the signIn chain. It
                        // pops the back stack so the user leaves the web view and can try again.
                        toast(makeErrorText(throwable));
                        BaseActivity activity = getActivity();
                        if (activity != null) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                    }
                });
    }

    /**
     * OAuth 1 providers (Twitter) send token and secret, OAuth 2 providers only the token.
     */
    @Override
    public Observable<Intent> setEmail(OAuthUser user, String email) {
        // The provider must be set on the user, as verify does, or provider.version throws a
        // NullPointerException.
        Constants.Provider provider = user.getProvider();
        Observable<UserModel> observable;
        // Version 1 (Twitter, per the note above) sends the access token and secret. Any other
        // version sends only the token.
        if (provider.version == 1) {
            observable = AppManager.getInstance().getApi()
                    .oAuth1UserSignIn(email, user.getToken(), user.getSecret(), provider.value);
        } else {
            observable = AppManager.getInstance().getApi()
                    .oAuth2UserSignIn(email, user.getToken(), provider.value);
        }
        // The provider is turned into the analytics value, e.g. TWITTER becomes Social.TWITTER;
        // this path is always a login, never a sign-up.
        return signIn(observable, makeSocial(provider), false);
    }

    //endregion

    /**
     * Only the Google sign-in result is handled here. Its account gives the e-mail, and an access
     * token for it is taken on an io thread before signing in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Observer<Intent> observer) {
        // The base controller sees every result first; only the Google request code continues past
        // this point.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GOOGLE_SIGN_IN) {
            return;
        }
        final BaseActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // Checked before getResult, which would throw for an unsuccessful task.
        if (!task.isSuccessful()) {
            // Cancelled or failed: the chooser stays on screen.
            Timber.w(task.getException(), "Google sign-in failed");
            return;
        }
        final GoogleSignInAccount account = task.getResult();
        Observable<Intent> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // GoogleAuthUtil.getToken blocks and throws checked exceptions, hence the io
                    // scheduler and catching Exception rather than RuntimeException.
                    subscriber.onNext(GoogleAuthUtil.getToken(getContext(), account.getAccount(), "oauth2:email"));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Intent>>() {
                    @Override
                    public Observable<Intent> call(String token) {
                        // The e-mail comes from the Google account, since the sign-in options
                        // requested it.
                        return signIn(AppManager.getInstance().getApi()
                                        .oAuth2UserSignIn(account.getEmail(), token, Constants.Provider.GOOGLE.value),
                                AnalyticsManager.Values.Social.GOOGLE, false);
                    }
                });
        // The caller's observer gets the account intent or the error. This doOnError hides
        // progress and shows the text, adding to signIn's own logging and analytics.
        activity.bindWithProgress(observable, getString(R.string.sign_in))
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        activity.hideProgress();
                        toast(makeErrorText(throwable));
                    }
                })
                .subscribe(observer);
    }

    /**
     * Turns the server's user into the stored account and finishes the activity with it. A body
     * that carries an error object counts as a failure.
     */
    private Observable<Intent> signIn(Observable<UserModel> request,
                                      final AnalyticsManager.Values.Social social,
                                      final boolean signUp) {
        // The order matters. The server's answer is validated first, then every error becomes an
        // AuthException with user-facing text. The account is stored before the switch to the main
        // thread, and only then is the activity finished.
        return request
                .flatMap(new Func1<UserModel, Observable<UserModel>>() {
                    @Override
                    public Observable<UserModel> call(UserModel userModel) {
                        // A user counts only with a profile and a non-empty token. For example, a
                        // body with a token but no profile fails with the generic "something went
                        // wrong" text.
                        if (userModel == null || userModel.hasError() || userModel.profile == null
                                || TextUtils.isEmpty(userModel.userToken)) {
                            String message = userModel != null && userModel.hasError()
                                    ? ErrorManager.makeErrorText(userModel.error)
                                    : getString(R.string.something_went_wrong);
                            return Observable.error(new AuthException(message));
                        }
                        return Observable.just(userModel);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<UserModel>>() {
                    @Override
                    public Observable<UserModel> call(Throwable throwable) {
                        // AuthExceptions pass through unchanged so their message is not rewritten;
                        // others, such as a RetrofitError, get text from makeErrorText.
                        return Observable.error(throwable instanceof AuthException
                                ? throwable : new AuthException(makeErrorText(throwable)));
                    }
                })
                .map(new Func1<UserModel, Intent>() {
                    @Override
                    public Intent call(UserModel userModel) {
                        Intent intent = makeAccountIntent(userModel);
                        // The account is created on whatever thread the request emits on, before
                        // observeOn moves the rest to the main thread.
                        AppManager.getInstance().getAccount().makeAccount(intent);
                        return intent;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        ProfileViewModel profile = new ProfileViewModel();
                        // The profile is read back from the same extras just stored, so analytics
                        // sees what was saved.
                        profile.read(intent);
                        trackAuth(signUp, false, profile, social);

                        AuthActivity activity = (AuthActivity) getActivity();
                        if (activity != null) {
                            // Hands the extras to the AccountManager caller that launched the
                            // activity, then returns the same intent as RESULT_OK before
                            // finishing.
                            activity.setAccountAuthenticatorResult(intent.getExtras());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Authorization failed");
                        // A failure is tracked with no profile, under the same sign-up or login
                        // flag as success.
                        trackAuth(signUp, true, null, social);
                    }
                });
    }

    /**
     * Same extras as UpgradeManager.makeAccount, plus the profile fields ProfileViewModel reads.
     * Space comes in MB and is stored in bytes.
     */
    private static Intent makeAccountIntent(UserModel userModel) {
        ProfileModel profile = userModel.profile;
        // The profile's e-mail wins; the top-level e-mail is used only when the profile's is null
        // or empty.
        String email = !TextUtils.isEmpty(profile.email) ? profile.email : userModel.email;

        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.symezo");
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, userModel.userToken);
        intent.putExtra("com.symezo.android.USER_AUTH_TOKEN_EXTRA", userModel.userToken);
        intent.putExtra("com.symezo.android.USER_EMAIL_EXTRA", email);
        // First and last names joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
        intent.putExtra("com.symezo.android.USER_NAME_EXTRA",
                Strings.trim(profile.firstName) + " " + Strings.trim(profile.lastName));
        intent.putExtra("com.symezo.android.USER_FIRST_NAME_EXTRA", profile.firstName);
        intent.putExtra("com.symezo.android.USER_LAST_NAME_EXTRA", profile.lastName);
        intent.putExtra("com.symezo.android.USER_AVATAR_EXTRA", profile.avatar);
        intent.putExtra("com.symezo.android.USER_INBOX_USERNAME_EXTRA", profile.inboxUsername);
        intent.putExtra("com.symezo.android.USER_ACCOUNT_TYPE",
                String.valueOf(profile.premium != null ? profile.premium : 0));
        intent.putExtra("com.symezo.android.USER_EXPIRED_PREMIUM",
                String.valueOf(profile.premiumExpired == null ? 0 : profile.premiumExpired.getMillis()));
        intent.putExtra("com.symezo.android.USER_ID_EXTRA", String.valueOf(profile.id));
        intent.putExtra("com.symezo.android.USER_CREATED_AT",
                String.valueOf(profile.createdAt == null ? 0 : profile.createdAt.getMillis()));
        intent.putExtra("com.symezo.android.USER_TOTAL_SPACE",
                String.valueOf(profile.space != null ? profile.space.getTotal() : 0));
        intent.putExtra("com.symezo.android.USER_FREE_SPACE",
                String.valueOf(profile.space != null ? profile.space.getFree() : 0));
        return intent;
    }

    private static void trackAuth(boolean signUp, boolean failed, ProfileViewModel profile,
                                  AnalyticsManager.Values.Social social) {
        // Picks the sign-up or login analytics event; failed tells whether the attempt failed.
        if (signUp) {
            AppManager.getAnalytics().signup(failed, profile, social);
        } else {
            AppManager.getAnalytics().login(failed, profile, social);
        }
    }

    /**
     * The server's error object when the response has one, else the error's own message.
     */
    private static String makeErrorText(Throwable throwable) {
        // Only HTTP errors can carry a server error body. Network errors get the generic text, and
        // other kinds fall through to the exception's message.
        if (throwable instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) throwable;
            if (error.getKind() == RetrofitError.Kind.HTTP) {
                try {
                    // Reading the body can throw on malformed JSON; that is logged and the method
                    // falls back to the message below.
                    BaseModel model = (BaseModel) error.getBodyAs(BaseModel.class);
                    if (model != null && model.hasError()) {
                        String text = ErrorManager.makeErrorText(model.error);
                        if (!TextUtils.isEmpty(text)) {
                            return text;
                        }
                    }
                } catch (RuntimeException e) {
                    Timber.w(e, "Unreadable error body");
                }
            } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                return AppManager.getString(R.string.something_went_wrong);
            }
        }
        // E.g. an exception with an empty or null message yields the generic "something went
        // wrong" text.
        return !TextUtils.isEmpty(throwable.getMessage())
                ? throwable.getMessage()
                : AppManager.getString(R.string.something_went_wrong);
    }

    private static AnalyticsManager.Values.Social makeSocial(Constants.Provider provider) {
        switch (provider) {
            case FACEBOOK:
                return AnalyticsManager.Values.Social.FACEBOOK;
            case TWITTER:
                return AnalyticsManager.Values.Social.TWITTER;
            case GOOGLE:
                return AnalyticsManager.Values.Social.GOOGLE;
            default:
                // Providers other than the three listed are tracked as NIL.
                return AnalyticsManager.Values.Social.NIL;
        }
    }

    /**
     * The redirect stays inside the web view, which catches any URL containing it.
     */
    private String makeCallbackUrl() {
        // Built from the app_url resource, e.g. a base of X gives X + "/oauth/callback".
        return getString(R.string.app_url) + "/oauth/callback";
    }

    /**
     * The keys are the app's registrations with each provider. The second URL is where the
     * signed-in provider user is read; Twitter answers with screen_name, Facebook with username
     * and e-mail.
     */
    private OAuth2Flow makeOAuthFlow(Constants.Provider provider) {
        // The same URL goes to the Scribe service as its callback and to the flow, so the web view
        // can recognise the redirect.
        String callbackUrl = makeCallbackUrl();
        if (provider == Constants.Provider.TWITTER) {
            OAuthService service = new ServiceBuilder()
                    .provider(TwitterApi.class)
                    .apiKey(getString(R.string.twitter_consumer_key))
                    .apiSecret(getString(R.string.twitter_consumer_secret))
                    .callback(callbackUrl)
                    .build();
            // "oauth_verifier" is the callback query parameter the web view extracts for Twitter;
            // Facebook's equivalent is "code" below.
            return new OAuth2Flow(callbackUrl,
                    "https://api.twitter.com/1.1/account/verify_credentials.json?include_email=true",
                    "oauth_verifier", provider, service);
        } else {
            // Facebook asks for the email scope so its user lookup can return the address; without
            // it the user goes through EmailFragment.
            OAuthService service = new ServiceBuilder()
                    .provider(FacebookApi.class)
                    .apiKey(getString(R.string.facebook_app_id))
                    .apiSecret(getString(R.string.facebook_app_secret))
                    .scope("email")
                    .callback(callbackUrl)
                    .build();
            return new OAuth2Flow(callbackUrl,
                    "https://graph.facebook.com/me?fields=id,name,email",
                    "code", provider, service);
        }
    }

    /**
     * A sign-in failure whose message is meant for the user.
     */
    private static class AuthException extends ApiException {
        /**
         * The message is shown directly to the user in the toasts above.
         */
        AuthException(String detailMessage) {
            super(detailMessage);
        }
    }
}
