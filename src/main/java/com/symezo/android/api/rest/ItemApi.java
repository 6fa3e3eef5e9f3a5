/*
 * Declares, as a Retrofit 1 interface, the HTTP calls for task items. It covers fetching the item
 * tree, single items and incremental change sets, and creating, patching, moving, copying,
 * trashing and deleting items. It also covers sharing and publishing items, and reading and
 * writing comments and RTA data. Each method sends the caller's token as the access_token query
 * parameter, so a signed-in token must be at hand first. Methods returning a model, list or
 * Response block the calling thread and throw RetrofitError on network or HTTP failure, whereas
 * Observable methods issue the request only on subscription and report failure through onError.
 */
package com.symezo.android.api.rest;

import com.symezo.android.api.models.AddToAccountModel;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.CollaborateModel;
import com.symezo.android.api.models.ItemCollectionModel;
import com.symezo.android.api.models.ItemCommentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.ProtectResponseModel;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.api.models.RtaEventModel;
import com.symezo.android.api.models.RtaHistoryItemModel;
import com.symezo.android.api.models.SynchronizationModel;
import com.symezo.android.api.models.SynchronizationSharesModel;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface ItemApi {

    /**
     * Request to get full task tree from server
     *
     * @return list of root ItemModel objects
     */
    @GET("/items")
    List<ItemModel> getRootItems(@Query("children_limit") int children_limit, @Query("status") int status, @Query("access_token") String access_token);

    /**
     * Request to get task by ID from server
     *
     * @return Observable of ItemModel object
     */
    @GET("/items/{id}")
    Observable<ItemModel> getItemById(@Path("id") long id, @Query("updated_at") long updatedAtFilter, @Query("access_token") String access_token);

    /**
     * Lists the shares of one item as CollaborateModel entries; nothing is sent until the
     * Observable is subscribed.
     */
    @GET("/items/{id}/shares")
    Observable<List<CollaborateModel>> getItemCollaborators(@Path("id") long id, @Query("access_token") String access_token);

    /**
     * Get item by ID in synchronized mode with password protection
     *
     * @return ItemModel
     */
    @GET("/items/{id}")
    ItemModel getItemById(@Path("id") long id, @Query("password") String password, @Query("access_token") String access_token);

    /**
     * @return SynchronizationModel object
     */
    @GET("/items/changes")
    SynchronizationModel getUpdates(@Query("device_id") String device_id,
                                    @Query("last_modified") long last_modified,
                                    @Query("dry_run") boolean dry_run,
                                    @Query("access_token") String access_token);

    /**
     * @return SynchronizationModel object
     */
    @GET("/items/changes")
    SynchronizationModel getUpdates(@Query("device_id") String device_id,
                                    @Query("last_modified") long last_modified,
                                    @Query("dry_run") boolean dry_run,
                                    @Query("access_token") String access_token,
                                    @Query("limit") int limit,
                                    @Query("offset") int offset);

    /**
     * @return SynchronizationSharesModel object
     */
    @GET("/items/shares/changes")
    SynchronizationSharesModel getSharesUpdates(@Query("device_id") String device_id,
                                                @Query("last_modified") long last_modified,
                                                @Query("access_token") String access_token);

    /**
     * Full-item PATCH: every primitive field goes out on each call, so callers must fill all of
     * them from the local copy, because a default 0 or false is sent as a real value. A null name,
     * content or color is dropped from the form. The narrower PATCH methods below hit the same
     * route with only one or two item[...] fields, most of them plus item[updated_at].
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel updateItem(@Path("id") long id,
                         @Field("item[name]") String name,
                         @Field("item[content]") String content,
                         @Field("item[pid]") long pid,
                         @Field("item[updated_at]") long updated_at,
                         @Field("item[type]") int type,
                         @Field("item[sortable_rank]") int sortable_rank,
                         @Field("item[status]") int status,
                         @Field("item[priority_status]") int priority_status,
                         @Field("item[prioritized_at]") long prioritized_at,
                         @Field("item[archive_at]") long archive_at,
                         @Field("item[color]") String color,
                         @Field("item[enhanced]") boolean enhanced,
                         @Field("item[template]") boolean template,
                         @Query("access_token") String access_token);

    @POST("/items/trash")
    @FormUrlEncoded
    Observable<Void> postTrash(@Field("id[]") long[] ids,
                               @Query("access_token") String access_token);

    /**
     * Sends only item[type] and item[updated_at]; no other item field is in the body.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel updateItemType(@Path("id") long id,
                             @Field("item[type]") int type,
                             @Field("item[updated_at]") long updated_at,
                             @Query("access_token") String access_token);

    /**
     * A null color leaves only item[updated_at] in the form body.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel updateItemColor(@Path("id") long id,
                              @Field("item[color]") String color,
                              @Field("item[updated_at]") long updated_at,
                              @Query("access_token") String access_token);


    /**
     * archive_at is always sent along with the status, 0 included, so callers must pass the
     * archive time they intend rather than leave it at a default.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel updateItemStatus(@Path("id") long id,
                               @Field("item[status]") int status,
                               @Field("item[archive_at]") long archive_at,
                               @Field("item[updated_at]") long updated_at,
                               @Query("access_token") String access_token);

    /**
     * Sends the new sortable rank with item[updated_at]; the rank is an int here, as in updateItem
     * and createItemWithTimestamp.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel updateItemRank(@Path("id") long id,
                             @Field("item[sortable_rank]") int sortable_rank,
                             @Field("item[updated_at]") long updated_at,
                             @Query("access_token") String access_token);

    /**
     * No form body is sent; the Observable emits the raw Response, so reading its status and body
     * is left to the subscriber.
     */
    @POST("/items/{id}/freeze")
    Observable<Response> freeze(@Path("id") long id,
                                @Query("access_token") String access_token);

    /**
     * Edits name and content in one request; a null for either drops that field from the form.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel updateItemContent(@Path("id") long id,
                                @Field("item[name]") String name,
                                @Field("item[content]") String content,
                                @Field("item[updated_at]") long updated_at,
                                @Query("access_token") String access_token);

    /**
     * Unlike most PATCH calls here, this one sends no item[updated_at], and the request runs only
     * once subscribed.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    Observable<ItemModel> renameItem(@Path("id") long id,
                                     @Field("item[name]") String name,
                                     @Query("access_token") String access_token);

    /**
     * Reparents and edits in one PATCH without item[updated_at]; pid is a primitive, so it is
     * always sent, even as 0.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    Observable<ItemModel> updateItemSimple(@Path("id") long id,
                                           @Field("item[pid]") long pid,
                                           @Field("item[name]") String name,
                                           @Field("item[content]") String content,
                                           @Query("access_token") String access_token);

    /**
     * Sets item[enhanced]; false is sent as a value, not omitted.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel updateEnhanced(@Path("id") long id,
                             @Field("item[enhanced]") boolean enhanced,
                             @Field("item[updated_at]") long updated_at,
                             @Query("access_token") String access_token);

    /**
     * Sets the item password; a null password leaves item[password] out of the body.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel changeItemPassword(@Path("id") long id,
                                 @Field("item[password]") String password,
                                 @Query("access_token") String access_token);

    /**
     * The single email string is bound to emails[], so this overload names one address per call.
     * due_date and permission are always sent, while a null comment is omitted; the raw Response
     * comes back synchronously.
     */
    @FormUrlEncoded
    @POST("/items/{id}/share")
    Response collaborateItemWith(@Path("id") long id,
                                 @Field("emails[]") String email,
                                 @Field("due_date") long due_date,
                                 @Field("permission") int permission,
                                 @Field("comment") String comment,
                                 @Query("access_token") String access_token);

    /**
     * Shares with a group named in the path instead of an email, sending the same due_date,
     * permission and comment fields as the email overload.
     */
    @FormUrlEncoded
    @POST("/items/{id}/share-on-group/{groupId}")
    Response collaborateItemWith(@Path("id") long id,
                                 @Path("groupId") long groupId,
                                 @Field("due_date") long due_date,
                                 @Field("permission") int permission,
                                 @Field("comment") String comment,
                                 @Query("access_token") String access_token);

    /**
     * The collaborator to remove is picked by the email query parameter rather than by a path
     * segment.
     */
    @DELETE("/items/{id}/share")
    Response removeItemCollaboration(@Path("id") long id,
                                     @Query("email") String email,
                                     @Query("access_token") String access_token);

    /**
     * Accepts a shared item with a bodiless POST; declineCollaboratedItem is its counterpart on
     * the reject path.
     */
    @POST("/items/{id}/share/accept")
    Response acceptCollaboratedItem(@Path("id") long id,
                                    @Query("access_token") String access_token);


    /**
     * Bodiless POST; the reply is returned as the raw Response.
     */
    @POST("/items/{id}/share/reject")
    Response declineCollaboratedItem(@Path("id") long id,
                                     @Query("access_token") String access_token);

    /**
     * Method to move item to another parent
     *
     * @return Response object
     */
    @POST("/items/{id}/move/{parent_id}")
    Response moveItemTo(@Path("id") long id,
                        @Path("parent_id") long parent_id,
                        @Query("access_token") String access_token);

    /**
     * Method to check protected items password
     *
     * @return ProtectResponseModel object
     */
    @POST("/items/{id}/password")
    @FormUrlEncoded
    ProtectResponseModel checkPassword(@Path("id") long id,
                                       @Field("password") String password,
                                       @Query("access_token") String access_token);

    /**
     * Method to publish item and get shareable link
     *
     * @return PublishModel object
     */
    @POST("/items/{id}/publish")
    @FormUrlEncoded
    Observable<PublishModel> getPublishItem(@Path("id") long id,
                                            @Field("with_additional_parameters") int with_additional_parameters,
                                            @Query("access_token") String access_token);

    /**
     * Method to publish item and get shareable link
     *
     * @return PublishModel object
     */
    @POST("/items/{id}/publish")
    @FormUrlEncoded
    Observable<PublishModel> updatePublishItemDownloadable(@Path("id") long id,
                                                           @Field("with_additional_parameters") int with_additional_parameters,
                                                           @Field("downloadable") boolean downloadable,
                                                           @Query("access_token") String access_token);

    /**
     * Method to publish item and get shareable link
     *
     * @return PublishModel object
     */
    @POST("/items/{id}/publish")
    @FormUrlEncoded
    Observable<PublishModel> updatePublishItemExpiredAt(@Path("id") long id,
                                                        @Field("with_additional_parameters") int with_additional_parameters,
                                                        @Field("expired_at") long expired_at,
                                                        @Query("access_token") String access_token);

    /**
     * Method to publish item and get shareable link
     *
     * @return PublishModel object
     */
    @POST("/items/{id}/publish")
    @FormUrlEncoded
    Observable<PublishModel> updatePublishItemEnabled(@Path("id") long id,
                                                      @Field("with_additional_parameters") int with_additional_parameters,
                                                      @Field("expired_at") long expired_at,
                                                      @Field("enabled") boolean enabled,
                                                      @Query("access_token") String access_token);

    /**
     * Method to publish item and get shareable link
     *
     * @return PublishModel object
     */
    @POST("/items/{id}/publish")
    @FormUrlEncoded
    Observable<PublishModel> publishItem(@Path("id") long id,
                                         @Field("with_additional_parameters") int with_additional_parameters,
                                         @Field("enabled") boolean enabled,
                                         @Query("access_token") String access_token);

    /**
     * Method to copy task and subtasks to another location
     *
     * @return ItemModel object
     */
    @POST("/items/{id}/copy")
    @FormUrlEncoded
    ItemModel copy(@Path("id") long id,
                   @Field("name") String name,
                   @Field("color") String color,
                   @Query("access_token") String access_token);

    /**
     * Method to copy template task and subtasks to another location
     *
     * @return ItemModel object
     */
    @POST("/items/{id}/copy?force=1")
    @FormUrlEncoded
    ItemModel copyTemplateToCompany(@Path("id") long id,
                                    @Field("name") String name,
                                    @Field("pid") long pid,
                                    @Query("access_token") String access_token);

    /**
     * The event list is serialized as the request body by the RestAdapter's converter rather than
     * form-encoded, and the reply is read as a list of AttachmentModel.
     */
    @POST("/items/rta")
    List<AttachmentModel> sendRtaEvents(@Body List<RtaEventModel> models, @Query("access_token") String access_token);

    /**
     * Method to delete item
     *
     * @return Response object
     */
    @DELETE("/items/{id}")
    Response deleteItem(@Path("id") long id, @Query("force") int force, @Query("access_token") String access_token);

    /**
     * Method to mark item as done
     */
    @POST("/items/{id}/archive")
    Observable<Void> doneItem(@Path("id") long id, @Query("access_token") String access_token);


    /**
     * Method to mark item as not done
     */
    @DELETE("/items/{id}/archive")
    Observable<Void> undoneItem(@Path("id") long id, @Query("access_token") String access_token);

    /**
     * Creates an item at the literal path /items/ with a trailing slash and stamps
     * item[created_at] instead of item[updated_at]. As in updateItem, every primitive is always
     * sent, and a null name, content, password or color is dropped.
     */
    @FormUrlEncoded
    @POST("/items/")
    ItemModel createItemWithTimestamp(@Field("item[name]") String name,
                                      @Field("item[content]") String content,
                                      @Field("item[pid]") long pid,
                                      @Field("item[created_at]") long created_at,
                                      @Field("item[type]") int type,
                                      @Field("item[sortable_rank]") int sortable_rank,
                                      @Field("item[status]") int status,
                                      @Field("item[password]") String password,
                                      @Field("item[priority_status]") int priority_status,
                                      @Field("item[prioritized_at]") long prioritized_at,
                                      @Field("item[archive_at]") long archive_at,
                                      @Field("item[color]") String color,
                                      @Field("item[enhanced]") boolean enhanced,
                                      @Field("item[template]") boolean template,
                                      @Query("access_token") String access_token);

    /**
     * Sends only item[updated_at], with no other item field in the body.
     */
    @PATCH("/items/{id}")
    @FormUrlEncoded
    ItemModel updateItem(@Path("id") long id,
                         @Field("item[updated_at]") long updated_at,
                         @Query("access_token") String access_token);

    /**
     * Same POST path as postTrash, but with no form body and no ids, and called synchronously.
     */
    @POST("/items/trash")
    Response emptyTrash(@Query("access_token") String access_token);

    /**
     * Batches many item ids into one request as repeated ids[] pairs; the reply is parsed into a
     * map whose Long keys are item ids and whose Integer values are counts.
     */
    @FormUrlEncoded
    @POST("/items/comments/count")
    Observable<Map<Long, Integer>> getCommentsCount(@Field("ids[]") long[] ids,
                                                    @Query("access_token") String access_token);

    /**
     * The four getComments overloads cover each mix of paging parameters. This one sends limit and
     * passes from_id as the id query parameter: getComments(5, 20, 300, token) requests
     * /items/5/comments?limit=20&id=300&access_token=token.
     */
    @GET("/items/{id}/comments")
    List<ItemCommentModel> getComments(@Path("id") long id,
                                       @Query("limit") int limit,
                                       @Query("id") long from_id,
                                       @Query("access_token") String access_token);

    /**
     * Sends limit only; the id query parameter is left out.
     */
    @GET("/items/{id}/comments")
    List<ItemCommentModel> getComments(@Path("id") long id,
                                       @Query("limit") int limit,
                                       @Query("access_token") String access_token);

    /**
     * Sends from_id as the id query parameter with no limit.
     */
    @GET("/items/{id}/comments")
    List<ItemCommentModel> getComments(@Path("id") long id,
                                       @Query("id") long from_id,
                                       @Query("access_token") String access_token);

    /**
     * Sends neither limit nor id, only the token.
     */
    @GET("/items/{id}/comments")
    List<ItemCommentModel> getComments(@Path("id") long id,
                                       @Query("access_token") String access_token);

    /**
     * Posts one comment text with the client's created_at time; a null comment is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("/items/{id}/comments")
    ItemCommentModel addComment(@Path("id") long id,
                                @Field("comment") String comment,
                                @Field("created_at") long created_at,
                                @Query("access_token") String access_token);

    /**
     * @return Response object
     */
    @FormUrlEncoded
    @POST("/comments/delete")
    Response deleteComments(@Field("ids[]") long[] ids,
                            @Query("access_token") String access_token);

    /**
     * Pages through the item's RTA history with offset and limit, both always sent.
     */
    @GET("/items/{id}/rta/history")
    Observable<List<RtaHistoryItemModel>> getRtaHistory(@Path("id") long id, @Query("offset") int offset, @Query("limit") int limit, @Query("access_token") String access_token);

    /**
     * Each map entry becomes one form field whose key is sent as given, so callers build the
     * bracketed field names for each item themselves.
     */
    @FormUrlEncoded
    @PATCH("/items/update-multiple")
    ItemCollectionModel updateMultiple(@FieldMap Map<String, String> fields,
                                       @Query("access_token") String access_token);

    /**
     * Sends the new priority status with item[updated_at]; unlike updateItem, this method does not
     * send item[prioritized_at].
     */
    @FormUrlEncoded
    @PATCH("/items/{id}")
    ItemModel updateItemPriorityStatus(@Path("id") long id,
                                       @Field("item[priority_status]") int priority_status,
                                       @Field("item[updated_at]") long updated_at,
                                       @Query("access_token") String access_token);

    /**
     * Posts a code, an int sub_item_id and a password, and reads the reply as AddToAccountModel.
     */
    @POST("/items/add-to-account")
    @FormUrlEncoded
    AddToAccountModel addToAccount(@Field("code") String code,
                                   @Field("sub_item_id") int sub_item_id,
                                   @Field("password") String password,
                                   @Query("access_token") String access_token);
}
