/*
 * Builds Wear data-layer requests and paths, and decodes raw payloads. createPath joins a base
 * path and an id (PATH_NOTE with 42 gives "/note/42"), and getItemId turns such a path back into
 * its id. The two request builders use the same paths and nest their payload under KEY_ITEMS or
 * KEY_ITEM, so a receiver can rebuild a list or an item from the path and key. getRemoteNodeIds
 * blocks until the connected nodes are known.
 */
package com.symezo.shared.utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WearUtils {

  public static final String PATH_LIST = "/list";
  public static final String PATH_NOTE = "/note";

  public static final String KEY_ITEMS = "items";
  public static final String KEY_ITEM = "item";

  /**
   * Extracts all the connected nodes ids.
   *
   * @param googleApiClient GoogleApiClient instance that is used to get connected nodes. It should
   *                        be initiated prior calling this method.
   * @return List containing all the ids of the nodes that are currently connected. If none of the
   * devices is connected, empty list is returned.
   */
  public static List<String> getRemoteNodeIds(GoogleApiClient googleApiClient) {
    List<String> result = new ArrayList<>();

    // await() blocks the calling thread until the node query finishes, so this method should run
    // off the main thread.
    NodeApi.GetConnectedNodesResult nodes =
        Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
    for (Node node : nodes.getNodes()) {
      result.add(node.getId());
    }

    return result;
  }

  public static PutDataRequest createListPutDataRequest(List<DataMap> items, long itemId) {
    final PutDataMapRequest request = PutDataMapRequest.create(createPath(PATH_LIST, itemId));
    final DataMap dataMap = request.getDataMap();
    // Copied into a new ArrayList because putDataMapArrayList accepts only an ArrayList, while
    // callers may pass any List.
    dataMap.putDataMapArrayList(KEY_ITEMS, new ArrayList<DataMap>(items));
    return request.asPutDataRequest();
  }

  public static PutDataRequest createItemPutDataRequest(DataMap item, long itemId) {
    final PutDataMapRequest request = PutDataMapRequest.create(createPath(PATH_NOTE, itemId));
    final DataMap dataMap = request.getDataMap();
    dataMap.putDataMap(KEY_ITEM, item);
    return request.asPutDataRequest();
  }

  public static String getData(byte[] bytes) {
    return new String(bytes, Charset.forName("UTF-8"));
  }

  public static boolean getBoolean(byte[] bytes) {
    // parseBoolean returns true only for "true" in any letter case; any other text, including an
    // empty payload, gives false.
    return Boolean.parseBoolean(getData(bytes));
  }

  public static String createPath(String path, long itemId) {
    // A negative id keeps the bare path, for example -1 with PATH_LIST gives "/list", which
    // getItemId maps back to -1.
    return itemId >= 0 ? String.format(Locale.ENGLISH, "%s/%s", path, String.valueOf(itemId)) : path;
  }

  /**
   * Returns -1 when the path has no slash or its last segment is not a number. For example,
   * "/note/42" gives 42, while "/note" and "/note/" both give -1.
   */
  public static long getItemId(String path) {
    try {
      int indexSlash = path.lastIndexOf("/");
      if (indexSlash >= 0) {
        return Long.parseLong(path.substring(indexSlash + 1));
      }
    } catch (NumberFormatException e) {}
    return -1;
  }
}
