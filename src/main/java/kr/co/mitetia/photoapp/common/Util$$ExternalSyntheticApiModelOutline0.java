/*
 * Static forwarders that call registerReceiver with an explicit flags argument on a
 * CameraActivity, SettingActivity or PhotoUpload instance, or getSystemService by class on a
 * PhotoUpload instance, and return that call's result unchanged.
 */
package kr.co.mitetia.photoapp.common;

// Generated API Model
public final class Util$$ExternalSyntheticApiModelOutline0 {
  public static android.content.Intent m(kr.co.mitetia.photoapp.CameraActivity instance, android.content.BroadcastReceiver receiver, android.content.IntentFilter filter, int flags) {
    return instance.registerReceiver(receiver, filter, flags);
  }

  public static android.content.Intent m(kr.co.mitetia.photoapp.SettingActivity instance, android.content.BroadcastReceiver receiver, android.content.IntentFilter filter, int flags) {
    return instance.registerReceiver(receiver, filter, flags);
  }

  public static android.content.Intent m(kr.co.mitetia.photoapp.service.PhotoUpload instance, android.content.BroadcastReceiver receiver, android.content.IntentFilter filter, int flags) {
    return instance.registerReceiver(receiver, filter, flags);
  }

  public static Object m(kr.co.mitetia.photoapp.service.PhotoUpload instance, Class cls) {
    return instance.getSystemService(cls);
  }
}
