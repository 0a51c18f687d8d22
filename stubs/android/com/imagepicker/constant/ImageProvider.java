// Stand-in for ImagePicker (not served by the registries here): the two image sources.
package com.imagepicker.constant;

public enum ImageProvider {
    GALLERY, CAMERA
}
