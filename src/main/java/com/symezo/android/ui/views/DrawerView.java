/*
 * Builds the navigation drawer panel: a header with profile text, an avatar and a notification
 * bell, above a vertical list driven by DrawerAdapter. init inflates the layout, binds the widget
 * fields through ButterKnife, wires the list and registers this view as the click listener for the
 * header parts. onModelChanged applies a DrawerModel one section at a time, chosen by what: 1 sets
 * the profile text, 2 passes the counts to the adapter, 3 passes the company row, and 4 sets the
 * bell count; the one-argument form applies all four. Header clicks go straight to the
 * ViewListener, which is also handed to the adapter.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.adapters.DrawerAdapter;
import com.symezo.android.ui.models.DrawerModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;

import java.util.Locale;

import timber.log.Timber;

public class DrawerView extends FrameLayout implements View.OnClickListener,
        ModelObserver {

    /**
     * The header clicks are dispatched in onClick; the same listener is passed to DrawerAdapter
     * for the other entries.
     */
    public interface ViewListener {

        void onAvatarClick();

        void onCompanyClick(String companyId);

        void onNotificationsClick();

        void onInboxClick();

        void onListsClick();

        void onPrioritiesClick();

        void onRadarClick();

        void onTrashClick();

        void onGdlClick();

        void onTemplatesClick();

        void onHelpClick();

        void onSettingsClick();

    }

    public static final String TAG = DrawerView.class.getSimpleName();

    // Widgets ================================================================================ //

    public View drawerHeaderGroup;

    public TextView nameView;

    public TextView emailView;

    public TextView notesView;

    public TextView spaceView;

    public RoundView avatarView;

    public BellView bellView;

    public RecyclerView drawerList;

    // Variables ============================================================================== //

    private ViewListener mViewListener;
    private DrawerAdapter mAdapter;

    // Constructor ============================================================================ //

    public DrawerView(Context context) {
        super(context);
        init(context);
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    // Methods ================================================================================ //

    private void init(Context context) {
        LayoutInflater.from(context).inflate(2130968769, this, true);
        // Injection must follow inflation, because the fields are found among the inflated
        // children and every later line in init uses them.
        ButterKnife.inject(this);

        mAdapter = new DrawerAdapter();

        drawerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        drawerList.setAdapter(mAdapter);

        drawerHeaderGroup.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        bellView.setOnClickListener(this);
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
        // The adapter gets the same listener; mAdapter is always set by then, because every
        // constructor runs init.
        mAdapter.setListener(viewListener);
    }

    @Override
    public void onModelChanged(int what, Object object) {
        // Off the main thread the update is only logged and nothing is shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notified changed not in main thread");
        } else if (!(object instanceof DrawerModel)) {
            Timber.e("Model differs(%s) from type(%s)", object.getClass().getSimpleName(),
                    DrawerModel.class.getSimpleName());
        } else {
            final DrawerModel model = (DrawerModel) object;
            // Any other what value, such as 0, changes nothing.
            switch (what) {
                case 1:
                    nameView.setText(model.getName());
                    // The name view is hidden when the model has no name.
                    Views.setVisible(nameView, !TextUtils.isEmpty(model.getName()));
                    emailView.setText(model.getEmail());
                    // Premium users see only the note count, for example "12"; others see the
                    // count, a string resource and the total, for example "12 <text> 50".
                    if (model.isPremium()) {
                        notesView.setText(String.format(Locale.getDefault(), "%d", model.getNotesCount()));
                    } else {
                        notesView.setText(String.format(Locale.getDefault(), "%d %s %d",
                                model.getNotesCount(), AppManager.getString(2131296760), model.getTotalNotesCount()));
                    }
                    // Used and total space arrive in MB and are formatted by
                    // Strings.formatToGbFromMb, with the same string resource between them as the
                    // non-premium notes text.
                    spaceView.setText(String.format(Locale.getDefault(), "%s %s %s",
                            Strings.formatToGbFromMb(model.getUsedSpace()),
                            AppManager.getString(2131296760),
                            Strings.formatToGbFromMb(model.getTotalSpace())));
                    break;
                case 2:
                    mAdapter.setData(model.getListsCount(), model.getInboxCount(),
                            model.getInboxNewCount(), model.getTrashCount(),
                            model.getPrioritiesCount(), model.getRadarCount(),
                            model.getGdlCount(), model.getGdlNewCount(), model.getTemplatesCount(),
                            model.getCompanyCount());
                    break;
                case 3:
                    mAdapter.setData(model.getCompanyRow());
                    break;
                case 4:
                    bellView.setCount(model.getUnreadNotificationsCount());
                    break;
            }
        }
    }

    @Override
    public void onModelChanged(Object model) {
        // Applies every section in the order 1, 3, 2, 4, so the company row reaches the adapter
        // before the counts.
        onModelChanged(1, model);
        onModelChanged(3, model);
        onModelChanged(2, model);
        onModelChanged(4, model);
    }

    @Override
    public void onClick(View v) {
        // The header group, email, name and photo all trigger the avatar action; ids that are not
        // listed are ignored.
        switch (v.getId()) {
            case R.id.drawer_header_group:
            case R.id.email:
            case R.id.name:
            case R.id.imageview_photo:
                mViewListener.onAvatarClick();
                break;
            case R.id.bell:
                mViewListener.onNotificationsClick();
                break;
        }
    }

}
