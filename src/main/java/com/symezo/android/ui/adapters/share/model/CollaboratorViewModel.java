/*
 * Row model for one CollaborationModel that reports type code 8 and also keeps the integer
 * position passed in at construction.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;
import com.symezo.android.ui.models.CollaborationModel;

public class CollaboratorViewModel extends BaseViewModel {

    private CollaborationModel mModel;
    /**
     * Set once in the constructor and never changed by this class, so if the list is reordered,
     * new models are needed for this value to match.
     */
    private int mPosition;

    public CollaboratorViewModel(ViewListener listener, AdapterListener adapterListener, CollaborationModel model, int position) {
        super(listener, adapterListener);
        mModel = model;
        mPosition = position;
    }

    @Override
    public int getType() {
        return 8;
    }

    public CollaborationModel getCollaborationModel() {
        return mModel;
    }

    public int getPosition() { return mPosition; }
}
