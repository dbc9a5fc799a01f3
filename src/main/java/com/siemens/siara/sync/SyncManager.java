/*
 * Synchronizes a local greenDAO database with a JSON HTTP server through one lazily created
 * manager that owns one HttpClientImpl and a configured Gson. A Timer, started by startSyncTimer,
 * runs a SyncTimerTask every five seconds. startSync is guarded by a connectivity check and the
 * syncLocked flag, and runs a chain of stages: user, assets, requests, attachment uploads, then
 * downloads of endpoints queued by downloadEntities. Each download's JSON is merged into the local
 * tables by server id on an AsyncTask, and local rows missing from the response are deleted.
 * syncLocked and pendingDownloads are the shared state, guarded by the manager's monitor and the
 * map's own monitor.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.imc.http.impl.HttpClientImpl;
import com.siemens.siara.ApiUrls;
import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.AssetDao;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.model.AttachmentDao;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.DefaultEntity;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.model.Request;
import com.siemens.siara.model.RequestDao;
import com.siemens.siara.model.RequestTypeAdapterFactory;
import com.siemens.siara.model.ServerErrorMessage;
import com.siemens.siara.model.User;
import com.siemens.siara.model.UserDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.apache.http.client.HttpResponseException;

/**
 * The constructor is private, so getInstance is the only way to obtain a manager.
 */
public class SyncManager {

    private static SyncManager instance = null;

    /**
     * Null while no timer runs; startSyncTimer replaces it and stopSyncTimer cancels and clears
     * it.
     */
    private Timer syncTimer;
    private Gson gson = null;
    private HttpClientImpl httpClient = null;
    /**
     * Set by startSync when a pass begins and held across all asynchronous responses of that pass;
     * while it is set, further startSync calls return without doing anything.
     */
    private boolean syncLocked = false;

    /**
     * Maps an endpoint URL to the callback waiting for its entities. A null value marks an
     * endpoint whose request has been sent and is still open. Entries are added by
     * downloadEntities and removed by EntityDownloadCallback.
     */
    private final HashMap<String, TransferCallback> pendingDownloads;

    private SyncManager() {
        // Dates are read and written as day name, day, month name, year, 24-hour time and zone,
        // with the comma and colons quoted as literals; the day and month names follow the default
        // locale.
        GsonBuilder builder = new GsonBuilder()
                .setDateFormat("EEE',' dd MMM yyyy HH':'mm':'ss z");
        // The factory has to be registered before create(), because a built Gson instance cannot
        // take new adapters.
        builder.registerTypeAdapterFactory(new RequestTypeAdapterFactory());
        gson = builder.create();
        pendingDownloads = new HashMap<String, TransferCallback>();
        // The field initializer has already set httpClient to null, so this branch runs on every
        // construction.
        if (httpClient == null) {
            initHttpClient();
        }
    }

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Returns false when the system reports no active network, and true when one exists that is
     * connected or still connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) SiaraApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Any running timer is cancelled first, so at most one timer from this manager is live. The
     * task first runs 5000 ms after the call and then every 5000 ms at a fixed rate.
     */
    public void startSyncTimer() {
        if (syncTimer != null) {
            stopSyncTimer();
        }

        Logger.debug("siara", "Starting http sync timer.");
        syncTimer = new Timer();
        SyncTimerTask task = new SyncTimerTask(this);
        syncTimer.scheduleAtFixedRate(task, 5000, 5000);
    }

    /**
     * Does nothing when no timer runs. The field is nulled because a cancelled Timer cannot
     * schedule again, which makes the next startSyncTimer build a fresh one.
     */
    public void stopSyncTimer() {
        if (syncTimer != null) {
            Logger.debug("siara", "Stopping http sync timer.");
            syncTimer.cancel();
            syncTimer = null;
        }
    }

    /**
     * Builds a fresh client with the socket factory from SocketFactoryProvider and a default JSON
     * Accept header. If either caught exception is thrown, only its stack trace is printed and the
     * method still goes on to add the header.
     */
    private void initHttpClient() {
        try {
            httpClient = new HttpClientImpl();
            httpClient.setSocketFactory(SocketFactoryProvider.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        httpClient.addHeader("Accept", "application/json");
    }

    /**
     * Sets credentials to be added to http header. Can delete exist credentials by set parameters as null
     */
    public void setCredentials(String principal, String credentials) {
        // Passing both values as null cancels every open request of the current client and
        // replaces it with a new instance, so credentials set on the old client no longer apply.
        if (principal == null && credentials == null) {
            Logger.debug("siara", "Removing user credentials from HTTP client.");
            httpClient.cancelAll();
            initHttpClient();
        }
        // A non-null principal stores credentials even when the credentials string is null. A null
        // principal paired with non-null credentials changes nothing.
        if (principal != null) {
            httpClient.setCredentials(principal, credentials);
        }
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Posts a new entity to the server. Reports whether the operation was successful or not.
     *
     * @param json JSON-encoded entity to be posted to the serve.
     * @param callback    Callback to report success/failure.
     */
    public void postJson(String json, String url, TransferCallback callback) {

        // PostJsonCallback receives the response and gets this manager, the URL and the caller's
        // callback.
        PostJsonCallback postJsonCallback = new PostJsonCallback(this, url, callback);

        // Each send method re-adds the JSON Accept header before it issues its request.
        httpClient.addHeader("Accept", "application/json");
        try {
            // The body is encoded as UTF-8 and typed as JSON. If the charset is unsupported, no
            // request is sent and the caller's callback gets an ErrorMessage built from the
            // exception with no response body.
            org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(json, "UTF-8");
            entity.setContentType("application/json");
            httpClient.postRequest(url,  null, entity, postJsonCallback);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            Logger.error("siara", "Cannot encode body.", e);
            callback.onFailure(this.buildErrorMessage(e, null));
        }
    }

    /**
     * Sends one attachment as a multipart POST to its base URL: the part named attachment carries
     * its Gson JSON and the part named file carries the file on disk. PostAttachmentCallback
     * receives the outcome, together with the attachment and the caller's callback.
     */
    private void uploadAttachment(Attachment attachment, TransferCallback callback) {

        String url = attachment.getBaseURL();

        String dataJson = getGson().toJson(attachment);
        File file = attachment.getFile();

        Logger.debug("siara", "Posting attachment json:\n" + dataJson);

        PostAttachmentCallback postAttachmentCallback = new PostAttachmentCallback(this, attachment, callback, url);

        httpClient.addHeader("Accept", "application/json");
        try {
            org.apache.http.entity.mime.content.StringBody dataContentBody = new org.apache.http.entity.mime.content.StringBody(dataJson, "application/json", Charset.forName("UTF-8"));
            org.apache.http.entity.mime.content.FileBody fileContentBody = new org.apache.http.entity.mime.content.FileBody(file);

            org.apache.http.entity.mime.MultipartEntity multipartEntity = new org.apache.http.entity.mime.MultipartEntity();
            multipartEntity.addPart("attachment", dataContentBody);
            multipartEntity.addPart("file", fileContentBody);

            httpClient.postRequest(url, null, multipartEntity, postAttachmentCallback);

        } catch (UnsupportedEncodingException e) {
            // StringBody declares this exception; when it is thrown, nothing is posted and the
            // caller's callback gets the failure.
            Logger.error("siara", "Cannot encode body.", e);
            callback.onFailure(this.buildErrorMessage(e, null));
        }
    }

    /**
     * Puts an entity to the server. Reports whether the operation was successful or not.
     *
     * @param json JSON-encoded entity to be sent to the server.
     * @param callback    Callback to report success/failure.
     */
    public void putJson(String json, String url, TransferCallback callback) {

        // Follows the same flow as postJson, but issues an HTTP PUT and hands the response to
        // PutJsonCallback.
        PutJsonCallback putJsonCallback = new PutJsonCallback(this, url, callback);

        httpClient.addHeader("Accept", "application/json");
        try {
            org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(json, "UTF-8");
            entity.setContentType("application/json");
            httpClient.putRequest(url, null, entity, putJsonCallback);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            Logger.error("siara", "Cannot encode body.", e);
            callback.onFailure(this.buildErrorMessage(e, null));
        }
    }

    /**
     * Starts the server synchronization unless the app is offline or a synchronization is ongoing.
     */
    final synchronized void startSync() {

        //Do not try to sync for now if the app is offline.
        if (!isNetworkAvailable()) {
            Logger.debug("siara", "App is offline.");
            return;
        }

        if (syncLocked) {
            Logger.debug("siara", "Skipping server synchronization due to ongoing synchronization.");
            return;
        }

        // The flag is tested and set under this object's monitor, so two concurrent calls cannot
        // both start a pass.
        syncLocked = true;
        Logger.verbose("siara", "Locking sync lock and starting server synchronization.");
        // The chain runs user, then assets, requests, attachments and finally the queued
        // downloads.
        syncUser();
    }

    /**
     * Ends every pass of the sync chain. With an empty map, this and the download callbacks are
     * the only places where syncLocked is cleared. Otherwise each call issues one request for
     * every endpoint in the map that has not been requested yet. Entries leave the map only
     * through the EntityDownloadCallback methods.
     */
    final synchronized void downloadPendingEntities() {
        synchronized (pendingDownloads) {
            // The chain reaches this method with an empty map whenever no downloads are queued, so
            // a pass with nothing to download releases the lock here.
            if (pendingDownloads.isEmpty()) {
                Logger.verbose("siara", "Unlocking sync lock");
                syncLocked = false;
            } else {
                // Each value is swapped for null in place. Calling put on an existing key is not a
                // structural change to a HashMap, so doing it while iterating keySet does not
                // throw. For example, with a mapped to cbA and b mapped to null, only a is sent,
                // because b's request is already open.
                for (String endPoint : pendingDownloads.keySet()) {
                    // A null callback marks an endpoint whose request is already running.
                    TransferCallback callback = pendingDownloads.put(endPoint, null);
                    if (callback == null) {
                        continue;
                    }

                    EntityDownloadCallback entityDownloadCallback = new EntityDownloadCallback(endPoint, callback);
                    Logger.debug("siara", "Downloading entities from " + endPoint);
                    // The request is asynchronous. Its callback removes the entry and then either
                    // releases the lock or calls back into this method to send the rest.
                    httpClient.execute(endPoint, null, entityDownloadCallback);
                }
            }
        }
    }

    /**
     * A pass has three outcomes here. With no current user, it jumps straight to the download
     * stage. A modified user is sent and this method starts nothing further. Otherwise asset sync
     * begins at once.
     */
    private void syncUser() {
        Logger.verbose("siara", "Starting user synchronization.");

        User user = SiaraApplication.getInstance().getCurrentUser();
        if (user == null) {
            Logger.debug("siara", "Cannot synchronize with server. No current user information available.");
            downloadPendingEntities();
        } else if (user.isModified()) {
            Logger.debug("siara", "Updating user information.");

            // A modified user is sent with a PUT to the user's URL, and UserSyncListener
            // receives the result.
            pushEntityUpdate(
                    user,
                    new UserSyncListener(this));
        } else {
            Logger.verbose("siara", "No modified user.");
            syncAssets();
        }
    }

    /**
     * Assets with no server id are POSTed to their base URL, assets flagged deleted get a DELETE,
     * and the rest get a PUT. With no modified assets, request sync starts directly and the loop
     * has nothing to iterate; otherwise the next stage is not started from this method.
     */
    final void syncAssets() {
        Logger.verbose("siara", "Starting asset synchronization.");

        modifiedAssets = DataManager.getInstance().getModifiedAssets();
        // The lists are reset on every pass and kept in package-visible fields, so they stay
        // reachable after this method returns while the asynchronous requests complete.
        failedAssets = new ArrayList<Asset>();

        if (modifiedAssets.size() == 0) {
            Logger.verbose("siara", "No modified assets.");
            syncRequests();
        } else Logger.debug("siara", "Syncing " + modifiedAssets.size() + " modified or new assets.");

        for (final Asset asset : modifiedAssets) {
            AssetSyncListener listener = new AssetSyncListener(this, asset);
            if (asset.getId() == null) {
                createEntityOnServer(asset, listener);
            } else if (asset.isDeleted()) {
                deleteEntityOnServer(asset, listener);
            } else {
                pushEntityUpdate(asset, listener);
            }
        }
    }

    List<Asset> modifiedAssets;
    ArrayList<Asset> failedAssets;

    /**
     * Follows the same pattern as syncAssets for requests, with no delete branch: a request with a
     * null server id is created by POST, and any other is updated by PUT.
     */
    final void syncRequests() {
        Logger.verbose("siara", "Starting request synchronization.");

        modifiedRequests = DataManager.getInstance().getModifiedRequests();
        failedRequests = new ArrayList<Request>();

        if (modifiedRequests.size() == 0) {
            Logger.verbose("siara", "No modified requests.");
            syncAttachments();
        } else Logger.debug("siara", "Syncing " + modifiedRequests.size() + " modified or new requests.");

        for (final Request request : modifiedRequests) {
            //Check whether the asset for this request is properly linked.
            if (request.getAsset() != null) {
                request.setAssetId(request.getAsset().getId());
                request.update();
            }
            RequestSyncListener listener = new RequestSyncListener(this, request);
            if (request.getId() == null) {
                createEntityOnServer(request, listener);
            } else {
                pushEntityUpdate(request, listener);
            }
        }
    }

    List<Request> modifiedRequests;
    ArrayList<Request> failedRequests;

    /**
     * An attachment without an asset server id is resolved through its local asset key. If the
     * asset is found, its server id is copied and saved; if not, the attachment is left out of
     * this pass. Each remaining attachment is then uploaded.
     */
    final void syncAttachments() {
        Logger.verbose("siara", "Starting attachments synchronization.");

        modifiedAttachments = DataManager.getInstance().getModifiedAttachments();
        failedAttachments = new ArrayList<Attachment>();

        if (modifiedAttachments.size() == 0) {
            Logger.verbose("siara", "No modified attachments.");
            downloadPendingEntities();
        } else
            Logger.debug("siara", "Syncing " + modifiedAttachments.size() + " attachments.");

        AssetDao assetDao = DataManager.getInstance().getDaoSession().getAssetDao();

        // The unmatched attachments are collected separately and removed after the loop, because
        // removing from the list during the for-each would throw ConcurrentModificationException.
        List<Attachment> attachmentsWithoutAsset = new ArrayList<Attachment>();
        for (final Attachment attachment : modifiedAttachments) {
            if(attachment.getAssetId() == null){
                //Asset check
                Asset asset = assetDao.queryBuilder().where(AssetDao.Properties.DaoId.eq(attachment.getAssetDaoId())).unique();
                if(asset != null){
                    attachment.setAssetId(asset.getId());
                    attachment.update();
                } else {
                    Logger.error("siara", "Attachment has no asset id, will remove from list for sync.");
                    attachmentsWithoutAsset.add(attachment);
                }
            }
        }
        modifiedAttachments.removeAll(attachmentsWithoutAsset);

        for (final Attachment attachment : modifiedAttachments) {
            AttachmentSyncListener listener = new AttachmentSyncListener(this, attachment);
            uploadAttachment(attachment, listener);
        }
    }

    List<Attachment> modifiedAttachments;
    ArrayList<Attachment> failedAttachments;

    /**
     * PUTs the entity's Gson JSON to its own URL, and UpdateEntityCallback gets the entity and the
     * listener. With logging enabled, the URL and full body are logged at debug level; otherwise
     * only the entity type is logged at info level.
     */
    private void pushEntityUpdate(DefaultEntity entity, CompletionListener listener) {

        final String url = entity.getURL();
        final String json = getGson().toJson(entity);
        final org.apache.http.entity.StringEntity requestBody;

        UpdateEntityCallback updateEntityCallback = new UpdateEntityCallback(this, entity, listener);

        httpClient.addHeader("Accept", "application/json");
        try {
            requestBody = new org.apache.http.entity.StringEntity(json, "UTF-8");
            requestBody.setContentType("application/json");
            if (Logger.getLoggingEnabled()) {
                Logger.debug("siara", "Sending " + entity.getClass().getSimpleName()
                                + " entity update to server at " + url
                                + " json body: "
                                + "\n"
                                + json
                );
            } else {
                Logger.info("siara",
                        "Sending " + entity.getClass().getSimpleName()
                                + " entity update to server.");
            }
            httpClient.putRequest(url,  null, requestBody, updateEntityCallback);

        } catch (java.nio.charset.UnsupportedCharsetException e) {
            // In this case only an error is logged and no request is sent.
            Logger.error("siara", "Cannot encode body.", e);
        }
    }

    /**
     * Returns 0 when there is no error or when the error is no HttpResponseException.
     */
    int getErrorStatusCode(Throwable error) {
        int status = 0;
        if (error != null) {
            // For example, an HttpResponseException with status 404 yields 404, while an
            // IOException yields 0.
            if (error instanceof HttpResponseException) {
                status = ((HttpResponseException) error).getStatusCode();
            }
        }
        return status;
    }

    /**
     * Sends a DELETE with no body to the entity's own URL. DeleteEntityCallback receives the
     * result, with the entity and the listener.
     */
    private void deleteEntityOnServer(DefaultEntity entity, CompletionListener listener) {
        final String url = entity.getURL();

        DeleteEntityCallback deleteEntityCallback = new DeleteEntityCallback(this, entity, listener);

        httpClient.addHeader("Accept", "application/json");
        if (Logger.getLoggingEnabled()) {
            Logger.debug("siara", "Deleting " + entity.getClass().getSimpleName()
                            + " entity from server at " + url
            );
        } else {
            Logger.info("siara",
                    "Deleting " + entity.getClass().getSimpleName()
                            + " entity from server.");
        }
        httpClient.deleteRequest(url, null, deleteEntityCallback);
    }

    /**
     * POSTs to the base URL rather than the entity URL that pushEntityUpdate uses. Callers in this
     * class use it only for entities whose server id is null.
     */
    private void createEntityOnServer(DefaultEntity entity, CompletionListener listener) {
        final String url = entity.getBaseURL();
        final String json = getGson().toJson(entity);

        CreateEntityCallback createEntityCallback = new CreateEntityCallback(this, entity, listener);

        httpClient.addHeader("Accept", "application/json");
        try {
            org.apache.http.entity.StringEntity requestBody = new org.apache.http.entity.StringEntity(json, "UTF-8");
            requestBody.setContentType("application/json");

            if (Logger.getLoggingEnabled()) {
                Logger.debug("siara", "Sending " + entity.getClass().getSimpleName()
                                + " entity update to server at " + url
                                + " json body: "
                                + "\n"
                                + json
                );
            } else {
                Logger.info("siara",
                        "Sending " + entity.getClass().getSimpleName()
                                + " entity update to server."
                );
            }

            httpClient.postRequest(url, null, requestBody, createEntityCallback);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            Logger.error("siara", "Cannot encode body.", e);
        }
    }

    /**
     * Looks up the request's asset server id among local assets and sets the object link. A null
     * assetId or no matching asset leaves the request unchanged.
     */
    private void linkAssetToRequest(Request request) {
        if (request.getAssetId() != null) {
            Asset asset = DataManager.getInstance().getDaoSession()
                    .getAssetDao().queryBuilder()
                    .where(
                            AssetDao.Properties.Id
                                    .eq(request.getAssetId())
                    )
                    .unique();
            if (asset != null) {
                request.setAsset(asset);
            }
        }
    }

    /**
     * Maps the attachment's server asset id to that asset's local DAO key, so the local relation
     * points at the right row. It then resets the asset's attachment list, so the next read
     * reloads it.
     */
    private void linkAssetToAttachment(Attachment attachment) {
        // Asset sanity check
        if(attachment.getAssetId() != null){
            Asset asset = DataManager.getInstance().getDaoSession()
                    .getAssetDao().queryBuilder()
                    .where(
                            AssetDao.Properties.Id
                                    .eq(attachment.getAssetId())
                    )
                    .unique();
            if (asset != null) {
                attachment.setAssetDaoId(asset.getDaoId());
                asset.resetAttachmentList();
            }
        } else {
            Logger.warn("siara", "The attachment with id "+attachment.getDaoId()+" has no asset id");
        }
    }

    /**
     * Sets the in-memory asset link on every stored request whose assetId equals this asset's
     * server id. The requests are not saved here.
     */
    private void linkRequestsToAsset(Asset asset) {
        List<Request> requestList = DataManager.getInstance().getDaoSession()
                .getRequestDao().queryBuilder()
                .where(
                        RequestDao.Properties.AssetId
                                .eq(asset.getId())
                )
                .list();

        for (Request request : requestList) {
            request.setAsset(asset);
        }
    }

    /**
     * When offline, the callback fails immediately with the no-connection message and the file is
     * not opened. Otherwise the stream is opened first, which throws FileNotFoundException to the
     * caller if that fails, and DownloadFileCallback, which is given the stream, receives the
     * response.
     */
    public void downloadFile(final String url, File file, TransferCallback callback) throws FileNotFoundException {
        if (!isNetworkAvailable()) {
            Logger.debug("siara", "App is offline. Do not download.");
            callback.onFailure(this.createOfflineError());
        } else {
            FileOutputStream output = new FileOutputStream(file);
            DownloadFileCallback fileDownloadCallback
                    = new DownloadFileCallback(this, output, url, callback);

            httpClient.execute(url, null, fileDownloadCallback);
        }
    }

    /**
     * Queues the URL and tries to start a pass. If a pass is already running, startSync returns at
     * once and the URL is sent the next time downloadPendingEntities runs. The put call replaces
     * any value already stored for that URL. The monitors are taken in the order this, then
     * pendingDownloads, the same order that downloadPendingEntities uses.
     */
    public synchronized void downloadEntities(final String url, TransferCallback callback) {
        if (!isNetworkAvailable()) {
            Logger.debug("siara", "App is offline. Do not download.");
            callback.onFailure(this.createOfflineError());
        } else {
            synchronized (pendingDownloads) {
                //TODO need check duplicate urls
                pendingDownloads.put(url, callback);
                startSync();
            }
        }
    }

    /**
     * Logs each header and the body at verbose level, and only when logging is enabled.
     */
    private void logResponseHeaders(Header[] headers, String responseBody){

        if (Logger.getLoggingEnabled()) {
           for (Header header : headers){
               Logger.verbose("siara", "\tHeader[] = " + header.toString());
           }
           Logger.verbose("siara", "\tRESPONSE\n\t" + responseBody);
        }
    }

    public void deleteUserOnServer(User user, TransferCallback callback) {

        // Uses the user's delete URL rather than getURL(). DeleteUserCallback receives the result,
        // with the user and the callback.
        final String url = user.getDeleteURL();
        httpClient.deleteRequest(url,  null, new DeleteUserCallback(this, user, callback));
    }

    public void requestPasswordReset(String emailAddress, TransferCallback callback) {

        // ApiUrls builds the target from the address, and PasswordResetCallback reports the
        // outcome to the caller's callback.
        httpClient.execute(ApiUrls.resetPasswordUrl(emailAddress), null,
                new PasswordResetCallback(this, callback));
    }

    /**
     * First logs whichever of the body and the exception is present. It then tries to read the
     * body as ServerErrorMessage JSON; a syntax error is logged and the method falls back to a
     * plain ErrorMessage. An Exception is attached to the message, while a null or non-Exception
     * Throwable is logged as a serious error. An UnknownHostException replaces the text with the
     * localized no-connection message.
     */
    ErrorMessage buildErrorMessage(Throwable exception, String responseBody) {
        if (responseBody != null && exception == null) {
            Logger.debug("siara", "|-Response: "+responseBody);
        } else if (responseBody == null && exception != null) {
            Logger.debug("siara", "|-Exception message: "+exception.getMessage(),exception);
        } else if (responseBody != null && exception != null) {
            Logger.debug("siara", "|-Response: "+responseBody
                                 +"\n"
                                 +"|-Exception message: "+exception.getMessage(),exception);
        } else {
            Logger.debug("siara", "|-No response and no exception");
        }

        ErrorMessage serverMessage = null;
        if(responseBody != null){
            try{
                serverMessage = gson.fromJson(responseBody, ServerErrorMessage.class);
            } catch (JsonSyntaxException e) {
                Logger.logException("siara", e);
            }
        }

        // This fallback covers both the case with no body and a parse that produced nothing.
        if(serverMessage == null){
            serverMessage = new ErrorMessage();
        }

        if (exception instanceof Exception) {
            serverMessage.setException((Exception) exception);
        } else {
            Logger.error("siara", "Serious error occurred.", exception);
        }

        //for UI message
        if(exception instanceof UnknownHostException){
            serverMessage.setMessage(SiaraApplication.getInstance().getResources().getString(R.string.error_no_internet_connection));
        }
        return serverMessage;
    }

    /**
     * Yields null for null bytes and also for an encoding name the platform does not support.
     */
    String decodeBytes(byte[] bytes, String encoding) {
        String decoded = null;
        if(bytes != null) {
            try {
                decoded = new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                //ignore
            }
        }
        return decoded;
    }

    private ErrorMessage createOfflineError() {
        // Carries only the localized no-connection text, with no exception attached.
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setMessage(SiaraApplication.getInstance().getResources().getString(R.string.error_no_internet_connection));
        return errorMessage;
    }

    /**
     * Finishes one queued endpoint. On success, failure or cancel, it removes the URL from
     * pendingDownloads, then either clears syncLocked when the map is empty or sends the requests
     * still waiting.
     */
    private class EntityDownloadCallback extends ByteArraySink {

        private String url;
        private TransferCallback callback;

        public EntityDownloadCallback(final String url, TransferCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            super.onSuccess(statusCode, headers, bytes);

            Logger.debug("siara", "Entity download succeed (HTTP status "+statusCode+") from url " + url);
            // Download succeeded. This doesn't guarantee that the entities were read correctly.
            synchronized (SyncManager.this) {
                pendingDownloads.remove(url);

                if (pendingDownloads.isEmpty()) {
                    Logger.verbose("siara", "Unlocking sync lock");
                    syncLocked = false;
                } else {
                    downloadPendingEntities();
                }
            }

            // The body is decoded after the lock is released. SyncUpdateTask then merges it on a
            // background thread, and the caller's callback gets onSuccess afterwards on the UI
            // thread.
            final String responseBody = decodeBytes(bytes, "UTF-8");

            logResponseHeaders(headers, responseBody);

            SyncUpdateTask syncUpdateTask = new SyncUpdateTask();
            syncUpdateTask.setCallback(callback);
            syncUpdateTask.execute(responseBody);
        }

        @Override
        public void onFailure(Throwable exception, byte[] bytes) {

            // Releases the endpoint in the same way as onSuccess, then reports an ErrorMessage
            // built from the exception and any body returned.
            Logger.debug("siara", "Entity download failed from url " + url);

            synchronized (SyncManager.this) {
                pendingDownloads.remove(url);

                if (pendingDownloads.isEmpty()) {
                    Logger.verbose("siara", "Unlocking sync lock");
                    syncLocked = false;
                } else {
                    downloadPendingEntities();
                }
            }

            final String responseBody = decodeBytes(bytes, "UTF-8");
            callback.onFailure(buildErrorMessage(exception, responseBody));
        }

        @Override
        public void onCancel(com.siemens.imc.http.HttpRequest request) {
            // Releases the endpoint in the same way, and the caller gets an ErrorMessage whose
            // text is Canceled.
            Logger.debug("siara", "Entity download canceled from url " + url);

            synchronized (SyncManager.this) {
                pendingDownloads.remove(url);

                if (pendingDownloads.isEmpty()) {
                    Logger.verbose("siara", "Unlocking sync lock");
                    syncLocked = false;
                } else {
                    downloadPendingEntities();
                }
            }

            callback.onFailure(new ErrorMessage("Canceled"));
        }
    }

    /**
     * Runs syncEntities on a background thread and finishSync on the UI thread afterwards.
     * setCallback has to be called before execute, because finishSync reads the field.
     */
    private class SyncUpdateTask extends AsyncTask<String, Void, Void> {

        private TransferCallback callback;

        @Override
        protected Void doInBackground(String... responsesBodies) {
            return syncEntities(responsesBodies);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishSync(aVoid);
        }

        public void setCallback(TransferCallback callback) {
            this.callback = callback;
        }

        /**
         * Splits the parsed objects by their type tag into assets with their nested attachments,
         * requests, or users, then merges into one local table. Assets take precedence over
         * requests, and requests over users, when choosing that table. For example, for a response
         * with assets 7 and 9 and local rows 7, 8, 9 and a second 9: row 7 is replaced, the first
         * 9 is replaced, the second 9 is deleted, and 8 is deleted because it was not returned.
         */
        protected Void syncEntities(String... responsesBodies) {

            boolean includeAssets = false;
            boolean includeRequests = false;
            boolean includeUsers = false;

            List<DefaultEntity> entities = new ArrayList<DefaultEntity>();

            //TODO Should improve to one parsing

            List<Attachment> attachmentList = new ArrayList<Attachment>();
            for(String responseBody : responsesBodies) {

                //could contain an array of entities (assets or requests) or a single user
                // object. The single user object is not contained inside an array, so it
                // is wrapped inside a JsonArray here.
                JsonElement uniqueElement = JsonParser.parseString(responseBody);

                JsonArray elementsArray;
                if (uniqueElement.isJsonArray()) {
                    elementsArray = (JsonArray) uniqueElement;
                } else {
                    elementsArray = new JsonArray();
                    elementsArray.add(uniqueElement);
                }

                for (JsonElement element : elementsArray) {
                    JsonObject object = element.getAsJsonObject();
                    // The type tag decides the model class; objects with any other tag are
                    // skipped.
                    String objectType = object.get("xsi:type").getAsString();

                    if (objectType.equals("assetDTO")) {
                        entities.add(gson.fromJson(element, Asset.class));
                        includeAssets = true;
                        // Nested attachments are collected here and saved after the asset table,
                        // and only when assets were present.
                        JsonArray attachments = object.getAsJsonArray("attachments");

                        if(attachments != null) {
                            for (JsonElement attachmentJson : attachments) {
                                attachmentList.add(gson.fromJson(attachmentJson, Attachment.class));
                            }
                        }
                    } else if (objectType.equals("requestDTO")) {
                        includeRequests = true;
                        entities.add(gson.fromJson(element, Request.class));
                    } else if (objectType.equals("userDTO")) {
                        includeUsers = true;
                        entities.add(gson.fromJson(element, User.class));
                    }
                }
            }

            de.greenrobot.dao.AbstractDao dao = null;
            de.greenrobot.dao.Property idKey = null;
            String entityType = null;

            if (includeAssets) {
                dao = DataManager.getInstance().getDaoSession().getAssetDao();
                idKey = AssetDao.Properties.Id;
                entityType = Asset.class.getSimpleName();
            } else if (includeRequests) {
                dao = DataManager.getInstance().getDaoSession().getRequestDao();
                idKey = RequestDao.Properties.Id;
                entityType = Request.class.getSimpleName();
            } else if (includeUsers) {
                dao = DataManager.getInstance().getDaoSession().getUserDao();
                idKey = UserDao.Properties.Id;
                entityType = User.class.getSimpleName();
            }

            if ((dao != null) && (idKey != null)) {

                Logger.debug("siara", "Updating "+entities.size()+" "+entityType+" entities");

                // Collects the server ids that were returned; after the batch write, every local
                // row whose id is not among them is deleted.
                List<Long> remoteIds = new LinkedList<Long>();
                for (DefaultEntity entity : entities) {
                    Long remoteId = entity.getId();

                    // An entity without a server id cannot be matched to a local row, so it is
                    // neither looked up nor counted as returned.
                    if (remoteId == null) {
                        Logger.error("siara", "The id of a loaded "+entityType+" is null. Will skip this entity.");
                        continue;
                    }
                    remoteIds.add(remoteId);

                    List<DefaultEntity> localEntities
                            = dao
                            .queryBuilder()
                            .where(idKey.eq(remoteId))
                            .list()
                    ;

                    // Reuse the local dao id so that the existing entry for this id is replaced.
                    DefaultEntity localEntity = null;
                    if (localEntities.size() > 0) {
                        localEntity = localEntities.get(0);
                    }
                    if (localEntity != null) {
                        entity.setDaoId(localEntity.getDaoId());
                        localEntities.remove(localEntity);
                    }

                    // TODO double-check this for the User class.
                    if (includeRequests) {
                        linkAssetToRequest((Request) entity);
                    }

                    if (includeAssets) {
                        linkRequestsToAsset((Asset) entity);
                    }

                    // After an update, we should only find one entity. If that was not
                    // the case, then duplicate entries must have existed. Remove
                    // these entries.
                    if (localEntities.size() > 0) {
                        for (DefaultEntity duplicateEntity : localEntities) {
                            dao.delete(duplicateEntity);
                        }
                    }
                }

                // All entities are written in one transaction after the loop. The stale-row query
                // runs afterwards, so it sees the merged table.
                dao.insertOrReplaceInTx(entities);
                List<DefaultEntity> entitiesToDelete = dao.queryBuilder()
                        .where(idKey.notIn(remoteIds))
                        .list()
                ;
                Logger.debug("siara", "Deleting " + entitiesToDelete.size() + " " + entityType + " entities.");
                dao.deleteInTx(entitiesToDelete);
            }

            if(includeAssets){
                saveAttachments(attachmentList);
            }

            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute and reports success however many entities
         * were stored.
         */
        protected void finishSync(Void aVoid) {
            callback.onSuccess();
        }

        /**
         * Applies the same merge as syncEntities to attachments. Each one is also linked to its
         * local asset by DAO key before the batch write, and attachments no longer returned have
         * their files removed before their rows.
         */
        private void saveAttachments(List<Attachment> attachmentList){

            Logger.debug("siara", "Updating "+attachmentList.size()+" attachments");

            AttachmentDao dao = DataManager.getInstance().getDaoSession().getAttachmentDao();

            List<Long> remoteIds = new LinkedList<Long>();
            for (Attachment attachment : attachmentList) {
                Long remoteId = attachment.getId();
                // Unlike syncEntities, every id is recorded here, a null one included.
                remoteIds.add(remoteId);

                List<Attachment> localEntities = dao.queryBuilder()
                        .where(AttachmentDao.Properties.Id.eq(remoteId))
                        .list()
                        ;
                // Reuse the local dao id so that the existing entry for this id is replaced.
                Attachment localEntity = null;
                if (localEntities.size() > 0){
                    localEntity = localEntities.get(0);
                    localEntities.remove(localEntity);
                }

                if (localEntity != null){
                    attachment.setDaoId(localEntity.getDaoId());
                }

                // After an update, we should only find one entity. If that was not
                // the case, then duplicate entries must have existed. Remove these entries.
                if (localEntities.size() > 0) {
                    for (Attachment duplicateEntity : localEntities) {
                        dao.delete(duplicateEntity);
                    }
                }

                SyncManager.this.linkAssetToAttachment(attachment);
            }

            dao.insertOrReplaceInTx(attachmentList);

            // The query runs over the whole attachment table, so attachments of assets absent from
            // this response are removed as well.
            List<Attachment> attachmentsToDelete = dao
                    .queryBuilder()
                    .where(AttachmentDao.Properties.Id.notIn(remoteIds))
                    .list();

            // delete the existing files.
            for(Attachment attachment : attachmentsToDelete){
                File file = attachment.getFile();
                Logger.verbose("siara", "Deleting attachment's file at: "+file.getAbsolutePath());

                if(file.exists()){
                    // When the immediate delete fails, the file is marked for deletion on VM exit,
                    // and its row is deleted either way.
                    if(!file.delete()){
                        file.deleteOnExit();
                        Logger.verbose("siara", "Could not delete file at: "+file.getAbsolutePath()+". Will mark it for delete on exit.");
                    }
                }
            }

            Logger.debug("siara", "Deleting "+attachmentsToDelete.size()+" attachments.");
            dao.deleteInTx(attachmentsToDelete);

        }
    }//SyncUpdateTask

    /**
     * The entity create, update and delete callbacks report through this interface. It carries no
     * error detail, only the outcome.
     */
    interface CompletionListener {
        void onSuccess();
        void onFailure();
    }
}
