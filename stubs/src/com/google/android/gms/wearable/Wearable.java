// Stand-in for Play services wearable (com.google.android.gms.wearable), written from its callers WearUtils and
// WearUtilityService. Not the published SDK: a wearable layer with no connected nodes. Data items
// are stored in this process; messages reach no node, since there is none.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.standin.LocalApi;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Wearable {

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("Wearable.API");

    public static final DataApi DataApi = new LocalDataApi();

    public static final MessageApi MessageApi = new LocalMessageApi();

    public static final NodeApi NodeApi = new LocalNodeApi();

    private Wearable() {
    }

    /**
     * Keeps the latest item put under each path.
     */
    private static final class LocalDataApi implements DataApi {
        private final Map<String, DataItem> mItems = new ConcurrentHashMap<>();

        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final DataItem item = new DataItem(request.getPath(), request.getDataMap());
            mItems.put(request.getPath(), item);
            return PendingResults.<DataItemResult>immediatePendingResult(new DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    }

    /**
     * A message needs a connected node; with none, every send fails with TARGET_NODE_NOT_CONNECTED.
     */
    private static final class LocalMessageApi implements MessageApi {
        private static final int TARGET_NODE_NOT_CONNECTED = 4000;

        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId, String path, byte[] data) {
            return PendingResults.<SendMessageResult>immediatePendingResult(new SendMessageResult() {
                @Override
                public int getRequestId() {
                    return -1;
                }

                @Override
                public Status getStatus() {
                    return new Status(TARGET_NODE_NOT_CONNECTED, "Node " + nodeId + " is not connected");
                }
            });
        }
    }

    /**
     * No wearable is paired: the connected node list is always empty.
     */
    private static final class LocalNodeApi implements NodeApi {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            return PendingResults.<GetConnectedNodesResult>immediatePendingResult(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return Collections.emptyList();
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    }
}
