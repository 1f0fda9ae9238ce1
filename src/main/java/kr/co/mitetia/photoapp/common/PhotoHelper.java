/*
 * Saves camera photos and thumbnails under the public DCIM folder and then asks for an upload. A
 * static timestamp, set by setCurrentTime(), names both files, so the path methods must run after
 * it. captureAndSave() draws the container view into a bitmap, and then on an IO thread scales it,
 * turns it for portrait and writes it as a JPEG to path_thumb. Back on the main thread it can show
 * a progress dialog and call upload(). upload() adds a Photo row, checks the member type, free
 * storage and network mode, and broadcasts an upload request. Where the code calls it, the
 * OnCaptureListener is told that the capture has been handled.
 */
package kr.co.mitetia.photoapp.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.hasung.jarproject2.MySharedPreferences;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.mitetia.photoapp.CameraActivity;
import kr.co.mitetia.photoapp.DB.Photo;
import kr.co.mitetia.photoapp.R;

public class PhotoHelper {
	public String path_origin;
	public String path_thumb;
	public ProgressDialog prgDialog;
	private MySharedPreferences prefs;
	private int photo_save_mode;
	private int photo_upload_mode;
	private Context context;
	private FrameLayout container;
	Bitmap bitmap;
	/**
	 * Static, so every PhotoHelper shares the last timestamp, and any call to setCurrentTime()
	 * changes the names that later path calls build.
	 */
	public static String timestamp;
	/**
	 * These one-time flags are per instance, so each PhotoHelper shows the network warning and the
	 * upload toast at most once.
	 */
	boolean toastNetworkWarning=false;
	boolean toastUploadShown=false;
	boolean isUploadPossible = false;
	boolean cameramode = false;
	/**
	 * True after a capture that did not upload; upload() then skips the success toast once and
	 * clears it.
	 */
	boolean capturemode = false;
	private static String constnm="";
	private OnCaptureListener mOnCaptureListener;

	public PhotoHelper(Context context, FrameLayout camera_layout) {
		this.context = context;
		this.container = camera_layout;
		// Exact class match, so a subclass of CameraActivity does not turn on camera mode.
		if(context.getClass().equals(CameraActivity.class)) {
			cameramode = true;
		}
		// Instantiate Progress Dialog object
		prgDialog = new ProgressDialog(context);

		prefs = MySharedPreferences.init(context, Constants.PREF_NAME);
		photo_save_mode = prefs.getValue(Constants.THUMB_SAVE, Constants.THUMB_SAVE_DEFAULT);
		photo_upload_mode = prefs.getValue(Constants.THUMB_UPLOAD, Constants.THUMB_UPLOAD_DEFAULT);
		constnm = prefs.getValue(Constants.PREF_PROP_CONSTNM, "");
	}

	/**
	 * True before any path has been built or when getPath_thumb() returned "" because the folder
	 * could not be made.
	 */
	public boolean isThumbNotFound() {
		return (path_thumb == null || path_thumb.isEmpty());
	}

	public static void setCurrentTime() {
		timestamp = new SimpleDateFormat(Constants.PHOTO_DATETIME_PATTERN).format(new Date());
	}

	public void captureAndSaveAndUpload(String uploadMode) {
		captureAndSave(true, uploadMode);
	}

	public void captureAndSave(final boolean doUpload, String uploadMode) {
		// The saved bitmap is a fresh ARGB_8888 one drawn from the container, so the container
		// must already be measured; Bitmap.createBitmap throws IllegalArgumentException for a zero
		// width or height.
		capturemode = !doUpload;
		container.setDrawingCacheEnabled(true);
		container.buildDrawingCache();
		bitmap = container.getDrawingCache();
		bitmap = Bitmap.createBitmap(container.getMeasuredWidth(), container.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		container.draw(canvas);
		container.setDrawingCacheEnabled(false);

		Observable.fromCallable(() -> {
			FileOutputStream fos = null;
			try {
				// path_thumb must be set before this call; if it is null, new File throws
				// NullPointerException, and that reaches the error callback below.
				File tempFile = new File(path_thumb);
				fos = new FileOutputStream(tempFile);
				Log.i("path_thumb", path_thumb);
				int w = prefs.getValue(Constants.PREF_PROP_THUMB_RESOLUTION_WIDTH, Constants.THUMB_RESOLUTION_DEFAULT_WIDTH);
				int h = prefs.getValue(Constants.PREF_PROP_THUMB_RESOLUTION_HEIGHT, Constants.THUMB_RESOLUTION_DEFAULT_HEIGHT);
				// Scales to the saved thumbnail size first, so a portrait capture is then turned:
				// a 1000 by 670 bitmap becomes 670 by 1000.
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);   // 가로 : 1000, 세로 : 670

				boolean isVertical = prefs.getValue(Constants.PREF_PROP_PHOTOGRID_PORTRAIT_MODE, Constants.PHOTOGRID_PORTRAIT_MODE);
				if (isVertical) bitmap = RotateBitmap(bitmap, 90); // 세로 이미지일 때 thumb 90도 회전
				// The JPEG is written at quality 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				MediaScannerConnection.scanFile(context, new String[]{tempFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
			} catch (FileNotFoundException e) {
				Log.i("PhotoHelper", "FileNotFoundException");
				Log.i("PhotoHelper", e.getMessage());
				throw e;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(_bitmap -> {
					if (doUpload) {
						// Show Progress Dialog
						prgDialog.setCancelable(false);
						// isUploadPossible is still the result of the previous upload() call,
						// because it is only updated inside upload(), which runs after this.
						if (isUploadPossible)
							prgDialog.setMessage("이미지 저장 및 내컴퓨터로 전송중");
						else prgDialog.setMessage("이미지 처리및 저장중");
						prgDialog.show();
					}
					Log.d("PhotoHelper", "onPostExecute");
					if (doUpload) {
						upload(uploadMode);
					}
				}, throwable -> {
					// Runs for any failure in the callable, whether or not the dialog was shown.
					prgDialog.hide();
					throwable.printStackTrace();
				});
	}

	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	public void saveOriginPhotoTakenByCamera(final Context context, final byte[] bts) {

		PhotoHelper.setCurrentTime();
		path_origin =  PhotoHelper.getPath_origin(context);
		path_thumb =  PhotoHelper.getPath_thumb(context);
		// An empty path means Util.mkdir reported failure, so nothing is written.
		if (path_origin.equals("") || path_thumb.equals("")) {
			Toast.makeText(context, "디렉토리 생성에 실패하였습니다", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(path_origin);
			// The stream is closed in finally, so it is released even if the write throws.
			try { fos.write(bts); } finally { fos.close(); }

			MediaScannerConnection.scanFile(context, new String[]{path_origin}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {

							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
							intent.setAction(Constants.BROADCAST_ACTION_FILE_SAVED);
							// FILE_SAVED is only broadcast once the media scan has finished with
							// the file.
							context.sendBroadcast(intent);

						}
					});

		} catch (FileNotFoundException e) {
			Log.i("PhotoHelper", "FileNotFoundException");
			Toast.makeText(context, "원본 사진 저장에 실패하였습니다", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.i("PhotoHelper", "IOException");
			Toast.makeText(context, "원본 사진 저장에 실패하였습니다", Toast.LENGTH_LONG).show();
		}

	}

	public static String getPath_origin(Context context) {

		File tempPath = new File(getDirOrigin(context));
		// Check whether file directory was created
		if (!Util.mkdir(tempPath)) return "";
		// File drops the trailing separator that getDirOrigin adds, so exactly one separator is
		// added back before the name.
		String path = tempPath.getPath() + File.separator + timestamp + Constants.PHOTO_EXTENSION;
		return path;
	}

	public static String getPath_thumb(Context context) {
		File tempPath = new File(getDirThumb(context));
		if (!Util.mkdir(tempPath)) return "";
		String path = tempPath.getPath() + File.separator + "THUMB_" + timestamp + Constants.PHOTO_EXTENSION;
		return path;
	}

	public void upload(String uploadMode) {
		// The Photo row is added before any check, so a row exists even when an early return stops
		// the upload.
		int id = Photo.insert(context, 0);

		MySharedPreferences pref = MySharedPreferences.getPref();
		String member_type = pref.getValue("member_type", "");
		// A missing available_size reads as 0, and the storage check below then stops the upload.
		int available_size = pref.getValue("available_size", 0);

		if ("FREE".equals(member_type)) {
			prgDialog.hide();
			Toast.makeText(context, "유료회원 전환시 \n\n인터넷에 연결되면 자동으로 업로드됩니다\n\n(휴대폰에만 저장됩니다)", Toast.LENGTH_LONG).show();
			if(cameramode) {
				if (mOnCaptureListener != null) {
					mOnCaptureListener.onCapture();
				}
			}
			isUploadPossible = false;
			return;
		}

		//check available storage
		if (available_size == 0) {
		    prgDialog.hide();
		    Toast.makeText(context, "저장할 용량이 부족합니다 \n\n용량 정리 후 설정에서 업로드 가능합니다.\n\n(휴대폰에만 저장됩니다)", Toast.LENGTH_LONG).show();
		    if(cameramode) {
				if (mOnCaptureListener != null) {
					mOnCaptureListener.onCapture();
				}
			}
		    isUploadPossible = false;
			return;
        }

		// Only the WiFi-only and LTE modes check the network; any other mode goes straight to the
		// broadcast.
		if (photo_upload_mode == Constants.THUMB_UPLOAD_WIFI_ONLY) {
			// only wifi mode
			if (Util.isNetworkConnected(context) != Util.NETWORK_WIFI) {
				prgDialog.hide();
				if(!toastNetworkWarning){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("wifi에 연결되어 있지 않습니다\n\n연결시 자동으로 업로드됩니다")
							.setCancelable(true)
							.setTitle(R.string.dialog_wifi_disabled_title);
					builder.setCancelable(false)
							.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(context, "휴대폰에 저장 완료되었습니다.\n\n이후 촬영사진이 휴대폰에 자동저장됩니다.", Toast.LENGTH_LONG).show();
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					toastNetworkWarning = true;
				}
				// Unlike the other early returns, this one notifies the listener even outside
				// camera mode.
				if (mOnCaptureListener != null) {
					mOnCaptureListener.onCapture();
				}
				isUploadPossible = false;
				return;

			}

		} else if (photo_upload_mode == Constants.THUMB_UPLOAD_LTE) {
			// In this mode only NETWORK_DISCONNECTED stops the upload.
			if (Util.isNetworkConnected(context) == Util.NETWORK_DISCONNECTED) {
				prgDialog.hide();
				if(!toastNetworkWarning) {
					Toast.makeText(context, "인터넷 연결에 실패하였습니다\n\n인터넷에 연결되면 자동으로 업로드됩니다\n\n(휴대폰에만 저장됩니다)", Toast.LENGTH_LONG).show();
					toastNetworkWarning = true;
				}
				if(cameramode) {
					if (mOnCaptureListener != null) {
						mOnCaptureListener.onCapture();
					}
				}
				isUploadPossible = false;
				return;
			}
		}

		isUploadPossible = true;    // 이미지 업로드 가능 상태임.

		if (!capturemode) {
			if(!toastUploadShown) {
				Toast.makeText(context, "업로드 완료되었습니다.\n\n이후 촬영사진이 내 컴퓨터로 자동전송됩니다.", Toast.LENGTH_LONG).show();
				toastUploadShown=true;
			}
		}
		else capturemode=false;
		{
			// setAction replaces the action given to the constructor, and setPackage limits
			// delivery to the app's own package; the receiver gets the row id and the upload mode.
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			intent.setPackage("kr.co.mitetia.photoapp");
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setAction(Constants.BROADCAST_ACTION_UPLOAD_REQUEST);
			intent.putExtra("id", id);
			intent.putExtra("uploadMode", uploadMode);
			context.sendBroadcast(intent);
		}
		prgDialog.hide();
		if(cameramode) {
			if (mOnCaptureListener != null) {
				mOnCaptureListener.onCapture();
			}
		}
	}

	public boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Unlike the camera path, these names carry an ORIGIN_ prefix, and the fields only change when
	 * both folders exist or can be made; otherwise the old paths stay.
	 */
	public boolean createPathForGalleryPhoto(Context context) {
		PhotoHelper.setCurrentTime();
		File tempDir = new File(getDirOrigin(context));
		File tempDirThumb = new File(getDirThumb(context));
		// Check whether file directory was created
		if (Util.mkdir(tempDir) && Util.mkdir(tempDirThumb)) {

			path_origin = tempDir.getPath() + File.separator + "ORIGIN_" + timestamp + Constants.PHOTO_EXTENSION;
			path_thumb = tempDirThumb.getPath() + File.separator + "THUMB_" + timestamp + Constants.PHOTO_EXTENSION;
			return true;
		}
		return false;
	}

	public boolean isThumbAutoSaveMode() {
		return photo_save_mode == Constants.THUMB_SAVE_AUTO;
	}


	// DCIM\공무달인
	private static String getDirOrigin(Context context) {
		// Both folders sit under the public DCIM folder and end with a separator.
		String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator;
		Log.i("getDirOrigin", "baseDir : "+baseDir);
		return baseDir + Constants.DIR_ORIGIN + File.separator;
	}
	// DCIM\공무달인-썸네일
	private static String getDirThumb(Context context) {
		String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator;
		return baseDir + Constants.DIR_THUMB + File.separator;
	}

	/**
	 * Listener notified when a capture has been processed.
	 */
	public interface OnCaptureListener
	{
		/**
		 * Called after the captured photo has been saved and handled.
		 */
		void onCapture();

	}
	/**
	 * Holds only one listener, so each call replaces the previous one, and null stops the
	 * notifications.
	 */
	public void setOnCaptureListener(OnCaptureListener listener)
	{
		mOnCaptureListener = listener;
	}

}
