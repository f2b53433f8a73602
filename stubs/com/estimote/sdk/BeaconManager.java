// Stand-in for the Estimote SDK's BeaconManager (com.estimote:sdk is not served): GlobalClass
// only declares a field of this type.
package com.estimote.sdk;

public class BeaconManager {
}
