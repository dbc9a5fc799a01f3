package com.siemens.siara.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.siemens.imc.http.HttpEngine;
import com.siemens.imc.http.HttpRequest;
import com.siemens.imc.http.RequestListener;
import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;
import com.siemens.siara.download.AttachmentImageDownloader;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.AssetDao;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.model.Request;
import com.siemens.siara.model.ServerErrorMessage;
import com.siemens.siara.model.User;

import org.apache.http.client.HttpResponseException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** SyncManager as the app drives it, against the server stand-in. */
@RunWith(SiaraTestRunner.class)
public class SyncManagerTest {
	private static final String ME = "https://portal.example/api/v1/users/me";
	private SiaraApplication app;
	private SyncManager sync;

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	@Before
	public void setUp() {
		app = SiaraApplication.getInstance();
		sync = SyncManager.getInstance();
	}

	@Test
	public void logInStoresUserAndAccountUntilLogOut() throws Exception {
		assertEquals("Known", logIn().getFirstName());
		assertEquals(StandIn.EMAIL, app.getStoredAccount().getEmail());
		app.clearCredentials();
		assertNull(app.getStoredAccount());
	}

	@Test
	public void editedUserIsPutNotDeleted() throws Exception {
		DataManager.getInstance().updateEntity(logIn());
		assertTrue(run(c -> sync.downloadEntities(ME, c)).ok);
		assertFalse(app.getCurrentUser().isModified());
	}

	@Test
	public void downloadsWaitingTogetherAreEachRequestedOnce() throws Exception {
		User user = logIn();
		DataManager.getInstance().updateEntity(user);
		String assetsUrl = Asset.getBaseURL(user.getId());
		List<String> requested = new ArrayList<>();
		List<RequestListener> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(sync, "httpClient"), "listeners");
		listeners.add(new RequestListener() {
			@Override
			public void onRequestAdded(HttpEngine engine, HttpRequest request) {
				requested.add(ReflectionHelpers.getField(request, "url"));
			}

			@Override
			public void onRequestRemoved(HttpEngine engine, HttpRequest request) {
			}
		});
		// Both wait while the edited user is put; then one download finishes first.
		Result me = new Result();
		Result assets = new Result();
		sync.downloadEntities(ME, me);
		sync.downloadEntities(assetsUrl, assets);
		idleUntil(() -> me.ok != null && assets.ok != null);
		assertTrue(me.ok && assets.ok);
		assertEquals(1, Collections.frequency(requested, ME));
		assertEquals(1, Collections.frequency(requested, assetsUrl));
	}

	@Test
	public void wrongPasswordFailsWithTheServersErrorMessage() throws Exception {
		sync.setCredentials(StandIn.EMAIL, "wrong");
		ErrorMessage error = run(c -> sync.downloadEntities(ME, c)).error;
		assertEquals(401, ((HttpResponseException) error.getException()).getStatusCode());
		assertEquals("error_unauthorized", ((ServerErrorMessage) error).getId());
	}

	@Test
	public void offlineGivesTheOfflineMessage() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ErrorMessage error = run(c -> sync.downloadEntities(ME, c)).error;
		assertEquals(app.getString(R.string.error_no_internet_connection), error.getMessage());
	}

	@Test
	public void passwordResetReachesTheStandIn() throws Exception {
		assertTrue(run(c -> sync.requestPasswordReset(StandIn.EMAIL, c)).ok);
		assertFalse(run(c -> sync.requestPasswordReset("nobody@example.com", c)).ok);
	}

	@Test
	public void assetsAndAttachmentsArePushedFetchedAndRemoved() throws Exception {
		Long userId = logIn().getId();
		AssetDao assets = DataManager.getInstance().getDaoSession().getAssetDao();
		Asset kept = newAsset(userId, "Pump");
		Asset dropped = newAsset(userId, "Valve");
		File photo = new File(app.getPicturesDir(), "JPEG_test.jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		Attachment attachment = new Attachment();
		attachment.setLocalFileName(photo.getName());
		attachment.setName(photo.getName());
		attachment.setContentType("image/jpg");
		attachment.setCreationDate(new Date());
		attachment.setModified(true);
		attachment.setAssetDaoId(dropped.getDaoId());
		DataManager.getInstance().getDaoSession().getAttachmentDao().insert(attachment);

		syncPass(userId);
		assertNotNull(assets.load(kept.getDaoId()).getId());
		Attachment uploaded = assets.load(dropped.getDaoId()).getAttachmentList().get(0);
		File copy = uploaded.getFile();
		// The image loader's thread fetches the file through SyncManager.downloadFile.
		FutureTask<InputStream> image = new FutureTask<>(
				() -> new AttachmentImageDownloader(app).getStream(uploaded.getDownloadURL(), uploaded));
		new Thread(image).start();
		idleUntil(image::isDone);
		assertArrayEquals(new byte[] {1, 2, 3}, image.get().readAllBytes());
		assertTrue(copy.exists());

		kept = assets.load(kept.getDaoId());
		kept.setLocationName("Hall 2");
		DataManager.getInstance().updateEntity(kept);
		// A duplicate row of the same server entity goes at the next download.
		Asset twin = newAsset(userId, "Pump");
		twin.setId(kept.getId());
		twin.setModified(false);
		assets.update(twin);
		dropped = assets.load(dropped.getDaoId());
		dropped.setDeletedFlag(true);
		DataManager.getInstance().updateEntity(dropped);
		syncPass(userId);
		List<Asset> rows = assets.queryBuilder().where(AssetDao.Properties.Id.eq(kept.getId())).list();
		assertEquals(1, rows.size());
		assertEquals("Hall 2", rows.get(0).getLocationName());
		assertNull(assets.load(dropped.getDaoId()));
		assertNull(uploaded.getDao().load(uploaded.getDaoId()));
		assertFalse(copy.exists());
	}

	@Test
	public void aFailedLastUploadClearsTheFailedList() throws Exception {
		Long userId = logIn().getId();
		// The server knows neither this request nor the asset below.
		Request request = new Request(999999L, null, "Leak", "Drips", null, new Date(), null, true, false, null, userId, null, null);
		DataManager.getInstance().getDaoSession().getRequestDao().insert(request);
		syncPass(userId);
		assertNotNull(sync.modifiedRequests);
		assertNull(sync.failedRequests);

		File photo = new File(app.getPicturesDir(), "JPEG_gone.jpg");
		Files.write(photo.toPath(), new byte[] {1});
		Attachment attachment = new Attachment();
		attachment.setLocalFileName(photo.getName());
		attachment.setModified(true);
		attachment.setAssetId(999999L);
		DataManager.getInstance().getDaoSession().getAttachmentDao().insert(attachment);
		syncPass(userId);
		assertNotNull(sync.modifiedAttachments);
		assertNull(sync.failedAttachments);
	}

	/** As LoginActivity does: credentials, users/me, then the stored login. */
	private User logIn() throws Exception {
		sync.setCredentials(StandIn.EMAIL, StandIn.PASSWORD);
		assertTrue(run(c -> sync.downloadEntities(ME, c)).ok);
		app.login(StandIn.EMAIL, StandIn.PASSWORD);
		sync.stopSyncTimer();
		return app.getCurrentUser();
	}

	private Asset newAsset(Long userId, String name) {
		Asset asset = new Asset();
		asset.setUserId(userId);
		asset.setDeviceName(name);
		asset.setModified(true);
		asset.setCreationDate(new Date());
		DataManager.getInstance().getDaoSession().getAssetDao().insert(asset);
		return asset;
	}

	/** One sync pass: pushes what is modified, then reloads the user's assets. */
	private void syncPass(Long userId) throws Exception {
		assertTrue(run(c -> sync.downloadEntities(Asset.getBaseURL(userId), c)).ok);
	}

	private interface Call {
		void start(TransferCallback callback) throws Exception;
	}

	private static class Result implements TransferCallback {
		Boolean ok;
		ErrorMessage error;

		@Override
		public void onSuccess() {
			ok = true;
		}

		@Override
		public void onFailure(ErrorMessage error) {
			this.error = error;
			ok = false;
		}
	}

	/** Starts the call and runs the main looper until its callback came. */
	private static Result run(Call call) throws Exception {
		Result result = new Result();
		call.start(result);
		idleUntil(() -> result.ok != null);
		return result;
	}

	/** Runs the main looper until done (at most 30 s). */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
