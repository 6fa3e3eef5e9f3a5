/*
 * A compound view that inflates a three-image layout into itself and shows up to three avatars
 * from a list, hiding any slot that has no avatar.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.models.AvatarViewModel;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;

import java.util.List;

/**
 * Отображает аватары группы из ViewModel'и
 */
public class GroupAvatarView extends RelativeLayout {
    /**
     * ButterKnife fills these in init, so they must stay non-private for injection.
     */
    ImageView mAvatarView1;
    ImageView mAvatarView2;
    ImageView mAvatarView3;

    public GroupAvatarView(Context context) {
        super(context);
        init();
    }

    public GroupAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GroupAvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout before injection looks up the three
        // ids.
        inflate(getContext(), R.layout.view_group_avatar, this);
        ButterKnife.inject(this);
    }

    /**
     * All slots are hidden first, then one slot is shown for each avatar in order. Two avatars
     * leave the third slot gone, and an empty list leaves all three gone. The loop stops after the
     * third avatar and ignores the rest.
     */
    public void setAvatars(List<AvatarViewModel> avatars) {
        Views.gone(mAvatarView1);
        Views.gone(mAvatarView2);
        Views.gone(mAvatarView3);
        int i = 0;
        for (AvatarViewModel avatar : avatars) {
            if (i==0) {
                Views.show(mAvatarView1);
                Images.displayAvatar(mAvatarView1, avatar.getAvatar());
            } else
            if (i==1) {
                Views.show(mAvatarView2);
                Images.displayAvatar(mAvatarView2, avatar.getAvatar());
            } else
            if (i==2) {
                Views.show(mAvatarView3);
                Images.displayAvatar(mAvatarView3, avatar.getAvatar());
                break;
            }
            i++;
        }
    }
}
