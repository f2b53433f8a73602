// Stand-in for Google Play services vision's BarcodeDetector (play-services-vision is not served):
// ScanCheckIn only declares a field of this type.
package com.google.android.gms.vision.barcode;

public class BarcodeDetector {
}
