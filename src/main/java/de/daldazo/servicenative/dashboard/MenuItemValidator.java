/*
 * Removes menu items the device cannot run. Only the flash item's class is checked; every other
 * class name counts as supported. The first check looks for the camera-flash feature and, if
 * present, opens the camera to see whether torch mode is offered. The answer is then cached in a
 * static field for later calls.
 */
package de.daldazo.servicenative.dashboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import de.daldazo.servicenative.dashboard.menu.MenuItem;
import de.daldazo.servicenative.flash.FlashActivity;

import java.util.List;

public class MenuItemValidator {

    /**
     * Process-wide cache of the flash check, DO_NOT_KNOW until a check completes.
     */
    private static FLASH_SUPPORT sSupportsFlash = FLASH_SUPPORT.DO_NOT_KNOW;

    private enum FLASH_SUPPORT {
        YES,
        NO,
        DO_NOT_KNOW
    }

    public static void validate(final Context context, final List<MenuItem> menuItems) {
        // Walks backwards so that removing an element does not shift indices still to be visited.
        for( int i=menuItems.size()-1; i>-1; i-- ) {
            if( !validate( context, menuItems.get(i))) {
                menuItems.remove(i);
            }
        }
    }

    private static boolean validate(final Context context, final MenuItem menuItem) {
        return validate(context, menuItem.getClassName() );
    }

    public static boolean validate(final Context context, final String className) {
        boolean supported = true;
        if( FlashActivity.class.getName().equals( className ) ) {
            if( sSupportsFlash == FLASH_SUPPORT.DO_NOT_KNOW ) {
                if( !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    sSupportsFlash = FLASH_SUPPORT.NO;
                }
                else {
                    Camera cam = null;
                    try {
                        cam = Camera.open();
                    } catch (RuntimeException e) {
                        // in use by another app: asked again next time
                    }
                    if( cam == null ) {
                        return false;
                    }
                    Camera.Parameters parameters = cam.getParameters();
                    List<String> flashModes = parameters.getSupportedFlashModes();
                    boolean supportFlash = false;
                    if( flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        supportFlash = true;
                    }
                    // Released as soon as the flash modes are read; from then on, the cached YES
                    // or NO answer is reused without opening the camera.
                    cam.release();
                    sSupportsFlash = supportFlash ? FLASH_SUPPORT.YES : FLASH_SUPPORT.NO;
                }
            }
            supported = sSupportsFlash == FLASH_SUPPORT.YES;
        }

        return supported;

    }
}
