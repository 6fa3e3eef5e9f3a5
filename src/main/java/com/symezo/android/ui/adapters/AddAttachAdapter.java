/*
 * A RecyclerView adapter lists attachment options, each an icon and a label tagged with an integer
 * type. Options are put together through the nested Builder, which creates the adapter and fills
 * its model list. Rows report taps through an AdapterView.OnItemClickListener, and callers map the
 * position back to a model with getModel().
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.ui.models.AddAttachModel;

import java.util.ArrayList;
import java.util.List;

public class AddAttachAdapter extends RecyclerView.Adapter<AddAttachAdapter.AttachViewHolder> {
    public static final String TAG = AddAttachAdapter.class.getSimpleName();

    /**
     * Filled only by Builder. Its order is the display order, and positions passed to the click
     * listener index into it.
     */
    private final List<AddAttachModel> mModels = new ArrayList<>();
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * The constructor is protected, so code outside this package and its subclasses gets adapters
     * through Builder.
     */
    protected AddAttachAdapter() {
    }

    @Override
    public AttachViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AttachViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(2130968707, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AttachViewHolder attachViewHolder, int position) {
        attachViewHolder.bind(mModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Resolves the position from a click callback to its option, for example to read its type.
     */
    public AddAttachModel getModel(int position) {
        return mModels.get(position);
    }

    /**
     * Each addX method appends one option with a fixed type, icon and label, and returns this for
     * chaining. build() returns the same adapter instance, so builder calls made after build()
     * still change it.
     */
    public static class Builder {
        private final AddAttachAdapter mAdapter;
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
            mAdapter = new AddAttachAdapter();
        }

        public Builder addImage() {
            return add(0, 2130837809, 2131296358);
        }

        public Builder addPhoto() {
            return add(1, 2130837816, 2131296353);
        }

        public Builder addCheckList() {
            return add(9, 2130837791, 2131296354);
        }

        public Builder addFile() {
            return add(3, 2130837798, 2131296356);
        }

        public Builder addLocation() {
            return add(4, 2130837802, 2131296359);
        }

        public Builder addReminder() {
            return add(5, 2130837812, 2131296360);
        }

        public Builder addContact() {
            return add(7, 2130837792, 2131296355);
        }

        public Builder addAudioRecord() {
            return add(6, 2130837813, 2131296352);
        }

        public Builder addVideo() {
            return add(2, 2130837817, 2131296374);
        }

        /**
         * Clears the list first, then adds every option in a fixed display order. That order is
         * types 0, 1, 9, 3, 4, 5, 7, 6, 2, not their numeric order.
         */
        public Builder addAll() {
            mAdapter.mModels.clear();
            return addImage()
                    .addPhoto()
                    .addCheckList()
                    .addFile()
                    .addLocation()
                    .addReminder()
                    .addContact()
                    .addAudioRecord()
                    .addVideo();
        }
        /**
         * Maps a type number to its addX method. For example, 6 adds the audio-record option. Any
         * value without a case, such as 8, adds nothing and returns this unchanged.
         */
        public Builder add(int type) {
            Builder builder = this;
            switch (type) {
                case 0:
                    builder = addImage();
                    break;
                case 1:
                    builder = addPhoto();
                    break;
                case 2:
                    builder = addVideo();
                    break;
                case 3:
                    builder = addFile();
                    break;
                case 4:
                    builder = addLocation();
                    break;
                case 5:
                    builder = addReminder();
                    break;
                case 6:
                    builder = addAudioRecord();
                    break;
                case 7:
                    builder = addContact();
                    break;
                case 9:
                    builder = addCheckList();
                    break;
            }
            return builder;
        }

        private Builder add(int type, @DrawableRes int resId, @StringRes int text) {
            AddAttachModel model = new AddAttachModel(type, resId, mContext.getString(text));
            // A model is skipped when the list already holds one equal to it, as defined by
            // AddAttachModel.equals, so repeated add calls do not stack entries under that
            // equality.
            if (!mAdapter.mModels.contains(model)) mAdapter.mModels.add(model);
            return this;
        }

        public AddAttachAdapter build() {
            return mAdapter;
        }
    }

    /**
     * This is an inner, not static, class because the click handler reads the enclosing adapter's
     * listener.
     */
    public class AttachViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.icon) public ImageView iconView;
        @InjectView(R.id.text) public TextView textView;

        public AttachViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void bind(AddAttachModel model) {
            iconView.setImageResource(model.resId);
            textView.setText(model.text);

            // The position is read when the row is tapped, not when it is bound, so it stays right
            // after items move. getAdapterPosition() can return -1 (NO_POSITION) while the holder
            // is not attached to current data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent is null and the position is also passed as the id, so listeners
                    // must use the position argument with getModel().
                    mOnItemClickListener.onItemClick(null, v, getAdapterPosition(), getAdapterPosition());
                }
            });
        }
    }
}
