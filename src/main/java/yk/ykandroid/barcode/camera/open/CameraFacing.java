package yk.ykandroid.barcode.camera.open;

/**
 * Represents which camera, of the device's cameras, to open.
 */
public enum CameraFacing {
    /**
     * Direction the camera faces relative to device screen.
     */
    BACK, FRONT;
}
