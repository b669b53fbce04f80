package com.lanbevex.sstx;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;

import java.io.File;

public class CameraUtil {

    /**
     * Request codes passed to startActivityForResult. They must stay distinct so onActivityResult
     * can tell the camera, gallery and crop results apart.
     */
    private static final int CODE_TAKEPHOTO = 1;
    private static final int CODE_CHOOSEPHOTO = 2;
    private static final int CODE_PHOTORESOULT = 3;

    /** The camera's picture and the cropped head icon, both in the app's external files. */
    private static final String TAKE_PHOTO_NAME = "temp.jpg";
    private static final String CROP_PHOTO_NAME = "headIcon.jpg";

    /**
     * These fields are shared by all calls. openCamera sets imageUri and takePath, cropPhoto sets
     * cropFile and imageUri, and onActivityResult reads takePath and cropFile, so each result is
     * handled against whatever the last launch stored.
     */
    private static Uri imageUri;
    private static File cropFile;
    private static String takePath;

    static void openCamera(Activity activity) {
        String sdStatus = Environment.getExternalStorageState();
        // 检测sd是否可用
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = getImageUri(activity, TAKE_PHOTO_NAME);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);//值为0，表示录制的质量最低,设置为最低
        activity.startActivityForResult(intent, CODE_TAKEPHOTO);
    }

    static void toOpenAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, CODE_CHOOSEPHOTO);
    }

    static Uri getUri(Activity activity, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    private static Uri getImageUri(Activity activity, String imageName) {
        File file = createFile(activity, imageName);
        Uri imageUri = null;
        if (file != null) {
            takePath = file.getAbsolutePath();
            Log.e("lylx", "zmm图片的路径---》" + takePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }
        } else {
            // With no storage directory the result is Uri.EMPTY rather than null, and takePath
            // keeps its previous value.
            imageUri = Uri.EMPTY;
        }
        return imageUri;
    }


    private static File createFile(Activity activity, String iamgeName) {
        File file = null;
        // Index 0 is the primary external storage. An empty array gives a null result.
        File[] app_storage = ContextCompat.getExternalFilesDirs(activity, null);
        if (app_storage.length > 0) {
            file = new File(app_storage[0], iamgeName);
        }
        return file;
    }


    static void onActivityResult(int requestCode, final int resultCode, final Intent data, Activity activity) {
        Log.e("lylx", "onActivityResult  requestCode = " + requestCode + "   resultCode =" + resultCode);
        // A cancelled result ends here for every request code; the camera and crop apps write to
        // the file they were given and may return no Intent.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        //拍照
        if (requestCode == CODE_TAKEPHOTO) {
            // takePath was stored by getImageUri when the camera was opened; if the process was
            // restarted meanwhile, the same file is found again by its name.
            if (takePath == null) {
                takePath = createFile(activity, TAKE_PHOTO_NAME).getAbsolutePath();
            }
            cropPhoto(activity, takePath);
        }
        //从图库选择
        if (requestCode == CODE_CHOOSEPHOTO) {
            Uri uri = data == null ? null : data.getData();
            String[] imgs = new String[]{MediaStore.Images.Media.DATA};
            if (uri != null) {

                // The picked content Uri is resolved to a file path through the MediaStore DATA
                // column, reading only the first row. No row, no such column or no path in it
                // leaves nothing to crop.
                Cursor cursor = activity.getContentResolver().query(uri, imgs, null, null, null);
                if (cursor != null) {
                    try {
                        int column = cursor.getColumnIndex(imgs[0]);
                        String imgPath = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                        //图片裁剪
                        if (imgPath != null) {
                            cropPhoto(activity, imgPath);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        if (requestCode == CODE_PHOTORESOULT) {
            // cropFile was set by the cropPhoto call that launched this request; if the process
            // was restarted meanwhile, the same file is found again by its name.
            if (cropFile == null) {
                cropFile = createFile(activity, CROP_PHOTO_NAME);
            }
            if (cropFile.exists()) {
                Log.e("1111", cropFile.getAbsolutePath());
                U3DInterface.SendMessage(MessageType.ON_PICTURE_STATE, cropFile.getAbsolutePath());
            }

        }

    }

    private static void cropPhoto(Activity activity, String imgPath) {
        cropFile = createFile(activity, CROP_PHOTO_NAME);
        File origFile = new File(imgPath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri outputUri;
        //区分Android版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(),
                    activity.getPackageName() + ".provider", origFile);
            outputUri = Uri.fromFile(cropFile);
        } else {
            imageUri = Uri.fromFile(origFile);
            outputUri = Uri.fromFile(cropFile);
        }
        //设置数据和类型
        intent.setDataAndType(imageUri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        //  宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 比例为1:1 且分辨率为200*200
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);


        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, CODE_PHOTORESOULT);
    }

}
