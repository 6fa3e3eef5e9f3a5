/*
 * Preference that shows a compact profile card with avatar, name, email, storage and notes usage,
 * and premium status with days left. getView inflates the card, injects its views through
 * ButterKnife and marks the instance ready. bind then fills the views from the ProfileListsModel
 * singleton and the current account, switching between premium and non-premium content. One click
 * listener, rebuilt on each bind, sends taps on six views to the profile, free-space or billing
 * screen.
 */
package com.symezo.android.ui.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.ui.activities.BillingActivity;
import com.symezo.android.ui.activities.GetFreeSpaceActivity;
import com.symezo.android.ui.activities.ProfileActivity;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;

public class ProfileSmallPreference extends Preference {
    public static final String TAG = ProfileSmallPreference.class.getSimpleName();

    /**
     * Set once views are injected; bind returns at once until then, so calling it before the first
     * getView does nothing.
     */
    private boolean mInit;

    public ImageView editProfileView;
    public View textGroup;

    public View layoutNoPremium;
    public View layoutPremium;

    public TextView nameView;
    public TextView emailView;

    public TextView spaceView;
    public TextView notesView;
    public TextView daysViews;

    public TextView daysLeftView;

    public ImageView avatarView;
    public View imagePremium;

    public View getSpaceView;
    public View premiumView;
    public TextView descriptionView;
    public View extendPremiumView;


    @TargetApi(21)
    public ProfileSmallPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public ProfileSmallPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ProfileSmallPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProfileSmallPreference(Context context) {
        super(context);
        init(context, null);
    }


    private void init(Context context, AttributeSet attrs) {
        // nothing
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Inflation and injection happen only when no convertView is given; a passed-in
        // convertView is returned as is, with the fields still pointing at the views injected on
        // first inflation.
        if( convertView == null ) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            convertView = inflater.inflate(R.layout.view__profile_small, parent, false);
            // Must precede the color filter below, since editProfileView is null until injection.
            ButterKnife.inject(this, convertView);

            editProfileView.setColorFilter(AppManager.getColor(R.color.colorPrimary500));

            mInit = true;
        }

        bind();

        return convertView;
    }


    /**
     * The division is on longs, so whole megabytes are kept before conversion to double: 3,670,016
     * bytes (3.5 MB) gives 3.0.
     */
    private static double bytesToMb(long bytes) {
        return (bytes / (1024L * 1024L));
    }

    /**
     * Counts a started day as a whole one: 36 hours left gives 36/24 = 1 by long division, plus
     * one, so 2. Zero milliseconds left gives 1, and a past expiration gives 0.
     */
    private static int getExpirationDays(long expiration) {
        long result = expiration - System.currentTimeMillis();
        int daysLeft;

        if( result < 0 ) {
            daysLeft = 0;
        } else {
            daysLeft = (int)Math.floor(result / DateUtils.DAY_IN_MILLIS) + 1;
        }

        return daysLeft;
    }

    /**
     * Works on whole megabytes and rounds up: 1 MB used of 3 MB gives 33.33, so 34. A total below
     * 1 MB becomes 0.0, and the division then yields NaN or Infinity, which the int cast turns
     * into 0 or Integer.MAX_VALUE.
     */
    private static int getUsedInPercentages(long usedSpace, long totalSpace) {
        return (int)Math.ceil(bytesToMb(usedSpace) / bytesToMb(totalSpace) * 100);
    }

    /**
     * A value of 75 or more switches the text to statEnd; 74 keeps statStart.
     */
    private static void setUsedPercent(TextView view, int percentage) {
        // Если занято 75% и больше, меняем цвет текста
        int colorId = percentage >= 75 ? R.color.statEnd : R.color.statStart;

        view.setTextColor(AppManager.getColor(colorId));
        view.setText(percentage + "%");
    }

    /**
     * Reads the model and account afresh on each call, so calling it again refreshes the card
     * after either changes.
     */
    public void bind() {
        if( !mInit ) return;

        // Получаем списки
        ProfileListsModel profileModel = ProfileListsModel.getInstance();
        SymezoAccount account = AppManager.getInstance().getAccount();

        // Записываем в поля значения
        Images.displayAvatar(avatarView, profileModel.getProfileAvatar(), R.drawable.ic_default_avatar);

        nameView.setText(profileModel.getProfileName());
        emailView.setText(profileModel.getProfileEmail());

        // Если пользователь ввел имя - записываем, нет - скрываем
        Views.setVisible(nameView, !TextUtils.isEmpty(profileModel.getProfileName()));

        // Вычисляем процент занятого места
        int usedSpacePercent = getUsedInPercentages(account.getUsedSpace(), account.getTotalSpace());
        setUsedPercent(spaceView, usedSpacePercent);

        // Вычисляем, есть ли у нас премиум
        boolean isPremium = account.isPremium();

        // Скрываем лишнюю инфу, в зависимости от наличия премиума
        Views.setVisible(layoutNoPremium, !isPremium);
        Views.setVisible(layoutPremium, isPremium);

        if( !isPremium ) {
            // Отображаем процент занятых заметок
            setUsedPercent(notesView, Math.round(account.getUsedNotesPercent()));

            // Пишем что нужно перейти на премиум
            descriptionView.setText(AppManager.getString(R.string.profile__premium_text));
        } else {
            // daysLeft feeds three places: the number, the plural in the description and the
            // plural label.
            int daysLeft = getExpirationDays(account.getExpirationDate());

            daysViews.setText(String.valueOf(daysLeft));

            // Пишем хорошее сообщение
            descriptionView.setText(
                    AppManager.getString(R.string.profile__premium_allowed_text,
                            usedSpacePercent + "%",
                            Strings.formatToGbFromBytes(account.getTotalSpace()),
                            AppManager.getQuantityString(R.plurals.premium_allowed_offer, daysLeft, daysLeft)));

            // Пишем сколько осталось дней
            daysLeftView.setText(AppManager.getRes().getQuantityString(R.plurals.days_left, daysLeft));
        }

        // Прячем, показываем кнопки
        Views.setVisible(extendPremiumView, isPremium);
        Views.setVisible(premiumView, !isPremium);
        Views.setVisible(imagePremium, isPremium);


        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the clicked view's context if it is an Activity, otherwise the preference's
                // context, which the cast assumes is an Activity.
                Activity activity = (view.getContext() instanceof Activity ? (Activity)view.getContext() : (Activity)getContext());
                Intent intent = null;

                // Three ids open ProfileActivity, profile__get_space opens GetFreeSpaceActivity
                // and the two premium ids open BillingActivity. The last case needs no break
                // because it ends the switch, and any other id leaves intent null, so nothing
                // starts.
                switch( view.getId() ) {
                    case R.id.profile__change:
                    case R.id.profile__text__group:
                    case R.id.profile__avatar:
                        intent = new Intent(activity, ProfileActivity.class);
                        break;
                    case R.id.profile__get_space:
                        intent = new Intent(activity, GetFreeSpaceActivity.class);
                        break;
                    case R.id.profile__premium_subtext:
                    case R.id.profile__extend__btn:
                        intent = new Intent(activity, BillingActivity.class);
                } // switch

                if( intent != null ) {
                    activity.startActivity(intent);
                }
            }
        };

        // Attached only to the six views whose ids the switch handles; each bind replaces the
        // previous listener.
        editProfileView.setOnClickListener(clickListener);
        textGroup.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        getSpaceView.setOnClickListener(clickListener);
        premiumView.setOnClickListener(clickListener);
        extendPremiumView.setOnClickListener(clickListener);
    }
}
