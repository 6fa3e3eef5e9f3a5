/*
 * Lists release notes as rows, each an avatar beside an HTML description. The constructor keeps
 * the list it is given. Every position inflates the same item layout, and binding passes the row's
 * model to the holder. The holder makes the description read-only, renders its HTML and loads the
 * model's image into the avatar view.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.models.ReleaseChangeViewModel;
import com.symezo.android.ui.views.EditTextView;
import com.symezo.android.utils.Images;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTagHandler;

public class WhatsNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ReleaseChangeViewModel> mModels = new ArrayList<>();

    public WhatsNewAdapter(Context context, List<ReleaseChangeViewModel> models) {
        mContext = context;
        // The caller's list object is stored in place of the initial empty list. A null list makes
        // getItemCount throw a NullPointerException.
        mModels = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReleaseChangeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_whats_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ReleaseChangeViewModel model = mModels.get(position);
        // The cast always succeeds because onCreateViewHolder creates no other holder type,
        // whatever the view type.
        ReleaseChangeViewHolder holder = (ReleaseChangeViewHolder) viewHolder;
        holder.bind(model);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    static class ReleaseChangeViewHolder extends RecyclerView.ViewHolder {

        EditTextView textDescription;
        ImageView avatarView;

        public ReleaseChangeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void bind(ReleaseChangeViewModel model) {
            // Editing is switched off on every bind, because a recycled holder reuses the same
            // view.
            textDescription.setIsEditable(false);
            // With a null image getter, images in the HTML are not loaded. HtmlTagHandler is
            // passed to handle tags that Html.fromHtml does not handle by itself.
            textDescription.setText(Html.fromHtml(model.getDescription(), null, new HtmlTagHandler()));
            Images.displayAvatar(avatarView, model.getImage(), R.drawable.ic_drawer_dark);
        }
    }
}
