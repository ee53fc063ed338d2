/* Stand-in for the Android Image Cropper library's view (not served here): only its Guidelines option. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
