// Stand-in for Google Play services vision's CameraSource (play-services-vision is not served):
// ScanCheckIn only declares a field of this type.
package com.google.android.gms.vision;

public class CameraSource {
}
