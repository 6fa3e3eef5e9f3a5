/*
 * A list adapter that shows, under each item row, a chain of names for the ids in the item's path.
 * The names come from a map supplied by setPathMap, and the list stays empty until a map is set.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoveListItemAdapter extends ListItemAdapter {
	private Map<String, String> mPathMap;

	public MoveListItemAdapter(Context context, int itemLayoutRes, int sortOrder, boolean showAcceptReject) {
		super(context, itemLayoutRes, sortOrder, showAcceptReject);
	}

	public void setPathMap(Map<String, String> pathMap) {
		mPathMap = pathMap;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		super.onBindViewHolder(holder, pos);

		// View types 0 and 2 keep the base binding. Other rows are cast to the base ViewHolder and
		// need a content view.
		if (getItemViewType(pos) != 0 && getItemViewType(pos) != 2) {
            ListItemModel model = mModels.get(getTypedPosition(pos));
            String content = createPathValue(model.getPath());
            ListItemAdapter.ViewHolder viewHolder = (ListItemAdapter.ViewHolder) holder;
            viewHolder.contentView.setText(content);
            Views.setVisible(viewHolder.contentView, !TextUtils.isEmpty(content));
        }
	}

    private String createPathValue(String path) {
        String result = null;

        if (mPathMap != null) {
            // Maps each id that Strings.subStrings gives for the path and "/" to a name. For
            // example, ids a and b mapped to Docs and Work produce "Docs > Work".
            List<String> parentIds = Strings.subStrings(path, "/");
            List<String> paths = new ArrayList<String>(parentIds.size());
            for (String parentId : parentIds) {
                String pathValue = mPathMap.get(parentId);

                // Stops at the first id with no name, so later ids are dropped even if they are
                // mapped. A miss on the first id gives an empty string, which hides the content
                // view.
                if (TextUtils.isEmpty(pathValue)) {
                    break;
                }
                paths.add(pathValue);
            }

            result = TextUtils.join(" > ", paths);
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // Reports no rows until setPathMap has been called with a non-null map.
        return mPathMap == null ? 0 : super.getItemCount();
    }
}
