/*
 * Builds the Intents the app launches to get attachments: camera capture of a photo or video
 * written to a URI from FileUtils, and content pickers for images or for any file type. Each one
 * is wrapped in a system chooser titled from a string resource, and the caller starts the returned
 * Intent itself.
 */
package com.symezo.android.utils.attachments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.MediaStore;

import com.symezo.android.App;
import com.symezo.android.R;

public class IntentHelperImpl implements DocumentHelper.IntentHelper {

    public static final String TAG = IntentHelperImpl.class.getSimpleName();

    @Override
    public Intent getPhotoIntent() {
        String intentTitle = App.getContext().getString(R.string.ic_photo_title);
        Intent photoFileIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 1 = image media type
        photoFileIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getOutputMediaFileUri(1));
        // The orientation extra uses a plain string key, so only camera apps that read it will
        // lock to portrait.
        photoFileIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Wrapping in a chooser shows the app picker every time instead of a saved default.
        return Intent.createChooser(photoFileIntent, intentTitle);
    }

    @Override
    public Intent getVideoIntent() {
        String intentTitle = App.getContext().getString(R.string.ic_video_title);
        Intent videoFileIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // 2 = video media type
        videoFileIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getOutputMediaFileUri(2));
        videoFileIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return Intent.createChooser(videoFileIntent, intentTitle);
    }

    @Override
    public Intent getPictureIntent(boolean multiple) {
        String intentTitle = App.getContext().getString(R.string.ic_image_attach_list);
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE exists only from API 18, so on older devices the multiple argument
        // is ignored and a single item comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        }
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream through
        // ContentResolver.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(intent, intentTitle);
    }

    @Override
    public Intent getDocumentIntent(boolean multiple) {
        String intentTitle = App.getContext().getString(R.string.ic_file_attach_list);
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(intent, intentTitle);
    }
}
