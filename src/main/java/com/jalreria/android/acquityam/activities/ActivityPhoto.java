/*
 * Shows one photo file kept under photos/<directory> in the app's external files directory, lets
 * the user replace it with a camera capture or delete it, and returns the file path to the caller.
 * onCreate checks the intent extras, builds the File and its FileProvider URI (held in
 * contentUri), wires the three buttons and shows any existing image with its metadata. A capture
 * runs through checkCameraPermission, then startCamera, either directly or from
 * onRequestPermissionsResult. The camera writes straight to contentUri, and onActivityResult
 * downsamples, rotates and re-saves the file as JPEG before redrawing the image and metadata. The
 * button and result callbacks read contentUri and imageView, which onCreate sets.
 */
package com.jalreria.android.acquityam.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.utils.AMUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows, takes and deletes one photo file under photos/PARAM_DIR in the app's external files dir.
 * PARAM_DIR and PARAM_FILENAME must be non-blank. The caller gets the file path back as "photoPath".
 */
public class ActivityPhoto extends BaseActivity {

    public static final String PARAM_DIR = "directory";
    public static final String PARAM_FILENAME = "fileName";
    public static final String PARAM_TITLE = "title";

    /**
     * Request code that links the camera intent sent by startCamera to its result in
     * onActivityResult.
     */
    private static final int RETURN_PHOTO_CODE = 12;
    /**
     * FileProvider URI of the photo file, built once in onCreate. It is the camera's output target
     * and the source for metadata and redraws.
     */
    private Uri contentUri;
    private ImageView imageView;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so only this
     * screen's permission request starts the camera.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;

    /**
     * Decodes in two passes so a large photo is never loaded at full size: bounds only, then
     * pixels at the sample size from calculateInSampleSize, then EXIF rotation. The URI is opened
     * three times in all (twice here, once in rotateImageIfRequired), so it must be readable more
     * than once.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage)
            throws IOException {
        int MAX_HEIGHT = 1024;
        int MAX_WIDTH = 1024;

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // A new stream is needed because the bounds pass has already read the first one.
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // Rotating after sampling means the rotation matrix works on the smaller bitmap.
        return rotateImageIfRequired(context, img, selectedImage);
    }

    /**
     * Picks the smaller of the rounded side ratios, then raises it until the sampled pixel count
     * is at most twice 1024x1024. For a 4000x3000 image the ratios are round(3.9)=4 and
     * round(2.9)=3, so the result is 3, giving 12,000,000/9 ≈ 1.33M pixels, which is under the
     * 2,097,152 target. For an 8000x1000 panorama the ratios are 8 and 1; the minimum is 1, and
     * the loop raises it to 2, giving 2,000,000 pixels. Images within 1024x1024 keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama might be much wider than it is tall.
            // In these cases, inSampleSize might not be ideal. Instead, you can enlarge
            // the output image by a certain factor.
            final float totalPixels = width * height;
            final float targetPixels = reqWidth * reqHeight * 2;
            // Without this loop, a very wide or very tall image would keep the small ratio and
            // still decode far beyond the target size.
            while (totalPixels / (inSampleSize * inSampleSize) > targetPixels) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads the EXIF orientation from a fresh stream. Only 90, 180 and 270 rotate. A missing tag
     * defaults to normal, and any other value (such as a mirrored orientation) returns the bitmap
     * unchanged.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage)
            throws IOException {
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei = new ExifInterface(input);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        input.close();

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Builds a new filtered bitmap and recycles the input, so callers must use only the returned
     * bitmap afterwards.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityPhoto] onCreate");
        super.onCreate(savedInstanceState);

        // Check if device has a camera
        PackageManager pm = getPackageManager();
        // On a device with no camera, setup stops here, after the error: no layout is set and no
        // listeners are wired.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            showErrorMessage(R.string.err_noCamera);
            return;
        }

        // Validate directory
        String directory = getIntent().getStringExtra(PARAM_DIR);
        // A missing or blank directory or file name ends the screen at once, with no result set.
        if (directory == null || directory.trim().length() == 0) {
            showErrorMessage("DEV ERROR : No directory parameter");
            finish();
            return;
        }

        // Validate filename
        String filename = getIntent().getStringExtra(PARAM_FILENAME);
        if (filename == null || filename.trim().length() == 0) {
            showErrorMessage("DEV ERROR : No fileName parameter");
            finish();
            return;
        }

        // Only the presence of a '.' is checked. "a.b" passes and "photo" fails; the text after
        // the dot is not inspected.
        int p = filename.indexOf('.');
        if (p == -1) {
            showErrorMessage("DEV ERROR : fileName has no extension");
            finish();
            return;
        }

        // Prepare photo file path (app-specific external directory)
        File externalDir = getExternalFilesDir(null);
        // The directory extra can contain slashes, which become nested folders. mkdirs below
        // creates any missing parents.
        File photoDir = new File(externalDir, "photos/" + directory);

        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        File photo = new File(photoDir, filename);

        // Create URI for FileProvider
        contentUri = FileProvider.getUriForFile(
                this,
                "com.jalreria.android.acquityam.fileprovider",
                photo
        );

        // Set layout and setup UI
        setContentView(R.layout.general_photo);
        // The title extra may be absent, in which case null is passed through.
        setupActionBar(getIntent().getStringExtra(PARAM_TITLE));

        // ============================
        // Button Listeners
        // ============================

        // Take new photo
        findViewById(R.id.btnGeneralPhotoNew)
                .setOnClickListener(view -> checkCameraPermission());

        // Delete photo
        findViewById(R.id.btnGeneralPhotoDelete)
                .setOnClickListener(view -> {
                    // Deleting also clears the metadata views and shows the placeholder. The
                    // Return button still hands back the same path afterwards.
                    if (photo.exists()) {
                        photo.delete();
                        LinearLayout container = findViewById(R.id.photoMetaDataContainer);
                        container.removeAllViews();
                        imageView.setImageResource(R.drawable.no_image);
                    }
                });

        // Return / Finish
        findViewById(R.id.btnGeneralPhotoRetour)
                .setOnClickListener(view -> {
                    Intent intent = new Intent();
                    // The path is returned with RESULT_OK whether or not the file currently
                    // exists, so callers must check for the file themselves.
                    intent.putExtra("photoPath", photo.toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                });

        // ============================
        // Load Image
        // ============================
        imageView = findViewById(R.id.generalPhotoImageView);

        // An empty file is treated like a missing one and shows the placeholder.
        if (photo.exists() && photo.length() > 0) {
            try {
                // The image is drawn from a file URI while the metadata reads contentUri; both
                // point to the same file.
                Uri uri = Uri.fromFile(photo);
                displayRoundedImage(uri);

                DocumentFile df = DocumentFile.fromSingleUri(this, contentUri);
                if (df != null) {
                    // The file's last-modified time is what the screen shows as the creation date.
                    fillMetadataView(df, photo.lastModified());
                } else {
                    AMUtils.logError("[ActivityPhoto] onCreate : DocumentFile is null for URI: " + contentUri);
                }

            } catch (Exception e) {
                AMUtils.logError("[ActivityPhoto] onCreate : Failed to load image or metadata: " + e.getMessage());
                imageView.setImageResource(R.drawable.no_image);
            }

        } else {
            AMUtils.logError("[ActivityPhoto] onCreate : Image file missing or corrupted: " + photo.getAbsolutePath());
            imageView.setImageResource(R.drawable.no_image);
        }
    }

    /**
     * Rebuilds the container with three lines: name, size with resolution, and date. If reading
     * the image fails, the size line stays blank, but all three views are still added.
     */
    private void fillMetadataView(DocumentFile documentFile, Long timestamp) {
        LinearLayout metadataViewContainer = findViewById(R.id.photoMetaDataContainer);
        metadataViewContainer.removeAllViews();

        TextView fileNameText = new TextView(this);
        TextView fileSizeText = new TextView(this);
        TextView dateCreatedText = new TextView(this);

        // The pattern gives an unpadded day, an abbreviated month, a four-digit year and 24-hour
        // time, in the device locale.
        @SuppressLint("SimpleDateFormat") String formattedDate = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.getDefault()).format(timestamp);
        dateCreatedText.setText(getString(R.string.txt_dateCreated, formattedDate));
        fileNameText.setText(getString(R.string.txt_photoFileName, documentFile.getName()));

        long fileSizeBytes = documentFile.length();

        ContentResolver contentResolver = ActivityPhoto.this.getContentResolver();
        try {
            InputStream inputStream = contentResolver.openInputStream(contentUri);
            // The resolution shown comes from a full decode of the saved file.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            String formattedResolution = imageWidth + "x" + imageHeight;

            String formattedFileSize = AMUtils.formatFileSize(fileSizeBytes);
            fileSizeText.setText(getString(R.string.txt_fileSize, formattedFileSize, formattedResolution));
        } catch (IOException e) {
            e.printStackTrace();
        }
        metadataViewContainer.addView(fileNameText);
        metadataViewContainer.addView(fileSizeText);
        metadataViewContainer.addView(dateCreatedText);
    }

    @SuppressLint("QueryPermissionsNeeded")
    protected void startCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the picture directly into contentUri, so the data intent returned
        // in onActivityResult carries nothing this screen uses.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(cameraIntent, RETURN_PHOTO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture shows again the photo still on disk, if any.
        if (requestCode == RETURN_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            DocumentFile df = DocumentFile.fromSingleUri(this, contentUri);
            if (df != null && df.exists()) {
                try {
                    // The sampled, upright bitmap overwrites the same file at JPEG quality 90,
                    // whatever extension the file name has. The stored photo therefore ends up
                    // reduced and with its pixels already rotated.
                    Bitmap bitmap = handleSamplingAndRotationBitmap(this, contentUri);
                    OutputStream os = getContentResolver().openOutputStream(contentUri);
                    if (os != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                        os.close();
                    }
                } catch (IOException e) {
                    // An I/O failure here propagates as an unchecked exception out of the result
                    // callback.
                    throw new RuntimeException(e);
                }
                // The capture time is taken as the current time rather than the file's timestamp.
                fillMetadataView(df, System.currentTimeMillis());
                displayRoundedImage(contentUri);
            } else {
                imageView.setImageResource(R.drawable.no_image);
            }
        } else {
            // If the file cannot be decoded, displayRoundedImage leaves the current picture in
            // place.
            displayRoundedImage(contentUri);
        }
    }

    private void checkCameraPermission() {
        // If either permission is missing, both are requested together.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            startCamera();
        }
    }

    /**
     * Returns true only when every listed permission is granted; an empty array yields true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Only the first result, for CAMERA, decides whether the camera starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                showToast(R.string.err_permissionCameraDenied);
            }
        }
    }

    /**
     * Returns null when no stream opens or reading fails. BitmapFactory also returns null for data
     * it cannot decode.
     */
    private Bitmap loadBitmapFromUri(Uri imageUri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null bitmap leaves the view untouched. The corner radius and elevation come from dimension
     * resources.
     */
    private void displayRoundedImage(Uri imageUri) {
        Bitmap bitmap = loadBitmapFromUri(imageUri);
        if (bitmap != null) {
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedDrawable.setCornerRadius(getResources().getDimension(R.dimen.cornerRadius));
            imageView.setImageDrawable(roundedDrawable);
            float elevation = getResources().getDimension(R.dimen.stdElevation);
            ViewCompat.setElevation(imageView, elevation);
        }
    }
}
