/*
 * Covers the profile screen: loading the user's details, opening the victims list, the order of
 * permission requests before the photo dialog, and the camera and gallery screens that show and
 * upload a picture. setUp stores a logged-in user (id 7, type 4) in the default preferences. It
 * also serves a details reply and a successful image-upload reply. Photo tests build
 * CameraActivity or GalleryActivity either from the Intent the "Add Photo!" dialog started or
 * directly. Results from the camera or picker are fed in by hand with receiveResult, and
 * saveUploads checks what was posted and that the screen closes.
 */
package com.dorlaren.findatherapist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Robolectric's application, used for permission grants and the default preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        // Both replies are set for every test; single tests override the details reply.
        server = new LocalServer().reply("/api/GetUserDetails", "{\"UserName\":\"Jo Smith\"}")
                .reply("/api/Update_ImageRegister", "{\"Status\":true}");
        // commit writes synchronously, so the values are in place before any screen reads them.
        // Usertype 4 is shown as "Law Enforcement" in the profile test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN", true)
                .putInt("UserId", 7).putInt("Usertype", 4).commit();
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    /** A small real JPEG, as a camera or gallery app would leave it. */
    private static byte[] jpeg() throws IOException {
        // ImageIO encodes a 40 x 30 RGB image as JPEG. The camera test checks that width to prove
        // the written file was decoded.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The profile with both permissions granted; the camera button, then one "Add Photo!" item. */
    private Intent addPhoto(int item) {
        // Both permissions are granted first so the camera button goes straight to the dialog,
        // without the requests shown in cameraButtonAsksCameraThenStorageThenOffersPhoto.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        profile.findViewById(R.id.iv_camera).performClick();
        // Item 0 leads to CameraActivity and item 1 to GalleryActivity, going by the tests that
        // use each.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(profile).getNextStartedActivity();
    }

    private static boolean photoOffered() {
        // Only the latest dialog is checked. String.valueOf turns a null title into "null", so an
        // untitled dialog counts as not offered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && "Add Photo!".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    private static Bitmap shown(Activity screen) {
        // The casts expect a BitmapDrawable. A null drawable would throw on getBitmap, so an empty
        // preview must still be a BitmapDrawable with a null bitmap, as
        // failedSecondPickLeavesNoOldPhoto expects.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_captured)).getDrawable()).getBitmap();
    }

    /** Save, then the posted UserImage must be a base64 JPEG and the screen must close. */
    private void saveUploads(Activity screen) {
        screen.findViewById(R.id.b_save).performClick();
        // Waits for the upload request, then parses its body as a JSON object.
        JsonObject sent = JsonParser.parseString(server.body("/api/Update_ImageRegister")).getAsJsonObject();
        assertEquals(7, sent.get("UserId").getAsInt());
        assertEquals(4, sent.get("Usertype").getAsInt());
        // The MIME decoder tolerates line breaks inside the base64 text. The first two decoded
        // bytes must be 0xFF 0xD8, the JPEG start-of-image marker.
        byte[] image = Base64.getMimeDecoder().decode(sent.get("UserImage").getAsString());
        assertEquals(0xFF, image[0] & 0xFF);
        assertEquals(0xD8, image[1] & 0xFF);
        // The screen finishes only after the true status reply, so the test waits for it.
        LocalServer.until(screen::isFinishing);
    }

    @Test
    public void profileShowsUserAndOpensVictims() {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        TextView name = profile.findViewById(R.id.user_profile_name);
        // The name arrives with the asynchronous details reply, so the test waits for the text.
        LocalServer.until(() -> name.getText().toString().equals("Jo Smith"));
        assertEquals("Law Enforcement", ((TextView) profile.findViewById(R.id.user_profile_short_bio)).getText().toString());
        // The details request carries the UserId stored in setUp.
        assertTrue(server.body("/api/GetUserDetails").contains("\"UserId\":7"));

        profile.findViewById(R.id.tv_yourvictims).performClick();
        assertEquals(MyVictimsActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileSaysSoWhenTheDetailsReplyIsAnError() {
        // Mapping the path to null makes the dispatcher find no body and answer 404.
        server.reply("/api/GetUserDetails", null);
        Robolectric.buildActivity(MyProfileActivity.class).setup();
        LocalServer.until(() -> "Could not load your profile".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraButtonAsksCameraThenStorageThenOffersPhoto() {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(profile);
        profile.findViewById(R.id.iv_camera).performClick();
        // Without the camera permission, the only request made is for the camera, and no dialog
        // opens.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(photoOffered());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(R.id.iv_camera).performClick();
        // With the camera permission granted, the next tap asks for storage; the dialog still
        // waits.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(photoOffered());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.iv_camera).performClick();
        // Only with both permissions granted does the tap open the photo dialog.
        assertTrue(photoOffered());
    }

    @Test
    public void takePhotoCapturesShowsAndUploads() throws IOException {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, addPhoto(0)).setup().get();
        // The capture Intent is started for a result and carries the output file Uri.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("temp.jpg", output.getLastPathSegment());
        // The test plays the camera app by writing a real JPEG to the requested file path.
        Files.write(new File(output.getPath()).toPath(), jpeg());

        // The result Intent is null, as a camera leaves it when it writes to EXTRA_OUTPUT; the
        // picture is read from the file instead.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // A width of 40 shows the written JPEG was decoded, not a placeholder.
        assertEquals(40, shown(camera).getWidth());
        saveUploads(camera);
    }

    @Test
    public void choosePhotoFromLibraryShowsAndUploads() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, addPhoto(1)).setup().get();
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // The pick is wrapped in a chooser, so the GET_CONTENT Intent is read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Robolectric's MediaStore.Images.Media.getBitmap answers a blank 100 x 100 bitmap for any Uri.
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked Uri goes back as the result Intent's data.
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(shown(gallery));
        saveUploads(gallery);
    }

    @Test
    public void failedSecondPickLeavesNoOldPhoto() {
        // Built without the dialog's Intent; the gallery still starts its chooser at once.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        // Retake starts a second pick for a result.
        gallery.findViewById(R.id.b_retake).performClick();
        Intent again = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // A reply without an image: the load throws.
        shadowOf(gallery).receiveResult(again, Activity.RESULT_OK, new Intent());
        assertEquals("Could not load the photo", ShadowToast.getTextOfLatestToast());
        // The failed second load clears the photo that the first pick showed.
        assertNull(shown(gallery));
    }

    @Test
    public void cancelledRetakeKeepsThePhoto() throws IOException {
        // Built directly; the capture request is started on creation.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView preview = camera.findViewById(R.id.iv_captured);
        // Kept as an object so the later check compares identity, not content.
        Object shown = preview.getDrawable();

        camera.findViewById(R.id.b_retake).performClick();
        Intent retake = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(retake, Activity.RESULT_CANCELED, null);
        // A cancelled retake must leave the very same drawable in place.
        assertSame(shown, preview.getDrawable());
    }
}
